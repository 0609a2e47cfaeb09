package com.dorsavik.properties;

import java.net.URL;

/**
 * 
 * Interface to represent and access actual Properties file on disk.
 * 
 * 
 */

public interface PropertyFile {

	/**
	 * Return meta data that describes properties.
	 * @return PropertyFileMeta describing properties
	 */
	public PropertyFileMeta getMeta();

	/**
	 * Return String value of property with given name.
	 * @param name
	 * @return String value of specified property.
	 */
	public String getStringValue(String name);
	
	/**
	 * Same as the three-argument form with writeThrough true, which persists the change to disk.
	 */
	public void setStringValue(String name, String value);
	
	/**
	 * Set string value of property.
	 * @param name
	 * @param value
	 */
	public void setStringValue(String name, String value, boolean writeThrough);
	
	/**
	 * Return boolean value of property with given name.
	 * @param name
	 * @return boolean value of specified property.
	 */
	public boolean getBooleanValue(String name);

	/**
	 * Set boolean value of property.
	 * @param name
	 * @param value
	 */
	public void setBooleanValue(String name, boolean value);

	/**
	 * Indicates whether this property file can be edited.
	 * @return boolean indicates whether this property file can be edited
	 */
	public boolean getIsChangeable();

    /**
     * Return URL of resource property file exists at.
     * @return URL property file exists at
     */
	public URL getURL();

	/**
     * Return the integer for property with given name.
     * @param name
     * @return int
	 */
	public int getIntegerValue(String name);
	
    /**
     * Return the long for property with given name.
     * @param name
     * @return long
     */
	public long getLongValue(String name);
}
