/*
 * Creates summary items that hold a value for either a dimension or a measure within a cube
 * summary, and finds items by summary, dimension or measure id. The two create overloads differ
 * only in the type of their second argument.
 */
package com.dorsavik.cubem.model;

import com.dorsavik.dao.GenericHome;
import com.dorsavik.expensemap.framework.exception.ObjectNotFoundException;

import java.util.List;

public interface CubeSummaryItemHome extends GenericHome<CubeSummaryItem> {
    public CubeSummaryItem create(CubeSummary cubeSummary, DimensionMeta dimensionMeta, double value);

    public CubeSummaryItem create(CubeSummary cubeSummary, MeasureMeta measureMeta, double value);

    public List<CubeSummaryItem> findByCubeSummaryID(String cubeSummaryID) throws ObjectNotFoundException;

    public List<CubeSummaryItem> findByDimensionMetaID(String dimensionMetaID) throws ObjectNotFoundException;

    public List<CubeSummaryItem> findByMeasureMetaID(String measureMetaID) throws ObjectNotFoundException;
}
