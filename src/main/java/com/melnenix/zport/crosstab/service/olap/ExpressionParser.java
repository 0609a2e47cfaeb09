package com.melnenix.zport.crosstab.service.olap;

import java.util.Map;

/**
 * Parser for calculated Measure such as profit margin etc, The calculated measure
 * formula is a string; for example "(Revenue - Cost)*(30/100)" - Profit is 30% of ( Revenue - Cost), then we can send that
 * formula along with the inputs and get the final output like below
 *
 *  String formula = "(revenue - cost)";
 *
 * double revenue = 150.0;
 * double cost = 100.0;
 *
 * double profit = expressionParser.evaluate("(revenue - cost)", variableMap);
 * profit = 50;
 */

public interface ExpressionParser {
	
	/**
	 * The formula's variables take their values from the map; with revenue 150 and cost 100,
	 * "(revenue - cost)" returns 50.
	 */
	double evaluate(final String formula, Map aggregateFunctionMap);
}
