/*
 * Stores one double value of a CubeSummary for a pairing of DimensionMeta and MeasureMeta; the two
 * PROP constants give the names of that pairing's ID properties as strings.
 */
package com.dorsavik.cubem.model;

import java.io.Serializable;

public interface CubeSummaryItem extends Serializable {
	
	public static final String PROP_DimensionMetaID="DimensionMetaID";
	public static final String PROP_MeasureMetaID="MeasureMetaID";

	public abstract String getId();

	public abstract void setId(String id);

	public abstract double getValue();

	public abstract void setValue(double value);

	public abstract CubeSummary getCubeSummary();

	public abstract void setCubeSummary(CubeSummary cubeSummary);

	public abstract DimensionMeta getDimensionMeta();

	public abstract void setDimensionMeta(DimensionMeta dimensionMeta);

	public abstract MeasureMeta getMeasureMeta();

	public abstract void setMeasureMeta(MeasureMeta measureMeta);

}
