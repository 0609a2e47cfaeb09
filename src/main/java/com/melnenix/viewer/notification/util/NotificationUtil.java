/*
 * Builds e-mail notification tasks for a user's report job and hands them to the singleton
 * notification manager. Both registerNotification overloads call createNotificationTask to fill
 * the job, object, user and address fields plus the subject. They then compose the HTML message
 * and queue the task only when the manager reports a handler for it. The subject and message carry
 * literal <status> and <time> placeholders rather than values. Only the eight-argument overload
 * reads the application property that can turn notification off.
 */
package com.melnenix.viewer.notification.util;

import com.melnenix.viewer.notification.NotificationManager;
import com.melnenix.viewer.notification.NotificationManagerImpl;
import com.melnenix.viewer.notification.SpendNotificationStatus;
import com.melnenix.viewer.notification.SpendReportType;
import com.melnenix.viewer.notification.model.NotificationTask;
import com.melnenix.viewer.notification.model.NotificationTaskImpl;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;

public final class NotificationUtil 
{
	private static final ClassLogger LOGGER = ClassLogger.getInstance(NotificationUtil.class);

	private NotificationUtil() 
	{
		// unused constructor
	}
	
	/**
	 * Passes null as the reporting engine URL, and sets the description and status, which the
	 * other overload leaves unset.
	 */
	public static void registerNotification(ACUser user, String jobId, SpendReportType type, String name, String id,
											String cubeMetaId, SpendNotificationStatus status, String emailMessageURL, String description)
	{
		NotificationManager manager = NotificationManagerImpl.getInstance();
		NotificationTask task = createNotificationTask(user, jobId, type, name, id, cubeMetaId, null, emailMessageURL);
		// Must precede getEmailMessage: for FEEDBACK the message embeds the description as the
		// approver's comments.
		task.setDescription(description);
		task.setEmailMessage(getEmailMessage(task, emailMessageURL));
		task.setStatusId(status);
		
		if (manager.hasNotificationHandler(task)) {
			manager.addTask(task);
		}
	}
    
    public static void registerNotification(ACUser user, String jobId, SpendReportType type, String name, String id, String cubeMetaId, String reportingEngineURL, String emailMessageURL)
    {
    	// When the property is off, no task is built or queued.
    	if ( !ExpenseMapAppProperties.isEmAppNotificationEnable()) {
    		LOGGER.debug("registerNotification", "Notification is disabled...");
    		
    		return;
    	}

    	NotificationManager manager = NotificationManagerImpl.getInstance();
		NotificationTask task = createNotificationTask(user, jobId, type, name, id, cubeMetaId, reportingEngineURL, emailMessageURL);
		task.setEmailMessage(getEmailMessage(task, emailMessageURL));
		if (manager.hasNotificationHandler(task)) {
			manager.addTask(task);
		}
    }

    
    private static NotificationTask createNotificationTask(ACUser user, String jobId, SpendReportType type, String name, 
														   String id, String cubeMetaId, String reportingEngineURL, String emailMessageURL) 
	{
		NotificationTask task = new NotificationTaskImpl();
		task.setJobId(jobId);
		task.setSaObjectName(name);
		task.setSaObjectId(id);
		task.setSaObjectType(type);
		// The user must be non-null; its email is used as both sender and recipient.
		task.setUser(user.getId());
		task.setUserName(user.getDisplayName());
		
		task.setCubeMetaId(cubeMetaId);
		task.setRequestServerURL(reportingEngineURL);
		task.setFromEmail(user.getEmail());
		task.setToEmail(user.getEmail());
		// Set last because getEmailSubject reads the type and name already stored on the task.
		task.setEmailSubject(getEmailSubject(task));
		
		LOGGER.debug("NotificationUtil:registerNotification", "registerNotification : registerNotification => : "+task);
		return task;
	}

    @SuppressWarnings("PMD.UseStringBufferForStringAppends")
    private static String getEmailMessage(NotificationTask task, String emailMessageURL) 
	{
		StringBuilder message = new StringBuilder();
		
		// User-supplied names are escaped here, so a name like A<b appears as A&lt;b in the HTML
		// body.
		message.append("Hi ").append(escapeHtml(task.getUserName())).append(",").append("\n");
		message.append("<br/>").append("\n").append("<br/>");
		message.append("Your ").append(toCamelCase(task.getSaObjectType().toString())).append(" \" ");
		message.append(escapeHtml(task.getSaObjectName())).append(" \" ").append("is ").append("<status>");

		// Only TABULATION and DASHBOARD_PDF messages get the " in <time> sec." suffix.
		if ((task.getSaObjectType() == SpendReportType.TABULATION)||(task.getSaObjectType() == SpendReportType.DASHBOARD_PDF)) {
			message.append(" in ").append("<time>").append(" sec.");
		}		

		if ( task.getSaObjectType() == SpendReportType.FEEDBACK ) {
			message.append("\n").append("<br/>").append("\n").append("<br/>").append("Approver's Comments: ").append(escapeHtml(task.getDescription())).append(".");
		}
		
		message.append("\n").append("<br/>").append("\n").append("<br/>").append("Please <a href=\"").append(emailMessageURL);
		message.append("\">click here</a> to view your ").append(toCamelCase(task.getSaObjectType().toString())).append(" in application.");
		
		return message.toString();
	}
    
    @SuppressWarnings("PMD.UseStringBufferForStringAppends")
    private static String getEmailSubject(NotificationTask task) 
	{
		StringBuilder subject = new StringBuilder();
		
		subject.append(toCamelCase(task.getSaObjectType().toString())).append(" \" ");
		subject.append(task.getSaObjectName()).append(" \" ").append("is <status>");
		
		return subject.toString();
	}    
    
	
	/**
	 * Returns null for null input; appending that null to a StringBuilder writes the text null.
	 * Each of & < > " ' becomes its entity, so a&b gives a&amp;b.
	 */
	private static String escapeHtml(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder escaped = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			switch (c) {
				case '&': escaped.append("&amp;"); break;
				case '<': escaped.append("&lt;"); break;
				case '>': escaped.append("&gt;"); break;
				case '"': escaped.append("&quot;"); break;
				case '\'': escaped.append("&#39;"); break;
				default: escaped.append(c);
			}
		}
		return escaped.toString();
	}

	/**
	 * TABULATION gives Tabulation, and since only the first character is raised, DASHBOARD_PDF
	 * gives Dashboard_pdf. An empty string throws StringIndexOutOfBoundsException.
	 */
	private static String toCamelCase(String str) {
	    // Capitalize first letter of str, lower-case the rest.
		str = str.substring(0, 1).toUpperCase() + str.substring(1).toLowerCase();
		return str;
	}

}
