package com.dorsavik.expensemap.util;

import com.dorsavik.properties.DefaultPropertyFactory;

/**
 * This class provides access to elements of the
 * expensemap.properties file. Each accessor maps one-to-one with
 * an element in that file.
 */

public class ExpenseMapProperties {

    /**
     * Logical file name resolved through the property factory; it must match the entry in
     * properties.xml.
     */
    public static final String FILE_NAME = "expensemap.properties";

    static {
        // Same registration as in ExpenseMapHelpProperties; whichever class loads first adds the
        // resource, and each class adds it again on its own first use.
        DefaultPropertyFactory.getFactory().addXMLResource("/properties.xml");
    }
    
    /**
     * Gets the build number prefix
     * 
     * @return the build number prefix
     */
    public static String getBuildNumberPrefix() {
        // Looked up on every call, so a value changed through the setter is visible to later reads
        // without reloading.
        return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("build.number.prefix");
    }

    /**
     * Sets the build number prefix.
     * 
     * @param val the build number prefix
     */
    public static void setBuildNumberPrefix(String val) {
        DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("build.number.prefix", val);
    }

    /**
     * Gets the build number suffix
     * 
     * @return the build number suffix
     */
    public static String getBuildNumberSuffix() {
        return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("build.number.suffix");
    }

    /**
     * Sets the build number suffix.
     * 
     * @param val the build number suffix
     */
    public static void setBuildNumberSuffix(String val) {
        DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("build.number.suffix", val);
    }

    /**
     * Gets the version number
     * 
     * @return the version number
     */
    public static String getVersionNumber() {
        return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("version.number");
    }

    /**
     * Sets the version number.
     * 
     * @param val the version number
     */
    public static void setVersionNumber(String val) {
        DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("version.number", val);
    }

    /**
     * Gets the build date
     * 
     * @return the build date
     */
    public static String getBuildDate() {
        return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("build.date");
    }

    /**
     * Sets the build date.
     * 
     * @param val the build date
     */
    public static void setBuildDate(String val) {
        DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("build.date", val);
    }
}
