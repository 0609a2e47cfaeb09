/*
 * Extends the basic dimension view with attribute names for the full tree path, its ids, the
 * default measure value and that measure's count of non-zero values.
 */
package com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews;

public interface ExtendedDimensionDbView extends BasicDimensionDbView {

  /**
   * The value of each constant is the same as its name.
   */
  public static class ExtendedDbViewAttributeNames {
    public final static String DIMENSION_FULL_TREE_PATH              = "DIMENSION_FULL_TREE_PATH";
    public final static String DIMENSION_FULL_TREE_PATH_IDS          = "DIMENSION_FULL_TREE_PATH_IDS";
    public final static String DEFAULT_MEASURE_VALUE                 = "DEFAULT_MEASURE_VALUE";
    public final static String DEFAULT_MEASURE_NON_ZERO_VALUE_COUNT  = "DEFAULT_MEASURE_NON_ZERO_VALUE_COUNT";
  }

}
