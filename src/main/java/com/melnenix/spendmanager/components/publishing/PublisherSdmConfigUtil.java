package com.melnenix.spendmanager.components.publishing;

import com.fendano.Utility.EPASSConfig;
import com.melnenix.spendmanager.components.cube.spi.connection.JdbcInfo;
import com.melnenix.spendmanager.components.publishing.spi.DestinationCubeInfo;

/**
 * Destination server settings are read once at class load; configuration changes need a restart to
 * take effect.
 */
public class PublisherSdmConfigUtil {
	private static String dbServer =EPASSConfig.getInstance().getProperty("epass.sa.pub.cube.defaultserver");
	private static String dbServerPort =EPASSConfig.getInstance().getProperty("epass.sa.pub.cube.defaultserver.port");
	
	private static String rootDb =EPASSConfig.getInstance().getProperty("epass.sa.pub.cube.rootdb");;
	private static String user =EPASSConfig.getInstance().getProperty("epass.sa.pub.cube.admin.user");;
	private static String pwd =EPASSConfig.getInstance().getProperty("epass.sa.pub.cube.admin.pwd");;
	
	private static String driverName=EPASSConfig.getInstance().getProperty("epass.sa.pub.cube.drivername");;
	private static String dbProtocol=EPASSConfig.getInstance().getProperty("epass.sa.pub.cube.dbprotocol");;
		
	static{
		//some validation
		if(dbServer==null||dbServer.length()==0){
			dbServer ="localhost";
		}

		if(rootDb==null||rootDb.length()==0){
			rootDb ="mysql";
		}
		
		if(driverName==null||driverName.length()==0){
			driverName ="org.gjt.mm.mysql.Driver"; 
		}
		
		if(dbProtocol==null||dbProtocol.length()==0){
			dbProtocol ="mysql"; 
		}
		
		if(user==null||user.length()==0){
			user ="root"; 
		}
		
		if(pwd==null||pwd.length()==0){
			// A missing password becomes the empty string.
			pwd =""; 
		}
		
	}
	
	private static String getDestinationRootDatabaseName() {
		return rootDb;
	}


	public static String getDestinationHostName() {
		return dbServer;
	}
	
	/**
	 * The port has no default, so an unset property yields null and a URL containing ":null".
	 */
	public static String getDestinationHostPort() {
		return dbServerPort;
	}


	
	/**
	 * Get Jdbc info corresponding to requested database name. This method ,creates connection string from its own
	 * config parameter, and databasename provided.
	 * 
	 * @param dbName name of database to return jdbc info about
	 * @return jdbc info for the given database
	 */
	public static JdbcInfo getDestinationJDBCInfo(String dbName){
		
		String connectionString = "jdbc:" + dbProtocol + "://" + dbServer + ":" + dbServerPort + "/"	+ dbName 
		+ "?characterEncoding=UTF-8";
		
		//create jdbcinfo and return it. 
		JdbcInfo jdbcInfo = new JdbcInfo();
		jdbcInfo.setDriver(driverName);
		jdbcInfo.setUrl(connectionString);
		jdbcInfo.setUser(user);
		jdbcInfo.setPassword(pwd);
		
		return jdbcInfo;
	}
	
	
	/**
	 * The root database connection is used to create the cube database, which the second
	 * connection then points at.
	 */
	public static DestinationCubeInfo buildDestinationCubeInfo(String destinationCubeDbName){
		String destinationRootDbName = PublisherSdmConfigUtil.getDestinationRootDatabaseName();
		
		//create root db jdbcinfo from its config parameters
		JdbcInfo destinationRootDbJdbcInfo = PublisherSdmConfigUtil.getDestinationJDBCInfo(destinationRootDbName);
				
		//create cube db destination jdbcinfo from its config parameters
		JdbcInfo destinationCubeDbJdbcInfo = PublisherSdmConfigUtil.getDestinationJDBCInfo(destinationCubeDbName);
				
		//populate DestinationCubeInfo
		DestinationCubeInfo destinationCubeInfo = new DestinationCubeInfo();
		destinationCubeInfo.setRootDatabaseName(destinationRootDbName);
		destinationCubeInfo.setRootDatabaseJdbcInfo(destinationRootDbJdbcInfo);
		destinationCubeInfo.setDatabaseName(destinationCubeDbName);
		destinationCubeInfo.setJdbcInfo(destinationCubeDbJdbcInfo);
		return destinationCubeInfo;
	}


}
