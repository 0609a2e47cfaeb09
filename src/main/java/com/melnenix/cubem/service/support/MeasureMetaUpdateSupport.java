/*
 * Declares adding a measure's metadata to a cube's metadata and returning it.
 */
package com.melnenix.cubem.service.support;

import com.melnenix.service.cube.data.Measure;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.model.MeasureMeta;

public interface MeasureMetaUpdateSupport {
    MeasureMeta addMeasureMeta(Measure measure, CubeMeta cubeMeta);
}
