/*
 * A serializable bean contract for one data point's label, made of its node id, label text and
 * dimension, each with a getter and a setter.
 */
package com.dorsavik.expensemap.analytic;

import java.io.Serializable;

public interface AnalyticsDataPointsLabel extends Serializable {

	public String getDataPointNodeId();

	public void setDataPointNodeId(String dataPointNodeId);

	public String getDataPointLabel();

	public void setDataPointLabel(String dataPointLabel);

	public String getDataPointDimension();

	public void setDataPointDimension(String dataPointDimension);

}
