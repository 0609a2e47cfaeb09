package com.melnenix.spendmanager.components.cube.spi.cmdd.entities;

/**
 * The list of acceptable DataFileType values
 */
public class DataFileType {

    /**
     * Not instantiable; the class holds constants only.
     */
    private DataFileType() {
    }

    /**
     * Values are compared as strings against getFileType, so the exact spelling and case matter.
     */
    public static final String DELIMITED = "Delimited";
    public static final String FIXED_WIDTH = "Fixed-Width";
}
