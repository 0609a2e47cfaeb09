/*
 * Chooses which total a condition's value is a percentage of, if any.
 */
package com.melnenix.zport.analytics.request;

public enum PercentTotalOptions {

	NONE, // no % of total
	PERCENT_OF_CUBE_TOTAL, PERCENT_OF_DRILL_POINT, PERCENT_OF_NODE_TOTAL, 

}
