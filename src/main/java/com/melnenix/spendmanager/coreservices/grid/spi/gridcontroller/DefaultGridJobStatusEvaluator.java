/*
 * Reduces an array of task states to one job result. A single pass keeps the last task seen in
 * each of four outcome groups, then a fixed run of checks overwrites a success default, so the
 * highest-ranked outcome present wins. Running or pending outranks failed, failed outranks
 * canceled, canceled outranks expired, and success is reported only when none of these appears.
 * The status details name the deciding task when there is one.
 */
package com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller;

public class DefaultGridJobStatusEvaluator implements GridJobStatusEvaluator {

    /**
     * A null array throws NullPointerException at tasks.length, while an empty array yields
     * success with the generic message.
     */
    public GridJobResult evaluateTaskResults(TaskState[] tasks) throws GridException {
        GridJobResult gridJobResult = new GridJobResult();

        // running overrides everything, then failed, canceled and expired
        TaskState canceledTask = null;
        TaskState expiredTask = null;
        TaskState failedTask = null;
        TaskState runningTask = null;

        // check for canceled, failed, running tasks
        for ( int i = 0; i < tasks.length; i++ ) {
            TaskState task = tasks[i];
            // The branches are exclusive for each task in this order, so a task that reports both
            // running and failed counts only as running. A later task in the same group replaces
            // an earlier one, so the message names the last match.
            if ( task.isRunning() || task.isPending() ) {
                runningTask = task;
            } else if ( task.isFailed() ) {
                failedTask = task;
            } else if ( task.isCanceled() ) {
                canceledTask = task;
            } else if ( task.isExpired() ) {
                expiredTask = task;
            }

        }

        // by default assume the job was successful
        gridJobResult.setStatus(GridJobResult.STATUS_SUCCESS);
        // Progress info is cleared in every branch, so results from this evaluator never carry
        // progress text.
        gridJobResult.setProgressInfo(null);
        gridJobResult.setStatusDetails( buildProgressMessage(GridJobResult.STATUS_SUCCESS, null) );

        // The checks run from lowest to highest priority, so each later hit overwrites the earlier
        // one. For example, tasks [expired, failed] end as STATUS_FAILED with the failed task's
        // message.
        if ( expiredTask != null ) {
            gridJobResult.setStatus(GridJobResult.STATUS_EXPIRED);
            gridJobResult.setProgressInfo(null);
            gridJobResult.setStatusDetails( buildProgressMessage(GridJobResult.STATUS_EXPIRED, expiredTask) );
        }
        if ( canceledTask != null ) {
            gridJobResult.setStatus(GridJobResult.STATUS_CANCELED);
            gridJobResult.setProgressInfo(null);
            gridJobResult.setStatusDetails( buildProgressMessage(GridJobResult.STATUS_CANCELED, canceledTask) );
        }

        if ( failedTask != null ) {
            gridJobResult.setStatus(GridJobResult.STATUS_FAILED);
            gridJobResult.setProgressInfo(null);
            gridJobResult.setStatusDetails( buildProgressMessage(GridJobResult.STATUS_FAILED, failedTask) );
        }

        if ( runningTask != null ) {
            gridJobResult.setStatus(GridJobResult.STATUS_RUNNING);
            gridJobResult.setProgressInfo(null);
            gridJobResult.setStatusDetails( buildProgressMessage(GridJobResult.STATUS_RUNNING, runningTask) );
        }
        return gridJobResult;
    }

    /**
     * With a null task, only the new status is named.
     */
    private String buildProgressMessage(String newJobStatus, TaskState task) {
        if ( task != null ) {
            return new StringBuilder().append( "Job status changed to '" )
                .append( newJobStatus )
                .append( "' because grid task " )
                .append( " with taskId=" )
                .append( task.getTaskId() )
                .append( " reported '" )
                .append( task.getStatus() )
                .append( "' status. Last Task progress message: '" )
                .append( task.getProgressMessage() )
                .append( "'" )
                .toString();
        }
        return "Job status changed to '" + newJobStatus + "'";
    }
}
