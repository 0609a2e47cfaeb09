package com.melnenix.zport.analytics;

import com.melnenix.zport.analytics.request.AnalyticsRequest;
import com.melnenix.zport.common.CancelableTask;
import com.melnenix.zport.common.ZPortException;
import com.melnenix.zport.common.util.SystemPropertiesReader;
import com.melnenix.zport.common.util.ZPortDBUtil;
import com.melnenix.zport.common.util.ZPortEmailUtil;
import com.melnenix.zport.common.util.ZPortErrorCodes;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Base class for one analytics report run. It owns a JDBC connection opened from the request's
 * connection string, and every query it builds carries a tagged SQL comment so that cancel() can
 * find and kill it from a second connection.
 */
public abstract class AnalyticsReportBase implements CancelableTask{
	
	protected final static Logger log = Logger.getLogger(AnalyticsReportBase.class);
	
	/** the internal request object */
    private AnalyticsRequest request = null;

    /**  Flag used to kill task due to running too long  */
    private boolean forceTerminate = false;

    /**
     * Use this qry to inform the database of our task queue id so that we can
     * kill it later if needed. This is so that we can detect and kill long
     * running report jobs.
     */
    private String sqlComment = null;

    /** the jdbc url */
    private String dbUrl = null;

    /** the username used in the connection */
    private String dbUserName = null;

    /** the password used in the connection */
    private String dbPassword = null;

    /** the connection use to create this report */
    private Connection connection = null;

    /**
     * Opens the database connection right away, so a bad connection string or an unreachable
     * database fails construction with ZPortException 100003.
     */
    public AnalyticsReportBase(AnalyticsRequest request) throws ZPortException {
    
        this.request  = request;

        // parse out the username, password and url
        parseConnectionString(request.getConnectionString());

        // create the connection
        connection = connect();

        // store the comment that will be inserted as the first line of any
        // query the we create so that the job can be killed
        sqlComment = "/* AnalyticsID:" + request.getId() + " */ ";
    }

    /**
     * Return the jdbc connection
     */
    public Connection getConnection() {
        return connection;
    }

    /**
     * Open up a connection to the database.
     */
    private Connection connect() throws ZPortException {
        // Each call opens a new connection. cancel() relies on this to get a connection other than
        // the one that is busy running the report.
        Connection conn = null;
        try {
            conn = DriverManager.getConnection(dbUrl, dbUserName, dbPassword);
        } catch (SQLException sqle) {
            log.error("error in creating connection", sqle);
            throw new ZPortException(ZPortErrorCodes.SQL_EXCEPTION, sqle);
        }
        return conn;
    }
    
    /**
     * Parse the connection string for AnalyticsRequest, and assign 
     * 	to dbUrl, dbUserName and dbPassword
     * @param connectionString
     */
    private void parseConnectionString(String connectionString) {
        // the connection string format is
        // username[:password]@dburl (not unlike the IP URL (http) format)
    	
    	// first, get the url from the string after the first @ symbol
        int index = connectionString.indexOf('@');
        // Example: "user:pw@jdbc:x" gives the url "jdbc:x". Only the first '@' splits the string,
        // so a later '@' stays part of the url. A string with no '@' is the whole url, which names
        // its own account, so user and password stay null.
        dbUrl = connectionString.substring(index + 1);
        if (index == -1) {
            return;
        }
        
        // The rest of the string is the username:password Both must be there if there is a :
        dbUserName = connectionString.substring(0, index);
        // Example: the part "user:pw" gives the user "user" and the password "pw". Only the first
        // ':' splits, and with no ':' the password becomes empty.
        index = dbUserName.indexOf(':');
        if (index != -1) {
            // if there is a : character then there should be a password
            dbPassword = dbUserName.substring(index + 1);
            dbUserName = dbUserName.substring(0,index);
        } else {
            dbPassword = "";
        }
    }

    /**
     * Subclasses must put this prefix on their queries; otherwise killProcess cannot match them.
     */
    protected String getSqlComment() {
        return sqlComment;
    }
    
    protected abstract void generate() throws ZPortException;

    /**
     * Subclass cleanup runs first, while the connection is still open, and the connection is
     * closed afterwards.
     */
    protected final void cleanupBeforeExit() {
        cleanUp();
        //close the connection as there is no index or db object to clean up.
        ZPortDBUtil.closeConnection(connection);
        log.info("Releasing connection");
    }

    protected abstract void cleanUp();
    
    /**
     * Called from the monitor thread while generate() may still be running. The flag is set before
     * the kill, so the task reports itself as cancelled even if the kill fails.
     */
    public void cancel() {

        // set the flag
        forceTerminate = true;

        // The kill runs on a separate connection because the report connection is blocked by the
        // query being killed.
        Connection connectionForCancel = null;
        try {
        	// Create a connection on which to execute the kill command (can't use same connection)
        	connectionForCancel = connect();
        	ZPortDBUtil.killProcess(sqlComment, connectionForCancel);
        } catch (Exception e) {
        	log.error("Exception: " + e);
        } finally {
            // The report connection is closed here as well, so any further use of it by generate()
            // fails.
            ZPortDBUtil.closeConnection(connection);
            if (connectionForCancel != null) {
                ZPortDBUtil.closeConnection(connectionForCancel);
            }
        }
    }   

	protected AnalyticsRequest getRequest() {
		 return request;	
	}
	
	public boolean isForceTerminate() {
        return forceTerminate;
	}


	public void setForceTerminate(boolean forceTerminate) {
		 this.forceTerminate = forceTerminate;
	}



	/**
	 * Emails SUPPORT_EMAIL that the job was stopped. Any failure is only logged, so cancellation
	 * is never interrupted by mail problems.
	 */
	public void notifyCanceledJob(int runningSinceMinutes) {
    	 
         Map<String, String> emailInfo = new HashMap<String, String>();
         try { 
             String emailAddress = SystemPropertiesReader.getInstance().getProperty("SUPPORT_EMAIL");
             emailInfo.put("ToAddress", emailAddress);
             String subject = "Long running "+ "Analytics" +": " + getRequest().getId();
             emailInfo.put("Subject",subject);
             String message = "The Analytics job with ID "+ getRequest().getId() + " has been terminated " +
                    "after " + runningSinceMinutes +" minutes.";
             emailInfo.put("Message",message);
             log.warn(message);
             ZPortEmailUtil.sendMail(emailInfo);
         } catch (Exception e) {
             log.error("Exception while notifying long running crosstab job " + getRequest().getId(), e);
         }
    }


	/**
	 * Warns support by email ahead of a kill. As with the cancel notice, errors are logged and
	 * swallowed.
	 */
	public void notifyLongRunningJob(int runningSinceMinutes, int minutesLeft) {
    	 
         Map<String, String> emailInfo = new HashMap<String, String>();
         try { 
        	String  emailAddress 	= SystemPropertiesReader.getInstance().getProperty("SUPPORT_EMAIL");
             
        	emailInfo.put("ToAddress", emailAddress);
        	String subject = "Long running "+ "Analytics" +": " + getRequest().getId();
        	emailInfo.put("Subject",subject);
        	String message = 
        		"The Analytics job with ID " + getRequest().getId() + " has been running for " + runningSinceMinutes +
                " minutes. The job" + " will be terminated if it has not completed in " + minutesLeft +
                " additional minutes.";
         
        	emailInfo.put("Message", message);
         
        	log.warn(message);
         
        	ZPortEmailUtil.sendMail(emailInfo);
 
         } catch (Exception e) {
             log.error("Exception while notifying long running Analytics job " + getRequest().getId(), e);
         }
    }
}
