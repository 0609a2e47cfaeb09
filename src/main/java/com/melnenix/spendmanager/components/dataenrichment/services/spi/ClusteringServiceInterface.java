/*
 * Contract for running a clustering job over a source data source with a grid task context, plus a
 * query on whether that task was cancelled.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.spi;

import com.melnenix.spendmanager.components.dataenrichment.services.spi.exceptions.ClusteringFailedException;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.ClusteringParamVo;
import com.melnenix.spendmanager.coreservices.grid.spi.gridnode.TaskContext;

import javax.sql.DataSource;

public interface ClusteringServiceInterface
{
    /**
     * Performs clustering.
     */
    public void doClustering(
        DataSource sourceDS,
        ClusteringParamVo clusteringParams,
        int jobType,
        int jobID,
        TaskContext taskContext)
        throws ClusteringFailedException;

    /**
     * Instances come from ClusteringServiceProvider, which builds a new one on each call.
     */
    public boolean isClusteringTaskCancelled();
}
