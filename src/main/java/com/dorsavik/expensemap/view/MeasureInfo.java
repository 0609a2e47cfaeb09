package com.dorsavik.expensemap.view;

import com.melnenix.service.cube.data.TreeNode;
import com.melnenix.viewer.i18n.CustomLocalizationFactory;
import com.dorsavik.cubem.model.MeasureMeta;
import com.dorsavik.expensemap.framework.exception.ParserException;
import com.dorsavik.expensemap.framework.parser.ExpressionParser;

import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Meant to encapsulate a MeasureMeta's info
 */

public class MeasureInfo {

	/**
	 * Wrapped measure; every delegating getter reads it, so the constructor requires it non-null.
	 */
	private MeasureMeta measure;
	
	/**
	 * Copied from the measure at construction so setVirtualCurrencySymbol can override it without
	 * touching the measure.
	 */
	private String currencySymbol;
	
	private ExpressionParser expressionParser = null;
	
	private Map<String, Double> ivFilterTotal;
	
	private Map<String, Double> ivTopOfCubeTotal;
	
	private String localizedDisplayName = "";
	
	private Map<String, TreeNode> topTotalColMap = null;

	
	public MeasureInfo(MeasureMeta measure) {
		this.measure = measure;
		// Dereferences measure immediately, so a null measure fails here with
		// NullPointerException.
		this.currencySymbol = measure.getCurrencySymbol();
	}

	public MeasureMeta getMeasure() {
		return this.measure;
	}

	public String getFormula() {
		return measure.getFormula();
	}

	public String getDisplayName() {
		return measure.getDisplayName();
	}

	public String getName() {
		return measure.getName();
	}

	public String getType() {
		return measure.getType();
	}

	public String getCurrencySymbol() {
		return this.currencySymbol;
	}

	public int getSignificantDigits() {
		return measure.getSignificantDigits();
	}

	public String getCurrencySymbolPosition() {
		return measure.getCurrencySymbolPosition();
	}

	public int getIvPercentageOfMeasure() {
		return measure.getPercentageOfMeasure();
	}

	public Map<String, Double> getFilterTotal() {
		return ivFilterTotal;
	}

	public void setFilterTotal(final Map<String, Double> filterTotal) {
		this.ivFilterTotal = filterTotal;
	}

	public Map<String, Double> getTopOfCubeTotal() {
		return ivTopOfCubeTotal;
	}

	public void setTopOfCubeTotal(final Map<String, Double> topOfCubeTotal) {
		this.ivTopOfCubeTotal = topOfCubeTotal;
	}

	public Map<String, TreeNode> getTopTotalColMap() {
		return topTotalColMap;
	}

	public void setTopTotalColMap(final Map<String, TreeNode> topTotalColMap) {
		this.topTotalColMap = topTotalColMap;
	}

	public Boolean isEnableMaskMeasure() {
		return getMeasure().isEnableMaskMeasure();
	}
	
	public String getMaskingMeasureDimensionName() {
		return getMeasure().getDimensionMeta().getName();
	}
	
	public boolean isCalculatedMeasure() {
		return measure.isCalculatedMeasure();
	}

	public boolean isCalInCalMeasure() {
		return measure.isCalInCalMeasure();
	}

	public boolean isCubeMeasure() {
		return measure.isCubeMeasure();
	}

	public boolean isPercentBasedCalculatedMeasure() {
		return measure.isPercentBasedCalculatedMeasure();
	}

	/**Return true if the measure is percentage of total measure.
	 * 
	 * @return
	 */
	public boolean isPercentOfTotalMeasure(){
		// Percentage mode 1 divides by the top-of-cube totals in evaluate.
		return measure.getPercentageOfMeasure() == MeasureMeta.PERCENTAGE_OF_TOTAL;
	}
	
	/**Return true if the measure is percentage of drill point measure.
	 * 
	 * @return
	 */
	public boolean isPercentOfDrillPointMeasure(){
		// Percentage mode 2 divides by the filter totals in evaluate; any value other than 1 takes
		// that branch too.
		return measure.getPercentageOfMeasure() == MeasureMeta.PERCENTAGE_OF_DRILLPOINT;
	}
	

