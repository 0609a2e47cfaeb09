/*
 * Serializable state of one dimension window saved in a bookmark: display order, visible row count
 * and row offset, expansion state, traversal info and visibility. It links to its EMBookmark and
 * DimensionMeta, and EMBookmark.getWindowStateByDimensionName finds it by dimension.
 */
package com.dorsavik.cubem.model;

import java.io.Serializable;

/**
 *
 * EMWindowState maintains the state of the dimension window. Information on the current rows, current expansion level, etc. are
 * maintained.
 *
 */
public interface EMWindowState extends Serializable {

    public String getId();

    public void setId(String id);

    public int getDisplayOrder();

    public void setDisplayOrder(int displayOrder);

    public int getNumRowsVisible();

    public void setNumRowsVisible(int numRowsVisible);

    public int getRowOffset();

    public void setRowOffset(int rowOffset);

    /**
     * The row offset type is a bare int, and this interface declares no constants for its values.
     */
    public int getRowOffsetType();

    public void setRowOffsetType(int rowOffSetType);

    public boolean isExpanded();

    public void setExpanded(boolean expanded);

    public int getExpandToLevel();

    public void setExpandToLevel(int expandToLevel);

    /**
     * The expanded and collapsed lists are each a single String, not a collection.
     */
    public String getExpandedList();

    public void setExpandedList(String expandedList);

    public String getCollapsedList();

    public void setCollapsedList(String collapsedList);

    public String getNodeTravelsalInfo();

    public void setNodeTravelsalInfo(String nodeTravelsalInfo);

    public boolean isVisible();

    public void setVisible(boolean visible);

    public EMBookmark getEmBookmark();

    public void setEmBookmark(EMBookmark emBookmark);

    public DimensionMeta getDimensionMeta();

    public void setDimensionMeta(DimensionMeta dimensionMeta);

}
