/*
 * Provides one shared reader for the crosstab configuration properties file, passing the file name
 * to the base reader and supplying a fixed map of default string values for it.
 */
package com.melnenix.zport.crosstab.util;

import com.melnenix.zport.common.util.BasePropertyReader;

import java.util.HashMap;
import java.util.Map;

public class CrosstabPropertiesReader extends BasePropertyReader {

    private static String CROSSTAB_PROPERTY_FILE_NAME = "crosstab_configuration.properties";
    /**
     * Filled once in the static block below; every value is a string, including the numeric ones
     * and the file paths.
     */
    private static Map<String, String> DEFAULT_PROPERTIES = new HashMap<String, String>();
    static {
        DEFAULT_PROPERTIES.put("LONG_JOB_TIME_MINUTES", "20");
        DEFAULT_PROPERTIES.put("WARN_LONG_JOB_MULTIPLE", "2");
        DEFAULT_PROPERTIES.put("KILL_LONG_JOB_MULTIPLE", "3");
        DEFAULT_PROPERTIES.put("MAX_NO_OF_ROWS_IN_ONE_BATCH", "10000");
        DEFAULT_PROPERTIES.put("CANCELATION_TRIGGER_TIME_SECOND", "10");
        DEFAULT_PROPERTIES.put("ETC_TRIGGER_TIME_MINUTES", "10");
        DEFAULT_PROPERTIES.put("ETC_TRAINING_FILE_PATH", "/cust/apps/ETC-Training/etcnn.txt");
        DEFAULT_PROPERTIES.put("ETC_TIMESTAMP_FILE_PATH", "/cust/apps/ETC-Training/ETC-LastTrainedTimeStamp.txt");
    }

    private static CrosstabPropertiesReader _reader = null;

    /**
     * Creates the reader on the first call and returns that same instance on every later call.
     */
    public static CrosstabPropertiesReader getInstance() {
        if (_reader == null) {
            _reader = new CrosstabPropertiesReader();
        }
        return _reader;
    }

    private CrosstabPropertiesReader() {
        super(CROSSTAB_PROPERTY_FILE_NAME);
    }

    @Override
    public Map<String, String> getDefaultProperties() {
        // Returns the shared static map itself, not a copy, so any change made through it is seen
        // by every caller.
        return DEFAULT_PROPERTIES;
    }

}