	/**
	 * This method gets the String value of the measure, again because the measure will not be present in the variables hash
	 * the main decoding of measure values should come in this function and this would be faster for handling of such percentage stuff
	 * @param variables
	 * @return String value of measure
	 */
	public String getMeasureStringValue(final Map<String, Double> variables) throws ParserException{
		Double value = getMeasureValue(variables);
		// An infinite value, which calculatePercentage also returns for NaN results, is rendered
		// as an empty string. A null from getMeasureValue throws NullPointerException here.
		if(Double.isInfinite(value.doubleValue())){
			return "";
		}
		return String.valueOf(value);
	}
	
	
	/**
	 * Returns the Measure Value from variables
	 */
	public Double getMeasureValue(final Map<String, Double> variables) throws ParserException{
		// Hybrid calculated measures skip the parser and are read straight from variables like
		// cube measures, keyed by name; a missing key gives null.
		if(isCalculatedMeasure() && (!getMeasure().isHybridMeasure())){
			return evaluate(variables);
		}else{
			return variables.get(getName());
		}

		
	}
	
	/**
	 * This function is a very important function, which calculates the measure values including the percent based measures
	 * Percentage based measures currently are either simple(eg. Revenue - cost) or Complicated
	 * @param variables
	 * @return Double value of measure
	 */
	public Double evaluate(final Map<String, Double> variables) throws ParserException{

		
		// Only calculated measures have a formula to evaluate, so callers must check
		// isCalculatedMeasure first.
		if(!measure.isCalculatedMeasure()){
			throw new IllegalArgumentException("This is a non-calc measure!!");
		}
		// Assigned before isSimpleCalculatedMeasure runs, which reads this field; reordering would
		// make that call hit a null parser.
		expressionParser = ExpressionParser.getInstance();
		
		if(!measure.isPercentBasedCalculatedMeasure()){
			return Double.valueOf(expressionParser.evaluate(TableViewUtil.decode(measure.getFormula()), variables));
		}
		
		
		// For a simple formula the whole formula string is used as the key into variables and
		// totals, so those maps must hold an entry under exactly that string.
		if(isSimpleCalculatedMeasure(measure.getFormula())){
			//returns true for formulas such as VOL - Cost
			Double measureVal = variables.get(measure.getFormula());
			
			// Defaults to 1 when the chosen totals map is null, giving result * 100; a map present
			// but missing the key yields null and a NullPointerException below.
			Double measureValForTotal =Double.valueOf(1);
			if(isPercentOfTotalMeasure()){
				if(getTopOfCubeTotal() != null){
					measureValForTotal = getTopOfCubeTotal().get(measure.getFormula());
				}
			}else{
				if(getFilterTotal() != null){
				measureValForTotal = getFilterTotal().get(measure.getFormula());
				}
			}
			
			return Double.valueOf(calculatePercentage(measureVal.doubleValue(), measureValForTotal.doubleValue()));
		}else{
			Double measureVal = (Double)expressionParser.evaluate(TableViewUtil.decode(measure.getFormula()), variables);
			// Defaults to 0 when no totals map is set, so the division yields an infinity, or NaN
			// for 0/0 which is mapped to positive infinity.
			double measureValForTotal = 0;
			if(isPercentOfTotalMeasure()){
				if(getTopOfCubeTotal() != null){
					measureValForTotal = expressionParser.evaluate(TableViewUtil.decode(measure.getFormula()), getTopOfCubeTotal());
				}
			}else{
				if(getFilterTotal() != null){
					measureValForTotal = expressionParser.evaluate(TableViewUtil.decode(measure.getFormula()), getFilterTotal());
				}
			}
			return Double.valueOf(calculatePercentage(measureVal.doubleValue(), measureValForTotal));
		}
	}
	
	
	/**
	 * Returns the measure value from the computations. This is used for cases when we need to send custom formula to evaluate and custom variables
	 * @param formula
	 * @param variables
	 * @return measure value
	 */
	public Double evaluate(final String formula, final Map<String, Double> variables) throws ParserException{
		expressionParser = ExpressionParser.getInstance();
        return Double.valueOf(expressionParser.evaluate(TableViewUtil.decode(formula), variables));
	}

	/**
	 * This is a function to calculate percent value!
	 * @param result
	 * @param total
	 * @return Percentage value of result against total, or positive infinity if it is not a number
	 */
	private double calculatePercentage(final double result, final double total){
		// Example: result 25 and total 200 give 12.5. A zero total gives an infinity; 0/0 gives
		// NaN, returned as positive infinity.
		double value = (result * 100) / total;
		return (Double.isNaN(value)) ? Double.POSITIVE_INFINITY : value;
	}

