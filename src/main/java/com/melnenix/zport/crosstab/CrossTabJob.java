package com.melnenix.zport.crosstab;

import com.melnenix.viewer.crosstab.request.CrosstabRequest;
import com.melnenix.zport.common.CancelableTask;
import com.melnenix.zport.common.ZPortException;
import com.melnenix.zport.common.util.SystemPropertiesReader;
import com.melnenix.zport.common.util.ZPortDBUtil;
import com.melnenix.zport.common.util.ZPortEmailUtil;
import com.melnenix.zport.common.util.ZPortErrorCodes;
import com.melnenix.zport.crosstab.service.AbstractCrosstabCalculator;
import com.melnenix.zport.crosstab.service.CrosstabCalculator;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Crosstab job that runs a crosstab request against its target database.
 * 
 */
public class CrossTabJob implements CancelableTask {

	/** The Log4j logger */
	private static final Logger log = Logger.getLogger(CrossTabJob.class);

	/**
	 * Database URL for crosstab job
	 */
	private String dbUrl = null;

	/**
	 * Database user name.
	 */
	private String dbUserName = null;

	/**
	 * Database user password.
	 */
	private String dbPassword = null;

	/**
	 * Connection to dbUrl with username and password.
	 */
	protected Connection connection = null;

	/**
	 * CrossTabRequest to calculate crosstab matrix
	 */

	private CrosstabRequest request = null;

	/**
	 * The special sql comment used to identify which crosstab job is running so
	 * it can be canceled.
	 */
	private String sqlComment = null;

	/**
	 * This calculator is responsible for running crosstab job on the given
	 * request.
	 */
	private CrosstabCalculator calculator = null;

	private boolean forceTerminate = false;

	/**
	 * Constructor to create CrossTabJob with crosstab request.
	 * 
	 * @param requestData
	 *            the crosstab request to be run.
	 * @throws ZPortException
	 */
	public CrossTabJob(CrosstabRequest requestData) throws ZPortException {
		// The delegated constructor only parses the connection string; the connection and
		// calculator are created here, so a job built with the two-argument constructor has no
		// calculator and execute() throws.
		this(requestData, requestData.getRequestId());

		try {
			// The connection is opened before the calculator is chosen because the calculator is
			// handed this connection to run on.
			this.connection = connect();
			calculator = AbstractCrosstabCalculator.getCrosstabCalculatorInstance(requestData, connection);
		} catch (SQLException sqlException) {
			// The SQL error code becomes the ZPortException code, unlike connect(), which always
			// uses 100003.
			throw new ZPortException(sqlException.getErrorCode(), sqlException);
		}
	}

	/**
	 * Constructor to create CrossTabJob with crosstab request.
	 * 
	 * @param crossTabRequest
	 *            the crosstab request to run.
	 * @param requestID
	 *            The crosstab request id.
	 * @throws ZPortException
	 */
	public CrossTabJob(CrosstabRequest crossTabRequest, long requestID) throws ZPortException {
		int index;
		this.request = crossTabRequest;

		// Connection string has the form user[:password]@url
		final String connectionString = crossTabRequest.getConnectionUrl();

		// With no '@', index is -1: dbUrl becomes the whole string, which names its own account, so
		// user and password stay null.
		index = connectionString.indexOf('@');
		dbUrl = connectionString.substring(index + 1);
		// Only the first '@' splits, so a user or password containing '@' ends up in the URL part.
		dbUserName = index == -1 ? null : connectionString.substring(0, index);

		// Only the first ':' splits, so a password may itself contain ':'; "scott:a:b@host" gives
		// user "scott", password "a:b".
		index = dbUserName == null ? -1 : dbUserName.indexOf(':');
		if (index != -1) {
			dbPassword = dbUserName.substring(index + 1);
			dbUserName = dbUserName.substring(0, index);
		} else if (dbUserName != null)
			// Password may be blank or empty for the target database.
			dbPassword = "";

		// Embedded in the job's SQL so cancel() can find the server process by this text;
		// killProcess matches on it.
		sqlComment = "/* CrossTabID:" + crossTabRequest.getRequestId() + " */ ";
	}

	/**
	 * @return the forceTerminate
	 */
	public boolean isForceTerminate() {
		return forceTerminate;
	}

	/**
	 * @param forceTerminate
	 *            the forceTerminate to set
	 */
	public void setForceTerminate(boolean forceTerminate) {
		this.forceTerminate = forceTerminate;
	}

	/**
	 * Creates Connection to dbUrl.
	 */
	protected Connection connect() throws ZPortException {

		try {
			// A new physical connection on every call; cancel() relies on this to get a connection
			// separate from the busy one.
			return DriverManager.getConnection(dbUrl, dbUserName, dbPassword);
		} catch (SQLException e) {
			log.error("error", e);
			throw new ZPortException(ZPortErrorCodes.SQL_EXCEPTION, e);
		}
	}

