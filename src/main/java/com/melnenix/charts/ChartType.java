package com.melnenix.charts;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Supported chart types.
 */
public enum ChartType {

    // Bar
    BAR,
/**
 * Declaration order sets ordinal values; getIntValue and valueOf(int) depend on it, so new types
 * must go at the end and none may be reordered.
 */
BAR_3D,
HORIZONTAL_BAR,
HORIZONTAL_BAR_3D,
STACKED_BAR,
STACKED_BAR_3D,
HORIZONTAL_STACKED_BAR,
HORIZONTAL_STACKED_BAR_3D,

    // Pie
PIE,
PIE_3D,

    // Line
LINE,
LINE_3D,
HORIZONTAL_LINE,
HORIZONTAL_LINE_3D,
STACKED_LINE,
STACKED_LINE_3D,
HORIZONTAL_STACKED_LINE,
HORIZONTAL_STACKED_LINE_3D,

    // Area
AREA,
AREA_3D,
HORIZONTAL_AREA,
HORIZONTAL_AREA_3D,
STACKED_AREA,
STACKED_AREA_3D,
HORIZONTAL_STACKED_AREA,
HORIZONTAL_STACKED_AREA_3D,

    // Scatter
SCATTER,
HORIZONTAL_SCATTER,

    /**
     * Lower-case constants are distinct values from the upper-case ones, added after them so the
     * ordinals above stay; isDraw3D and isDrawHorizontal are always false for them because they
     * match on upper-case name text.
     */
line,
spline, step,
area, area_spline, area_step,
bar,
stacked_bar, scatter,
pie, donut, gauge;

    /** Prefix used for Resource class keys. */
    private static final String RESOURCE_KEY_PREFIX = "chart.type.";

    /** Returns the index of this instance. */
    public int getIntValue() {
        // Returns the ordinal, so a stored value changes meaning if constants are inserted or
        // reordered.
        return ordinal();
    }

    /** Returns chart type by an index. */
    public static ChartType valueOf(final int intValue) {
        // An index outside 0..values().length-1 throws ArrayIndexOutOfBoundsException.
        return values()[intValue];
    }

    /** Returns key to look up chart type in Resource class. */
    public String getResourceKey() {
        // For example, PIE_3D gives "chart.type.PIE_3D".
        return RESOURCE_KEY_PREFIX + name();
    }

    /**
     * Returns {@code true}, if this chart type is drawn in 3D.
     *
     * @return {@code true}, if this chart type is drawn in 3D
     */
    public boolean isDraw3D() {
        // Depends on the naming rule: every 3D type name ends in "_3D".
        return name().endsWith("_3D");
    }

    /**
     * Returns {@code true}, if this chart type is drawn horizontally.
     *
     * @return {@code true}, if this chart type is drawn horizontally
     */
    public boolean isDrawHorizontal() {
        // Depends on the naming rule: every horizontal type name starts with "HORIZONTAL_".
        return name().startsWith("HORIZONTAL_");
    }

    /** Comparator ordering this enum case-insensitively by resource key. */
    public static final Comparator<ChartType> CASE_INSENSITIVE_ORDER = new Comparator<ChartType>() {

        public int compare(final ChartType o1, final ChartType o2) {
        	
            // Every key shares the same prefix, so in effect this orders by constant name.
            return o1.getResourceKey().compareToIgnoreCase(o2.getResourceKey());
        }
    };

    /** Returns chart types sorted by case-insensitive.
     * @return ChartType[]
     */
    public static ChartType[] sortedValues() {
        ChartType[] sortedCharts;
        // values() returns a new array on each call, so sorting it leaves the enum's own order
        // unchanged.
        sortedCharts = values();
        Arrays.sort(sortedCharts, CASE_INSENSITIVE_ORDER);
        return sortedCharts;
    }
}
