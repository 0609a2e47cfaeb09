/*
 * Turns a job type id into the message key of its label. The static block fills keysByJobType once
 * during class initialization, with one put per type key, and getResourcesKeyById only reads it,
 * falling back to UNKNOWN_KEY for an id it lacks. Keys and type ids are linked by the puts alone,
 * not by any likeness of names. A new job type therefore needs both a key constant and a put; a
 * constant without a put is never returned by the lookup.
 */
package com.melnenix.spendmanager.jobcontrollerui.util;

import com.melnenix.spendmanager.constants.jobs.AppJobType;

import java.util.HashMap;
import java.util.Map;

/**
 * Message keys of the job types (see {@link AppJobType}) in the ExpensemapMessagesBundle.
 */
public class CubeJobTypeHelper {

    /**
     * Like UNKNOWN_KEY, this is not mapped from any job type. Of the 37 constants these two are
     * the only ones the static block leaves out, so the lookup never gives ALL_KEY.
     */
    public static final String ALL_KEY = "cube.job.type.all";
    /**
     * Mapped from JT_ManualCubeStructureChange, although neither the constant nor the key text has
     * the word manual.
     */
    public static final String JT_CUBE_STRUCTURE_CHANGE_KEY = "cube.job.type.cube.structure.change";
    public static final String JT_CUBE_PROCESSING_JOB_KEY = "cube.job.type.cube.processing";
    /**
     * Mapped from JT_CompositeProcessAndValidateCubeJob, and used under this name in the map.
     */
    public static final String JT_PROCEES_AND_VALIDATE_CUBE = "cube.job.type.process.and.validate.cube";
    /**
     * Not the same as JT_COMPOSITE_PUBLISH_REGISTER_CUBE_JOB_KEY. This key is for
     * JT_CompositeProcessPublishRegisterCubeJob and its text includes process, while the other key
     * is for JT_CompositePublishAndRegisterCubeJob.
     */
    public static final String JT_COMPOSITE_PROCEES_PUBLISH_REGISTER_CUBE_JOB_KEY = "cube.job.type.process.publish.register.cube";
    public static final String JT_PUBLISH_CUBE_JOB_KEY = "cube.job.type.publish.cube";
    public static final String JT_ID_SYNCHRONIZATION_JOB_KEY = "cube.job.type.id.synchronization";
    public static final String JT_COMPOSITE_DIMENSION_CLASSIFICATION_WRT_KB_JOB_KEY = "cube.job.type.composite.dimension.classification.wrt.kb";
    public static final String JT_COMPOSITE_DIMENSION_CLASSIFICATION_WRT_EXISTING_DIMENSION_JOB = "cube.job.type.composite.dimension.classification.wrt.existing.dimension";
    public static final String JT_COMPOSITE_DIMENSION_CLUSTERING_JOB_KEY = "cube.job.type.composite.dimension.clustering";
    /**
     * This key belongs to JT_CompositeTransactionalClassificationJob, and its text has composite.
     * The plain JT_TransactionalClassificationJob takes
     * JT_TRANSACTIONAL_CLASSIFICATION_JOB_TYPE_KEY, so swapping the two would mislabel both types.
     */
    public static final String JT_TRANSACTIONAL_CLASSIFICATION_JOB_KEY = "cube.job.type.composite.transactional.classification";
    public static final String JT_RULE_APPLICATION_JOB_KEY = "cube.job.type.rule.application";
    public static final String JT_TRAIN_KB_JOB_KEY = "cube.job.type.train.kb";
    /**
     * Mapped from JT_CompositeOnlineFeedBackJob; preparing the online feedback rules has its own
     * key, JT_PREPARE_ONLINE_FEEDBACK_RULES_JOB_KEY.
     */
    public static final String JT_ONLINE_FEEDBACK_APPLICATION_JOB_KEY = "cube.job.type.online.feedback.application";
    public static final String JT_COMPOSITE_PUBLISH_REGISTER_CUBE_JOB_KEY = "cube.job.type.publish.register.cube";
    /**
     * Mapped from JT_RegisterPublishedCubeJob, a type name with no Composite in it.
     */
    public static final String JT_COMPOSITE_REGISTER_CUBE_JOB_KEY = "cube.job.type.register.published.cube";
    public static final String JT_CLEAN_KB_JOB_KEY = "cube.job.type.clean.kb";
    public static final String JT_LOAD_KB_JOB_KEY = "cube.job.type.load.kb";
    public static final String JT_DATA_INTEGRITY_CHECK_KEY = "cube.job.type.data.integrity.check";
    public static final String JT_CYCLIC_REFERENCE_CHECK_KEY = "cube.job.type.cyclic.reference.check";
    public static final String JT_EXECUTE_CUSTOM_SQL_JOB_KEY = "cube.job.type.execute.custom.sql";
    public static final String JT_EXPORT_DIMENSION_JOB_KEY = "cube.job.type.export.dimension";
    /**
     * The close review and manual review keys come in four subjects: existing dimension, knowledge
     * base, clustering and transactional classification. Each key is mapped from the AppJobType of
     * the same kind and subject.
     */
    public static final String JT_CLOSE_REVIEW_JOB_FOR_CLASSIFICATION_WRT_EXISTING_DIMENSION = "cube.job.type.close.review.classification.wrt.existing.dimension";
    public static final String JT_CLOSE_REVIEW_JOB_FOR_CLASSIFICATION_WRT_KNOWLEDGEBASE_KEY = "cube.job.type.close.review.classification.wrt.kb";
    public static final String JT_CLOSE_REVIEW_JOB_FOR_CLUSTERING = "cube.job.type.close.review.clustering";
    public static final String JT_CLOSE_REVIEW_JOB_FOR_TRANSACTIONAL_CLASSIFICATION_JOB_KEY = "cube.job.type.close.review.transactional.classification";
    public static final String JT_MANUAL_REVIEW_JOB_FOR_CLASSIFICATION_WRT_EXISTING_DIMENSION_JOB_KEY = "cube.job.type.manual.review.classification.wrt.existing.dimension";
    public static final String JT_MANUAL_REVIEW_JOB_FOR_CLASSIFICATION_WRT_KNOWLEDGEBASE_KEY = "cube.job.type.manual.review.classification.wrt.kb";
    public static final String JT_MANUAL_REVIEW_JOB_FOR_CLUSTERING_JOB_KEY = "cube.job.type.manual.review.clustering";
    public static final String JT_MANUAL_REVIEW_JOB_FOR_TRANSACTIONAL_CLASSIFICATION_JOB_KEY = "cube.job.type.manual.review.transactional.classification";
    /**
     * The plain dimension classification and clustering keys differ from the composite ones above,
     * and each maps from the AppJobType name without Composite.
     */
    public static final String JT_DIMENSION_CLASSIFICATION_WRT_EXISTING_DIMENSION_JOB_KEY = "cube.job.type.dimension.classification.wrt.existing.dimension";
    public static final String JT_DIMENSION_CLASSIFICATION_WRT_KNOWLEDGEBASE_JOB_KEY = "cube.job.type.dimension.classification.wrt.kb";
    public static final String JT_DIMENSION_CLUSTERING_JOB_TYPE_KEY = "cube.job.type.dimension.clustering";
    public static final String JT_IMPORT_PUBLISHED_CUBE_JOB_KEY = "cube.job.type.import.published.cube";
    public static final String JT_PREPARE_ONLINE_FEEDBACK_RULES_JOB_KEY = "cube.job.type.prepare.online.feedback.rules";
    public static final String JT_TRANSACTIONAL_CLASSIFICATION_JOB_TYPE_KEY = "cube.job.type.transactional.classification";
    public static final String UNKNOWN_KEY = "cube.job.type.unknown";

