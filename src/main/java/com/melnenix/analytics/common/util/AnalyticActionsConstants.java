/*
 * Holds fixed string values for action outcomes and report kinds, kept as constants so callers
 * compare and return them by name.
 */
package com.melnenix.analytics.common.util;

public class AnalyticActionsConstants {

	public static final String FAIL_SHOW_LIST = "failShowList";

	public static final String TXN_REPORT = "TransactionRport";

	public static final String DIM_REPORT = "DimensionRport";

	public static final String TOPN_REPORT = "TopnReport";

	public static final String TREND_REPORT = "TrendReport";

	public static final String SHOW_LIST = "showList";

	public static final String TOPN_REPORT_LIST_PAGE = "topNListPage";

	/**
	 * Pairs with TOPN_REPORT_LIST_PAGE the way FAIL_SHOW_LIST pairs with SHOW_LIST.
	 */
	public static final String FAIL_TOPN_REPORT_LIST_PAGE = "failTopNListPage";

	public static final String ERROR_AUTH = "errorAuthorization";

	public static final String FAIL = "fail";

}
