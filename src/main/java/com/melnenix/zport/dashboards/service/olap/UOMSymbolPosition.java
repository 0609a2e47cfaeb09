/*
 * Places a unit-of-measure symbol before or after the value.
 */
package com.melnenix.zport.dashboards.service.olap;

public enum UOMSymbolPosition {
	PREFIX, POSTFIX
}
