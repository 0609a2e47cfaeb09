/*
 * Places one DimensionMeta on a cross-tab axis of an EMChartState, using a sequence number for its
 * position and limits on the node levels and rows it shows.
 */
package com.dorsavik.cubem.model;

/**
 * Defines the Cross tab dimensions that are displayed and in which order
 */
public interface EMCrossTabDimensionDetails {

    public EMChartState getEmChartState();

    public void setEmChartState(EMChartState emChartState);

    public int getSequenceNumber();

    public void setSequenceNumber(int sequenceNumber);

    public int getMaxLevelNodeToDisplay();

    public void setMaxLevelNodeToDisplay(int maxLevelNodeToDisplay);

    public int getMaxNoOfRowToDisplay();

    public void setMaxNoOfRowToDisplay(int maxNoOfRowToDisplay);

    public int getId();

    public void setId(int id);

    public void setDimensionMeta(DimensionMeta dimensionMeta);

    public DimensionMeta getDimensionMeta();

}
