package com.melnenix.viewer.publish.impl;

import com.melnenix.spendmanager.coreservices.dbcopy.spi.DatabaseSpecification;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;

/**
 * Helper class for creating source and destination DBSpecs.
 * 
 */
public abstract class DBSpecUtil {

	/**
	 * Shared by all methods of this class; it is used only by getHostFromReportingEngineURL.
	 */
	private static final ClassLogger LOGGER = ClassLogger.getInstance(DBSpecUtil.class);

	/**
	 * Creates source DB spec from url specified
	 * 
	 * @param dataSetUrl
	 * @return
	 */
	public static DatabaseSpecification createSourceDbSpec(String dataSetUrl) {

		final String host = getHostFromDBURL(dataSetUrl);
		final String port = getPortFromDBURL(dataSetUrl);
		final String databaseName = getDatabaseName(dataSetUrl);
		DatabaseSpecification dbSpec = createDbSpec(host, port, databaseName);
		return dbSpec;
	}

	/**
	 * @param dataSetUrl
	 * @return
	 */
	public static String getHostFromDBURL(String dataSetUrl) {
		int doubledashIndex = dataSetUrl.indexOf("://");
		// If there is no slash after the host, startindex is -1 and substring throws
		// StringIndexOutOfBoundsException.
		int startindex = dataSetUrl.indexOf("/", doubledashIndex + 4);
		String host = dataSetUrl.substring(doubledashIndex + 3, startindex);
		// A port is optional here: "dbhost/mydb" gives "dbhost", and "dbhost:5432" is cut at the
		// colon.
		if (host.indexOf(':') > -1) {
			host = host.substring(0, host.indexOf(':'));
		}
		return host;
	}

	/**
	 * @param dataSetUrl
	 * @return
	 */
	public static String getPortFromDBURL(String dataSetUrl) {
		int doubledashIndex = dataSetUrl.indexOf("://");
		// The first colon after the host is taken as the port separator. The port is the text
		// between that colon and the following slash, so "dbhost:5432/mydb" gives "5432". It is
		// returned as text and never checked to be numeric.
		int startindex = dataSetUrl.indexOf(":", doubledashIndex + 4);
		int endindex = dataSetUrl.indexOf("/", doubledashIndex + 4);
		// With no colon before that slash there is no port, and null is returned.
		if (startindex < 0 || startindex > endindex) {
			return null;
		}
		String port = dataSetUrl.substring(startindex + 1, endindex);
		return port;
	}

	/**
	 * Extracts database name from Dbmart JDBC path.
	 * 
	 * @param dataSetUrl
	 * @return
	 */
	public static String getDatabaseName(String dataSetUrl) {
		String databaseName = null;
		int doubledashIndex = dataSetUrl.indexOf("://");
		// The database name runs from the first slash after the host up to the first "?", or to
		// the end when there is no query string. For "...:5432/mydb?ssl=true" this gives "mydb".
		// Case is kept here; createDbSpec lowercases it.
		int startindex = dataSetUrl.indexOf("/", doubledashIndex + 4);
		int endindex = dataSetUrl.indexOf("?");

		// indexOf returns -1 when there is no "?". A "?" at position 0 cannot occur in a URL of
		// the expected form, so "> 0" is enough.
		if (endindex > 0) {
			databaseName = dataSetUrl.substring(startindex + 1, endindex);
		} else {
			databaseName = dataSetUrl.substring(startindex + 1);
		}

		return databaseName;
	}

	/**
	 * Prefixes the given url with the publish cube root credentials (user:password@).
	 * 
	 * @param dataSetUrl
	 * @return
	 */
	public static String getJdbcUrl(String dataSetUrl) {
		// The result is "user:password@" followed by the URL exactly as given. Nothing is escaped,
		// so a ':' or '@' inside the credentials shows up literally in the result.
		String dbUserName = ExpenseMapAppProperties.getPublishCubeRootUser();
		String dbPassword = ExpenseMapAppProperties.getPublishCubeRootPwd();

	 	return dbUserName + ":" + dbPassword + "@" + dataSetUrl;
	}

	/**
	 * Creates and configures a datatbase specification.
	 * 
	 * @param host
	 * @param port
	 * @param databaseName
	 * @return
	 */
	public static DatabaseSpecification createDbSpec(String host, String port, String databaseName) {
		DatabaseSpecification dbSpec = new DatabaseSpecification();

		// The name is always stored lowercased, whether it was parsed from a URL or passed in. A
		// null name throws NullPointerException here.
		dbSpec.setDatabaseName(databaseName.toLowerCase());
		dbSpec.setHost(host);
		// A URL without a port (getPortFromDBURL gives null) means the MySQL server's default port.
		dbSpec.setPort(port != null ? port : "3306");

		dbSpec.setUsername(ExpenseMapAppProperties.getPublishCubeRootUser());
		dbSpec.setPassword(ExpenseMapAppProperties.getPublishCubeRootPwd());

		// The password is read from application properties and stored as-is, so it is marked as
		// not encrypted.
		dbSpec.setPasswordEncrypted(false);

		return dbSpec;
	}

	/**
	 * Creates destination DB spec from url specified
	 * 
	 * @param dataSetUrl
	 * @return
	 */
	public static DatabaseSpecification createDestinationDbSpec(String dataSetUrl, String databaseName) {
		// Host and port come from the URL, but the database name is the one given by the caller.
		// Any database name in the URL is ignored.
		final String host = getHostFromDBURL(dataSetUrl);
		final String port = getPortFromDBURL(dataSetUrl);
		DatabaseSpecification dbSpec = createDbSpec(host, port, databaseName);
		return dbSpec;
	}

	/**
	 * Gets hostname from engine URL
	 * 
	 * @param engineUrl
	 * @return
	 */
	public static String getHostFromReportingEngineURL(String engineUrl) {
		final String host = engineUrl.substring(engineUrl.indexOf("://") + 3, engineUrl.lastIndexOf(":"));
		LOGGER.info("EngineUrl = " + engineUrl + ". Returning host name = " + host);
		LOGGER.debug("getHostFromReportingEngineURL()", "EngineUrl = " + engineUrl + ". Returning host name = " + host);
		return host;
	}

	/**
	 * replace the DB host in dataSetUrl with ExpenseMap Reporting engine
	 * DB host
	 * 
	 * @param dataSetUrl
	 * @return
	 */
	public static String buildNewJDBCUrl(String dataSetUrl) {
		StringBuilder newUrl = new StringBuilder();

		// The result is credentials, then the reporting engine DB URL, then the database name,
		// then any query string from dataSetUrl. The name is appended with no separator, so the
		// configured URL must already end where the name goes (for example "host:5432/"). Example:
		// "u:p@host:5432/" + "mydb" + "?ssl=true".
		final String reportingEngineDbUrl = ExpenseMapAppProperties.getPublishReportingEngineDburl();
		newUrl.append(getJdbcUrl(reportingEngineDbUrl));
		newUrl.append(getDatabaseName(dataSetUrl));
		if (dataSetUrl.indexOf("?") != -1) {
			newUrl.append(dataSetUrl.substring(dataSetUrl.indexOf("?")));
		}
		// the new url carries the root credentials, so it is not logged
		LOGGER.info("buildNewJDBCUrl() : dataSetUrl = " + dataSetUrl + ", reportingEngineDbUrl = " + reportingEngineDbUrl);
		return newUrl.toString();
	}
}
