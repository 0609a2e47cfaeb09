package com.melnenix.service.dbaccess;

import com.dorsavik.expensemap.util.ExpenseMapAppProperties;

/**
 * Encapsulates the JDBC database connection parameters.
 *
 */
public class DBConnectionParameters {
	/**
	 * Read from application properties once, when the class loads.
	 */
	public static final String MYSQL_DRIVER = ExpenseMapAppProperties.getEmAppDsMysqlDriver();
	
	private String jdbcUrl = null;
	private String userName = null;
	private String password = null;
	private String schema   = null;
	
	/**
	 * Constructor with the complete connection URL, in the form
	 * user[:password]@jdbcUrl.
	 * 
	 * @param url contains jdbc url, username and password
	 */
	public DBConnectionParameters (String url) {
		parseUrl( url );
	}
	
	/**
	 * Constructor.
	 * @param jdbcURL
	 * @param userName
	 * @param password
	 * @param schema
	 */
	public DBConnectionParameters(String jdbcURL, String userName, String password, String schema) {
		jdbcUrl = jdbcURL;
		this.userName = userName;
		this.password = password;
		this.schema = schema;
	}

	public String getJdbcUrl(){
		return jdbcUrl;
	}

	public String getPassword(){
		return password;
	}
	
	public String getSchema() {
		return schema;
	}
	
	public String getUserName(){
		return userName;
	}
	
	
	private void parseUrl(String connectionUrl) {
		int index = connectionUrl.indexOf('@');
		
		jdbcUrl  = connectionUrl.substring( index+1 );
		userName = connectionUrl.substring(0, index);
		
		// With no colon, the password is an empty string rather than null.
		index = userName.indexOf(':');
		if (index != -1) {
			password = userName.substring( index+1 );
			userName = userName.substring(0, index);
		}
		else {
			password = "";
		}
		
		// Indexes come from the JDBC URL alone, credentials excluded. The search for the slash
		// starts 4 chars past "://", which skips the first host characters. If the URL has no "?",
		// the schema runs to the end of the string.
		int endindex = jdbcUrl.indexOf("?");
		int doubledashIndex = jdbcUrl.indexOf("://");
		int startindex = jdbcUrl.indexOf("/", doubledashIndex + 4);
		if (endindex > 0) {
			schema = jdbcUrl.substring( startindex + 1, endindex);
		}else{
			schema = jdbcUrl.substring( startindex + 1);
		}
	}
}
