/*
 * Holds one measure's metadata, filled mostly through setters that take text and convert it to
 * enums, ordinals or booleans, and uses it to compute and display values. evaluate computes a
 * calculated measure from a map of measure values, turning it into a percentage of top-of-cube or
 * drill-point values when a percent type is set. formatMeasureValue then renders that number with
 * a currency or percent sign. The static helpers map currency codes to symbols and find which
 * calculated measures a formula names.
 */
package com.melnenix.zport.dashboards.request;

import com.melnenix.zport.dashboards.service.olap.Measure;
import com.melnenix.zport.dashboards.service.olap.MeasurePercentType;
import com.melnenix.zport.dashboards.service.olap.MeasureType;
import com.melnenix.zport.dashboards.service.olap.UOMSymbolPosition;
import com.melnenix.zport.dashboards.service.olap.impl.ExpressionParser;
import com.melnenix.zport.dashboards.service.olap.impl.ExpressionParserImpl;
import com.melnenix.zport.dashboards.util.DashboardUtil;
import com.ibm.icu.text.DecimalFormat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * This class is used to represent the Measure.
 */
public class MeasureInfo implements Measure {

	
	private String id;
	private String name;
	private String displayName;
	private boolean isSpend = false;
	private String columnName = null;
	private MeasureType type = null;
	private String formula = null;
	/**
	 * Kept as text and read through Boolean.parseBoolean, so only a case-insensitive "true"
	 * counts; null or other text reads as false, as with calInCal.
	 */
	private String hybrid=null;
	private String calInCal=null;
	private MeasurePercentType percentType = null;
	private String unitOfMeasureSymbol=null;
	private UOMSymbolPosition unitOfMeasureSymbolPosition=null;
	private int significantDigits = 0;
	
