/*
 * Defines the integer codes that identify each data-enrichment service, as the trailing sums show:
 * classification codes are built on a base of 41 and review codes on a base of 11. Interface
 * fields are implicitly public, static and final.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.spi.constants;

/**
 * Holder for DE Service related constants.
 */
public interface DEServiceConstants
{
    // DE SERVICE CODES
    public static final int CLASSIFICATION_WRT_EXISTINGDIMENSION = 43; // 41 + 2
    public static final int CLASSIFICATION_WRT_KNOWLEDGEBASE = 42; // 41 + 1
    public static final int TRANSACTIONAL_CLASSIFICATION = 44; // 41 + 3
    
    public static final int REVIEW_CLASSIFICATION_WRT_KNOWLEDGEBASE = 12; // 11+1
    public static final int REVIEW_CLASSIFICATION_WRT_EXISTINGDIMENSION = 14; // 11+3
    public static final int REVIEW_TRANSACTIONAL_CLASSIFICATION = 16; // 11 + 5
    
}
