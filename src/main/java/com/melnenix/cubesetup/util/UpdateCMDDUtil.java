/*
 * Reads a CMDD file and stores its text in one column of the inputset row whose id is sdmCubeID.
 * main requires the userName and password system properties and then calls execute. execute reads
 * sdmCubeID, cmdd.file.path and which.cmdd from db.properties, chooses the column, reads the file
 * and runs a parameterised update over a MySQL connection opened with expmapUrl.
 */
package com.melnenix.cubesetup.util;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

public class UpdateCMDDUtil {

	
	/**
	 * A which.cmdd value equal to this, ignoring case, targets last_processed_cmdd; any other
	 * value, or none, targets cmdd.
	 */
	private String LAST_PROCESSED = "lastProcessed";

	public static void main(String[] args) throws Exception {
		if(isEmpty(System.getProperty("userName")) || isEmpty(System.getProperty("password"))){
			System.out.println("The sytax of the command that you have entered is not correct.");
			System.out.println("\nThe correct syntax is \n\n>UpdateCMDD_SASDM802 <userName> <password>\n");
			System.exit(0);
		}
		new UpdateCMDDUtil().execute();
	}
	
	
	public void execute() throws Exception{
		PropertiesUtils properties = PropertiesUtils.getInstance();
		// parseInt throws if sdmCubeID is missing or not numeric, before the file is read or any
		// connection is opened.
		Integer sdmCubeID = Integer.parseInt(properties.getProperty("sdmCubeID"));
		String cmddFileName = PropertiesUtils.getInstance().getProperty("cmdd.file.path");
		String whichCMDD = PropertiesUtils.getInstance().getProperty("which.cmdd");
		System.out.println("Found sdmCubeID = " + sdmCubeID + " File path " + cmddFileName 
				+ " and which cmdd = " + whichCMDD);
		String cmdd = readCMDDFile(cmddFileName);
		System.out.println("Got CMDD " + cmdd);
		StringBuilder query = new StringBuilder("UPDATE inputset SET ");

        
		if(whichCMDD != null && LAST_PROCESSED.equalsIgnoreCase(whichCMDD)){
			 query.append(" last_processed_cmdd ");
		}else{
			query.append(" cmdd ");
		}
		
        // Only the column name is built into the SQL, and only from two fixed choices; the CMDD
        // text and the id are bound as parameters.
        query.append(" = ? where id = ?");
		
		Connection conn = getConnection();
		System.out.println("Executing query " + query.toString());
		PreparedStatement statement = conn.prepareStatement(query.toString());
		// The column holds the CMDD text, as the cube registry (InputsetDao) reads it back.
		statement.setString(1, cmdd);
		statement.setInt(2, sdmCubeID);
		// DriverManager connections start in autocommit mode, so the update takes effect at once.
		// An id with no matching row updates nothing, yet the success message is still printed.
		statement.executeUpdate();
		System.out.println("Sucessfully updated CMDD");
	}
	
	private String readCMDDFile(String fileName) throws Exception{
		StringBuilder builder = new StringBuilder();
		try{
			BufferedReader reader = new BufferedReader(new FileReader(fileName));
			String line = null;
			// readLine strips line endings and lines are joined with no separator, so a file
			// holding "a", newline, "b" yields "ab".
			while((line = reader.readLine())!=null){
				builder.append(line);
	        }
			reader.close();
		}catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		}catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		return builder.toString();
	}
	
	private Connection getConnection() throws Exception{
		Connection conn = null;
		PropertiesUtils properties = PropertiesUtils.getInstance();
		try{
			Class.forName("com.mysql.jdbc.Driver");
			conn = DriverManager.getConnection(properties.getProperty("expmapUrl"),System.getProperty("userName"),System.getProperty("password"));
		}catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return conn;
	}

	private static boolean isEmpty(String str){
		return (str == null || str.length() == 0) ? true : false;
	}

}