	/**
	 * Throws 100012 when no calculator was built, which happens only if the job came from the
	 * two-argument constructor.
	 */
	public void execute() throws ZPortException {
			if (calculator != null) {
				calculator.calculate();
			} else {
				String errorMsg = "Error while initializing 3x3 request.";
				log.error("Error while initializing 3x3 request.");
				throw new ZPortException(ZPortErrorCodes.GENERIC_EXCEPTION, new Exception(errorMsg));
			}
	}

	/**
	 * Closes database connection.
	 */
	protected void close() {
		try {
			if (this.connection != null)
				this.connection.close();
		} catch (SQLException sqlException) {
			// SQLState 08S01 means the link to the server already failed, so a close error then is
			// expected and not logged.
			if (!"08S01".equals(sqlException.getSQLState()))
				log.error("SQL Exception in closeConnection method", sqlException);
		}
	}

	/**
	 * @return the dbUrl
	 */
	public String getDbUrl() {
		return dbUrl;
	}

	/**
	 * @return the dbUserName
	 */
	public String getDbUserName() {
		return dbUserName;
	}

	/**
	 * @return the dbPassword
	 */
	public String getDbPassword() {
		return dbPassword;
	}

	/**
	 * Checks if the given table exists in the remote server.
	 * 
	 * @param tableName
	 *            table name to be checked.
	 * @return true if the table exists. false otherwise.
	 * @throws ZPortException
	 */
	public boolean isTableExist(String tableName) throws ZPortException {
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		try {
			// MySQL syntax; LIKE treats '%' and '_' in tableName as wildcards, so a match need not
			// be exact.
			pstmt = this.connection.prepareStatement("show tables like ?");
			pstmt.setString(1, tableName);
			rs = pstmt.executeQuery();
			return rs.next();
		} catch (SQLException e) {
			log.error("SQL Exception in isTableExist(String) method", e);
			throw new ZPortException(ZPortErrorCodes.SQL_EXCEPTION, e);
		} finally {

			ZPortDBUtil.closeResultSet(rs);
			ZPortDBUtil.closeStatement(pstmt);
		}
	}

	/**
	 * Cancels the incomplete crosstab request.
	 */
	public void cancel() {
		// Set before trying to kill the process so the job reports cancellation even if the kill
		// fails.
		this.forceTerminate = true;
		Connection connectionForCancel = null;

		try {
			// A second connection is needed because the job's own connection is blocked running
			// the query being killed.
			connectionForCancel = connect();

			ZPortDBUtil.killProcess(sqlComment, connectionForCancel);

		} catch (Exception e) {
			// Failures are only logged; cancel() never throws, leaving the job to finish or be
			// killed later.
			log.error("Exception: " + e);
		}

		finally {
			ZPortDBUtil.closeConnection(connectionForCancel);
			connectionForCancel = null;
		}
	}

	/**
	 * Notifies support via e-mail that the job was canceled.
	 */
	public void notifyCanceledJob(final int runningSinceMinutes) {
		Map<String, String> emailInfo = new HashMap<String, String>();
		String emailAddress;
		try {
			// If SUPPORT_EMAIL is unset the mail is still attempted with whatever value is read;
			// any failure is logged, not thrown.
			emailAddress = SystemPropertiesReader.getInstance().getProperty("SUPPORT_EMAIL");
			emailInfo.put("ToAddress", emailAddress);
			emailInfo.put("Subject", "Long running CrossTab: " + this.request.getRequestId());

			final String message = "The Crosstab job with ID " + this.request.getRequestId()
					+ " has been terminated after " + runningSinceMinutes + " minutes.";

			emailInfo.put("Message", message);
			log.warn(message);
			ZPortEmailUtil.sendMail(emailInfo);
		} catch (Exception e) {
			log.error("Exception while notifying long running crosstab job " + this.request.getRequestId(), e);
		}
	}

	/**
	 * Notifies support via e-mail that there is a long running job.
	 */
	public void notifyLongRunningJob(final int runningSinceMinutes, final int minutesLeft) {

		// Same mail setup as notifyCanceledJob; failures here are logged and never stop the
		// monitored job.
		Map<String, String> emailInfo = new HashMap<String, String>();
		String emailAddress;
		try {
			emailAddress = SystemPropertiesReader.getInstance().getProperty("SUPPORT_EMAIL");
			emailInfo.put("ToAddress", emailAddress);
			emailInfo.put("Subject", "Long running CrossTab: " + this.request.getRequestId());
			final String message = new StringBuilder().append("The Crosstab job with ID ")
					.append(this.request.getRequestId()).append(" has been running for ").append(runningSinceMinutes)
					.append(" minutes. The job").append(" will be terminated if it has not completed in ")
					.append(minutesLeft).append(" additional minutes.").toString();
			emailInfo.put("Message", message);
			log.warn(message);
			ZPortEmailUtil.sendMail(emailInfo);
		} catch (Exception e) {
			log.error("Exception while notifying long running crosstab job " + this.request.getRequestId(), e);
		}
	}

	/**
	 * @return the request
	 */
	public final CrosstabRequest getRequest() {
		return request;
	}
}
