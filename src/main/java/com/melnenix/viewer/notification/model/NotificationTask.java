/*
 * Declares the readable and writable properties of one notification: the job and its status, the
 * user, mail addresses, subject and message, the reported object, the submit and completion dates,
 * the request server URL and a cube meta id.
 */
package com.melnenix.viewer.notification.model;

import com.melnenix.viewer.notification.SpendNotificationStatus;
import com.melnenix.viewer.notification.SpendReportType;

import java.util.Date;

public interface NotificationTask
{
	public String getId();

	public void setId(String id);

	public String getJobId();

	public void setJobId(String jobId);

	public SpendNotificationStatus getStatusId();

	public void setStatusId(SpendNotificationStatus statusId);

	/**
	 * As filled by NotificationUtil, user holds the user's id and userName holds the display name
	 * used in the greeting.
	 */
	public String getUser();
	
	public String getUserName();

	public void setUser(String user);
	
	public void setUserName(String userName);

	public String getDescription();

	public void setDescription(String description);

	public String getFromEmail();

	public void setFromEmail(String fromEmail);

	public String getToEmail();

	public void setToEmail(String toEmail);

	public SpendReportType getSaObjectType();

	public void setSaObjectType(SpendReportType saObjectType);

	public String getSaObjectId();

	public void setSaObjectId(String saObjectId);

	public String getSaObjectName();

	public void setSaObjectName(String saObjectName);

	public Date getSubmitDate();

	public void setSubmitDate(Date submitDate);

	public Date getCompletionDate();

	public void setCompletionDate(Date completionDate);
	
	public void setRequestServerURL(String requestServerURL);

	public String getRequestServerURL();
	
	/**
	 * NotificationUtil stores a subject and message containing the literal <status> placeholder,
	 * and <time> for some report types.
	 */
	public void setEmailSubject(String emailSubject);
	
	public String getEmailSubject();
	
	public void setEmailMessage(String emailMessage);
	
	public String getEmailMessage();
	
	public String getCubeMetaId();

	public void setCubeMetaId(String cubeMetaId);

}
