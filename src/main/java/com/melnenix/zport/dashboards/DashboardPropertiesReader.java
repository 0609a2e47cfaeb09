/*
 * Reads dashboard settings from dashboard_configuration.properties through BasePropertyReader and
 * keeps a fixed map of fallback values, all held as strings, which getDefaultProperties returns.
 * Callers reach it through getInstance, which builds the reader on first use and returns that same
 * object afterwards.
 */
package com.melnenix.zport.dashboards;

import com.melnenix.zport.common.util.BasePropertyReader;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads dashboard properties file
 */
public class DashboardPropertiesReader extends BasePropertyReader {
    private static final String DASHBOARD_PROPERTY_FILE_NAME = "dashboard_configuration.properties";
    private static final Map<String, String> DEFAULT_PROPERTIES = new HashMap<String, String>();

    static {
        DEFAULT_PROPERTIES.put("LONG_JOB_TIME_MINUTES", "20");
        DEFAULT_PROPERTIES.put("WARN_LONG_JOB_MULTIPLE", "2");
        DEFAULT_PROPERTIES.put("KILL_LONG_JOB_MULTIPLE", "3");
        DEFAULT_PROPERTIES.put("IMAGE_WIDTH", "550");
        DEFAULT_PROPERTIES.put("IMAGE_HEIGHT", "600");
        DEFAULT_PROPERTIES.put("CANCELATION_TRIGGER_TIME_SECOND", "10");
        DEFAULT_PROPERTIES.put("ETC_TRIGGER_TIME_MINUTES", "5");
        // Unlike the other keys, this one is lowercase and dotted, and its value is the text
        // "false", not a boolean.
        DEFAULT_PROPERTIES.put("enable.texlive.for.pdf", "false");
    }

    private static DashboardPropertiesReader _reader;

    /**
     * Returns dashboard properties reader instance
     *
     * @return dashboard properties reader instance
     */
    public static DashboardPropertiesReader getInstance() {
        if (_reader == null) {
            _reader = new DashboardPropertiesReader();
        }
        return _reader;
    }

    private DashboardPropertiesReader() {
        super(DASHBOARD_PROPERTY_FILE_NAME);
    }

    /**
     * @return default properties
     */
    public Map<String, String> getDefaultProperties() {
        // The shared static map itself is returned, so a change made through it alters the
        // defaults every caller sees.
        return DEFAULT_PROPERTIES;
    }
}
