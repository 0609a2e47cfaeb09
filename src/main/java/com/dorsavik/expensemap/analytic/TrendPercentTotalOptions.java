/*
 * Both constants override getResourceKey to return a UI label key, and getName returns the
 * constant's declared name.
 */
package com.dorsavik.expensemap.analytic;

/**
 * Allowed Value options for <code>AnalyticCondition.ConditionType.TREND</code>
 */
public enum TrendPercentTotalOptions {

	NONE {
		@Override
		public String getResourceKey() {
			return "ui.label.None";
		}
	},
	PERCENT_OF_NODE_TOTAL {
		@Override
		public String getResourceKey() {
			return "ui.label.percenttotal.option.node.total";
		}
	};

	/**
	 * A fallback for constants that have no override of their own; both constants here override
	 * it.
	 */
	public String getResourceKey() {
		return "";
	}

	public String getName() {
		return name();
	}
}
