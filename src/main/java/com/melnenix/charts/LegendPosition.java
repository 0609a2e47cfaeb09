package com.melnenix.charts;

/**
 * Position of a chart legend.
 */
public enum LegendPosition {
    /** Legend is positioned on top of the chart. */
    TOP("North_Top"),
    /** Legend is positioned on the right side of the chart. */
    RIGHT("East"),
    /** Legend is positioned on the bottom of the chart. */
    BOTTOM("South_Bottom"),
    /** Legend is positioned on the left side of the chart. */
    LEFT("West");

    /** ILOG name of the position. */
    private String ilogName;

    /** Creates position of legend.
     * @param ilogName ILOG name of the position
     */
    private LegendPosition(final String ilogName) {
        // Each constant maps to the position name passed to the ILOG chart library.
        this.ilogName = ilogName;
    }

    /** Returns the ILOG name of the position. */
    public String getILogName() {
        return ilogName;
    }

}