    /**
     * Filled only in the static block below and never changed afterwards. Class initialization
     * finishes before any caller can reach getResourcesKeyById, so readers always see the full
     * map.
     */
    private static final Map<String, String> keysByJobType = new HashMap<String, String>();

    static {
        // One put per key constant except ALL_KEY and UNKNOWN_KEY, 35 in all. If two AppJobType
        // ids were equal, the later put would win and the earlier type would show the later label.
        keysByJobType.put(AppJobType.JT_ManualCubeStructureChange, JT_CUBE_STRUCTURE_CHANGE_KEY);
        keysByJobType.put(AppJobType.JT_CubeProcessingJob, JT_CUBE_PROCESSING_JOB_KEY);
        keysByJobType.put(AppJobType.JT_CompositeProcessAndValidateCubeJob, JT_PROCEES_AND_VALIDATE_CUBE);
        keysByJobType.put(AppJobType.JT_CompositeProcessPublishRegisterCubeJob, JT_COMPOSITE_PROCEES_PUBLISH_REGISTER_CUBE_JOB_KEY);
        keysByJobType.put(AppJobType.JT_PublishCubeJob, JT_PUBLISH_CUBE_JOB_KEY);
        keysByJobType.put(AppJobType.JT_IdSynchronizationJob, JT_ID_SYNCHRONIZATION_JOB_KEY);
        keysByJobType.put(AppJobType.JT_CompositeDimensionClassificationWrtKnowledgeBaseJob, JT_COMPOSITE_DIMENSION_CLASSIFICATION_WRT_KB_JOB_KEY);
        keysByJobType.put(AppJobType.JT_CompositeDimensionClassificationWrtExistingDimensionJob, JT_COMPOSITE_DIMENSION_CLASSIFICATION_WRT_EXISTING_DIMENSION_JOB);
        keysByJobType.put(AppJobType.JT_CompositeDimensionClusteringJob, JT_COMPOSITE_DIMENSION_CLUSTERING_JOB_KEY);
        keysByJobType.put(AppJobType.JT_CompositeTransactionalClassificationJob, JT_TRANSACTIONAL_CLASSIFICATION_JOB_KEY);
        keysByJobType.put(AppJobType.JT_RuleApplicationJob, JT_RULE_APPLICATION_JOB_KEY);
        keysByJobType.put(AppJobType.JT_TrainKnowldgeBaseJob, JT_TRAIN_KB_JOB_KEY);
        keysByJobType.put(AppJobType.JT_CompositeOnlineFeedBackJob, JT_ONLINE_FEEDBACK_APPLICATION_JOB_KEY);
        keysByJobType.put(AppJobType.JT_CompositePublishAndRegisterCubeJob, JT_COMPOSITE_PUBLISH_REGISTER_CUBE_JOB_KEY);
        keysByJobType.put(AppJobType.JT_RegisterPublishedCubeJob, JT_COMPOSITE_REGISTER_CUBE_JOB_KEY);
        keysByJobType.put(AppJobType.JT_CleanKBJob, JT_CLEAN_KB_JOB_KEY);
        keysByJobType.put(AppJobType.JT_LoadKBJob, JT_LOAD_KB_JOB_KEY);
        keysByJobType.put(AppJobType.JT_DataIntegityCheck, JT_DATA_INTEGRITY_CHECK_KEY);
        keysByJobType.put(AppJobType.JT_CyclicReferenceCheck, JT_CYCLIC_REFERENCE_CHECK_KEY);
        keysByJobType.put(AppJobType.JT_ExecuteCustomSqlJob, JT_EXECUTE_CUSTOM_SQL_JOB_KEY);
        keysByJobType.put(AppJobType.JT_ExportDimensionJob, JT_EXPORT_DIMENSION_JOB_KEY);
        keysByJobType.put(AppJobType.JT_CloseReviewJobForClassificationWrtExistingDimension, JT_CLOSE_REVIEW_JOB_FOR_CLASSIFICATION_WRT_EXISTING_DIMENSION);
        keysByJobType.put(AppJobType.JT_CloseReviewJobForClassificationWrtKnowledgeBase, JT_CLOSE_REVIEW_JOB_FOR_CLASSIFICATION_WRT_KNOWLEDGEBASE_KEY);
        keysByJobType.put(AppJobType.JT_CloseReviewJobForClustering, JT_CLOSE_REVIEW_JOB_FOR_CLUSTERING);
        keysByJobType.put(AppJobType.JT_CloseReviewJobForTransactionalClassification, JT_CLOSE_REVIEW_JOB_FOR_TRANSACTIONAL_CLASSIFICATION_JOB_KEY);
        keysByJobType.put(AppJobType.JT_ManualReviewJobForClassificationWrtExistingDimension, JT_MANUAL_REVIEW_JOB_FOR_CLASSIFICATION_WRT_EXISTING_DIMENSION_JOB_KEY);
        keysByJobType.put(AppJobType.JT_ManualReviewJobForClassificationWrtKnowledgeBase, JT_MANUAL_REVIEW_JOB_FOR_CLASSIFICATION_WRT_KNOWLEDGEBASE_KEY);
        keysByJobType.put(AppJobType.JT_ManualReviewJobForClustering, JT_MANUAL_REVIEW_JOB_FOR_CLUSTERING_JOB_KEY);
        keysByJobType.put(AppJobType.JT_ManualReviewJobForTransactionalClassification, JT_MANUAL_REVIEW_JOB_FOR_TRANSACTIONAL_CLASSIFICATION_JOB_KEY);
        keysByJobType.put(AppJobType.JT_DimensionClassificationWrtExistingDimensionJob, JT_DIMENSION_CLASSIFICATION_WRT_EXISTING_DIMENSION_JOB_KEY);
        keysByJobType.put(AppJobType.JT_DimensionClassificationWrtKnowledgeBaseJob, JT_DIMENSION_CLASSIFICATION_WRT_KNOWLEDGEBASE_JOB_KEY);
        keysByJobType.put(AppJobType.JT_DimensionClusteringJob, JT_DIMENSION_CLUSTERING_JOB_TYPE_KEY);
        keysByJobType.put(AppJobType.JT_ImportPublishedCubeJob, JT_IMPORT_PUBLISHED_CUBE_JOB_KEY);
        keysByJobType.put(AppJobType.JT_PrepareOnlineFeedbackRulesJob, JT_PREPARE_ONLINE_FEEDBACK_RULES_JOB_KEY);
        // The plain transactional classification type; see JT_TRANSACTIONAL_CLASSIFICATION_JOB_KEY
        // for the composite one.
        keysByJobType.put(AppJobType.JT_TransactionalClassificationJob, JT_TRANSACTIONAL_CLASSIFICATION_JOB_TYPE_KEY);
    }

    private CubeJobTypeHelper() {
    }

    /**
     * @param jobType job type id, e.g. "9"
     * @return the message key of the job type's label
     */
    public static String getResourcesKeyById(String jobType) {
        // The match is exact and case-sensitive on the id text. An id the map holds returns its
        // key, while the same id with a stray space around it is not found and gives UNKNOWN_KEY.
        // A null id also ends in UNKNOWN_KEY unless some AppJobType id is null.
        String key = keysByJobType.get(jobType);
        return (key == null) ? UNKNOWN_KEY : key;
    }
}
