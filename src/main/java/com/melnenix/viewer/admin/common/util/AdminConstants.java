package com.melnenix.viewer.admin.common.util;

/**
 * Admin console specific constants
 * 
 */
public interface AdminConstants {

    /**
     * Defines the list of supported databases.
     */
    public static final String DATABASE_MYSQL = "MySQL";
    /**
     * The display names of the supported databases, shown as they are written.
     */
    public static final String DATABASE_ORACLE = "Oracle";
    

}
