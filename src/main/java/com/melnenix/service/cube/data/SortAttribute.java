/*
 * Sort request: the column to sort on, whether that column is a measure, and the direction. A new
 * instance has both flags false and a null column name until the setters run.
 */
package com.melnenix.service.cube.data;

public class SortAttribute
{
  /**
   * When false, the sort column is not a measure.
   */
  boolean isMeasure;
  boolean isAscendingSort;
  String sortColumnName;
  
  public boolean isAscendingSort()
  {
    return isAscendingSort;
  }
  
  public void setAscendingSort(boolean isAscendingSort)
  {
    this.isAscendingSort = isAscendingSort;
  }
  
  public boolean isMeasure()
  {
    return isMeasure;
  }
  
  public void setMeasure(boolean isMeasure)
  {
    this.isMeasure = isMeasure;
  }
  
  public String getSortColumnName()
  {
    return sortColumnName;
  }
  
  public void setSortColumnName(String sortColumnName)
  {
    this.sortColumnName = sortColumnName;
  }
}
