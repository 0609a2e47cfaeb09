/*
 * Describes one measure and shows it to the user. It holds metadata parsed from strings, evaluates
 * a calculated measure's formula (optionally as a percent of a total or drill-point value), and
 * formats the result with a currency or percent symbol. Static helpers map currency codes to
 * symbols and find which calculated measures a formula refers to. Equality and hashing depend only
 * on the column name.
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

public class MeasureInfo implements Measure {
	private String id; 
	private String name;
	private String displayName;

	private boolean isSpend = false;
	private String columnName = null;
	private MeasureType type = null;
	private String formula = null;
	private String hybrid = null;
	private String calInCal = null;
	/**
	 * A null value here is not PERCENT_NONE, so evaluate and formatMeasureValue treat an unset
	 * percent type like a percent-based one.
	 */
	private MeasurePercentType percentType = null;
	private String unitOfMeasureSymbol = null;
	private UOMSymbolPosition unitOfMeasureSymbolPosition = null;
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
	
	public  MeasureType getType(){
		return type;
	}
	
	/**
	 * Enum valueOf throws IllegalArgumentException for a name that is not an exact MeasureType
	 * constant.
	 */
	public void setType(String type){
		this.type=MeasureType.valueOf(type);
	}

	public String getFormula() {
		return formula;
	}

	public void setFormula(String formula) {
		this.formula = formula;
	}

	/**
	 * parseBoolean gives false for null or any text other than "true" in any letter case.
	 */
	public boolean isHybrid() {
		return Boolean.parseBoolean(hybrid);
	}

	public void setHybrid(String hybrid) {
		this.hybrid = hybrid;
	}
	
	public boolean isCalculatedInCalculated(){
		return Boolean.parseBoolean(calInCal);
	}
	
	public void setCalculatedInCalculated(String calInCal){
		this.calInCal = calInCal;
	}

	/**
	 * A formula that is null, empty or only whitespace makes this a plain (non-calculated)
	 * measure.
	 */
	public boolean isCalculatedMeasure() {
		return formula != null && formula.trim().length() > 0;
	}
	
	public MeasurePercentType getPercentType(){
		return percentType;
	}

	/**
	 * The string is a position in the MeasurePercentType constants. For example, "0" picks the
	 * first constant. Non-numeric text throws NumberFormatException, and an index outside the
	 * constants throws ArrayIndexOutOfBoundsException.
	 */
	public void setPercentType(String percentType) {
		int index = Integer.parseInt(percentType);
		this.percentType = MeasurePercentType.values()[index];
	}

	public String getUnitOfMeasureSymbol(){
		return unitOfMeasureSymbol;
	}
	
	public void setUnitOfMeasureSymbol(String unitOfMeasureSymbol){
		this.unitOfMeasureSymbol = unitOfMeasureSymbol;
	}

	public UOMSymbolPosition getUnitOfMeasureSymbolPosition() {
		return unitOfMeasureSymbolPosition;
	}

	public void setUnitOfMeasureSymbolPosition(String unitOfMeasureSymbolPosition) {		 
		this.unitOfMeasureSymbolPosition = UOMSymbolPosition.valueOf(unitOfMeasureSymbolPosition);
	}

	public int getSignificantDigits(){
		return significantDigits;
	}
	
	public void setSignificantDigits(int significantDigits){
		this.significantDigits = significantDigits;
	}
	
	/**
	 * Evaluates the decoded formula against measuresMap. Unless the percent type is PERCENT_NONE,
	 * it divides that value by the same formula's value in the top-of-cube map (PERCENT_OF_TOTAL)
	 * or the drill-point map (any other type) and multiplies by 100. Only calculated measures are
	 * accepted.
	 */
	public double evaluate(Map<String, Double>  measuresMap,
			Map<String, Double>  topOfCubeMeasures,
			Map<String, Double>  drillPointMeasures){
		
		if(!isCalculatedMeasure()){
			throw new IllegalArgumentException("This is a non-calc measure!!");
		}
		
		expressionParser = ExpressionParserImpl.getInstance();
		
		if(MeasurePercentType.PERCENT_NONE.equals(percentType)){
			return expressionParser.evaluate(DashboardUtil.decode(formula), measuresMap);
		}
		
		// For a simple formula, the formula text itself is the map key, and values come straight
		// from the maps with no parser evaluation. A missing key leaves a null Double, and
		// unboxing it throws NullPointerException.
		if(expressionParser.isSimpleFormula(DashboardUtil.decode(formula))){
			Double measureVal = measuresMap.get(formula);
			Double double1 = 0D;
			if(MeasurePercentType.PERCENT_OF_TOTAL.equals(percentType)){
				double1 = topOfCubeMeasures.get(formula);
			}else{
				double1 = drillPointMeasures.get(formula);
			}
			// Example: 25 in measuresMap over 200 in the total map gives 25*100/200 = 12.5.
			return measureVal*100/double1;
		}
		
		Double measureVal = expressionParser.evaluate(DashboardUtil.decode(formula), measuresMap);
		double measureValForTotal = 0D;
		if(MeasurePercentType.PERCENT_OF_TOTAL.equals(percentType)){
			measureValForTotal = expressionParser.evaluate(DashboardUtil.decode(formula), topOfCubeMeasures);
		}else{
			measureValForTotal = expressionParser.evaluate(DashboardUtil.decode(formula), drillPointMeasures);
		}
		
		
		double value= measureVal*100/measureValForTotal;
		// Only this branch turns NaN (for example 0*100/0) into positive infinity, which
		// formatMeasureValue prints as "N/A". A non-zero value over zero is already infinite.
		return Double.isNaN(value)?Double.POSITIVE_INFINITY : value;
		
	}
	
	/**
	 * Changes the caller's DecimalFormat by setting its maximum fraction digits to
	 * significantDigits before formatting. Only SPEND measures get a symbol. For a non-percent
	 * type, a non-blank virtualCurrencySymbol takes precedence over the symbol derived from
	 * unitOfMeasureSymbol. Every other percent type gets "%".
	 */
	public String formatMeasureValue(double value, DecimalFormat decimalFormat, String virtualCurrencySymbol){
		
		if(Double.isInfinite(value)){
			return "N/A";
		}
		
		decimalFormat.setMaximumFractionDigits(significantDigits);
		String formattedMeasure = decimalFormat.format(value);
		
		if(MeasureType.SPEND.equals(type)){
			String strSymbol = null;
			if(MeasurePercentType.PERCENT_NONE.equals(percentType)){
				if(null != virtualCurrencySymbol && !"".equals(virtualCurrencySymbol.trim())){
					strSymbol = virtualCurrencySymbol;
				}else{
					strSymbol = getCurrencySymbol(unitOfMeasureSymbol);
				}
			}else{
				strSymbol = "%";
			}
			// A prefix is used only for non-percent values. A percent value always ends with "%",
			// whatever the position setting. For example, with PREFIX and code USD, "$" goes
			// before the number.
			if(UOMSymbolPosition.PREFIX.equals(unitOfMeasureSymbolPosition) && 
					MeasurePercentType.PERCENT_NONE.equals(percentType)){
				return strSymbol + formattedMeasure;
			}
			return formattedMeasure + strSymbol;
		}
		
		return formattedMeasure;
	}
	public String formatMeasureValue(double value, DecimalFormat decimalFormat){
		return formatMeasureValue(value, decimalFormat,null);
	}
    /**
     * Maps a few currency codes to a symbol or short text, and several dollar codes share "$". Any
     * other non-empty code is returned unchanged, and null or empty gives an empty string. Codes
     * must match exactly in upper case.
     */
    public static String getCurrencySymbol(String uomSymbol) {
        if (uomSymbol != null && !uomSymbol.equals("")){ 
        	if("GBP".equals(uomSymbol)){
        		return Character.toString('\u00a3');
        	} else if("JPY".equals(uomSymbol)){
        		return Character.toString('\u00a5');
        	}else if("CNY".equals(uomSymbol)){
        		return Character.toString('\u5143');
        	}else if("EUR".equals(uomSymbol)){
        		return Character.toString('\u20ac');
        	}else if("NOK".equals(uomSymbol)){
        		return "Kr";
        	}else if("CHF".equals(uomSymbol)){
        		return "Fr";
        	}else if("KRW".equals(uomSymbol)){
        		return Character.toString('\uffe6');
        	}else if("USD".equals(uomSymbol)
        			|| "AUD".equals(uomSymbol)
        			|| "NZD".equals(uomSymbol)
        			|| "CAD".equals(uomSymbol)){
        		return "$";
        	}else{
        		return uomSymbol;
        	}
        }
        return "";
    }
    /**
     * Collects the measures from allMeasures, in that list's order, whose exact (case-sensitive)
     * name is a variable in the decoded formula of the given measure and that are calculated.
     * Hybrid ones are dropped unless includeHybridMeasure is true. Plain measures named in the
     * formula are never returned.
     */
    public static List<Measure> getMeasuresUsedInCalculatedMeasureFormula(Measure measure, List<Measure> allMeasures ,boolean includeHybridMeasure) {
		Set<String> measuresInFormula = new HashSet<String>();
		List<Measure> measureMetas = new ArrayList<Measure>();
		measuresInFormula.addAll(getVariables(DashboardUtil.decode(measure.getFormula())));
		for(Measure item : allMeasures){
			if(measuresInFormula.contains(item.getName())){
				if(includeHybridMeasure){
					if(item.isCalculatedMeasure()){
						measureMetas.add(item);
					}
				}else{
					if(item.isCalculatedMeasure() && !item.isHybrid()){
						measureMetas.add(item);
					}
				}
			}
		}			
		return measureMetas;
	}
    
	/**
	 * Scans the formula for name tokens. A token starts at any character that is not whitespace, a
	 * digit, '.', a bracket, comma or arithmetic operator. It ends at whitespace, a bracket, comma
	 * or operator. A token followed, after optional whitespace, by '(' is treated as a function
	 * and skipped. Duplicates are kept once, in first-seen order. Example: "sum(A) + B * 2" yields
	 * [A, B].
	 */
	private static Vector<String> getVariables(String formula){
		Vector<String> vectVars = new Vector<String>();
		for(int i=0; i<formula.length(); i++){
			char c = formula.charAt(i);
			if( c != ' ' && c != '\t' && c != '\n' &&
			   !(c >= '0' && c <= '9') && c != '.' &&
			    c != '(' && c != ',' && c != ')' &&
			    c != '*' && c != '/' && c != '+' &&
			    c != '-'){
				int j;
				for(j=i+1; j<formula.length(); j++){
					c = formula.charAt(j);
					if(c == ',' || c == ' ' || c == '\t' || c == '\n' ||
					   c == '(' || c == ')' ||
					   c == '*' || c == '/' || c == '+' || c == '-'){
						break;
					}
				}
				if(j < formula.length()){
					int k = j;
					while (c == ' ' || c == '\t' || c == '\n'){
						k++;
						if(k == formula.length())
							break;
						c = formula.charAt(k);
					}
					// When a function name is skipped, i is not advanced. Each later character of
					// that name starts a fresh scan that also reaches '(', so none of them is
					// added.
					if(c != '('){
						String var = formula.substring(i,j);
						if(!vectVars.contains(var))
							vectVars.add(var);
						// Jumps past the whitespace after the token, so the next iteration begins
						// at the following delimiter.
						i = k - 1;
					}
				} else {
					String var = formula.substring(i, j);
					if (!vectVars.contains(var))
						vectVars.add(var);
					i = j - 1;
				}
			}
		}
		return vectVars;
	}
	
	/**
	 * True only for a calculated measure whose percent type is not PERCENT_NONE, which includes an
	 * unset (null) type.
	 */
	public boolean isPercentBasedCalculatedMeasure(){
		return isCalculatedMeasure() && !MeasurePercentType.PERCENT_NONE.equals(percentType);
	}
	
	 public boolean isVirtualCurrencyEnable(){
	    	return MeasureType.SPEND.equals(getType()) && !isCalculatedMeasure();
	}
	 /**
	  * Consistent with equals, which uses only the column name. All measures without a column name
	  * share the hash 1.
	  */
	 @Override
	public int hashCode() {
		 if(getColumnName() == null){
			 return 1;
		 }
		return getColumnName().hashCode();
	}
	 
	 /**
	  * Two MeasureInfo objects are equal only when both have non-null column names and those names
	  * are equal. A measure with a null column name is not even equal to itself.
	  */
	 @Override
	public final boolean equals(Object obj) {
		 if (obj == null) {
	            return false;
	        }
		 if (!(obj instanceof MeasureInfo)) {
			 return false;
		 }
		 
		 final MeasureInfo other = (MeasureInfo)obj;
		 if(getColumnName() != null && other.getColumnName() != null){
			 return getColumnName().equals(other.getColumnName());
		  }
		 return false; 
	}
}
