/*
 * Builds a human-readable sentence describing one analytic condition by filling a localized
 * template with values taken from the condition. The flag chooses which values fill the positional
 * markers and in what order. When the flag is "None", the condition's operator also chooses the
 * template from the resource bundle. Each "{n}" marker in the template is then replaced with the
 * value at index n of the chosen array.
 */
package com.dorsavik.expensemap.util;

import com.dorsavik.expensemap.analytic.AnalyticCondition;
import com.dorsavik.expensemap.il8n.EmResourceBundle;

public class AnalyticsQueryBuilder
{

	public static String getQuery(AnalyticCondition condition, EmResourceBundle emResourceBundle, String flag)
	{
		String[] placeHolderValues = null;
		String placeHolder = "";
				
		// An empty flag is treated exactly like "None", so it gets the same template lookup and
		// the same value order.
		if(flag.equals(""))
		{
			flag = "None";
		}
		
		String categoryName = condition.getCategoryDisplayName();
		String levelName = condition.getLevel();
		
		// Converts the stored level to a zero-based number, so "3" becomes "2". The sentinel "-1"
		// and a null level pass through unchanged, and a non-numeric level throws
		// NumberFormatException.
		if (levelName != null && !levelName.equals("-1"))
		{
			levelName = new Integer(Integer.parseInt(levelName) - 1).toString();
		}

		String attributeName = condition.getAttributeDisplayName();
		String operatorName = condition.getOperatorDisplayName();
		String lowerLimitValue = condition.getLowLimit();
		String upperLimitValue = condition.getHighLimit();
		String percentLiteral = emResourceBundle.getValue(condition.getPercentTotalOption().getResourceKey());
		
		String analyticQuery = "";
		
		String operator = condition.getOperator();
		String baseKey = "ui.operator.";
		
		// Matches the raw operator value against six fixed names, each mapped to a key under
		// "ui.operator.", for example "Begins with" maps to "ui.operator.Begins.with". Any other
		// operator leaves the query as an empty string.
		if (flag.equals("None") && operator.equals("Contains"))
		{
			analyticQuery = emResourceBundle.getValue(baseKey + "Contains");
		}
		else if (flag.equals("None") && operator.equals("Contains word"))
		{
			analyticQuery = emResourceBundle.getValue(baseKey + "Contains.word");
		}
		else if (flag.equals("None") && operator.equals("Does not contain"))
		{
			analyticQuery = emResourceBundle.getValue(baseKey + "Does.not.contain");
		}
		else if (flag.equals("None") && operator.equals("Exact match"))
		{
			analyticQuery = emResourceBundle.getValue(baseKey + "Exact.match");
		}
		else if (flag.equals("None") && operator.equals("Begins with"))
		{
			analyticQuery = emResourceBundle.getValue(baseKey + "Begins.with");
		}
		else if (flag.equals("None") && operator.equals("Ends with"))
		{
			analyticQuery = emResourceBundle.getValue(baseKey + "Ends.with");
		}
			
		// The array position of each value is the n of the "{n}" marker it fills. The level flags
		// insert the level at index 1, which shifts the attribute to "{2}" and the operator to
		// "{3}".
		if (flag.equals("None"))
		{
			placeHolderValues = new String[]
			{ categoryName, attributeName, operatorName, lowerLimitValue };
		}
		else if (flag.equals("NotNone"))
		{
			// Drops the last character of the localized percent text, so a six-character value
			// keeps its first five. An empty value makes substring throw.
			percentLiteral = percentLiteral.substring(0,percentLiteral.length()-1);
			placeHolderValues = new String[]
  			{ categoryName, attributeName, operatorName, lowerLimitValue , percentLiteral};
		}
		else if (flag.equals("HighLimit"))
		{
			placeHolderValues = new String[]
			{ categoryName, attributeName, operatorName, lowerLimitValue , upperLimitValue };
		}
		else if (flag.equals("HighLimitNotNone"))
		{
			percentLiteral = percentLiteral.substring(0,percentLiteral.length()-1);
			placeHolderValues = new String[]
			{ categoryName, attributeName, operatorName, lowerLimitValue , upperLimitValue , percentLiteral };
		}
		else if (flag.equals("Level"))
		{
			placeHolderValues = new String[]
			{ categoryName, levelName, attributeName, operatorName, lowerLimitValue };
		}
		else if (flag.equals("CumulativeLevel"))
		{
			placeHolderValues = new String[]
			{ categoryName, levelName, attributeName, operatorName, lowerLimitValue };
		}
		else if (flag.equals("Cumulative"))
		{
			placeHolderValues = new String[]
			{ categoryName, attributeName, operatorName, lowerLimitValue };
		}
		else if (flag.equals("CumulativeNotNone"))
		{
			percentLiteral = percentLiteral.substring(0,percentLiteral.length()-1);
			placeHolderValues = new String[]
  			{ categoryName, attributeName, operatorName, lowerLimitValue , percentLiteral};
			
		}
		else if (flag.equals("LevelHighLimit"))
		{
			placeHolderValues = new String[]
			{ categoryName, levelName, attributeName, operatorName, lowerLimitValue, upperLimitValue };
		}

		// Tries markers "{0}" upward and swaps only those present in the template. String.replace
		// substitutes every occurrence, so a marker repeated in the template gets the same value
		// each time.
		for(int placeHolderIndex = 0; placeHolderIndex<=placeHolderValues.length; placeHolderIndex++)
		{
			placeHolder = "{"+placeHolderIndex+"}"; 
			if(analyticQuery.contains(placeHolder))
			{
				analyticQuery = analyticQuery.replace(placeHolder, placeHolderValues[placeHolderIndex]);
			}
		}
		
		return analyticQuery;
	}
}
