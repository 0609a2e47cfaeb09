/*
 * Bundles the per-step requests of an online feedback job with job-level details: name,
 * description, user, expiration and scheduled start. The steps are importing a published cube,
 * preparing feedback rules, applying rules, publishing a cube and registering a cube. Every member
 * is a plain accessor with no checks, so any field may be null until set.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects;

import com.melnenix.spendmanager.components.publishing.spi.CubePublishingRequestData;
import com.melnenix.spendmanager.components.publishing.spi.registration.RegisterPublishedCubeRequest;

public class ProcessOnlineFeedbackRequest {

	private ImportPublishedCubeRequest importCubeRequest;

	private PrepareOnlineFeedbackRulesRequest prepareRulesRequest;

	private RuleInfoStruct applyRulesRequest;

	private CubePublishingRequestData publishCubeRequest;

	private RegisterPublishedCubeRequest registerCubeRequest;

	private String jobName;

	private String jobDescription;

	/**
	 * Setting this user id only stores it here; it is not passed on to any nested request, so
	 * those must be given their own user id where they have one.
	 */
	private String userId;

	/**
	 * The date setters keep the caller's Date object rather than a copy, so changing that Date
	 * afterwards also changes the value held here.
	 */
	private java.util.Date expirationDate;

	private java.util.Date scheduledStartDate;

	public RuleInfoStruct getApplyRulesRequest() {
    	return applyRulesRequest;
    }

	public void setApplyRulesRequest(RuleInfoStruct applyRulesRequest) {
    	this.applyRulesRequest = applyRulesRequest;
    }

	public CubePublishingRequestData getPublishCubeRequest() {
    	return publishCubeRequest;
    }

	public void setPublishCubeRequest(CubePublishingRequestData publishCubeRequest) {
    	this.publishCubeRequest = publishCubeRequest;
    }

	public RegisterPublishedCubeRequest getRegisterCubeRequest() {
    	return registerCubeRequest;
    }

	public void setRegisterCubeRequest(RegisterPublishedCubeRequest registerCubeRequest) {
    	this.registerCubeRequest = registerCubeRequest;
    }

	public ImportPublishedCubeRequest getImportCubeRequest() {
		return importCubeRequest;
	}

	public void setImportCubeRequest(ImportPublishedCubeRequest importCubeRequest) {
		this.importCubeRequest = importCubeRequest;
	}

	public PrepareOnlineFeedbackRulesRequest getPrepareRulesRequest() {
		return prepareRulesRequest;
	}

	public void setPrepareRulesRequest(PrepareOnlineFeedbackRulesRequest prepareRulesRequest) {
		this.prepareRulesRequest = prepareRulesRequest;
	}

	public String getJobName() {
		return jobName;
	}

	public void setJobName(String jobName) {
		this.jobName = jobName;
	}

	public String getJobDescription() {
		return jobDescription;
	}

	public void setJobDescription(String jobDescription) {
		this.jobDescription = jobDescription;
	}

	
	public void setUserId(String userId) {
		this.userId = userId;
	}

		
	public String getUserId() {
		return userId;
	}

	public java.util.Date getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(java.util.Date expirationDate) {
		this.expirationDate = expirationDate;
	}

	public java.util.Date getScheduledStartDate() {
		return scheduledStartDate;
	}

	public void setScheduledStartDate(java.util.Date scheduledStartDate) {
		this.scheduledStartDate = scheduledStartDate;
	}

}
