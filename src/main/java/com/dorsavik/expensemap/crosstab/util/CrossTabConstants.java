/*
 * Holds shared string constants for crosstab code; the nested Status interface groups lowercase
 * status words such as running, completed and failed.
 */
package com.dorsavik.expensemap.crosstab.util;

public interface CrossTabConstants {
    String NONE = "None";
    String LEVEL = "_level";

    public static interface Status {
        String RUNNING = "running";
        String COMPLETED = "completed";
        String FAILED = "failed";
        String EXPIRED = "expired";
        String MISSING = "missing";
        String SUBMITTED = "submitted";
        String PAINDING = "pending";
        String UNKNOWN = "unknown";
        String CANCELED = "canceled";
    }
}
