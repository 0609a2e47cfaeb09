package com.dorsavik.expensemap.analytic.impl;

import com.dorsavik.expensemap.analytic.AnalyticsDataPointsLabel;

/**
 * Non persistent class.
 *
 */
public class AnalyticsDataPointsLabelImpl implements AnalyticsDataPointsLabel {

	/**
	 * serial uid
	 */
	private static final long serialVersionUID = -249281862687341198L;
	
	/**
	 * data point node id
	 */
	private String dataPointNodeId;
	
	/**
	 * data point label
	 */
	private String dataPointLabel;
	
	/**
	 * data point dimension
	 */
	private String dataPointDimension;
	
	/**
	 * @return the dataPointNodeId
	 */
	public String getDataPointNodeId() {
		// A plain holder that is never persisted; all fields start null and no setter checks its
		// value.
		return dataPointNodeId;
	}

	/**
	 * @param dataPointNodeId the dataPointNodeId to set
	 */
	public void setDataPointNodeId(String dataPointNodeId) {
		this.dataPointNodeId = dataPointNodeId;
	}

	/**
	 * @return the dataPointLabel
	 */
	public String getDataPointLabel() {
		return dataPointLabel;
	}

	/**
	 * @param dataPointLabel the dataPointLabel to set
	 */
	public void setDataPointLabel(String dataPointLabel) {
		this.dataPointLabel = dataPointLabel;
	}

	/**
	 * @return the dataPointDimension
	 */
	public String getDataPointDimension() {
		return dataPointDimension;
	}

	/**
	 * @param dataPointDimension the dataPointDimension to set
	 */
	public void setDataPointDimension(String dataPointDimension) {
		this.dataPointDimension = dataPointDimension;
	}
}
