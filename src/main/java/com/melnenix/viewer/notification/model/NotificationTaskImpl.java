/*
 * Plain mutable bean behind NotificationTask, one per notification. It holds who asked and under
 * which job, the status, and the object it concerns (type, id, name, cube meta id). It also holds
 * the e-mail addresses, subject and message, the requesting server URL, and the submit and
 * completion dates. There is no logic here. Every field starts null and changes only through its
 * setter.
 */
package com.melnenix.viewer.notification.model;

import com.melnenix.viewer.notification.SpendNotificationStatus;
import com.melnenix.viewer.notification.SpendReportType;

import java.util.Date;

/**
 * In-memory notification record. Tasks are not stored: NotificationEvent keeps the pending ones by
 * job id and the finished ones in a list until the UI removes them.
 */
public class NotificationTaskImpl implements NotificationTask
{
	private String id;
	private String jobId;
	/**
	 * Holds the SpendNotificationStatus value itself.
	 */
	private SpendNotificationStatus statusId;
	private String user;
	private String userName;
	private String description;
	private String fromEmail;
	private String toEmail;
	private SpendReportType saObjectType;
	private String saObjectId;
	private String saObjectName;
	/**
	 * Both Date fields are passed through with no copy, so changing the Date returned by a getter
	 * also changes this task's date.
	 */
	private Date submitDate;
	/**
	 * Stays null until a caller sets it, so a null here is how a task with no recorded completion
	 * looks.
	 */
	private Date completionDate;
	private String requestServerURL;
	private String emailSubject;
	private String emailMessage;
	private String cubeMetaId;

	/**
	 * Getters do no checking or defaulting, so each one returns null for a field that was never
	 * set.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getJobId() {
		return jobId;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	public SpendNotificationStatus getStatusId() {
		return statusId;
	}

	public void setStatusId(SpendNotificationStatus statusId) {
		this.statusId = statusId;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getFromEmail() {
		return fromEmail;
	}

	public void setFromEmail(String fromEmail) {
		this.fromEmail = fromEmail;
	}

	public String getToEmail() {
		return toEmail;
	}

	public void setToEmail(String toEmail) {
		this.toEmail = toEmail;
	}

	public SpendReportType getSaObjectType() {
		return saObjectType;
	}

	public void setSaObjectType(SpendReportType saObjectType) {
		this.saObjectType = saObjectType;
	}

	public String getSaObjectId() {
		return saObjectId;
	}

	public void setSaObjectId(String saObjectId) {
		this.saObjectId = saObjectId;
	}

	public String getSaObjectName() {
		return saObjectName;
	}

	public void setSaObjectName(String saObjectName) {
		this.saObjectName = saObjectName;
	}

	public Date getSubmitDate() {
		return submitDate;
	}

	public void setSubmitDate(Date submitDate) {
		this.submitDate = submitDate;
	}

	public Date getCompletionDate() {
		return completionDate;
	}

	public void setCompletionDate(Date completionDate) {
		this.completionDate = completionDate;
	}

	public String getRequestServerURL() {
		return requestServerURL;
	}

	public void setRequestServerURL(String requestServerURL) {
		this.requestServerURL = requestServerURL;
	}

	public String getEmailSubject() {
		return emailSubject;
	}

	public void setEmailSubject(String emailSubject) {
		this.emailSubject = emailSubject;
	}

	public String getEmailMessage() {
		return emailMessage;
	}

	public void setEmailMessage(String emailMessage) {
		this.emailMessage = emailMessage;
	}

	public String getCubeMetaId() {
		return cubeMetaId;
	}

	public void setCubeMetaId(String cubeMetaId) {
		this.cubeMetaId = cubeMetaId;
	}

}
