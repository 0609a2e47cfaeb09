/*
 * Holds starting view settings as five string-keyed Hashtable maps, each read and replaced whole
 * through a getter and setter pair. Four maps hold Integer values and one holds Boolean values.
 */
package com.dorsavik.expensemap.view2;

import java.util.Hashtable;

public interface InitialPreferenceValues {

  /**
   * A Hashtable throws NullPointerException on a null key or value, so no map given to these
   * setters can carry null entries.
   */
  public Hashtable<String, Integer> getDimensionRoots();

  public void setDimensionRoots(Hashtable<String, Integer> inDimensionRoots);

  public Hashtable<String, Integer> getListOrderStates();

  public void setListOrderStates(Hashtable<String, Integer> inListOrderStates);

  public Hashtable<String, Boolean> getDimensionMins();

  public void setDimensionMins(Hashtable<String, Boolean> inDimensionMins);
  
  public Hashtable<String, Integer> getDimensionHeights();

  public void setDimensionHeights(Hashtable<String, Integer> inDimensionHeights);
  
  public Hashtable<String, Integer> getDimExpandLevels();

  public void setDimExpandLevels(Hashtable<String, Integer> inDimExpandLevels);

}
