/*
 * Republishes the data enrichment job type ids from AppJobType as int constants, each computed
 * once during class initialisation by Integer.valueOf and unboxed.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.constants;

import com.melnenix.spendmanager.constants.jobs.AppJobType;

/**
 * This class encapsulates the job type ids of the data enrichment jobs.
 */
public class DEJobConstants {

    /**
     * Private so the class cannot be instantiated; only its static constants are used.
     */
    private DEJobConstants() {
    }
    
    /**
     * Because these values come from a method call, they are not compile-time constants: they
     * cannot serve as switch case labels and are read at run time rather than inlined.
     */
    public static final int DIM_CLASSIFICATION_WRT_KNOWLEDGEBASE = Integer
            .valueOf(AppJobType.JT_CompositeDimensionClassificationWrtKnowledgeBaseJob);

    public static final int DIM_CLASSIFICATION_WRT_EXISTINGDIMENSION = Integer
            .valueOf(AppJobType.JT_CompositeDimensionClassificationWrtExistingDimensionJob);    

    public static final int DIMENSIONAL_CLUSTERING = Integer
            .valueOf(AppJobType.JT_CompositeDimensionClusteringJob);

    public static final int TRAN_CLASSIFICATION = Integer.valueOf(AppJobType.JT_CompositeTransactionalClassificationJob);

    public static final int APPLY_RULES = Integer.valueOf(AppJobType.JT_RuleApplicationJob);

    public static final int EXPORT_DIMENSION = Integer.valueOf(AppJobType.JT_ExportDimensionJob);
}
