/*
 * Declares the state and actions of one table inside a context view. That state covers paging
 * offsets and row counts, sort settings, sets of Integer node ids that are expanded or collapsed,
 * and links to dimension metadata, preferences and the owning ContextView. The four page methods
 * return only a boolean. The node methods take int node ids, matching the elements of the expanded
 * and collapsed sets.
 */
package com.dorsavik.expensemap.view2;

import com.melnenix.service.cube.data.SortAttribute;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.EMDimensionPreferences;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface TableView {

  /*
   * Set and get data for view objects
   */
  public ContextView getContextView();

  /**
   * Links back to a ContextView, whose own getTableViews and getTableView(String) reach its
   * tables, so a table and its context can refer to each other.
   */
  public void setContextView(ContextView contextView);

  public boolean isExpanded();

  public void setExpanded(boolean expanded);

  public int getNumRowsVisible();

  public void setNumRowsVisible(int numRowsVisible);

  public boolean isExpandAllToNextLevel();

  public void setExpandAllToNextLevel(boolean expandAllToNextLevel);

  public int getRowOffsetType();

  public void setRowOffsetType(int rowOffsetType);

  public int getRowOffset();

  public void setRowOffset(int rowOffset);

  public int getRowCount();

  public void setRowCount(int rowCount);

  public int getExpandToLevel();

  public void setExpandToLevel(int expandToLevel);

  /**
   * Sort choice is exposed twice, as column and order strings and as a SortAttribute below, and
   * nothing here ties them together, so a caller changing one must decide about the other.
   */
  public String getSortColumn();

  public void setSortColumn(String sortColumn);

  public String getSortOrder();

  public void setSortOrder(String sortOrder);

  public DimensionState getDimensionState();

  public void setDimensionState(DimensionState dimensionState);

  public SortAttribute getSortAttribute();

  public void setSortAttribute(SortAttribute sortAttribute);

  public EMDimensionPreferences getDimensionPreferences();

  public void setDimensionPreferences(
      EMDimensionPreferences dimensionPreferences);

  public DimensionMeta getDimension();

  public void setDimension(DimensionMeta dimension);

  /**
   * The expanded set has no setter and is also exposed as a string by getExpandedNodesAsString,
   * whereas the collapsed set can be replaced whole.
   */
  public Set<Integer> getExpandedList();

  public String getExpandedNodesAsString();

  public Set<Integer> getCollapsedList();

  public void setCollapsedList(Set<Integer> collapsedList);

  public List<DimensionState> getMultipleKeeps();

  public List<DimensionState> getMultipleKeepsTemp();

  public Map<Integer, Integer> getNodeTraversalInfo();

  public void setNodeTraversalInfo(Map<Integer, Integer> nodeTraversalInfo);

  public boolean isVisible();

  public void setVisible(boolean visible);

  public boolean isPagingEnabled();

  public boolean isUseViewCache();

  public void setUseViewCache(boolean useViewCache);
  
  public void resetRowOffsetOnTableView();
   
  public boolean getNextPage();
  
  public boolean getPrevPage();
  
  public boolean getFirstPage();
  
  public boolean getLastPage();

  /*
   * Business methods
   */
  public void collapseAll();

  public void collapseNode(int inNodeId);

  public void expandNode(int inNodeId);
  
  public void scrollNode(int nodeNumber, int targetRowOffset);
}
