/*
 * Supplies analytics settings read from a properties file through the base reader, with a fixed
 * map of default values. One shared instance is built when the class loads and handed out by
 * getInstance.
 */
package com.melnenix.zport.analytics;

import com.melnenix.zport.common.util.BasePropertyReader;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsPropertiesReader extends BasePropertyReader {

 
    private static String ANALYTICS_PROPERTY_FILE_NAME = "analytics_configuration.properties";
    
    private static final Map<String, String> DEFAULT_PROPERTIES;
    
    static {
        final Map<String, String> defaultProperties = new HashMap<String, String>();
        DEFAULT_PROPERTIES = defaultProperties;
        // Values are stored as strings; the task code reads these minute and second counts back
        // through getIntProperty.
        defaultProperties.put("LONG_JOB_TIME_MINUTES","20");
        defaultProperties.put("WARN_LONG_JOB_MULTIPLE","2");
        defaultProperties.put("KILL_LONG_JOB_MULTIPLE","3");
        defaultProperties.put("CANCELATION_TRIGGER_TIME_SECOND","10");
        defaultProperties.put("ETC_TRIGGER_TIME_MINUTES","5");
    }

    private static AnalyticsPropertiesReader _reader;
    static {
        // Static blocks run in textual order, so the defaults map is filled before this instance
        // is built.
        _reader = new AnalyticsPropertiesReader();
    }

    /**
     * Singleton-ish accessor should be used so multiple calls don't have to
     * re-read the property files.
     */
    public static AnalyticsPropertiesReader getInstance() {
        if (_reader == null) {
            _reader = new AnalyticsPropertiesReader();
        }
        return _reader;
    }

    private AnalyticsPropertiesReader() {
        super(ANALYTICS_PROPERTY_FILE_NAME);
    }
    
    public Map<String, String> getDefaultProperties() {
        return DEFAULT_PROPERTIES;
    }

}
