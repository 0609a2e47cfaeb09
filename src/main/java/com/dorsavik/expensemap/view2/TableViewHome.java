package com.dorsavik.expensemap.view2;

/**
 * A factory class for creating a new TableView instance
 */
public interface TableViewHome {

  /**
   * Returns a new TableView; View2Util hands out one shared factory.
   */
  public TableView create();

}
