/*
 * Contract for preparing online feedback rules from a feedback record table; every argument,
 * including both dates, is passed as a string.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.spi;

public interface PrepareOnlineFeedbackRulesService
{
    public void prepareOnlineFeedbackRules(String feedbackRecordTableName,
	    String rulesOnlineProcessingDimensionId,
	    String slateBackDate,
	    String currentDate,
	    String simulationNumber);
}
