/*
 * Evaluates arithmetic formulas written in the JEXL expression language against a map of named
 * variables and returns a double. One shared engine, reached through getInstance, parses each
 * formula, keeps recently parsed ones in its cache and evaluates them in strict mode for the
 * calling thread. Division by zero yields positive infinity instead of an error, and other
 * failures surface as RuntimeException. A separate check tells whether a formula is a bare name
 * with no operators, brackets, dots or commas.
 */
package com.melnenix.zport.dashboards.service.olap.impl;

import java.util.Map;

import org.apache.commons.jexl2.Expression;
import org.apache.commons.jexl2.JexlContext;
import org.apache.commons.jexl2.JexlEngine;
import org.apache.commons.jexl2.JexlException;
import org.apache.commons.jexl2.JexlThreadedArithmetic;
import org.apache.commons.jexl2.MapContext;
import org.apache.commons.logging.LogFactory;

public class ExpressionParserImpl implements ExpressionParser {

    private JexlEngine jexl = null;
    private static ExpressionParser INSTANCE = new ExpressionParserImpl();

    private ExpressionParserImpl() {
        // Passing true makes arithmetic lenient by default; evaluate switches the calling thread
        // to strict before each evaluation.
        jexl = new JexlEngine(null, new JexlThreadedArithmetic(true), null,
                LogFactory.getLog(ExpressionParser.class));
        // Keeps up to 25 parsed expressions, so a repeated formula is not parsed again.
        jexl.setCache(25);
        // With silent mode off, engine errors are thrown to the caller instead of only being
        // logged.
        jexl.setSilent(false);
    }

    public static ExpressionParser getInstance() {
        return INSTANCE;
    }

    private Expression parseExpression(String formula) {
        try {
            return jexl.createExpression(formula);
        } catch (Exception e) {
            throw new RuntimeException(
                    "Exception while parsing a formula" +  formula);
        }

    }

    public double evaluate(String formula, Map map) {
        // Strict mode for this thread means that, for example, an unset variable in the formula
        // raises an error instead of being read as zero.
        JexlThreadedArithmetic.setLenient(false);
        Expression expression = parseExpression(formula);
        JexlContext context = new MapContext(map);
        Double value = 0.0;
        try {
            // Any numeric result is taken as a double; a non-numeric one lands in the generic
            // handler below.
            value = ((Number) expression.evaluate(context)).doubleValue();
        } catch (JexlException e) {
            // A zero divisor shows up as an ArithmeticException whose message is "/", so "a / b"
            // with b = 0 returns Double.POSITIVE_INFINITY. Any other engine error is rethrown with
            // its message.
            if (e.getCause() instanceof ArithmeticException
                    && "/".equals(e.getCause().getMessage())) {
                value = Double.POSITIVE_INFINITY;
            } else {
                throw new RuntimeException(e.getMessage(), e);
            }
        } catch (Exception e) {
            // A non-numeric result (ClassCastException), a null result (NullPointerException) and
            // other failures end here, with the formula and the variables put into the message.
            throw new RuntimeException(
                    "Exception while evaluating a formula [" + formula
                            + "] using variables " + map);
        }
        return value;
    }
    
    public boolean isSimpleFormula(String formula)
    {
        boolean bRes = true;
        // Returns false at the first dot, bracket, comma or arithmetic sign, and skips spaces,
        // tabs and newlines. So "revenue" and "" count as simple, while "a+b" and "f(x)" do not.
        for (int i = 0; i < formula.length(); i++) {
            char c = formula.charAt(i);
            if (c == ' ' || c == '\t' || c == '\n')
                continue;
            else if (c == '.' || c == '(' || c ==',' || c == ')' 
                    || c == '*' || c == '/' || c == '+' || c == '-') {
                return false;
            }
        }
        return bRes;
    }       
}
