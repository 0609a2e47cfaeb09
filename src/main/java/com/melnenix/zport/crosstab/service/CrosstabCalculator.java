/*
 * Single-method contract: calculate() performs a crosstab computation and reports failure as a
 * ZPortException.
 */
package com.melnenix.zport.crosstab.service;

import com.melnenix.zport.common.ZPortException;

public interface CrosstabCalculator
{
    public void calculate() throws ZPortException;
}
