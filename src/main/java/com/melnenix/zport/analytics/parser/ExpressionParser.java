/*
 * Evaluates arithmetic formulas with JEXL against a map of variables and returns the result as a
 * double. One shared instance owns a single JexlEngine that caches up to 25 parsed expressions.
 * evaluate first turns a fixed set of HTML character references back into characters, then parses
 * the formula, then runs it in a MapContext built from the caller's map. A division by zero gives
 * positive infinity, and any other failure becomes a RuntimeException.
 */
package com.melnenix.zport.analytics.parser;

import java.util.Map;

import org.apache.commons.jexl2.Expression;
import org.apache.commons.jexl2.JexlContext;
import org.apache.commons.jexl2.JexlEngine;
import org.apache.commons.jexl2.JexlException;
import org.apache.commons.jexl2.JexlThreadedArithmetic;
import org.apache.commons.jexl2.MapContext;
import org.apache.commons.logging.LogFactory;

/**
 * Class to hold business logic for processing condition expression.. 
 *
 */
public class ExpressionParser {
		
	private JexlEngine jexl = null;
	
	private static ExpressionParser INSTANCE = new ExpressionParser();

	private ExpressionParser() {
			  // The engine is built with lenient arithmetic, and evaluate switches the calling
			  // thread to strict before each run. Because it is not silent, evaluation errors are
			  // thrown as JexlException instead of being returned as null.
			  jexl = new JexlEngine(null, new JexlThreadedArithmetic(true), null, LogFactory.getLog(ExpressionParser.class));
		  	  jexl.setCache(25);
	          jexl.setSilent(false);	  	
	}
	
	public static ExpressionParser getInstance(){
		return INSTANCE;
	}

	private Expression parseExpression(String formula){
		try{
			 Expression exp = jexl.createExpression(formula);
			 return exp;
		}catch (Exception e) {
			throw new RuntimeException("Exception while parsing a formula" + formula);
		}
	}
	
	/**
	 * Null or empty input is returned unchanged. Otherwise each listed reference is replaced in
	 * turn, so "a &lt; b" becomes "a < b"; references not in the list stay as they are.
	 */
	private String decode(String value){
		if (value == null || value.length() == 0)
			return value;

		value = value.replaceAll("&lt;", "<" );
		value = value.replaceAll("&gt;", ">");
		value = value.replaceAll("&quot;", "\"");
		value = value.replaceAll("&#39;", "'");
		value = value.replaceAll("&#33;", "!");
		value = value.replaceAll("&#40;", "(");
		value = value.replaceAll("&#41;", ")");
		value = value.replaceAll("&#91;", "[");
		value = value.replaceAll("&#93;", "]");
		value = value.replaceAll("&#123;", "{");
		value = value.replaceAll("&#125;", "}");

		return value;
	}
	
	public double evaluate(String formula, Map map){		
		formula = decode(formula);
		// strict arithmetic: a division by zero surfaces as an ArithmeticException handled below
		JexlThreadedArithmetic.setLenient(false);
		Expression expression = parseExpression(formula);
		JexlContext context = new MapContext(map);
		Double value = 0d;
		try{
			// A result that is not a Number, such as a boolean or null, fails here and is caught
			// by the general catch below, which reports the formula and the variables.
			value = ((Number)expression.evaluate(context)).doubleValue();
		}
		catch (JexlException e) {
			// Only a cause whose message is exactly "/" maps to positive infinity. That is the one
			// raised by strict division by zero, so with y = 0 both x/y and -x/y give +Infinity;
			// any other JEXL error is rethrown.
			if(e.getCause() instanceof ArithmeticException && "/".equals(e.getCause().getMessage()))
				value = Double.POSITIVE_INFINITY;
			else
				throw new RuntimeException(e.getMessage(), e);
		}
		catch(Exception e){
			throw new RuntimeException("Exception while evaluating a formula [" + formula + "] using variables " + map);			
		}		
		return value;
	}	
}
