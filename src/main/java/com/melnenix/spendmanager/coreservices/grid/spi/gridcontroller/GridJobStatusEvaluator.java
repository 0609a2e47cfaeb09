/*
 * A strategy that reduces task states to one job result; BaseGridJob delegates evaluateTaskResults
 * to it.
 */
package com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller;

public interface GridJobStatusEvaluator {

    GridJobResult evaluateTaskResults( TaskState[] tasks ) throws GridException;

}
