package com.melnenix.zport.crosstab.service.olap;

import java.util.Map;

import org.apache.commons.jexl2.Expression;
import org.apache.commons.jexl2.JexlContext;
import org.apache.commons.jexl2.JexlEngine;
import org.apache.commons.jexl2.JexlException;
import org.apache.commons.jexl2.JexlThreadedArithmetic;
import org.apache.commons.jexl2.MapContext;
import org.apache.commons.logging.LogFactory;

/**
 * implementation for ExpressionParser Interface
 */

public class ExpressionParserImpl  implements  ExpressionParser{

  private JexlEngine jexl = null;

  private static ExpressionParser INSTANCE = new ExpressionParserImpl();

  private  ExpressionParserImpl(){
      jexl = new JexlEngine(null, new JexlThreadedArithmetic(true), null, LogFactory.getLog(ExpressionParser.class));

      jexl.setCache(25);


      jexl.setSilent(false);
  }

    /**
     * Get instance of resolver
     *
     * @return resolver instance
     */
    public static ExpressionParser getInstance() {
       return INSTANCE;
    }

    /**
     * create an expression parser
     *
     * @param expressionString
     * @return parser
     */
    private Expression parseExpression(final String expressionString) {
        try {
            return jexl.createExpression(expressionString);
        } catch (Exception e) {

            throw new RuntimeException("Exception while parsing a formula" + expressionString);
        }
    }

    /**
     * Evaluate an expression; a division by zero yields positive infinity.
     *
     * @param aggregateFunction String expression to evaluate
     * @param aggregateFunctionMap  An object that can be used to supply variables to the expression.
     *
     * String formula = "(revenue - cost)";
     *
     * double revenue = 150.0;
     * double cost = 100.0;
     *
     * double profit = expressionParser.evaluate("(revenue - cost)", variableMap);
     * profit = 50;
     */

    public double evaluate(final String aggregateFunction, final Map aggregateFunctionMap) {

        JexlThreadedArithmetic.setLenient(false);

        Expression expression = this.parseExpression(aggregateFunction);

        JexlContext context = new MapContext(aggregateFunctionMap);

        Double value = 0.00;

        try {

            value = ((Number) expression.evaluate(context)).doubleValue();
        } catch (JexlException e) {

            if (e.getCause() instanceof ArithmeticException && "/".equals(e.getCause().getMessage())) {
                value  = Double.POSITIVE_INFINITY;
            } else {
                throw new RuntimeException(e.getMessage(), e);
            }
        } catch (Exception e) {
            throw new RuntimeException("Exception while evaluating a formula ["
                    + aggregateFunction + "] using variables " + aggregateFunctionMap);
        }

        return value;

    }
}
