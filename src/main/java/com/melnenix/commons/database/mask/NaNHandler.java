package com.melnenix.commons.database.mask;

import com.melnenix.commons.database.mask.mysql.NaNHandlerImpl;

/**
 * This class responsible for masking/unmasking NaN.
 */
public abstract class NaNHandler {
  /**
   * Always returns the single shared MySQL implementation.
   */
  public static NaNHandler getInstance() {
    return handler;
  }

  public abstract boolean isNaN(double value);

  public abstract double marshal(double value);

  public abstract double unmarshal(double value);

  /**
   * NaN is written to the database as the double just below Double.MAX_VALUE, which
   * InfinityHandler keeps for positive infinity, and read back as Double.NaN.
   */
  protected Double NaN = Math.nextDown(Double.MAX_VALUE);


  private static NaNHandler handler = new NaNHandlerImpl();
}
