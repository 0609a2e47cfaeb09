package com.melnenix.zport.usage;

import com.melnenix.zport.common.util.BasePropertyReader;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads usages_configuration.properties, falling back to the defaults below for missing keys.
 */
public class UsagesPropertiesReader extends BasePropertyReader {

  /**
   * File name for this reader; other readers use their own files.
   */
  private static String ANALYTICS_PROPERTY_FILE_NAME = "usages_configuration.properties";

  private static final Map<String, String> DEFAULT_PROPERTIES = new HashMap<String, String>();

  static {
    // Base length in minutes of a long running job
    DEFAULT_PROPERTIES.put("LONG_JOB_TIME_MINUTES", "20");
    // Multiple of the long job time after which a warning e-mail is sent
    DEFAULT_PROPERTIES.put("WARN_LONG_JOB_MULTIPLE", "2");
    // Multiple of the long job time after which the job is terminated
    DEFAULT_PROPERTIES.put("KILL_LONG_JOB_MULTIPLE", "3");
    // Check to see if the job has been cancelled after this many seconds
    DEFAULT_PROPERTIES.put("CANCELATION_TRIGGER_TIME_SECOND", "10");
    // Check to see if the job needs an estimate after this many minutes
    DEFAULT_PROPERTIES.put("ETC_TRIGGER_TIME_MINUTES", "5");
  }

  /**
   * Created eagerly, so the null check in getInstance() only matters if this field is reset.
   */
  private static UsagesPropertiesReader _reader = new UsagesPropertiesReader();

  public static UsagesPropertiesReader getInstance() {
    if ( _reader == null ) {
      _reader = new UsagesPropertiesReader();
    }
    return _reader;
  }

  private UsagesPropertiesReader() {
    super(ANALYTICS_PROPERTY_FILE_NAME);
  }

  /**
   * Returns the shared map itself, so callers that change it change the defaults for every caller.
   */
  public Map<String, String> getDefaultProperties() {
    return DEFAULT_PROPERTIES;
  }
}
