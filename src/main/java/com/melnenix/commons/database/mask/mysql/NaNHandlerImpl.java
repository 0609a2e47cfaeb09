/*
 * Swaps NaN for the inherited finite sentinel on marshal and back to Double.NaN on unmarshal;
 * other values pass through.
 */
package com.melnenix.commons.database.mask.mysql;

import com.melnenix.commons.database.mask.NaNHandler;

public class NaNHandlerImpl extends NaNHandler {
  public boolean isNaN(double value) {
    return Double.isNaN(value);
  }

  public double marshal(double value) {
    // The isNaN test is needed because NaN == NaN is false.
    if (isNaN(value)) return NaN;
    return value;
  }

  public double unmarshal(double value) {
    if (value == NaN) return Double.NaN;
    return value;
  }
}
