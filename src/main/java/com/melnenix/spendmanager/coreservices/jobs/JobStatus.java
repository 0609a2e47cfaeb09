package com.melnenix.spendmanager.coreservices.jobs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Contains the job status string constants, and basic methods for performing extended logic on those constants,
 *  like grouping similar statuses together that some function/method call may want to do in a group.
 * 
 * Several job statuses, like SUCCESS, FAILED, CANCELED, don't really have an implied order, but are just used by job
 * methods as place holders.  There are also cases where statuses are used to indicate something is complete, but completeness
 * encompasses several different statuses, not just one.  
 * 
 * There is a utility method {@link JobStatus#isCompleteStatus(String)}, 
 * to test if a status is one of complete statuses.
 * 
 */
public class JobStatus {
    
    private JobStatus() {
        // Private constructor, don't have reason to create instance of this.
    }
    
    public static final String PENDING = "PENDING";  // Job has not been started, but will be worked on.
    public static final String RUNNING = "RUNNING";  // Job is currently running and being worked on.  
    public static final String SUCCESS = "SUCCESS";  // Job processing is complete and the result of the job was successful
    public static final String FAILED = "FAILED";    // Job processing has failed, and was not successfully completed
    public static final String CANCELED = "CANCELED";// Job was canceled before it was started, or while running.
    
    /**
     * Each field is reassigned once inside its static block and is never changed after that.
     */
    private static List<String> completeStatuses = new ArrayList<String>();
    static {
        completeStatuses.add(SUCCESS);
        completeStatuses.add(FAILED);
        completeStatuses.add(CANCELED);
        // The list is swapped for an unmodifiable view once filled, so callers of
        // getCompleteStatuses cannot add or remove statuses.
        completeStatuses = Collections.unmodifiableList(completeStatuses);
    }
    
    private static List<String> runnableStatuses = new ArrayList<String>();
    static {
        runnableStatuses.add(PENDING);
        // The runnable group holds only PENDING, so RUNNING is neither runnable nor complete.
        runnableStatuses = Collections.unmodifiableList(runnableStatuses);
    }
    
    /**
     * Returns true if the status passed in is one of any of the complete statuses we are defining.
     */
    public static boolean isCompleteStatus(String status) {
        // The lookup is case-sensitive, and a null or unknown status gives false rather than
        // throwing.
        return completeStatuses.contains(status);
    }
    
    public static boolean isRunnableStatus(String status) {
        return runnableStatuses.contains(status);
    }
    
    public static List<String> getRunnableStatuses() {
        return runnableStatuses;
    }
    
    public static List<String> getCompleteStatuses() {
        return completeStatuses;
    }
}
