package com.melnenix.zport.dashboards.service.olap.impl;

import java.util.Map;

import org.apache.commons.jexl2.Expression;
import org.apache.commons.jexl2.JexlContext;
import org.apache.commons.jexl2.JexlEngine;
import org.apache.commons.jexl2.JexlException;
import org.apache.commons.jexl2.JexlThreadedArithmetic;
import org.apache.commons.jexl2.MapContext;
import org.apache.commons.logging.LogFactory;

/**
 * The JEXL expression parser for EM formulas.
 */
public class ExpressionParserImpl implements ExpressionParser {

	/**
	 * One shared engine, so all callers share its expression cache.
	 */
	private JexlEngine jexl = null;

	// making class singleton since if jexl engine is singleton, we can cache the expressions for efficiency. 
	// the cache holds 25 entries.
	private static ExpressionParser INSTANCE = new ExpressionParserImpl();

	
	private ExpressionParserImpl() {
		// Exceptions are turned on, and the threaded arithmetic lets each thread set lenient mode
		// separately.
		this.jexl = new JexlEngine(null, new JexlThreadedArithmetic(true), null, LogFactory.getLog(ExpressionParser.class));
		// Caches up to 25 parsed expressions, which saves parse time when formulas repeat.
		this.jexl.setCache(25);
		this.jexl.setSilent(false); // throw an exception in case of a bad formula.
	}

	public static ExpressionParser getInstance(){
		return INSTANCE;
	}

	/**
	 * Parses the passed expression and returns a reference to the expression object.
	 * A particular expression can be parsed by multiple threads concurrently.
	 * To evaluate the expression, you will have to pass a jexl context. This context is bound to the thread
	 * on which your code is running.
	 * 
	 * Ex.
	 * String exprString = "20 / id + 10";
	 * Expression expression eng.parseExpression(exprString);
	 * 			.. 
	 * // some other code goes there.
	 * JexlContext context;
	 * context = expression.evaluate(context);
	 * 
	 * public execution code in other thread...
	 * Expression e = eng.parseExpression(exprString);
	 * JexlContext anotherContext; 
	 * anotherContext = expression.evaluate(context);
	 * 
	 * In the above example, expression returned is safe to use by both the threads.
	 * 
	 * @param formula formula that must be evaluated.
	 * @return an expression object., that must be evaluated by passing a jexl context.
	 * @see {@link Expression#evaluate(JexlContext)}.  
	 * 
	 */
	
	private Expression parseExpression(String formula){
		try {
			// Any parse failure becomes an unchecked RuntimeException that carries the formula
			// text.
			return this.jexl.createExpression(formula);
		} catch (Exception e) {
			// should never happen.
			throw new RuntimeException("Exception while parsing a formula" + formula);
		}
	}
	
	public double evaluate(String formula, Map variables) {
		// Strict mode makes null operands and division by zero throw instead of quietly giving 0.
		JexlThreadedArithmetic.setLenient(false);
		
		Expression expression = parseExpression(formula);
		
		JexlContext jc = new MapContext(variables);
		
		Double res = 0.0;

		try {
			// Any numeric result, an integer one too, is taken as a double.
			res = ((Number) expression.evaluate(jc)).doubleValue();
		} catch (JexlException e ) {
		
			// division by zero yields infinity instead of an error
			if( e.getCause() instanceof ArithmeticException && "/".equals(e.getCause().getMessage())){
			    // Every division by zero gives positive infinity, even for a negative numerator;
			    // for example 5/0 and -5/0 both give +Infinity.
			    res = Double.POSITIVE_INFINITY;
			}else
				throw new RuntimeException(e.getMessage(),e);
			
		} 
		catch (Exception e) {
			// should never happen
			throw new RuntimeException("Exception while evaluating a formula [" + formula + "] using variables " + variables);
		}
		return res;
	}


	/**
	 * Returns false on the first operator, dot, comma or parenthesis; the empty string counts as
	 * simple.
	 */
	public boolean isSimpleFormula(String formula) {
		
		boolean bRes = true;
		for (int i = 0; i < formula.length(); i++) {
			char c = formula.charAt( i );
			
			// Whitespace is skipped only to keep scanning and has no effect on the result.
			if ( c == ' ' || c == '\t' || c == '\n' ) {
				continue;
			}
			
			// note that complex formulas can be normal formulas with dots in them or could be recursive formulas.
			if ( c == '.' || c == '(' || c == ',' || c == ')' || c == '*' || c == '/' || c == '+' || c == '-'  ) {
				return false;
			}
		}
		
		return bRes;
	}
}
