package com.melnenix.zport.usage;

import com.melnenix.zport.common.CancelableTask;
import com.melnenix.zport.common.ZPortException;
import com.melnenix.zport.common.util.SystemPropertiesReader;
import com.melnenix.zport.common.util.ZPortDBUtil;
import com.melnenix.zport.common.util.ZPortEmailUtil;
import com.melnenix.zport.usage.dao.UsageDAOFactory;
import com.melnenix.zport.usage.dao.UsageReportDAO;
import com.melnenix.zport.usage.request.UsageReportRequest;

import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Runs one usage report request against its own database and can be cancelled by killing the
 * database process that carries its SQL comment tag.
 */
public class UsageReportJob implements CancelableTask {

	private static Logger log = Logger.getLogger(UsageReportJob.class);

	private UsageReportRequest request;
	private UsageReportDAO dao;
	private String sqlComment;
	private boolean forceTerminate;

	public UsageReportJob(UsageReportRequest requestData)
			throws ZPortException {
		request = requestData;
		dao = UsageDAOFactory.getUsageDAO(request.getConnectionString());
		sqlComment = "/* UsageReportID:" + request.getId() + " */ ";
	}

	/**
	 * Generate the usage report.
	 */
	public void generate() throws ZPortException {
		try {
			List<UsageReportRowVO> usageReportRowList = null;
			// Set before any query runs, otherwise the kill in cancel() cannot match the
			// statements.
			dao.setSQLComment(sqlComment);
			// get the list of rows for the Usage Report
			// Check if this is a request for feedback usages report
			if (request.isOlfUsageReportRequest())
				usageReportRowList = dao.getOLFUsageReport(request);
			else{
				usageReportRowList = dao.getUsageReport(request);
			}
			// An empty result writes nothing to the report table.
			if (usageReportRowList.size() > 0) {
				// save it to the report table
				dao.saveReportToReportTable(request.getId(), usageReportRowList);
			}

		} finally {
			// close connection
			if (dao != null) {
				// Runs on success and on failure so the connection is released either way.
				dao.close();
			}
		}

	}

	/**
	 * Cancel the running job by killing its database process.
	 */
	public void cancel() {
		// Set first, so the task reports cancellation even if the kill below fails.
		forceTerminate = true;
		Connection connectionForCancel = null;
		// First, try to open the db connection from the
		// connection string
		try {
			connectionForCancel = ZPortDBUtil
			.getConnectionFromConnectionString(request.getConnectionString());
			// Opens a separate connection because the job's own connection is busy running the
			// query being killed.
			ZPortDBUtil.killProcess(sqlComment, connectionForCancel);
		} catch (Exception e) {
			// Failures are only logged; cancel() never throws to its caller.
			log.error("Exception while cancelling the job: " + e);
		} finally {
			if (connectionForCancel != null) {
				try {
					connectionForCancel.close();
				} catch (Exception e) {
					log.error("Exception while closing the cancel connection: " + e);
				}
			}
		}

	}

	public boolean isForceTerminate() {
		return forceTerminate;
	}

	public void setForceTerminate(boolean forceTerminate) {
		this.forceTerminate = forceTerminate;
	}

	/**
	 * Emails support that the job was terminated; any failure, including a missing address, is
	 * logged and swallowed.
	 */
	public void notifyCanceledJob(int runningSinceMinutes) {
		Map<String, String> emailInfo = new HashMap<String, String>(); // email properties
		String emailAddress = ""; // address
		String message = "";
		try {
			// Get provided system support e-mail
			emailAddress = SystemPropertiesReader.getInstance().getProperty("SUPPORT_EMAIL");
			// we have all of the info in place to send the email
			emailInfo.put("ToAddress", emailAddress);
			emailInfo.put("Subject", "Long running Usage Report: "+request.getId());
			message = "The Usage Report with ID " + request.getId()
					+ " has been terminated after " + runningSinceMinutes
					+ " minutes.";
			emailInfo.put("Message", message);
			log.warn(message);
			// send the email
			ZPortEmailUtil.sendMail(emailInfo);
		} catch (Exception e) {
			log.error("Exception while notifying long running Usage Report "+ request.getId(), e);
		}

	}

	/**
	 * Warns support before the kill; minutesLeft is how long remains before termination.
	 */
	public void notifyLongRunningJob(int runningSinceMinutes, int minutesLeft) {
		Map<String, String> emailInfo = new HashMap<String, String>(); // email properties
		String emailAddress = ""; // address
		String message = "";
		try {
			// Get provided system support e-mail
			emailAddress = SystemPropertiesReader.getInstance().getProperty("SUPPORT_EMAIL");
			// we have all of the info in place to send the email
			emailInfo.put("ToAddress", emailAddress);
			emailInfo.put("Subject", "Long running Usage Report: "+request.getId());
			message = "The Usage Report with ID " + request.getId()
					+ " has been running for " + runningSinceMinutes
					+ " minutes. The job"
					+ " will be terminated if it has not completed in "
					+ minutesLeft + " additional minutes.";
			emailInfo.put("Message", message);
			log.warn(message);
			// send the email
			ZPortEmailUtil.sendMail(emailInfo);
		} catch (Exception e) {
			log.error("Exception while notifying long running Usage Report "+ request.getId(), e);
		}

	}

}
