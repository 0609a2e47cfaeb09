/*
 * Describes one measure of the cube: its names, the column it reads, its type, an optional
 * formula, a percent type, a unit symbol and its placement, and significant digits. A measure
 * counts as calculated when its formula is non-blank, and several flags are derived from that and
 * from the type. Type, percent type and symbol position arrive as strings and are converted when
 * set; the hybrid and calculated-in-calculated flags are kept as strings and parsed on each read.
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
     * Kept as raw text; null reads as false.
     */
    private String hybrid           = null;
    private String calInCal         = null;
    
    private MeasurePercentType percentType;

    private String unitOfMeasureSymbol;

    private UOMSymbolPosition unitOfMeasureSymbolPosition;

    private int significantDigits;

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name
     *            the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the columnName
     */
    public String getColumnName() {
        return columnName;
    }

    /**
     * @param columnName
     *            the columnName to set
     */
    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    /**
     * @return the displayName
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * @param displayName
     *            the displayName to set
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * @return the type
     */
    public MeasureType getType() {
        return type;
    }

    /**
     * @param type
     *            the type to set
     */
    public void setType(String type) {
        // The text must match a MeasureType constant name exactly, otherwise valueOf throws
        // IllegalArgumentException.
        this.type = MeasureType.valueOf(type);
    }

    /**
     * @return the formula
     */
    public String getFormula() {
        return formula;
    }

    /**
     * @param formula
     *            the formula to set
     */
    public void setFormula(String formula) {
        this.formula = formula;
    }

    /**
     * A blank formula such as "  " counts the same as none, so the measure is treated as regular.
     */
    public boolean isCalculatedMeasure() {
        return this.formula != null && this.formula.trim().length() > 0;
    }

    public MeasurePercentType getPercentType() {
        return percentType;
    }

    public void setPercentType(String percentType) {
        // The string is an ordinal, not a name: "0" picks the first MeasurePercentType constant
        // and "2" the third. Non-numeric text throws NumberFormatException, and an index past the
        // last constant throws ArrayIndexOutOfBoundsException.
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
        // Converted by exact constant name, as in setType.
        this.unitOfMeasureSymbolPosition = UOMSymbolPosition
                .valueOf(unitOfMeasureSymbolPosition);
    }

    public int getSignificantDigits() {
        return significantDigits;
    }

    public void setSignificantDigits(int significantDigits) {
        this.significantDigits = significantDigits;
    }

    public double evaluate(final Map<String, Double> measuresMap,
            final Map<String, Double> topOfCubeMeasures,
            final Map<String, Double> drillPointMeasures) {
        // TODO: Method needs to be implemented.
        return 0.0;
    }

    public String formatMeasureValue(final double value,final  DecimalFormat decimalFormat) {
        //TODO: Method needs to be implemented. 
        
        return null;
    }

    public String formatMeasureValue(final double value,final DecimalFormat decimalFormat,
                                    final String virtualCurrencySymbol) {
        //TODO: Method needs to be implemented. 
        
        return null;
    }

    public boolean isPercentBasedCalculatedMeasure() {      
        // True for a calculated measure whose percent type is anything but PERCENT_NONE, and that
        // includes a percent type never set (null).
        return isCalculatedMeasure() && !MeasurePercentType.PERCENT_NONE.equals(percentType);
    }

    public boolean isVirtualCurrencyEnable() {      
        // Only non-calculated SPEND measures qualify.
        return MeasureType.SPEND.equals(getType())
        && !isCalculatedMeasure();
    }

    public boolean isHybrid() 
    {
        // Boolean.parseBoolean gives true only for "true" in any case; null, "yes" and "1" all
        // give false.
        return Boolean.parseBoolean(this.hybrid);
    }

    public void setHybrid(String hybrid) 
    {
        this.hybrid = hybrid;
    }

    public boolean isCalculatedInCalculated() 
    {
        // Parsed the same way as isHybrid.
        return Boolean.parseBoolean(this.calInCal);
    }

    public void setCalculatedInCalculated(String calInCal) 
    {
        this.calInCal = calInCal;
    }
    
}
