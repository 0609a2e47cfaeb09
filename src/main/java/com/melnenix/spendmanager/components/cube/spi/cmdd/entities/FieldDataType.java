package com.melnenix.spendmanager.components.cube.spi.cmdd.entities;

/**
 * A helper class to index field data types 
 */
public class FieldDataType {

    /**
     * Constants only; the class is never instantiated.
     */
    private FieldDataType() {
        // The class has only constants and is not instantiated
    }

    /**
     * The maximum size of the NUMERIC field
     */
    public static final int NUMERIC_MAX_SIZE = 38;

    /** numeric types */
    public static final String NUMERIC = "numeric";

    /**
     * The maximum size of the STRING field
     */
    public static final int STRING_MAX_SIZE = 4000;

    /**
     * The default size of the STRING field
     */
    public static final int STRING_DEFAULT_SIZE = 255;

    /**
     * String types
     */
    public static final String STRING = "string";

    /** Boolean types - TRUE or FALSE*/
    public static final String BOOLEAN = "Boolean";

    /**
     * The type names are stored lowercase, except BOOLEAN, which is "Boolean"; comparisons are
     * case sensitive.
     */
    public static final String DATE = "date";
    public static final String DATETIME = "datetime";

    public static final String DOUBLE = "double";

    /**
     * The integer type is stored as "int".
     */
    public static final String INTEGER = "int";

    public static final String TIMESTAMP = "timestamp";

}
