/*
 * Holds one measure's definition, filled through setters that take strings. The type and symbol
 * position are parsed by enum name, and the percent type by ordinal index. The hybrid and
 * calculated-in-calculated flags are stored as raw text and parsed when read. A measure counts as
 * calculated when its formula is not blank, and that test drives the percent-based and
 * virtual-currency checks.
 */
package com.melnenix.zport.dashboards.service.olap.impl;

import com.melnenix.zport.dashboards.service.olap.Measure;
import com.melnenix.zport.dashboards.service.olap.MeasurePercentType;
import com.melnenix.zport.dashboards.service.olap.MeasureType;
import com.melnenix.zport.dashboards.service.olap.UOMSymbolPosition;
import com.ibm.icu.text.DecimalFormat;

import java.util.Map;

public class MeasureImpl implements Measure {

	private String name;
	private String columnName;
	private String displayName;
	private MeasureType type;
	private String formula;
	/**
	 * Raw flag text; isHybrid reads only "true" in any letter case as true, so null or any other
	 * text means false.
	 */
	private String hybrid = null;
	private String calInCal = null;
	
	private MeasurePercentType percentType;
	private String unitOfMeasureSymbol;
	private UOMSymbolPosition unitOfMeasureSymbolPosition;
	
	private int significantDigits;
	
	public MeasureImpl() {
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public MeasureType getType() {
		return type;
	}

	/**
	 * Enum names must match exactly: "SPEND" works, while "spend" or an unknown name throws
	 * IllegalArgumentException.
	 */
	public void setType(String type) {
		this.type = MeasureType.valueOf(type);
	}
	
	public String getFormula() {
		return formula;
	}

	public void setFormula(String formula) {
		this.formula = formula;
	}

	/**
	 * A whitespace-only formula such as "  " counts as not calculated, the same as null.
	 */
	public boolean isCalculatedMeasure() {
		return formula != null && formula.trim().length() > 0;
	}
	
	public MeasurePercentType getPercentType() {
		return percentType;
	}

	public void setPercentType(String percentType) {
		// Percent type arrives as an ordinal: "0" gives PERCENT_NONE, "1" PERCENT_OF_TOTAL and "2"
		// PERCENT_OF_DRILL_POINT. Non-numeric text throws NumberFormatException, and "3" throws
		// ArrayIndexOutOfBoundsException. Reordering the enum changes this mapping.
		int index = Integer.parseInt(percentType);
		this.percentType = MeasurePercentType.values()[index];
	}

	public String getUnitOfMeasureSymbol() {
		return unitOfMeasureSymbol;
	}

	public void setUnitOfMeasureSymbol(String unitOfMeasureSymbol) {
		this.unitOfMeasureSymbol = unitOfMeasureSymbol;
	}

	public UOMSymbolPosition getUnitOfMeasureSymbolPosition() {
		return unitOfMeasureSymbolPosition;
	}

	public void setUnitOfMeasureSymbolPosition(
			String unitOfMeasureSymbolPosition) {
		// Accepts exactly "PREFIX" or "POSTFIX"; other text throws IllegalArgumentException.
		this.unitOfMeasureSymbolPosition = UOMSymbolPosition.valueOf(unitOfMeasureSymbolPosition);
	}

	public int getSignificantDigits() {
		return significantDigits;
	}

	public void setSignificantDigits(int significantDigits) {
		this.significantDigits = significantDigits;
	}

	public double evaluate(Map<String, Double> measuresMap,
			Map<String, Double> topOfCubeMeasures,
			Map<String, Double> drillPointMeasures) {
		return 0D;
	}

	
	public String formatMeasureValue(double amount, DecimalFormat nf) {
		return null;
	}
	
	public String formatMeasureValue(double amount, DecimalFormat nf, String virtualCurrencySymbol) {
		return null;
	}
	
	public boolean isPercentBasedCalculatedMeasure() {
		// If percentType was never set it is null, and PERCENT_NONE.equals(null) is false, so such
		// a calculated measure reports true here.
		return isCalculatedMeasure() && !MeasurePercentType.PERCENT_NONE.equals(percentType);
	}
	
	public boolean isVirtualCurrencyEnable() {
		// Only a plain SPEND measure qualifies; a SPEND measure with a non-blank formula does not,
		// and a null type gives false.
		return (MeasureType.SPEND.equals(this.getType()) && !this.isCalculatedMeasure());
	}
	
	public boolean isHybrid() {
		return Boolean.parseBoolean(hybrid);
	}
	
	public void setHybrid(String hybrid) {
		this.hybrid = hybrid;
	}
	

	public boolean isCalculatedInCalculated() {
		return Boolean.parseBoolean(calInCal);
	}

	public void setCalculatedInCalculated(String calInCal) {
		this.calInCal = calInCal;
	}

	
}
