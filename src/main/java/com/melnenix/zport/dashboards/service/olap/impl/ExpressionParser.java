package com.melnenix.zport.dashboards.service.olap.impl;

import java.util.Map;

/**
 * Evaluates measure formulas against a map of variable values.
 */
public interface ExpressionParser {

	/**
	 * Evaluates the expression for the passed variables.
	 * @param formula the formula
	 * @param variables map of formula variable names and values.
	 * @return the result of evaluation for the expression.
	 */
	double evaluate(String formula, Map variables);
	
	
	/**
	 * This tells whether the formula can be parsed using JEXL or not.  If the
	 * formula is simple, we can parse it faster using a simple string 
	 * tokenizer and avoid JEXL parser.
	 * @param formula
	 * @return
	 */
	boolean isSimpleFormula(String formula);
}