	/**
	 * @param formula
	 * @return true if the measure returned is an simple calculation measure between2 simple measures
	 */
	private boolean isSimpleCalculatedMeasure(final String formula){
		return expressionParser.isSimpleMeasureFormula(formula);
	}
	
	
	/**
	 * Returns the set of Measures present in the formula
	 * The single characters are not taken!!
	 * As they are taken as variable all the time
	 * @param formula
	 * @return set of measures
	 */
	public static Set<String> getMeasuresFromFormula(final String formula){
		// Scans character by character. Digits, whitespace, dots, commas, brackets and + - * /
		// separate tokens. A token followed, after optional whitespace, by '(' is a function name
		// and is not collected. Example: "sum(A, Cost) + x1" gives {A, Cost, x1}.
		Set<String> measures = new HashSet<String>();
		
        for (int i=0; i<formula.length(); i++) {
            char c = formula.charAt(i);
            
        /*  
            1. check against numbers, dot, spaces, braces, comma, +, -, / and *
            2. if single character then take it as variable
            3. if taking character and find a space or comma or ( then end the word there and take that word as templateVariable
            4. if you find a space, it could be end of variable or it could be end of function, if a function then 
            	(a). take the function and do NOTHING about it
            	(b). continue taking character and check for above things    	
         */
        
    		if(c == ' ' || c == '\t' || c == '\n' || (c >= '0' && c <= '9') || c == '.' || c == '('|| c ==','|| c ==')'|| c == '*' || c == '/' || c == '+' || c == '-'){
    			//separator or digit, skip it
    		}else {
    			//Begin a new variable
        		int j=i+1;
        		// A dot does not end a token here, so "Cost.x" is read as one name.
        		for(;j<formula.length(); j++){
        			c = formula.charAt(j);
        			if(c == ',' || c == ' ' || c == '\t' || c == '\n' || c=='(' || c == ')' || c == '*' || c == '/' || c == '+' || c == '-'){
        				break;
        			}
        		}
        		if(j<formula.length()){
        		//endOfItem found
        			int k=j;
            		// Skips whitespace after the token to see whether a '(' follows, which marks
            		// it as a function call.
            		while(c==' ' || c=='\t' || c=='\n'){
            			k++;
            			if(k==formula.length()){
            				//End of loop, return
            				break;
            			}
            			c = formula.charAt(k);
            		}
            		// For a function name i is not advanced, so the scan resumes inside the name
            		// and may collect its trailing characters as a separate token; "max(" adds
            		// "ax".
            		if(c=='('){
            			//end of function, do nothing, continue!!
            		}else{
            			//measure found!!
            			String var = formula.substring(i, j);
            			measures.add(var);
            			
            			// Resumes at the first non-whitespace character after the token, since the
            			// loop's i++ moves it to k.
            			i = k-1;
            			//continue new item
            		}
            		
        		}else{
        			//Took till end!! it was a variable
        			String var = formula.substring(i, j);
        			measures.add(var);
        			//Continue, exit!!
        			i = j-1;
        		}
    		}
        }
		return measures;
	}

	/**
	 * This function returns the localized Display Name of the Measure.
	 * When the Display Name is modified by user locale Information, then do this 
	 * @return String localized display name of the measure.
	 */
	public String getLocalizedDisplayName() {
		return this.localizedDisplayName;
	}
    
    public void setLocalizedDisplayName(final Locale locale) {
        // Computed once per call and cached; getLocalizedDisplayName returns "" until this setter
        // runs.
        this.localizedDisplayName = CustomLocalizationFactory.getInstance(locale).getMeasureDisplayName(measure);
    }
	
	
	public void setVirtualCurrencySymbol(final String virtualCurrencySymbol) {
		// Null or blank symbols are ignored, keeping the measure's own currency symbol.
		if (null != virtualCurrencySymbol && !"".equals(virtualCurrencySymbol.trim())) {
			this.currencySymbol = virtualCurrencySymbol;
		}
	}
	
	public String getRollupType() {
		return measure.getRollupType();
	}
    
    /**
     * Equality and hashCode both follow the wrapped measure only, so two wrappers with different
     * totals or currency symbols are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MeasureInfo)) {
            return false;
        }
        final MeasureInfo measureInfo = (MeasureInfo) o;
        return (this.measure.equals(measureInfo.getMeasure()));
    }
    
    @Override
    public int hashCode() {
        return this.measure.hashCode();
    }
    
    @Override
    public String toString() {
        return "[MeasureInfo] >> " + this.measure;
    }
}
