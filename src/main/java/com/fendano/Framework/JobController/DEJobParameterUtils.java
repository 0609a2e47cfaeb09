/*
 * Reads and writes the working and target table names in a job parameter map under the fixed keys
 * WorkingTable and TargetTable; the job processors use these to find their working table. Getters
 * return null when the key is absent, and setters overwrite any existing value.
 */
package com.fendano.Framework.JobController;

import java.util.Map;

public class DEJobParameterUtils 
{
    private static final String JOB_PARAM_NAME_WORKING_TABLE = "WorkingTable";
    private static final String JOB_PARAM_NAME_TARGET_TABLE = "TargetTable";

    public static void setWorkingTable(Map<String,String> jobParams, String value) {
        jobParams.put(JOB_PARAM_NAME_WORKING_TABLE, value);
    }

    public static String getWorkingTable(Map<String,String> jobParams) {
        return jobParams.get(JOB_PARAM_NAME_WORKING_TABLE);
    }

    public static void setTargetTable(Map<String,String> jobParams, String value) {
        jobParams.put(JOB_PARAM_NAME_TARGET_TABLE, value);
    }

    public static String getTargetTable(Map<String,String> jobParams) {
        return jobParams.get(JOB_PARAM_NAME_TARGET_TABLE);
    }
}
