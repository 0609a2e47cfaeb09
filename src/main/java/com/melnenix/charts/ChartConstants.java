/*
 * Scale factors and display suffixes for chart values, pairing each divisor with its unit letter.
 */
package com.melnenix.charts;

public interface ChartConstants {
	public static final int SCALE_FACTOR_NONE = 1;

	public static final int SCALE_FACTOR_THOUSAND = 1000;

	public static final int SCALE_FACTOR_MILLION = 1000 * SCALE_FACTOR_THOUSAND;

	/**
	 * One billion is 1,000,000,000, which still fits in an int, whose maximum is about
	 * 2,147,000,000.
	 */
	public static final int SCALE_FACTOR_BILLION = 1000 * SCALE_FACTOR_MILLION;

	public static final String SCALE_FACTOR_NONE_SUFFIX = "";

	public static final String SCALE_FACTOR_THOUSAND_SUFFIX = "K";

	public static final String SCALE_FACTOR_MILLION_SUFFIX = "M";

	public static final String SCALE_FACTOR_BILLION_SUFFIX = "B";

	public static final String PERCENT_SUFFIX = "%";
}