	private ExpressionParser expressionParser = null;
	

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public boolean isSpend() {
		return isSpend;
	}
	public void setSpend(boolean isSpend) {
		this.isSpend = isSpend;
	}
	public String getColumnName() {
		return columnName;
	}
	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}
	public MeasureType getType() {
		return type;
	}
	
	/**
	 * Enum.valueOf needs the exact constant name; an unknown name throws IllegalArgumentException.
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
	/**
	 * A formula of only whitespace counts as no formula, so the measure is treated as a plain
	 * column measure.
	 */
	public boolean isCalculatedMeasure() {
		return formula != null && formula.trim().length() > 0;
	}
	public MeasurePercentType getPercentType() {
		return percentType;
	}
	
	/**
	 * The text is an ordinal, not a name: "0" selects the first constant; non-numeric text throws
	 * NumberFormatException and an index past the last constant throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void setPercentType(String percentType) {	
		int index= Integer.parseInt(percentType);
		this.percentType=MeasurePercentType.values()[index];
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
		this.unitOfMeasureSymbolPosition = UOMSymbolPosition.valueOf(unitOfMeasureSymbolPosition);
	}
	public int getSignificantDigits() {
		return significantDigits;
	}
	public void setSignificantDigits(int significantDigits) {
		this.significantDigits = significantDigits;
	}
	
	/**
	 * Requires a calculated measure. With PERCENT_NONE the decoded formula is evaluated on
	 * measuresMap; for any other percent type, null included, the result is a percentage of the
	 * same quantity taken from topOfCubeMeasures for PERCENT_OF_TOTAL or from drillPointMeasures
	 * otherwise.
	 */
	public double evaluate(Map<String, Double> measuresMap, Map<String, Double>  topOfCubeMeasures, Map<String, Double>  drillPointMeasures) {
		
		if(!isCalculatedMeasure()) 
			throw new IllegalArgumentException("This is a non-calc measure!!");;
		
		expressionParser = ExpressionParserImpl.getInstance();
		if(MeasurePercentType.PERCENT_NONE.equals(this.percentType)) {
			return expressionParser.evaluate(DashboardUtil.decode(formula), measuresMap);
		} else if (expressionParser.isSimpleFormula(DashboardUtil.decode(formula))) {
			//if formula didn't have arithmetic operator - i.e. if it is simple formula
			Double measureVal = measuresMap.get(formula);
			Double totalValue = new Double(0.0);
			// A simple formula is a single measure name, so values are looked up directly instead
			// of parsed: 25 in measuresMap over 200 in the chosen totals map gives 12.5.
			if(MeasurePercentType.PERCENT_OF_TOTAL.equals(this.percentType)) {
				totalValue = topOfCubeMeasures.get(formula);
			} else  {
				totalValue = drillPointMeasures.get(formula);
			}
			double value = (measureVal * 100.0) / totalValue;
			// Zero over zero yields NaN, turned into positive infinity so formatMeasureValue shows
			// "N/A"; a nonzero value over a zero total is already infinite.
			return Double.isNaN(value) ? Double.POSITIVE_INFINITY : value;
		} else /* percentbased */  {
			// A formula with operators is evaluated once on the row values and once on the chosen
			// totals: a/b with a=30, b=60 on the row and a=300, b=400 in the totals gives 0.5 *
			// 100 / 0.75, about 66.7.
			Double measureVal = expressionParser.evaluate(DashboardUtil.decode(formula), measuresMap);
			double measureValForTotal = 0.0;
			if(MeasurePercentType.PERCENT_OF_TOTAL.equals(this.percentType)) {
				measureValForTotal = expressionParser.evaluate(DashboardUtil.decode(formula), topOfCubeMeasures);
			} else  {
				measureValForTotal = expressionParser.evaluate(DashboardUtil.decode(formula), drillPointMeasures);
			}
			double value = (measureVal * 100.0) / measureValForTotal;
			return Double.isNaN(value) ? Double.POSITIVE_INFINITY : value;
		}
	}
	
	public String formatMeasureValue(double value, DecimalFormat decimalFormat, String virtualCurrencySymbol) {
		if (Double.isInfinite(value))
			return "N/A"; //$NON-NLS-1$
		String formattedMeasure;
		// This changes the caller's formatter, so later uses of the same DecimalFormat keep this
		// measure's fraction-digit limit.
		decimalFormat.setMaximumFractionDigits(significantDigits);
		formattedMeasure = decimalFormat.format(value);
		//if measure type is "SPEND", then add the currency or percent symbol
		
		if(MeasureType.SPEND.equals(this.type)) {
			String strSymbol = null;
			// A non-blank virtual currency symbol from the caller wins over the one derived from
			// unitOfMeasureSymbol; percent measures use "%".
			if(MeasurePercentType.PERCENT_NONE.equals(this.percentType)) {
				if (null != virtualCurrencySymbol && !("").equals(virtualCurrencySymbol.trim())) {
					strSymbol = virtualCurrencySymbol;
				} else {
					strSymbol = getCurrencySymbol(unitOfMeasureSymbol);
				}
			} else {
				strSymbol = "%";
			}
			
			// Percent signs always follow the number; a currency symbol goes first only when the
			// position is PREFIX, so with USD "1,234" becomes "$1,234", while a null position puts
			// it after.
			if(UOMSymbolPosition.PREFIX.equals(this.unitOfMeasureSymbolPosition) && MeasurePercentType.PERCENT_NONE.equals(this.percentType))
				formattedMeasure = strSymbol +formattedMeasure;
			else
				formattedMeasure = formattedMeasure +strSymbol;
		}
		return formattedMeasure;
	}
	
	public String formatMeasureValue(double value, DecimalFormat decimalFormat) {
		return formatMeasureValue(value, decimalFormat, null);
	}

	/**
	 * An unmapped code is returned unchanged and null or empty gives an empty string; matching is
	 * case-sensitive, so "usd" comes back as "usd".
	 */
	public static String getCurrencySymbol(String uomSymbol){
		if(uomSymbol != null && !uomSymbol.equals("")){
			if("GBP".equals(uomSymbol)){
				return Character.toString('\u00a3');
			}else if("JPY".equals(uomSymbol)){
				return Character.toString('\u00a5');
			}else if("CNY".equals(uomSymbol)){
				return Character.toString('\u5143');
			}else if("EUR".equals(uomSymbol)){
				return "\u20ac";
			}else if("NOK".equals(uomSymbol)){
				return "Kr";
			}else if("CHF".equals(uomSymbol)){
				return "Fr";
			}else if("KRW".equals(uomSymbol)){
				return Character.toString('\uffe6');
			}else if("USD".equals(uomSymbol) || "AUD".equals(uomSymbol) ||"NZD".equals(uomSymbol) || "CAD".equals(uomSymbol)){			
				return "$"; 
			}else{
				return uomSymbol;
			}		
		}else {
            return "";
		}
	}
	
	/**
	 * Returns, in allMeasures order, the calculated measures whose names appear as variables in
	 * the decoded formula; hybrid ones are dropped unless includeHybridMeasure is true, and a
	 * measure listed twice is returned twice.
	 */
	public static List<Measure> getMeasuresUsedInCalculatedMeasureFormula(Measure measure, 
				List<Measure> allMeasures, boolean includeHybridMeasure) {
	
		Set<String> measuresInFormula = new HashSet<String>();
		List<Measure> measureMetas = new ArrayList<Measure>();
		measuresInFormula.addAll(getVariables(DashboardUtil.decode(measure.getFormula())));
		for(Measure item : allMeasures) {
			if(measuresInFormula.contains(item.getName())) {
				 if(includeHybridMeasure) {
					 	if (item.isCalculatedMeasure()) {
					 		measureMetas.add(item);
					 }
				 } else if(item.isCalculatedMeasure() && !item.isHybrid()){
					 measureMetas.add(item);
				 }
			}
		}
		
		return measureMetas;
	}
	
	/**
	 * Collects the variable names used in the formula. Names followed by
	 * an opening parenthesis are function names and are skipped.
	 */
	private static Vector<String> getVariables(String formula)
	  {
	    Vector<String> vectVars = new Vector<String>();
	    for (int index = 0; index < formula.length(); index++)
	    {
	      char ch = formula.charAt(index);
	      // A name cannot start with whitespace, a digit, '.', a parenthesis, a comma or an
	      // operator, so numeric literals are skipped; once started it runs to the next such
	      // delimiter and may contain digits and dots.
	      if ((ch != ' ') && (ch != '\t') && (ch != '\n') && ((ch < '0') || (ch > '9')) && (ch != '.') && (ch != '(') && (ch != ',') && (ch != ')') && (ch != '*') && (ch != '/') && (ch != '+') && (ch != '-'))
	      {
	        int index1;
	        for (index1 = index + 1; index1 < formula.length(); index1++)
	        {
	          ch = formula.charAt(index1);
	          if ((ch == ',') || (ch == ' ') || (ch == '\t') || (ch == '\n') || (ch == '(') || (ch == ')') || (ch == '*') || (ch == '/') || (ch == '+') || (ch == '-'))
	            break;
	        }
	        // When the name ends before the formula does, following whitespace is skipped to see
	        // whether a '(' comes next, marking a function call.
	        if (index1 < formula.length())
	        {
	          int index2 = index1;
	          while ((ch == ' ') || (ch == '\t') || (ch == '\n'))
	          {
	            index2++;
	            if (index2 == formula.length())
	              break;
	            ch = formula.charAt(index2);
	          }
	          // For "a + sum(b, c)" this yields a, b and c: sum is followed by '(', and its later
	          // letters are rejected the same way as the scan moves on one character.
	          if (ch != '(')
	          {
	            String key = formula.substring(index, index1);
	            if (!vectVars.contains(key))
	              vectVars.add(key);
	            // Lands just before the next non-blank character, which the loop increment then
	            // reaches.
	            index = index2 - 1;
	          }
	        }
	        else
	        {
	          String key = formula.substring(index, index1);
	          if (!vectVars.contains(key))
	            vectVars.add(key);
	          index = index1 - 1;
	        }
	      }
	    }
	    return vectVars;
	  }
	
	public boolean isPercentBasedCalculatedMeasure() {
		return isCalculatedMeasure() && !MeasurePercentType.PERCENT_NONE.equals(percentType);
	}
	
	/**
	 * @return true if the measure is of type SPEND and not a calculated measure.
	 */
	public boolean isVirtualCurrencyEnable() {
		return MeasureType.SPEND.equals(this.getType()) && !this.isCalculatedMeasure();
	}
	
	/**
	 * Equality rests on column name alone: both must be non-null and match, so two distinct
	 * instances with null column names are never equal.
	 */
	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof MeasureInfo))
			return false;
		MeasureInfo other = (MeasureInfo) obj;
		
		if (this.getColumnName() != null && other.getColumnName() != null) {
			return this.getColumnName().equals(other.getColumnName());
		}
        return false;
	}

    
    
    
	
}
