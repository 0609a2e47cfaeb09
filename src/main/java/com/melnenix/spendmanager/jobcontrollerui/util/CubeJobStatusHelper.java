/*
 * Turns an app level job status into the message key of its label, using a map that is filled once
 * when the class is initialized and only read afterwards. getResourcesKeyById falls back to
 * UNKNOWN_KEY for any status the map lacks, so a caller always gets a key to look up. The class
 * has a private constructor and only static members.
 */
package com.melnenix.spendmanager.jobcontrollerui.util;

import com.melnenix.spendmanager.constants.jobs.AppLevelStatus;

import java.util.HashMap;
import java.util.Map;

/**
 * Message keys of the app level job statuses (see {@link AppLevelStatus}) in the
 * ExpensemapMessagesBundle.
 */
public class CubeJobStatusHelper {

    /**
     * Not put in the map below, so getResourcesKeyById never returns it; only code that names this
     * constant directly gets this key.
     */
    public static final String ALL_KEY = "cube.job.status.all";
    public static final String PENDING_KEY = "cube.job.status.pending";
    public static final String IN_PROGRESS_KEY = "cube.job.status.in.progress";
    public static final String FAILED_KEY = "cube.job.status.failed";
    public static final String PARTIALLY_COMPLETED_KEY = "cube.job.status.partially.completed";
    public static final String COMPLETED_KEY = "cube.job.status.completed";
    public static final String UNDER_REVIEW_KEY = "cube.job.status.under.review";
    public static final String REVIEW_CLOSED_KEY = "cube.job.status.review.closed";
    public static final String REVIEWED_IN_PROGRESS_KEY = "cube.job.status.reviewed.in.progress";
    public static final String REVIEWED_KEY = "cube.job.status.reviewed";
    public static final String CANCELED_KEY = "cube.job.status.canceled";
    public static final String CANCEL_IN_PROGRESS_KEY = "cube.job.status.cancel.in.progress";
    public static final String EXPIRED_KEY = "cube.job.status.expired";
    public static final String UNKNOWN_KEY = "cube.job.status.unknown";

    /**
     * Keyed by the AppLevelStatus values; if two of those constants ever held the same text, the
     * later put would replace the earlier one.
     */
    private static final Map<String, String> keysByStatus = new HashMap<String, String>();

    static {
        keysByStatus.put(AppLevelStatus.PENDING, PENDING_KEY);
        keysByStatus.put(AppLevelStatus.IN_PROGRESS, IN_PROGRESS_KEY);
        keysByStatus.put(AppLevelStatus.FAILED, FAILED_KEY);
        keysByStatus.put(AppLevelStatus.PARTIALLY_COMPLETE, PARTIALLY_COMPLETED_KEY);
        keysByStatus.put(AppLevelStatus.COMPLETE, COMPLETED_KEY);
        keysByStatus.put(AppLevelStatus.UNDER_REVIEW, UNDER_REVIEW_KEY);
        keysByStatus.put(AppLevelStatus.REVIEW_CLOSED, REVIEW_CLOSED_KEY);
        keysByStatus.put(AppLevelStatus.REVIEWED_IN_PROGRESS, REVIEWED_IN_PROGRESS_KEY);
        keysByStatus.put(AppLevelStatus.REVIEWED, REVIEWED_KEY);
        keysByStatus.put(AppLevelStatus.CANCELED, CANCELED_KEY);
        keysByStatus.put(AppLevelStatus.CANCEL_IN_PROGRESS, CANCEL_IN_PROGRESS_KEY);
        keysByStatus.put(AppLevelStatus.EXPIRED, EXPIRED_KEY);
    }

    private CubeJobStatusHelper() {
    }

    /**
     * @param status app level status of a job, e.g. "RUNNING"
     * @return the message key of the status' label
     */
    public static String getResourcesKeyById(String status) {
        // HashMap.get accepts null without throwing, so a null status, like any status the map
        // lacks, yields null here and UNKNOWN_KEY below, unless some AppLevelStatus constant is
        // itself null.
        String key = keysByStatus.get(status);
        return (key == null) ? UNKNOWN_KEY : key;
    }
}
