package com.melnenix.spendmanager.components.knowledgebase.spi.job;

/**
 * Service Provider Interface to submit KB related jobs.
 */
public interface KnowledgeBaseJobSubmissionService {
    /**
     * Submit job to train KB.
     *
     * @param trainRequest the train request details
     */
    public Integer submitTrainKnowledgeBaseJob(TrainKbRequestVo trainRequest);

    /**
     * Submit job to load KB.
     *
     * @param loadRequest the load request details
     */
    public Integer submitLoadKnowledgeBaseJob(LoadKbRequestVo loadRequest);

    /**
     * Submit job to clean and deletes the KB.
     *
     * @param cleanRequest the clean request details
     */
    public Integer submitCleanKnowledgeBaseJob(CleanKbRequestVo cleanRequest);


}
