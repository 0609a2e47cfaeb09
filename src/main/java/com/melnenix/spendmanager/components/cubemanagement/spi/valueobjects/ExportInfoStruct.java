package com.melnenix.spendmanager.components.cubemanagement.spi.valueobjects;

import java.util.Date;

/**
 * An export dimension data job request: the dimension to export from a cube (input set), the job's
 * name and type, the user, and when the job starts and expires.
 */
public class ExportInfoStruct {

	/**
	 * Every field starts as null, and no setter checks its value.
	 */
	private String jobName;
	/**
	 * jobType and inputSetId are Integer, so an unset value reads as null and unboxing it to int
	 * throws NullPointerException.
	 */
	private Integer jobType;
	private String dimensionToExport;
	private Integer inputSetId;
	private String userId;
	private Date expirationDate;
	private Date scheduledStartDate;

	public String getJobName() {
		return jobName;
	}
	public void setJobName(String jobName) {
		this.jobName = jobName;
	}
	public Integer getJobType() {
		return jobType;
	}
	public void setJobType(Integer jobType) {
		this.jobType = jobType;
	}
	public String getDimensionToExport() {
		return dimensionToExport;
	}
	public void setDimensionToExport(String dimensionToExport) {
		this.dimensionToExport = dimensionToExport;
	}
	public Integer getInputSetId() {
		return inputSetId;
	}
	public void setInputSetId(Integer inputSetId) {
		this.inputSetId = inputSetId;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public Date getExpirationDate() {
		return expirationDate;
	}
	/**
	 * The Date is stored as passed in. A caller that later changes that Date object also changes
	 * this request.
	 */
	public void setExpirationDate(Date expirationDate) {
		this.expirationDate = expirationDate;
	}
	public Date getScheduledStartDate() {
		return scheduledStartDate;
	}
	public void setScheduledStartDate(Date scheduledStartDate) {
		this.scheduledStartDate = scheduledStartDate;
	}
}
