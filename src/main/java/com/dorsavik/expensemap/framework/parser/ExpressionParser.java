/*
 * Evaluates arithmetic formulas through one shared JEXL engine, taking variable values from a map,
 * and offers text helpers that inspect formulas. evaluate first rejects a fixed set of characters,
 * then parses the formula, with the engine caching up to 25 expressions. It converts the numeric
 * result to a double. A division failure becomes positive infinity and other failures become
 * ParserException. getMeasuresUsedInFormula and isSimpleMeasureFormula scan characters directly
 * and never use the engine.
 */
package com.dorsavik.expensemap.framework.parser;

import com.dorsavik.expensemap.framework.exception.ParserException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.jexl2.Expression;
import org.apache.commons.jexl2.JexlContext;
import org.apache.commons.jexl2.JexlEngine;
import org.apache.commons.jexl2.JexlException;
import org.apache.commons.jexl2.JexlThreadedArithmetic;
import org.apache.commons.jexl2.MapContext;
import org.apache.commons.logging.LogFactory;

public class ExpressionParser {

	private static final ClassLogger logger = ClassLogger.getInstance(ExpressionParser.class);

	private JexlEngine jexl = null;
	private static ExpressionParser INSTANCE = new ExpressionParser();

	private ExpressionParser() {
		// Threaded arithmetic lets evaluate set strictness per thread rather than on the shared
		// engine.
		jexl = new JexlEngine(null, new JexlThreadedArithmetic(true), null, LogFactory.getLog(ExpressionParser.class));
		jexl.setCache(25);
		jexl.setSilent(false);	
	}

	public static ExpressionParser getInstance() {
		return INSTANCE;
	}

	public double evaluate(String formule, Map map) throws ParserException {

		// Arithmetic errors are raised as exceptions
		JexlThreadedArithmetic.setLenient(false);
		// No '$' or '#' or '&' or '!' !!
		checkUnsupportedChars(formule);
		Expression expression = parseExpression(formule);
		JexlContext context = new MapContext(map);

		Double value = 0.0;
		try {
			// Any numeric result type is converted to a double.
			value = ((Number) expression.evaluate(context)).doubleValue();
		}catch (JexlException e) {

			// Only an ArithmeticException whose message is "/", the one JEXL raises for a zero
			// divisor in strict mode, becomes infinity, so 1/0 returns positive infinity instead
			// of failing.
			if ( e.getCause() instanceof ArithmeticException && "/".equals(e.getCause().getMessage())) {
				value = Double.POSITIVE_INFINITY;
			} else {
				throw new ParserException("", e.getMessage(), e);
			}

		}
		return value;
	}

	private Expression parseExpression( String formule ) throws ParserException {

		try {

			return jexl.createExpression(formule);

		} catch (JexlException e) {
			ParserException p = null;
			if (e.getMessage().contains("Encountered")) {
				// i+11 is just past the word Encountered, and lastIndex is the second quote after
				// it, so the token runs from there through the closing quote, leading space and
				// quotes included; with no second quote lastIndex is -1 and Math.max yields an
				// empty token.
				int i = e.getMessage().indexOf("Encountered");
				int lastIndex = e.getMessage().indexOf("\"", e.getMessage().indexOf("\"", i+11) + 1);
				String chr = e.getMessage().substring(i+11, Math.max(i+11, lastIndex+1));
				p = new ParserException("error.unexpected.char.found");
				p.setVarName(chr);

			} else {
				p = new ParserException("", e.getMessage(), e);
			}

			throw p;
		}

	}

	public void check( String formule ) throws ParserException{
		// Parsing alone checks the syntax; unlike evaluate, this does not reject unsupported
		// characters first.
		parseExpression( formule).getExpression();
	}

	/**
	 * Collects distinct names in first-seen order. A run that starts with anything other than
	 * whitespace, a digit, '.', ',', a parenthesis or an operator extends to the next delimiter,
	 * and it is dropped if the next non-blank character is '('. For example, 'a + max(b, 2)' gives
	 * [a, b].
	 */
	public List<String> getMeasuresUsedInFormula(String formula){

		char c;
		List<String> vectVars = new ArrayList<String>();
		for (int i=0; i<formula.length(); i++){
			c = formula.charAt(i);
			if (c==' ' || c=='\t' || c=='\n')
				continue;
			else if ( (c>='0' && c<='9') || c=='.'|| c=='(' || c==','|| c==')'|| c=='*'|| c=='/'|| c=='+'|| c=='-'){
				continue;
			}else {
				int j = i + 1;
				while (j < formula.length()) {
					c = formula.charAt(j);
					if (c == ',' || c == ' ' || c == '\t' || c == '\n' || c == '(' || c == ')' || c == '*' || c == '/'|| c == '+' || c == '-'  ){
						break;
					}
					j++;
				}
				if (j < formula.length()) {
					int k = j;
					while (true) {
						if (c != ' ' && c != '\t' && c != '\n')
							break;
						k++;
						if (k == formula.length())
							break;
						c = formula.charAt(k);
					}
					// A name followed by '(' is a function call, not a measure
					if (c != '(') {
						String var = formula.substring(i, j);
						if (!vectVars.contains(var))
							vectVars.add(var);
						// i becomes k-1, so the loop increment lands on the first non-blank
						// character after the name.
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
	 * True when, apart from whitespace, none of '.', ',', parentheses or the four operators
	 * appear: 'fuel' passes, '2.5' fails, and an empty string returns true.
	 */
	public boolean isSimpleMeasureFormula(String formula){

		boolean bRes = true;
		char c;
		for (int i=0; i<formula.length(); i++){
			c = formula.charAt(i);
			if (c==' ' || c=='\t' || c=='\n'){
				continue;
			}else if ( c=='.'|| c=='(' || c==','|| c==')'|| c=='*'|| c=='/'|| c=='+'|| c=='-'){
				return false;
			}
		}
		return bRes;
	}

	/**
	 * Throws on the first forbidden character found; if it returns at all, it returns true.
	 */
	private boolean checkUnsupportedChars( String formula) throws ParserException{

		boolean bResult = true;
		if (     formula.indexOf('!') >=0 	||  formula.indexOf('\\') >=0 ||
				formula.indexOf('#') >=0 )	{                     

			throw new ParserException("error.unsupported.char.found");
		}	
		if (     formula.indexOf('&') >=0 	||  formula.indexOf('^') >=0 ||
				formula.indexOf('%') >=0 ||  formula.indexOf('@') >=0    ||
				formula.indexOf('$') >=0 ||  formula.indexOf('[') >=0    ||
				formula.indexOf(']') >=0 ||  formula.indexOf('{') >=0    ||
				formula.indexOf('}') >=0 ||  formula.indexOf('<') >=0    ||
				formula.indexOf('>') >=0 )	{                     
			throw new ParserException("error.unsupported.char.found");
		}

		return bResult;
	}

}
