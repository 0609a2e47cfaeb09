package com.melnenix.zport.charts;

import java.util.Arrays;
import java.util.Comparator;

/**
 * An enum with the valid ChartTypes
 */
public enum ChartType {
    BAR,
    BAR_3D,
    HORIZONTAL_BAR,
    HORIZONTAL_BAR_3D,
    STACKED_BAR,
    STACKED_BAR_3D,
    HORIZONTAL_STACKED_BAR,
    HORIZONTAL_STACKED_BAR_3D,
    PIE,
    PIE_3D,
    LINE,
    LINE_3D,
    HORIZONTAL_LINE,
    HORIZONTAL_LINE_3D,
    STACKED_LINE,
    STACKED_LINE_3D,
    HORIZONTAL_STACKED_LINE,
    HORIZONTAL_STACKED_LINE_3D,
    AREA,
    AREA_3D,
    HORIZONTAL_AREA,
    HORIZONTAL_AREA_3D,
    STACKED_AREA,
    STACKED_AREA_3D,
    HORIZONTAL_STACKED_AREA,
    HORIZONTAL_STACKED_AREA_3D,
    SCATTER,
    HORIZONTAL_SCATTER,

    /**
     * Lower-case constants are distinct values from the upper-case ones; isDraw3D and
     * isDrawHorizontal are always false for them because they match on upper-case name text.
     */
    line,
    spline, step,
    area, area_spline, area_step
    , bar,
    stacked_bar, scatter,
    pie, donut, gauge;


    /**
     * Prefix of a key that you can use to resolve a chart type to a human readable string
     * by looking up the key in a resource bundle.
     */
    private static final String RESOURCE_KEY_PREFIX = "chart.type.";

    /**
     * {@link Comparator} for doing a case insensitive sort on ChartType
     */
    public static final Comparator<ChartType> CASE_INSENSITIVE_ORDER = new Comparator<ChartType>() {
        @Override
        public int compare(final ChartType o1, final ChartType o2) {
            // Sorting compares resource keys, and since they all share one prefix the order is the
            // order of names ignoring case.
            final String chart1 = o1.getResourceKey();
            final String chart2 = o2.getResourceKey();
            return chart1.compareToIgnoreCase(chart2);
        }
    };


    /**
     * Return this chart type as an integer
     *
     * @return an int, the ordinal of this chart type
     */
    public int getIntValue() {
        // The ordinal depends on declaration order, so inserting or reordering constants changes
        // the int of every later type.
        return this.ordinal();
    }

    /**
     * Return the chart type associated with the passed in int value
     *
     * @param intValue an int to convert to a chart type
     * @return a ChartType, the chart type associated with the passed the int value
     */
    public static ChartType valueOf(final int intValue) {
        // Any int outside 0 to values().length - 1 throws ArrayIndexOutOfBoundsException; no null
        // is returned.
        return values()[intValue];
    }

    /**
     * get a resource key that you can use to look up a human readable string identifying this ChartType.
     * The key can be used to look up a string in a properties bundle.
     *
     * @return a String key used to get the name displayed for this type of chart
     */
    public String getResourceKey() {
        // For PIE_3D the key is "chart.type.PIE_3D"; the name is kept as is, with no case change.
        return RESOURCE_KEY_PREFIX + this.name();
    }

    /**
     * Return whether the chart is a 3D type chart
     *
     * @return a boolean, representing if the chart is a 3D chart
     */
    public boolean isDraw3D() {
        // This is a check on the name only, so a new 3D constant must end in "_3D" to be seen as
        // 3D.
        return this.name().endsWith("_3D");
    }

    /**
     * True only for names that begin with "HORIZONTAL_" in upper case.
     */
    public boolean isDrawHorizontal() {
        return this.name().startsWith("HORIZONTAL_");
    }

    /**
     * Return all chart types, sorted alphabetically, ignoring case
     */
    public static ChartType[] sortedValues() {
        // values() hands back a new array on each call, so sorting it here leaves the enum's own
        // order untouched.
        ChartType[] sortedCharts = values();
        Arrays.sort(sortedCharts, CASE_INSENSITIVE_ORDER);
        return sortedCharts;
    }
}
