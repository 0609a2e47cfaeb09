/*
 * Holds the measure type names passed to Measure.setType; the class cannot be instantiated.
 */
package com.melnenix.spendmanager.components.cube.spi.cmdd.entities;

public class MeasureType {

	public static final String SPEND = "SPEND";
	public static final String COUNT = "COUNT";
	public static final String NUMBER = "NUMBER";

	private MeasureType() {
		// Prevent instantiation
	}
}
