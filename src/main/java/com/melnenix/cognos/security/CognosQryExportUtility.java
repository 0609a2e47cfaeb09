/*
 * Command-line export that writes one Cognos filter expression for each user with security rows to
 * a timestamped text file under Output in the working directory. main checks credentials and calls
 * writeCognosSecurityQry, which opens the file and the control database connection.
 * getAllSecurityDetails reads each user's role rows and filter members from the control database,
 * getLeafNodes expands each member through the cube database into leaf node ids, and
 * createOutputQuery turns the collected map into lines. userQueryMap, which maps user to dimension
 * to node ids, is the state these steps share, and it is cleared after writing.
 */
package com.melnenix.cognos.security;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class CognosQryExportUtility extends AbstractCognosExportUtility{

	private static final Logger LOGGER = Logger.getLogger(CognosQryExportUtility.class);
	private BufferedWriter filterWriter = null;
	/**
	 * Keyed by the user name exactly as read; getLeafNodes matches it ignoring case when merging.
	 */
	Map <String, Map<String,Set<Integer>> > userQueryMap = new HashMap<String, Map<String,Set<Integer>>>();
	private static final String oracle = "oracle";

	/**
	 * This is main method for reading security tables
	 * @param args
	 * @throws Exception
	 */
	public static void main(String []args) throws Exception{
		// Credentials come from JVM system properties, not from args, and the Oracle cube also
		// needs orauserName and orapassword. Missing ones print usage and exit with status 0.
		if(PropertiesConf.getProperty("cubeDbVendor").trim().equalsIgnoreCase(oracle)){
			if(isEmpty(System.getProperty("userName")) || isEmpty(System.getProperty("password")) || isEmpty(System.getProperty("orauserName")) || isEmpty(System.getProperty("orapassword"))){
				System.out.println("The sytax of the command that you have entered is not correct."); 
				System.out.println("\nThe correct syntax is \n\n>CognosQryExportUtility <userName> <password> <orauserName> <orapassword>\n");		
				System.exit(0);
				
			}
		}else{ 
				if(isEmpty(System.getProperty("userName")) || isEmpty(System.getProperty("password"))){
					System.out.println("The sytax of the command that you have entered is not correct."); 
					System.out.println("\nThe correct syntax is \n\n>CognosQryExportUtility <userName> <password>\n");		
					System.exit(0);
				}
		} 
		try{
			
			CognosQryExportUtility cognosutility = new CognosQryExportUtility();
			cognosutility.writeCognosSecurityQry();
		}catch (Exception e) {
			LOGGER.error("Exception occured in Main() Method of <CognosQryExportUtility> ",e);
			throw e;
		}
	}
	
	/**
	 *  This method reads the security details and writes the filter expressions to an output file.
	 * @throws Exception
	 */
	private void writeCognosSecurityQry() throws Exception{
		
		LOGGER.info("Start of the method writeCognosSecurityQry() of <CognosQryExportUtility>");
		Connection con = null;
		String timestampAppender = new SimpleDateFormat("yyyyMMdHHmmss").format(new Date());	
		// The file name carries the run's time down to the second, so each run normally writes a
		// new file.
		String filePath =  System.getProperty("user.dir")+File.separator+"Output";
		boolean success = false;
		// mkdir returns false when the directory already exists, hence the exists check.
		success = new File(filePath).mkdir();
		if (success || new File(filePath).exists()) {
			FileWriter filterDataWriterStream = new FileWriter(filePath+ File.separator+ "cognossecurity_"+timestampAppender+".txt");
			filterWriter = new BufferedWriter(filterDataWriterStream);
		}
		try{
			
			con = getcontroldbConnection();
		
			String datasetId = PropertiesConf.getProperty("datasetid").trim();
			long startTime = System.currentTimeMillis(); 
			getAllSecurityDetails(con, datasetId);
			long endTime = System.currentTimeMillis();
			// Integer division gives whole minutes, so a 90-second run logs 1.
			LOGGER.info("Time required to End of the method writeCognosSecurityQry() of <CognosQryExportUtility> is :"+ (endTime - startTime)/(60*1000) +" Minutes");
		}catch(SQLException se){
			LOGGER.error("Exception occured in writeCognosSecurityQry() Method of <CognosQryExportUtility> ",se);
			throw se;
		}finally {
			// Both are closed whether or not the export succeeded.
			if (con != null) {
				con.close();
			}
			if (filterWriter != null) {
				filterWriter.close();
			}
		}
	}
	
	private void getAllSecurityDetails(Connection con,String dsId) throws SQLException {
		
		LOGGER.info("Start of the method getAllSecurityDetails() of <CognosQryExportUtility>");
		PreparedStatement psmt = null;
		Connection cubecon = null;
		ResultSet rs = null;
		ResultSet rsfilter = null;
		PreparedStatement psmtfilter = null;
		
		try{
			cubecon = getCubeConnection();
			
			// The data set id binds both placeholders of the role query; each row gives a user and
			// a filter id.
			psmt = con.prepareStatement(getQuery("get.role.info"));
			psmt.setString(1, dsId);
			psmt.setString(2,dsId);
			rs = psmt.executeQuery();
			String user = null;
			List <String> userList = new ArrayList <String> ();
			Map<String,Set<Integer>> queryMap = null;
			
			while(rs.next()){				
				user = rs.getString(1);
				// A fresh map starts only for a user not seen before; a repeated user keeps adding
				// into the map carried over from the previous row.
				if(!userList.contains(user))
					queryMap = new HashMap<String,Set<Integer>> ();
				userList.add(user);			
				
				String filterid = rs.getString(2);
				// A new statement is prepared for every role row and closed once its members are
				// read.
				psmtfilter = con.prepareStatement(getQuery("get.filter.members"));
				psmtfilter.setString(1, filterid);
				rsfilter = psmtfilter.executeQuery();
				while (rsfilter.next())
				{
					String dimName = rsfilter.getString(1);
					int node = rsfilter.getInt(2);
					int level = rsfilter.getInt(3);
					
					// Each member row gives a dimension, a node and its hierarchy level;
					// getLeafNodes returns the same map with the expanded ids added.
					queryMap = getLeafNodes(cubecon,queryMap,dimName,node,level,user);
				}
				rsfilter.close();
				psmtfilter.close();
			
				
				// For a repeated user, this replaces the stored entry with the current map, which
				// getLeafNodes has already merged with it.
				if(queryMap != null)
					userQueryMap.put(user, queryMap);	
			}
			
			createOutputQuery();
			
			// Cleared so a later call starts without earlier users.
			userQueryMap.clear();

			LOGGER.info("End of the method getAllSecurityDetails() of <CognosQryExportUtility>");
		}catch (Exception e) {
			LOGGER.error("Exception occured in getAllSecurityDetails() Method of <CognosQryExportUtility> ",e);
			// Any failure, including unchecked ones from getLeafNodes, reaches the caller as an
			// SQLException wrapping the cause.
			throw new SQLException(e);
		}
		finally {
			if (cubecon != null){
				cubecon.close();
			}
			if (rs != null)
				rs.close();
			if (rsfilter != null)
				rsfilter.close();
			if (psmtfilter != null)
				psmtfilter.close();
			if (psmt != null)
				psmt.close();
		}
	}

	
	/**
	 * This method writes one filter expression per user, built from the collected dimension nodes
	 */
	private void createOutputQuery(){

		LOGGER.info("Start of the method createOutputQuery() of <CognosQryExportUtility>");
		String query = "";
		
		String layerName;
		String fstm;
		
		try{
			layerName = PropertiesConf.getProperty("presentation_layer_name_in_cognos").trim();
			fstm = PropertiesConf.getProperty("fstm_table_name_in_cognos").trim();
			
			// An empty result still writes one explanatory line, so the file does not stay empty.
			if(userQueryMap.size()<1){
				filterWriter.write("No user has any security filter applied.");
				return;
			}
			for (String userName : userQueryMap.keySet())
			{
				// Each expression starts with " AND " so it can be appended to an existing
				// condition; for one dimension Region with nodes 5 and 7 the line is the user, a
				// tab, then " AND [layer].[fstm].[Region_ID] in (5,7) ". Dimension and node order
				// follow HashMap and HashSet iteration.
				query = " AND ";
				LOGGER.info("Showing security filter for userName==>"+userName);
				Map<String,Set<Integer>> queryMap = new HashMap<String,Set<Integer>>();
				queryMap = userQueryMap.get(userName);
				// Counts down the dimensions so that " AND " goes between them but not after the
				// last one.
				int i = queryMap.size();
				for (String dimName : queryMap.keySet())
				{
					String nodeValues = "";		
					Set<Integer> nodeSet = new HashSet<Integer>();
					nodeSet = queryMap.get(dimName);
					query += "["+layerName+"].["+fstm+"].[";
					query += dimName.trim()+"_ID] in ";

					for(Integer nodeid: nodeSet){
						nodeValues +=Integer.valueOf(nodeid).toString();
						nodeValues +=",";
					}

					// Drops the trailing comma; an empty node set gives "()".
					query +="("+(nodeValues.length() > 0 ? nodeValues.substring(0,nodeValues.length()-1) : nodeValues)+") ";
				
					i --;
					if(i!=0)
						query += " AND ";
					
				}
				filterWriter.write(userName+"\t"+query+"\n");
				query = "";
				LOGGER.info("End of the method createOutputQuery() of <CognosQryExportUtility>");
			}	
				
		}catch (IOException e) {	
			LOGGER.error("IOException occured in createOutputQuery() Method of <CognosQryExportUtility> ",e);
			throw new RuntimeException(e);
		}
		catch (PropertyNotFoundException se) {	
			// A missing presentation layer or table name setting aborts the export as a
			// RuntimeException.
			LOGGER.error("PropertyException occured in createOutputQuery() Method of <CognosQryExportUtility> ",se);
			throw new RuntimeException(se);
		}
	}

	/**
	 * Expands one filter member into leaf node ids. Ids already held for this user and dimension
	 * in userQueryMap are carried over, and the user's stored map is merged into queryMap first,
	 * so repeated roles add to each other rather than overwrite.
	 */
	private Map<String,Set<Integer>> getLeafNodes(Connection cubecon,Map<String,Set<Integer>> queryMap, String dimName, int node, int level, String user){

		LOGGER.info("Start of the method getLeafNodes() of <CognosQryExportUtility>");
		PreparedStatement psmt = null;
		Map<String,Set<Integer>> tempMap = null;
		Set<Integer> tempSet = null;

		try{
			Set<Integer> nodeSet = new HashSet <Integer>();
			
			for (String Username : userQueryMap.keySet()){			
				//check is the user is already existing
				if(Username.equalsIgnoreCase(user)){				
					tempMap = userQueryMap.get(Username);
					for(String dim: tempMap.keySet()){
						if(dim.equalsIgnoreCase(dimName)){
							tempSet = tempMap.get(dim);
							nodeSet.addAll(tempSet);						
						}
					}
					queryMap.putAll(tempMap);
				}	
			}
			
			String strlevel = Integer.valueOf(level).toString();
			// Table and column names are built from the dimension and level; for example,
			// dimension Region at level 2 gives flattened_Region and HIER_LEVEL2_node_id. Only the
			// node id is bound.
			String sql = "Select node_id from flattened_"+dimName.trim()+" where HIER_LEVEL"+strlevel+"_node_id = ?";
			psmt = cubecon.prepareStatement(sql);
			psmt.setInt(1, node);

			ResultSet rsfinal = psmt.executeQuery();

			while(rsfinal.next()){	
				int detailnode = rsfinal.getInt(1);
				nodeSet.add(detailnode);
			}
			// Replaces the dimension's set with the merged one.
			queryMap.put(dimName, nodeSet);
			LOGGER.info("End of the method getLeafNodes() of <CognosQryExportUtility>");

		}catch (Exception e) {
			// SQL errors come out unchecked, and getAllSecurityDetails wraps them again as
			// SQLException.
			LOGGER.error("Exception occured in getLeafNodes() Method of <CognosQryExportUtility> ",e);
			throw new RuntimeException(e);
		}finally {
			if (psmt != null) {
				try {
					psmt.close();
				} catch (SQLException se) {
					LOGGER.error("Exception occured in getLeafNodes() Method of <CognosQryExportUtility> ",se);
				}
			}
		}
		
		return queryMap;
	}

	

}
