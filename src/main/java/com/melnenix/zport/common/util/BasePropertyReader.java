package com.melnenix.zport.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Base of the report tasks' settings readers: reads a properties file from the classpath once,
 * and answers a key missing from it with the reader's default properties.
 */
public abstract class BasePropertyReader {

  private static final Logger log = Logger.getLogger( BasePropertyReader.class );

  /**
   * Stays empty when the file is missing or unreadable, so every key then falls back to the
   * defaults.
   */
  private Properties properties = new Properties();

  protected BasePropertyReader( String propertyFileName ) {
    // The class loader resolves the name from the classpath root, so it takes no leading slash.
    InputStream in = BasePropertyReader.class.getClassLoader().getResourceAsStream( propertyFileName );
    if ( in == null ) {
      log.warn( "Property file " + propertyFileName + " not found on the classpath, using defaults" );
      return;
    }
    try {
      properties.load( in );
    } catch ( IOException e ) {
      log.error( "Could not read property file " + propertyFileName, e );
    } finally {
      try {
        in.close();
      } catch ( IOException ignore ) {
      }
    }
  }

  /**
   * The values used for keys that the file does not set.
   */
  public abstract Map<String, String> getDefaultProperties();

  /**
   * The value of the file, else the default; null when neither has one.
   */
  public String getProperty( String name ) {
    String value = properties.getProperty( name );
    if ( value == null ) {
      // getDefaultProperties is called on every miss, so it must never return null.
      value = getDefaultProperties().get( name );
    }
    // File and default values are both trimmed, so " 5 " reads as "5".
    return value == null ? null : value.trim();
  }

  /**
   * The value as a number; null when it is set nowhere.
   */
  public Integer getIntProperty( String name ) {
    String value = getProperty( name );
    // A value that is no number throws NumberFormatException here, unlike the overload with a
    // default.
    return value == null ? null : Integer.valueOf( value );
  }

  /**
   * The value as a number; defaultValue when it is set nowhere or is no number.
   */
  public Integer getIntProperty( String name, int defaultValue ) {
    String value = getProperty( name );
    if ( value == null ) {
      return Integer.valueOf( defaultValue );
    }
    try {
      return Integer.valueOf( value );
    } catch ( NumberFormatException e ) {
      log.warn( "Property " + name + " is no number: " + value + ", using " + defaultValue );
      return Integer.valueOf( defaultValue );
    }
  }
}
