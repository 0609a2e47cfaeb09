package com.dorsavik.properties;

/**
 * 
 * Interface for factory class for managing application properties
 * and metadata.
 * 
 */

public interface PropertyFactory {

    /**
     * Include properties and metadata from specified XML file.
     * @param resource
     */
    public void addXMLResource(String resource);

    /**
     * Return metadata information used to describe property file.
     * @param index
     * @return PropertyFileMeta at specified index
     */
    public PropertyFileMeta get(int index);

    /**
     * Return number of properties files described by metadata
     * for this factory.
     * 
     */
    public int getPropertyFileCount();

    /**
     * Return meta data to represent given property file resource name
     * @param resourceName
     * @return PropertyFileMeta describing given property file resource name.
     */
    public PropertyFileMeta get(String resourceName);

    /**
     * Return PropertyFile instance which has values held for given meta data.
     * @param propFileMeta
     * @return PropertyFile which holds values for given meta data 
     */
    public PropertyFile getPropertyFile(PropertyFileMeta propFileMeta);

    /**
     * Return PropertyFile representing the property file resource name with given name.
     * @param name
     * @return PropertyFile representing the property file 
     */
    public PropertyFile getPropertyFile(String name);
}
