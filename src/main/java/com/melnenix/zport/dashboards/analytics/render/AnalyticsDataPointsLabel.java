/*
 * Mutable holder that pairs a data point's node id with its display label and dimension. It is
 * read and written only through plain getters and setters with no checks, so each field stays null
 * until its setter is called.
 */
package com.melnenix.zport.dashboards.analytics.render;

/* Holds the node id, label and dimension of a data point */
public class AnalyticsDataPointsLabel {

    private static final long serialVersionUID = -249281862687341198L;

    private String dataPointNodeId;
    private String dataPointLabel;
    private String dataPointDimension;
    
    public String getDataPointNodeId() {
        return dataPointNodeId;
    }

    public void setDataPointNodeId(String dataPointNodeId) {
        this.dataPointNodeId = dataPointNodeId;
    }

    public String getDataPointLabel() {
		return dataPointLabel;
	}

	public void setDataPointLabel(String dataPointLabel) {
		this.dataPointLabel = dataPointLabel;
	}

	public String getDataPointDimension() {
		return dataPointDimension;
	}

	public void setDataPointDimension(String dataPointDimension) {
		this.dataPointDimension = dataPointDimension;
	}
	
}
