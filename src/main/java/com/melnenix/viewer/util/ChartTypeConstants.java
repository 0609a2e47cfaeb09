package com.melnenix.viewer.util;

/**
 * Defines common constants required for charts.
 * public interface so that they can accessed directly over any <code>class</code> extending or implementing interface.
 */
public interface ChartTypeConstants {

    // Orientation constants for charts

    public static final int VERTICAL_ORIENTATION = 50;
    /**
     * Horizontal is one more than vertical, so code comparing orientations must use these names
     * rather than assume a zero or one encoding.
     */
    public static final int HORIZONTAL_ORIENTATION = 51;

    // constants for default values of chart attributes
    public static final int DEFAULT_ROTATION = 35;
    /**
     * Depth and depth gap pair as 20 and 0, so by default a three dimensional chart gets depth
     * with no gap between series.
     */
    public static final int DEFAULT_DEPTH = 20;
    public static final int DEFAULT_DEPTH_GAP = 0;
    public static final int DEFAULT_PROJECTION = 0;
    public static final int DEFAULT_ELEVATION = 45;
}
