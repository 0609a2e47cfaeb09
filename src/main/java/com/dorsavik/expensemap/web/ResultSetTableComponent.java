/*
 * Matches result set column headers of the form MEASURE_ plus a measure name against an array of
 * MeasureInfo preferences, and uses the matching preference to format values and headings through
 * FormatUtil.
 */
package com.dorsavik.expensemap.web;

import com.dorsavik.expensemap.view.FormatUtil;
import com.dorsavik.expensemap.view.MeasureInfo;

/**
 *  ResultSetTableComponent  provides helpers for recognizing and
 *  formatting measure columns of a resultset table.
 *
 */
public class ResultSetTableComponent {

	/**
	 * True only for an exact, case-sensitive header match on a non-calculated SPEND measure, so a
	 * measure named AMT matches MEASURE_AMT but not measure_amt; the array must not be null.
	 */
	public static boolean checkColumnNameForSpend(String strColumnheader,MeasureInfo[] measurePrefs){
		for (MeasureInfo measurePref : measurePrefs){
      		if ( measurePref.getType().equals("SPEND") ){      				
      				if(measurePref.isCalculatedMeasure()){
      					continue;
      					}
      			else if(strColumnheader.equals("MEASURE_"+measurePref.getName()))
      				return true;
        			}
        	}
      	return false;
	}
    /**
     * Matching ignores case and the loop does not stop at a match, so the last matching preference
     * decides the format; isExport picks the Excel variant.
     */
    public static String formatSpend(MeasureInfo[] measurePrefs,String measureName,double mesaureValue,String numberFormat,boolean isExport){
		String formattedValue = null;
	
		if(measurePrefs != null){
			for (MeasureInfo measurePref : measurePrefs) {
				String columnName = "MEASURE_"+measurePref.getName();
				if(columnName.equalsIgnoreCase(measureName))
				{	
					if(isExport)
					{
						formattedValue =  FormatUtil.formatMeasureValueForExcelExport(measurePref,mesaureValue,numberFormat);	
					}
					else
					{
						formattedValue = FormatUtil.formatMeasure(measurePref,mesaureValue,numberFormat);
					}
				}
			}
		}
		// With null preferences, no match, or a null result from FormatUtil, the value falls back
		// to dollar formatting.
		if(null == formattedValue)
			formattedValue = FormatUtil.formatDollars(mesaureValue);
		
		return formattedValue;
	}
    public static String formatMeasureColumnHeading(MeasureInfo[] measurePrefs,String measureName,String dispName){
		String strMeasureDisplayName = dispName;
	
		if(measurePrefs != null){
			for (MeasureInfo measurePref : measurePrefs) {
				String columnName = "MEASURE_"+measurePref.getName();
				if(columnName.equalsIgnoreCase(measureName))
				{	
					// The symbol is appended only when it is non-null, non-empty and not the text
					// "null", so "Spend" with "$" becomes "Spend ( $ )".
					if(null != measurePref.getCurrencySymbol() && !"null".equals(measurePref.getCurrencySymbol()) && measurePref.getCurrencySymbol().length() != 0)
							strMeasureDisplayName = strMeasureDisplayName + " ( "+measurePref.getCurrencySymbol()+" )";
					return strMeasureDisplayName;
				}
			}
		}
		return strMeasureDisplayName;
	}
	
}
