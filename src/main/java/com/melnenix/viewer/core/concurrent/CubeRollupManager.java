package com.melnenix.viewer.core.concurrent;

import com.melnenix.service.cube.exception.CubeException;

/**
 * This interface defines the contract for entities managing olap
 * dimension rollup activities
 *
 */
public interface CubeRollupManager {

    /**
     * Starts the rollup execution by submitting one rollup task
     * per dimension.
     */
    public void start();

    /**
     * To stop the execution of already submitted task.
     */
    public void cancel();

    
    /**
     * Number of dimensions whose rollup result has not yet been fetched successfully.
     */
    public int getDimCount();
    
    /**
     * Blocks until the named dimension's rollup finishes or the manager is cancelled.
     */
    public String getDimensionRollupResult(final String dimName) throws CubeException;
    
    /**
     * Milliseconds elapsed since the manager was created.
     */
    public long getTimeRequired();
   
}
