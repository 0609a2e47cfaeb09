/*
 * Constants for colon-separated key strings: the separator and a root-key suffix.
 */
package com.melnenix.zport.crosstab.util;

public interface CrosstabConstants {
    public static final String ROOT_MAP_KEY_SUFFIX = ":0";
    public static final String NODE_SEPERATOR = ":";
}
