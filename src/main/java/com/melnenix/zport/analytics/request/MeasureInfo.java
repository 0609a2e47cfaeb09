/*
 * Holds the metadata of one measure: its names, display precision, an optional formula, a rollup
 * type and which total, if any, it is a percentage of. The three int constants are the values of
 * percentageOfMeasure that the percentage checks compare against. isHybridMeasure compares the
 * rollup type with RollupType.HYBRID ignoring case. AnalyticsRequest treats a measure with a
 * non-empty formula as calculated and one without as a base measure.
 */
package com.melnenix.zport.analytics.request;

/**
 * <p>
 * This class holds meta-data information for a specific Measure.<br>
 * The primary purpose of this POJO is to hold meta-data information of a
 * Measure needed during Report generation.
 * 
 * <p>
 */

public class MeasureInfo {
	/**
	 * An unset percentageOfMeasure is 0, which equals PERCENTAGE_OF_DEFAULT, so neither percentage
	 * check is true for it.
	 */
	public static final int PERCENTAGE_OF_DEFAULT = 0;
	public static final int PERCENTAGE_OF_TOTAL = 1;
	public static final int PERCENTAGE_OF_DRILLPOINT = 2;
	private String name;
	private String measureName;
	private int significantDigits;
	private String formula;
	private String rollupType;
	private int percentageOfMeasure;
	private boolean calInCalMeasure;
	
	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public String getMeasureName() {
		return measureName;
	}

	public void setMeasureName(String measureName) {
		this.measureName = measureName;
	}

	public final int getSignificantDigits() {
		return significantDigits;
	}

	public final void setSignificantDigits(int significantDigits) {
		this.significantDigits = significantDigits;
	}

	public String getFormula() {
		return formula;
	}

	public void setFormula(String formula) {
		this.formula = formula;
	}

	public String getRollupType() {
		return rollupType;
	}

	public void setRollupType(String rollupType) {
		this.rollupType = rollupType;
	}
	
	public int getPercentageOfMeasure() {
		return percentageOfMeasure;
	}

	public void setPercentageOfMeasure(int percentageOfMeasure) {
		this.percentageOfMeasure = percentageOfMeasure;
	}

	public boolean isCalInCalMeasure() {
		return calInCalMeasure;
	}

	public void setCalInCalMeasure(boolean calInCalMeasure) {
		this.calInCalMeasure = calInCalMeasure;
	}
	
	public boolean isHybridMeasure() {
		// rollupType must be non-null. Both "HYBRID" and "hybrid" give true, while "DEFAULT" or
		// any other value gives false.
		if (rollupType.equalsIgnoreCase(RollupType.HYBRID.name()))
			return true;
		return false;
	}

	public boolean isPercentageOfTotalMeasure() {
		// Any value other than 1 makes this false, and the drill-point check below is true only
		// for 2.
		if (percentageOfMeasure == PERCENTAGE_OF_TOTAL)
			return true;
		return false;
	}

	public boolean isPercentageOfDrillpointMeasure() {
		if (percentageOfMeasure == PERCENTAGE_OF_DRILLPOINT)
			return true;
		return false;
	}
}
