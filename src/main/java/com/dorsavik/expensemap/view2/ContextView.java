package com.dorsavik.expensemap.view2;

import java.util.List;

/**
 * A context view ties a ZSession to the table views drawn for it.
 */
public interface ContextView {
  
  /*
   * Data for view objects
   */
  public ZSession getZSession();
  
  /**
   * Links this view to its session; ZSession.setContextView links the other way.
   */
  public void setZSession(ZSession inZSession);

  public List<TableView> getTableViews();
  
  /**
   * True when the context filters some dimension.
   */
  public boolean hasContextFilters();

  /*
   * Navigation methods
   */
  public TableView getMainDimensionView();

  /*
   * Other navigation methods
   */
  public TableView getTableView(String inDimension);
  
  /*
   * Business methods
   */
  public void swapReport(String inReportName);
  
}
