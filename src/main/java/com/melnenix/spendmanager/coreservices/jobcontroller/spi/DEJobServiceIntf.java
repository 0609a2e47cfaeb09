package com.melnenix.spendmanager.coreservices.jobcontroller.spi;

import com.melnenix.spendmanager.components.cubemanagement.spi.valueobjects.ExportInfoStruct;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.ClassificationInfoStruct;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.ClusteringInfoStruct;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.ImportPublishedCubeRequest;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.ProcessOnlineFeedbackRequest;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.RuleInfoStruct;
import com.melnenix.spendmanager.components.publishing.spi.registration.PublishAndRegisterCubeRequest;

/**
 * Service for submitting data enrichment jobs.
 */
public interface DEJobServiceIntf
{
    /**
     * submit a classification job.
     *
     * @param classificationInfo with the job request information
     *
     * @return job id of the submitted job
     */
    Integer submitClassificationJob(ClassificationInfoStruct classificationInfo);
    
    /**
     * submit an Apply Rules job.
     *
     * @param applyRulesInfo with the job request information
     *
     * @return job id of the submitted job
	 */
	Integer submitApplyRulesJob(RuleInfoStruct applyRulesInfo);
    
    /**
     * Completes a manual review job.
     *
     * @param jobId id of the job that needs to be completed
     */
    void completeManualReviewJob(Integer jobId);

	/**
	    * submit a clustering job.
	    *
	    * @param clusteringInfo with the job request information
	    *
	    * @return job id of the submitted job
	    */
	Integer submitClusteringJob(ClusteringInfoStruct clusteringInfo);
	
    /**
     * submit an Export Dimension Data job.
     *
     * @param exportDimDataInfo with the job request information
     *
     * @return job id of the submitted job
     */
    Integer submitExportDimDataJob(ExportInfoStruct exportDimDataInfo);
    
    /**
     * Process the received feedback responses <code>processOnlineFeedbackRequest</code>.
     *
     * @param processOnlineFeedbackRequest is the wrapper object that contains all the necessary parameters and the TransactionStruct array
     *
     * @return job id of the submitted job
     */
    Integer submitOnlineFeedbackJob(ProcessOnlineFeedbackRequest processOnlineFeedbackRequest);
    
    /**
     * @param importPublishedReq with the service request information
     *
     * @return job id of the submitted job
     */
    Integer submitImportPublishedCubeJob(ImportPublishedCubeRequest importPublishedReq);
    
    /**
     * @param publishAndRegisterCubeReq with the service request information
     *
     * @return job id of the submitted job
     */
    Integer submitPublishAndRegisterCubeJob(PublishAndRegisterCubeRequest publishAndRegisterCubeReq);
    
    /**
     * Used to submit a single end-to-end job that performs the following functionalities in one job.
     * <ul>
     * <li>Process the cube</li>
     * <li>Import the cube</li>
     * <li>Publish the cube (if the corresponding parameter is checked)</li>
     * <li>Register the cube</li>
     * </ul>
     *
     * @param cubeDefinitionId The mandatory id of the cube definition to process.
     * @param dataProviderName The mandatory name of the data provider.
     * @param cubeDefinitionName The mandatory name of the cube definition to process
     * @param cubePublished The condition indicating if the cube will need to be published to the Dashboard after it has been processed.
     * @param aggCubeOptionName The name of the aggregation cube option to be used for publishing
     *
     * @return The submitted job id.
     */
    Integer submitCubeProcessingWithPublishingAndRegistrationJob(
        final String cubeDefinitionId, final String dataProviderName, final String cubeDefinitionName, final boolean cubePublished,
        final String aggCubeOptionName);
}
