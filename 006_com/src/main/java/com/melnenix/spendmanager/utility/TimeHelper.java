package com.melnenix.spendmanager.utility;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Time stamps for the names of archive directories and files.
 * 
 */
public class TimeHelper {

    private static final String FILE_NAME_TIME_PATTERN = "yyyyMMdd_HHmmss";

    private TimeHelper() {
        //completely static
    }

    /**
     * Gets the current time as text that can stand in a file or directory name, e.g. 20090315_142501.
     * 
     * @return the current time
     */
    public static String getCurrentTime() {
        // SimpleDateFormat is not thread-safe, so each call has its own.
        return new SimpleDateFormat(FILE_NAME_TIME_PATTERN).format(new Date());
    }
}
