package com.melnenix.zport.dashboards.service.olap;

import com.ibm.icu.text.DecimalFormat;

import java.util.Map;

/**
 * A measure is an abstraction for measurable dimensions like the amount spent.
 * They are used extensively in Olap and reporting processes.
 */
public interface Measure {
	
	/**
	 * @return internal name of this measure
	 */
	String getName();
	
	/**
	 * @return column name in the database on which this measure is based.
	 */
	String getColumnName();
	
	/**
	 * @return name displayed to the UI
	 */
	String getDisplayName();
	
	/**
	 * @return type
	 */
	MeasureType getType();
	
	/**
	 * @return formula to compute this measure from other measures or reports on its own.
	 */
	String getFormula();
	
	
	/**
	 * @return true if this measure is Hybrid
	 */
	boolean isHybrid();
	/**
	 * Takes a string, which the implementation reads as a boolean.
	 */
	public void setHybrid(String hybrid);
	
	/**
	 * @return true if this measure is Calculated in Calculated
	 */
	boolean isCalculatedInCalculated();
	/**
	 * Takes a string, which the implementation reads as a boolean.
	 */
	public void setCalculatedInCalculated(String calcInCalc);
	
	/**
	 * @return true if this measure is a calculated measure
	 */
	boolean isCalculatedMeasure();
	
	/**
	 * Whether the value is shown as a plain amount or as a percentage of the total or of the drill
	 * point.
	 */
	MeasurePercentType getPercentType();
	
	String getUnitOfMeasureSymbol();
	
	UOMSymbolPosition getUnitOfMeasureSymbolPosition();
	
	int getSignificantDigits();
	
	/**
	 * Evaluates the value of this measure and returns the computed value as a double.
	 * @param measuresMap map of all measures evaluated till now at this node except measures calculated in calculated measure.
	 * @param topOfCubeMeasures measures at top of the dimension
	 * @param drillPointMeasures measures at drill point
	 * @return evaluated value of this measure
	 */
	double evaluate(Map<String, Double> measuresMap,
					Map<String, Double> topOfCubeMeasures,
					Map<String, Double> drillPointMeasures);
	
	/**
	 * If this measure is a 'monetary' measure, then it will return a 
	 * string containing formatted money amount for the underlying amount 
	 * and the supplied formatter.
	 * For example, for a dimension node who amount spent is $ 1530.54 would 
	 * return "$ 1530.54" as a formatted amount given the formatter above.
	 * @param amount amount that is formatted.
	 * @param nf an instance of decimal formatter object.
	 * @return formatted money amount for the amount passed as input.
	 */
	String formatMeasureValue(double amount, DecimalFormat nf);
	/**
	 * Same as the two-argument form, but with a virtual currency symbol for the formatted value.
	 */
	String formatMeasureValue(double amount, DecimalFormat nf, String virtualCurrencySymbol);
	/**
	 * True for a calculated measure whose percent type is anything other than PERCENT_NONE.
	 */
	boolean isPercentBasedCalculatedMeasure();
	
	/**
	 * Is the virtual currency symbol enable for this measure or not.
	 * @return boolean
	 */
	boolean isVirtualCurrencyEnable();
}
