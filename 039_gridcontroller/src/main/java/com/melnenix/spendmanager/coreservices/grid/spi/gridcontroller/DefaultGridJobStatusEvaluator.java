package com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller;

/**
 * Simple default implementation of job status evaluator. Evaluation is based on the states of all job tasks.
 */
public class DefaultGridJobStatusEvaluator implements GridJobStatusEvaluator {

    public GridJobResult evaluateTaskResults(TaskState[] tasks) throws GridException {
        GridJobResult gridJobResult = new GridJobResult();
        TaskState canceledTask = null;
        TaskState expiredTask = null;
        TaskState failedTask = null;
        TaskState runningTask = null;
        // Only the last task in each state is kept, so the status message names the last matching
        // task in array order; an empty array yields "success".
        for (int i = 0; i < tasks.length; i++) {
            TaskState task = tasks[i];
            // A task counts as failed, canceled or expired only when it is neither running nor
            // pending.
            if (task.isRunning() || task.isPending()) {
                // running/pending task: grid job is running
                runningTask = task;
            } else {
                // completed task: grid job is running/failed/canceled/expired,
                // depending on if another task is in progress or not.
                if (task.isFailed()) {
                    failedTask = task;
                } else if (task.isCanceled()) {
                    canceledTask = task;
                } else if (task.isExpired()) {
                    expiredTask = task;
                }
            }
        }

        // Later checks overwrite earlier ones, giving precedence running over failed over canceled
        // over expired over success; for example one failed and one running task report "running".
        gridJobResult.setStatus("success");
        gridJobResult.setProgressInfo(null);
        gridJobResult.setStatusDetails(buildProgressMessage("success", null));
        if (expiredTask != null) {
            gridJobResult.setStatus("expired");
            gridJobResult.setProgressInfo(null);
            gridJobResult.setStatusDetails(buildProgressMessage("expired", expiredTask));
        }

        if (canceledTask != null) { // one task canceled: job is canceled.
            gridJobResult.setStatus("canceled");
            gridJobResult.setProgressInfo(null);
            gridJobResult.setStatusDetails(buildProgressMessage("canceled", canceledTask));
        }

        if (failedTask != null) { // one task failed: job is failed.
            gridJobResult.setStatus("failed");
            gridJobResult.setProgressInfo(null);
            gridJobResult.setStatusDetails(buildProgressMessage("failed", failedTask));
        }

        if (runningTask != null) { // one task running: job is running.
            gridJobResult.setStatus("running");
            gridJobResult.setProgressInfo(null);
            gridJobResult.setStatusDetails(buildProgressMessage("running", runningTask));
        }

        return gridJobResult;
    }

    private String buildProgressMessage(String newJobStatus, TaskState task) {
        if (task != null) {
            // Quotes the triggering task's own status and last progress message so the job-level
            // detail explains which task decided the outcome.
            return "Job status changed to \'" + newJobStatus + "\'"
                    + " because grid task " + " with" + " taskId=" + task.getTaskId()
                    + " reported \'" + task.getStatus() + "\' status. Last Task progress message: \'"
                    + task.getProgressMessage() + "\'";
        } else {
            return "Job status changed to \'" + newJobStatus + "\'";
        }

    }
}
