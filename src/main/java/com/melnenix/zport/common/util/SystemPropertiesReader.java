package com.melnenix.zport.common.util;

import java.util.HashMap;
import java.util.Map;

/**
 * This Utility Class is a singleton class whose purpose is to read properties from
 * {@value #SYSTEM_PROPERTY_FILE_NAME} property file .
 * 
 */
public class SystemPropertiesReader extends BasePropertyReader {
  private static final String SYSTEM_PROPERTY_FILE_NAME = "system_configuration.properties";
  private static SystemPropertiesReader _reader = null;


  private SystemPropertiesReader() {
    super( SYSTEM_PROPERTY_FILE_NAME );
  }


  /**
   * Lazy creation without synchronization, so concurrent first calls may build more than one
   * reader.
   */
  public static SystemPropertiesReader getInstance() {
    if ( _reader == null ) {
      _reader = new SystemPropertiesReader();
    }
    return _reader;
  }

  /**
   * No defaults apply, so any property missing from the file stays unset.
   */
  public Map<String,String> getDefaultProperties() {
    return new HashMap<String, String>(0);
  }


}
