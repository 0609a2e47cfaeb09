package com.melnenix.zport.dashboards.service.olap;

public enum MeasurePercentType {
	
	/*
	 * If measure is of type amount, then this enum indicates whether or not measure shows the spend at 
	 * percentage of top of cube OR percentage of drill point
	 */
	PERCENT_NONE,
	/**
	 * MeasureImpl.setPercentType picks values by ordinal, so reordering these changes how stored
	 * indexes are read.
	 */
	PERCENT_OF_TOTAL,
	PERCENT_OF_DRILL_POINT
}
