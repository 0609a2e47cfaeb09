package com.melnenix.spendmanager.components.knowledgebase.spi;

/**
 * Contains types of known knowledge bases ... currently UNSPSC, Commodity and Supplier.
 */
public class KnowledgeBaseType {
    
    /**
     * These values are plain constants, so callers compare them with equals, not with ==.
     */
    public static final String UNSPSC = "UNSPSC";
    public static final String COMMODITY = "Commodity";
    public static final String SUPPLIER = "Supplier";
    
    /**
     * The private constructor prevents instantiation, because the class only holds constants.
     */
    private KnowledgeBaseType() {
        
    }
}
