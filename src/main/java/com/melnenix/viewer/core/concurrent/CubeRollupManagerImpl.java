/*
 * Runs one rollup task per dimension on thread pools and lets callers collect each dimension's
 * result string by dimension id. The constructor captures the dimensions and the start time.
 * start() must run before getDimensionRollupResult, because results are looked up in the map that
 * start() fills. The first tasks go to a fixed pool and the rest queue on one extra thread.
 * cancel() stops both pools and sets a flag that the waiting loop checks on each timeout.
 */
package com.melnenix.viewer.core.concurrent;

import com.melnenix.service.cube.exception.CubeException;
import com.melnenix.viewer.core.AjaxInterpreter;
import com.melnenix.viewer.core.ViewerCube;
import com.melnenix.viewer.core.ViewerDimension;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;
import com.dorsavik.expensemap.view2.ZSession;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class CubeRollupManagerImpl implements CubeRollupManager
{

    private static final ClassLogger logger = ClassLogger
            .getInstance(CubeRollupManagerImpl.class);

    private ExecutorService parallelExecutorService = null;
    private ExecutorService sequentialExecutorService = null;

    private List<ViewerDimension> dimensions;
    private AjaxInterpreter interpreter;
    private ZSession zsession;
    /**
     * Keyed by dimension id; if two dimensions share an id, the later future replaces the earlier
     * one.
     */
    private Map<String, Future<String>> dimensionResults = new HashMap<String, Future<String>>();
    private int dimCount = 0;
    private long startTime;
    private boolean cancelled;
    private ViewerCube viewerCube; 
    
    public CubeRollupManagerImpl(
            final AjaxInterpreter ajaxInterpreter,
            final List<ViewerDimension> dimensions, final ZSession zsession,
            final ViewerCube viewerCube)
    {
        this.dimensions = dimensions;
        this.dimCount = dimensions.size();
        // Timing starts here, at construction, so getTimeRequired also counts any delay before
        // start() is called.
        this.startTime = System.currentTimeMillis();

        this.interpreter = ajaxInterpreter;
        this.zsession = zsession;
        this.viewerCube = viewerCube;
    }

    public synchronized void start()
    {
    	// one worker less than the configured maximum, but at least one
    	int parallelRequestCount = getMaxConcurrentRequestPerThread() -1 ;
        if (parallelRequestCount < 1) {
            parallelRequestCount = 1;
        }

        // dimensions beyond the parallel pool size are run one after another
        boolean needTwoServices = false;
        // Example: a configured maximum of 4 gives a parallel pool of 3; with 5 dimensions,
        // dimensions 1 to 3 run in parallel and dimensions 4 and 5 run one after another on the
        // extra thread.
        if (dimensions.size() > parallelRequestCount){
            needTwoServices = true;
            sequentialExecutorService = Executors.newSingleThreadExecutor();
        } 
        parallelExecutorService= Executors.newFixedThreadPool(parallelRequestCount);

        // The session's progress counters are reset before any task is submitted, since each task
        // increments the completed count when it finishes.
        zsession.setOlapRequestTotal(dimensions.size());
        zsession.setOlapRequestCompletionStatus((float) 0.0);
    	int dimIndex = 1; 

        for (ViewerDimension dim : dimensions)
        {
        	Callable<String> dimRollupTask = new DimensionRollupCallable(
        			dim.getId(), interpreter, dim, zsession, viewerCube);
        	logger.info("Submitting rollup task for " + dim.getId());

        	if (dimIndex <= parallelRequestCount) {
        		logger.info("Assigning rollup for dim # "
        				+ dimIndex + " # " + dim.getId()
        				+ " for parallel execution");
        		dimensionResults.put(dim.getId(), parallelExecutorService
        				.submit(dimRollupTask));

        	} else {
        		logger.info("Assigning rollup for dim # "
        				+ dimIndex + " # " + dim.getId()
        				+ " for sequential execution");
        		dimensionResults.put(dim.getId(),
        				sequentialExecutorService.submit(dimRollupTask));
        	}
        	dimIndex++;
        }
        // shutdown() rejects further submissions but lets queued tasks run to completion, after
        // which the pool threads end.
        parallelExecutorService.shutdown();

        if(needTwoServices){
        	sequentialExecutorService.shutdown();
        }
    }


    /**
     * shutdownNow() interrupts running tasks and drops queued ones. The fields are nulled so
     * repeated calls do nothing further, and the flag is set even when start() was never called.
     */
    public synchronized void cancel(){
    	if (parallelExecutorService != null) {
    		parallelExecutorService.shutdownNow();
    		parallelExecutorService = null;
    	}

    	if (sequentialExecutorService != null) {
    		sequentialExecutorService.shutdownNow();
    		sequentialExecutorService = null;
    	}

    	cancelled = true;
    }

    public String getDimensionRollupResult(final String dimName)
            throws CubeException
    {
    	try {
    		String result = "";
    		boolean completed = false;
    		// Polls in three-second slices instead of one blocking get, so a cancel() made while
    		// waiting is noticed within about three seconds.
    		do{
    			try {
    				result = dimensionResults.get(dimName).get(3L,
    						TimeUnit.SECONDS);
    				completed = true;
    			} catch (TimeoutException e) {
    				// keep waiting unless the request has been cancelled
    				if (cancelled) {
    					completed = true;
    				}
    			}
    		} while (!completed);

    		// A cancelled manager reports REQUEST_CANCELLED even when the future completed with a
    		// real result.
    		if (cancelled) {
    			return "REQUEST_CANCELLED";
    		} 
    		// Counts down from the number of dimensions once per result collected without
    		// cancellation.
    		dimCount--;
    		return result;
    	} catch (InterruptedException e) {
    		// An interrupt of the waiting thread is reported the same way as a cancel.
    		return "REQUEST_CANCELLED";
    	} catch (ExecutionException e) {
    		// digest and wrap the exception
    		throw new CubeException(
    				"errkey.viewer.cube.exception.10001", e);
    	} 
    }

    private int getMaxConcurrentRequestPerThread(){
        return ExpenseMapAppProperties.getEmAppConcurrentWorker();
    }
    
    public int getDimCount() {
		return dimCount;
	}

	public long getTimeRequired() {
		return System.currentTimeMillis() - startTime;
	}

}
