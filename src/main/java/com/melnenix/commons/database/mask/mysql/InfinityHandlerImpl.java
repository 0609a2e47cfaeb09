/*
 * Implements the sentinel swap: marshal maps each infinity to its sentinel, unmarshal reverses it,
 * and all other values pass through unchanged.
 */
package com.melnenix.commons.database.mask.mysql;

import com.melnenix.commons.database.mask.InfinityHandler;

public class InfinityHandlerImpl extends InfinityHandler {
  /**
   * Tests the stored form, so isInfinity(Double.POSITIVE_INFINITY) is false while
   * isInfinity(Double.MAX_VALUE) is true.
   */
  public boolean isInfinity(double value) {
    return value == POSITIVE_INFINITY || value == NEGATIVE_INFINITY;
  }

  public double marshal(double value) {
    if (Double.POSITIVE_INFINITY == value) {
      return POSITIVE_INFINITY;
    }
    if (Double.NEGATIVE_INFINITY == value) {
      return NEGATIVE_INFINITY;
    }

    return value;
  }

  public double unmarshal(double value) {
    if (POSITIVE_INFINITY == value) {
      return Double.POSITIVE_INFINITY;
    }
    if (NEGATIVE_INFINITY == value) {
      return Double.NEGATIVE_INFINITY;
    }

    return value;
  }

}
