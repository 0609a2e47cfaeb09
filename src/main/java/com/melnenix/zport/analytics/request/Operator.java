package com.melnenix.zport.analytics.request;

/**
 * Interface to hold expression strategy of an Operator
 *
 */
interface Operator {
	/**
	 * Builds the expression text this operator stands for, for the given condition.
	 */
	String getEquivalentExpression(AnalyticConditionVO condition);
}
