/*
 * Declares the steps of a GRID job. A pre-processing step, a processing step that returns a raw
 * List and a post-processing step sit beside three yes/no queries about iteration, grid
 * computation and job expiry, and any of them may throw EPASSApplicationException.
 */
package com.fendano.Framework.JobController;

import com.fendano.Utility.Exception.EPASSApplicationException;

import java.util.List;

/**
 * This interface defines the basic work flow of a GRID
 * job.
 *
 */
public interface GRIDJobProcessorIntf {
    public void doPreProcess() throws EPASSApplicationException;
    public List doProcess() throws EPASSApplicationException;
    public void doPostProcess() throws EPASSApplicationException;
    public boolean needsIteration() throws EPASSApplicationException;
    public boolean needsGridCompute() throws EPASSApplicationException;
    public boolean hasJobExpirationDate() throws EPASSApplicationException;
    
}
