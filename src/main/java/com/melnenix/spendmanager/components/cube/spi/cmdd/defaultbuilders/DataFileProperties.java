package com.melnenix.spendmanager.components.cube.spi.cmdd.defaultbuilders;

/**
 * Class is specifying/encapsulating the file attributes that a resource file should implement
 */
public class DataFileProperties {
    /** the end of line character */
    private String eolChar;
    
    /** the escape character for the file */
    private String escapeChar;
    
    /** the character that separates fields */
    private String fieldDelimiter;
    
    /** the character that specifies when a field is both enclosed and quoted */
    private String textQualifier;
    
    /** the fully qualified name (including extension and path) of a file that specifies layout and other formatting information */
    private String formatFile;
}
