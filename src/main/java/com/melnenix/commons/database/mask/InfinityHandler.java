/*
 * Declares the contract for swapping infinite doubles for finite sentinels before database writes
 * and restoring them after reads; getInstance returns one shared static implementation.
 */
package com.melnenix.commons.database.mask;

import com.melnenix.commons.database.mask.mysql.InfinityHandlerImpl;

/**
 * This class responsible for masking/unmasking infinities.
 * Supported by MYSQL
 */
public abstract class InfinityHandler {
  public static InfinityHandler getInstance() {
    return MYSQL_HANDLER;
  }

  public abstract boolean isInfinity(double value);

  public abstract double marshal(double value);

  public abstract double unmarshal(double value);

  /**
   * Sentinels are the largest-magnitude finite doubles.
   */
  protected Double POSITIVE_INFINITY = Double.MAX_VALUE;
  protected Double NEGATIVE_INFINITY = -Double.MAX_VALUE;

  private static InfinityHandler MYSQL_HANDLER = new InfinityHandlerImpl();
}
