/*
 * Supplies command-line migration tools with JDBC connections, transaction helpers and property
 * lookup. Connections use the db.properties classpath resource for the driver class and URLs,
 * while user names and passwords come from JVM system properties. The constructor loads a mysql
 * resource bundle for getQuery and loads db.properties into static fields, so every new instance
 * replaces values shared by all subclasses. Commit, rollback and close helpers accept null and
 * discard SQLException, so callers can invoke them unconditionally in catch and finally blocks.
 */
package com.melnenix.cubesetup.util;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.ResourceBundle;

public abstract class AbstractMigrationUtility {  
	protected static ResourceBundle bundle;
	protected static String migrationPackage = "com.melnenix.cubesetup.util";
	protected static Properties properties = null;
	public AbstractMigrationUtility(){
		// The bundle base name resolves to com.melnenix.cubesetup.util.mysql; if it is missing,
		// ResourceBundle throws MissingResourceException from the constructor.
		bundle = ResourceBundle.getBundle(migrationPackage+".mysql");
		properties = this.loadPropertyFile();
	}
	
	/**
	 * ResourceBundle throws MissingResourceException if the key is absent.
	 */
	protected String getQuery(String property){
		return bundle.getString(property);
	}

	
	/**
	 * Reads db.properties afresh on each call instead of using the static field, loads the
	 * jdbcDriverName class, then opens expmapUrl with the userName and password system properties;
	 * any failure is printed and rethrown.
	 */
	protected Connection getExpmapConnection() throws Exception{
		Properties properties = null;
		Connection conn = null;
		properties = new Properties();
		try {
			InputStream in = AbstractMigrationUtility.class.getResourceAsStream("/db.properties");
			properties.load(in);
			Class.forName(properties.getProperty("jdbcDriverName"));
			conn = DriverManager.getConnection(
					properties.getProperty("expmapUrl"),
					System.getProperty("userName"),
					System.getProperty("password"));
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
		return conn;
	}

	/**
	 * Works like getExpmapConnection, but each key is prefixed with the version: version X reads
	 * XPlinthosUrl and the system properties XPlinthosUserName and XPlinthosPassword.
	 */
	protected Connection getPlinthosConnection(String version) throws Exception{
		Properties properties = null;
		Connection conn = null;
		properties = new Properties();
		try {
			InputStream in = PlinthosMigrationFor70.class.getResourceAsStream("/db.properties");
			properties.load(in);
			Class.forName(properties.getProperty("jdbcDriverName"));
			conn = DriverManager.getConnection(
					properties.getProperty(version+"PlinthosUrl"),
					System.getProperty(version+"PlinthosUserName"),
					System.getProperty(version+"PlinthosPassword"));
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
		return conn;
	}

	/**
	 * Differs from getPlinthosConnection only in key layout: version X reads PlinthosXUrl,
	 * PlinthosXUserName and PlinthosXPassword.
	 */
	protected Connection getPlinthosConnectionByVersionNo(String version) throws Exception{
		Properties properties = null;
		Connection conn = null;
		properties = new Properties();
		try {
			InputStream in = PlinthosMigrationFor70.class.getResourceAsStream("/db.properties");
			properties.load(in);
			Class.forName(properties.getProperty("jdbcDriverName"));
			conn = DriverManager.getConnection(
					properties.getProperty("Plinthos"+version+"Url"),
					System.getProperty("Plinthos"+version+"UserName"),
					System.getProperty("Plinthos"+version+"Password"));
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
		return conn;
	}

    /**
     * An SQLException from commit is discarded, so callers cannot tell whether the commit
     * succeeded.
     */
    protected void commit(Connection connection){
        try{
            if(connection != null){
            	connection.commit();
            }
        }catch(SQLException ignore){}
    }

	protected void rollback(Connection connection){
		try{
			if(connection != null){
				connection.rollback();
			}
		}catch(SQLException ignore){}
	}

	/**
	 * Each close overload (Connection, Statement, which also takes PreparedStatement, and
	 * ResultSet) skips null and discards SQLException.
	 */
	protected void closeResource(Connection connection){
		try{
			if(connection != null){
				connection.close();
			}
		}catch(SQLException ignore){}
	}

	protected void closeResource(Statement statement){
		try{
			if(statement!=null){
				statement.close();
			}
		}catch(SQLException ignore){}
	}
 
	protected void closeResource(ResultSet resultSet){
		try{
			if(resultSet != null){
				resultSet.close();
			}
		}catch(SQLException ignore){}
	}
	
	/**
	 * Loads db.properties only when the shared static field is null, then reads the key; an absent
	 * key yields null.
	 */
	protected String getPropertyValue(String propertyName){
		if(properties == null){
			properties = loadPropertyFile();
		}
		return properties.getProperty(propertyName);
	}
	
	/**
	 * If the resource is missing or cannot be read, the error is printed and an empty or partly
	 * filled Properties is returned instead of an exception, so later lookups yield null.
	 */
	protected Properties loadPropertyFile(){
		Properties properties = null;
		try {
			properties = new Properties();
			InputStream in = AbstractMigrationUtility.class.getResourceAsStream("/db.properties");
			properties.load(in);
		} catch (Exception ex) {
			System.out.println("Exception while loading property file : db.properties. \n");
			ex.printStackTrace();
		}
		return properties;
	}
	
	protected Properties loadPropertyFile(String fileName){
		Properties properties = null;
		try {
			properties = new Properties();
			// The name is resolved from the classpath root, so "x.properties" reads /x.properties;
			// failures are handled as in the no-argument version.
			InputStream in = AbstractMigrationUtility.class.getResourceAsStream("/"+fileName);
			properties.load(in);
		} catch (Exception ex) {
			System.out.println("Exception while loading property file : "+fileName+". \n");
			ex.printStackTrace();
		}
		return properties;
	}
	
	/**
	 * Only null and zero length count as empty; a string of spaces is non-empty.
	 */
	protected static boolean isEmpty(String str) {
		return (str == null || str.length() == 0);
	}

}
