package com.melnenix.spendmanager.components.cube.spi.job;

import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration;

import java.util.List;

public interface CubeJobSubmissionService {

    /**
     * Creates and submits a {@link DataIntegrityCheckJob} for data integrity
     * check execution.
     * 
     * @param user
     *            is a user id of the user that initiates the job
     * @param dim
     *            is a "," separated dimension names for which data integrity is
     *            to be checked.<br>
     *            null - check all dims <br>
     *            blank- ignore
     * @param rules
     *            is a list of data integrity check rules.
     * @param checkFactNullTransactionId
     *            - indicates to check for Fact data integrity.
     * @throws CubeJobException
     */
    Integer submitDataIntegrityCheckJob(String user,
            CubeConfiguration cubeConfig, String dim,
            List<DataIntegrityJobRuleInfo> rules,
            boolean checkFactNullTransactionId) throws CubeJobException;

    /**
     * Creates and submits a {@link CycleReferenceCheckJob} for Hierarchy cycle
     * check that initiates the job execution.
     * 
     * @param dim
     *            is a "," separated dimension names which hierarchy has to be
     *            checked.<br>
     *            null - check all dims <br>
     *            blank- ignore </br>
     * @param user
     *            is a user id of the user that initiates the job
     * @throws CubeJobException
     */
    Integer submitCycleReferenceCheckJob(CubeConfiguration cubeConfig,
            String dim, String user) throws CubeJobException;

    /**
     * Creates and submits a {@link ExecuteCustomSqlJob} that initiates the job
     * execution.
     * 
     * @param sql
     *            is a custom sql to be executed.
     * @param userId
     *            is a user id of the user that initiates the job
     * @throws CubeJobException
     */
    Integer submitExecuteCustomSqlJob(CubeConfiguration cubeConfiguration,
            String sql, String userId) throws CubeJobException;

    /**
     * Creates and submits a {@link ProcessCubeJob} that initiates the job
     * execution.
     * 
     * @param user
     *            is a user id of the user that initiates the job
     * @param rules
     *            is a list of data integrity check rules to be executed before
     *            processing.
     * @param doReleaseCubeLock
     *            -indicates whether Cube lock needs to be released at the end
     *            of job execution.
     * @throws CubeJobException
     */
    Integer submitProcessCubeJob(CubeConfiguration cubeConfig, String user,
            List<DataIntegrityJobRuleInfo> rules, boolean doReleaseCubeLock)
            throws CubeJobException;

    /**
     * Creates and submits a {@link IdSyncJob} that initiates the job
     * execution.
     * 
     * @param userId
     *            is a user id of the user that initiates the job
     * @param rules
     *            is an id sync information.
     *            </br>
     *            Empty list - discards all pending synchronizations and does not copy any 
     *                        number/id on Fact table.
     * @throws CubeJobException
     */
    Integer submitIdSynchronizationJob(CubeConfiguration cubeConfiguration, String userId, List<IdSyncRuleInfo> rules) throws CubeJobException;

    /**
     * Unlike the submit methods, this takes the name of a rule table rather than a rule list; it
     * returns an Integer like they do.
     */
    public Integer startCubeStructureChangeJob(
            CubeConfiguration cubeConfiguration, String ruleTableName)
            throws CubeJobException;
}
