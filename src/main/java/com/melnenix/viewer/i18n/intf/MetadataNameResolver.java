/*
 * Looks up display names for dimensions, attributes, fact attributes and measures. Each comes in
 * one form taking a model meta object, from which the cube is reached, and another taking a value
 * object plus an explicit cube ID. The attribute value-object form also takes the dimension name.
 */
package com.melnenix.viewer.i18n.intf;

import com.melnenix.analytics.common.valueobjects.AttributeVO;
import com.melnenix.analytics.common.valueobjects.ColumnVO;
import com.melnenix.analytics.common.valueobjects.DimensionVO;
import com.melnenix.analytics.common.valueobjects.MeasureVO;
import com.dorsavik.cubem.model.ColumnMeta;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.MeasureMeta;

public interface MetadataNameResolver {

	String getDimensionDisplayName(DimensionMeta dimMeta);

	String getDimensionDisplayName(String cubeId, DimensionVO dimVo);

	String getAttributeDisplayName(ColumnMeta colMeta);

	String getAttributeDisplayName(AttributeVO attrVo, String dimName, String cubeID);

	String getFactAttributeDisplayName(ColumnMeta colMeta);

	String getFactAttributeDisplayName(ColumnVO col , String cubeID);

	String getFactAttributeDisplayName(AttributeVO attrVo, String cubeID);

	String getMeasureDisplayName(MeasureMeta measureMeta);

	String getMeasureDisplayName(MeasureVO measure, String cubeID);

}
