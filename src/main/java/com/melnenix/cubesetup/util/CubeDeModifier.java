package com.melnenix.cubesetup.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * This is a helper class for generating the script for altering other tables in the cube database
 *
 */
public class CubeDeModifier {

	
	/**
	 * Appends a header and then, per detail_ dimension table, an alter/update script to the given
	 * file; nothing is executed against the database. Any exception is printed and swallowed, so
	 * the caller gets no failure signal and the file may hold a partial script.
	 */
	public static void demodifyCube(String url, String user, String pwd, File file, String excludeList){
		
		Connection conn = null;
		Statement stmt  = null;
		
		try {
			conn = DbAdapter.getConnection(url, user, pwd);
			stmt = conn.createStatement();

			List<String> dimTableNames = readDimTableNames(stmt);

			// The file is opened in append mode, so running twice against the same file stacks a
			// second script after the first.
			String commentSb = "/*Upgrade Legacy Cube Script-This script copies columns from  table detail_<dimension> to hier_node_<dimension> tables*/" + " \n\n";
			writeToFile(commentSb, file);
			
			alterDimTables(dimTableNames, file, stmt, getExcludeSet(excludeList));
			
		} catch (SQLException e){
			e.printStackTrace();
		} finally {
			DbAdapter.close(stmt);
			DbAdapter.close(conn);
		}
	return;	
	}


	/**
	 * Splits on commas without trimming, so "a, b" excludes "a" and " b". Column names are
	 * compared upper-cased later, so entries must be upper case to match. Null yields an empty
	 * set.
	 */
	public static Set<String> getExcludeSet(String excludeList){

		Set<String> exSet = new HashSet<String>();
		if(excludeList != null){
			String[] exArr = excludeList.split(",");
			for (int count = 0; count < exArr.length; count++) {
				exSet.add(exArr[count]);
			}
		}
		return exSet;
}
	
	/**
	 * @param dimTableNames
	 * @param file
	 * @param stmt
	 * @param excludeSet
	 * @throws SQLException
	 */
	private static void alterDimTables(List<String> dimTableNames, File file, Statement stmt, Set<String> excludeSet) throws SQLException {

		// Walks each detail_<dim> table, compares its columns with hier_node_<dim>, and writes an
		// alter script only for detail columns missing from the hier table and not excluded.
		String dimName;
		String hnodeTableName;
		ResultSet hnodeRs;
		ResultSetMetaData hnodeRsMeta;
		Set<String> hnodeSet;

		ResultSet deatailRs;
		ResultSetMetaData deatailRsMeta;
		Set<String> detailSet;

		Set<String> difference;
		// generate all the dims to be checked for complete tables with column names
		Iterator<String> dimItr = dimTableNames.iterator();
		while (dimItr.hasNext()) {
			String dimTableName = dimItr.next();

			// deduct dimension name by removing prefix
			dimName = extractDimmension(dimTableName.trim());

			hnodeTableName = "hier_node_" + dimName;
			// "limit 0, 1" fetches at most one row; only the metadata is read. A missing
			// hier_node_<dim> table throws and stops all remaining dimensions.
			hnodeRs = stmt.executeQuery("select * from  " + hnodeTableName + " limit 0, 1");
			hnodeRsMeta = hnodeRs.getMetaData();
			// get the columns of the hier table
			hnodeSet = getColumnNames(hnodeRsMeta);
			
			//close the result set;
			DbAdapter.close(hnodeRs);

			// fire query against detail table
			deatailRs = stmt.executeQuery("select * from  " + dimTableName + " limit 0, 1");
			deatailRsMeta = deatailRs.getMetaData();
			// get the columns of the detail table
			detailSet = getColumnNames(deatailRsMeta);
			
			//close the result set;
			DbAdapter.close(deatailRs);
			
			// compare the columns of hier and detail tables
			// get the additional columns in the detail table
			
			difference = new HashSet<String>(detailSet);
			// Both sets hold upper-cased names, so the comparison ignores case.
			difference.removeAll(hnodeSet);
			//excludes the mapped columns from the set;
			difference.removeAll(excludeSet);
			
			// if there are no difference
			// generate the comment for skipping
			if (difference.isEmpty()) {
				
				// No trailing newline is written, so consecutive skip comments run together on one
				// line.
				writeToFile("/* SKIPPING DIMENSION " + dimTableName + "*/", file);
				
				continue;
			}

			Iterator<String> diffItr = difference.iterator();
			// Re-querying just the differing columns gives their metadata, used for names and
			// types in the alter statement.
			StringBuffer sbDiff = new StringBuffer("select ");

			while (diffItr.hasNext()) {
				sbDiff.append(diffItr.next());
				if (diffItr.hasNext())
					sbDiff.append(",");
			}
			sbDiff.append( " from  " + dimTableName + "  ").append( " limit 0, 1 ");
			
			System.out.println(sbDiff.toString());
			
			// execute the query against the detail table to get the columns which
			// need to be transferred to hier table
			ResultSet diffRs = stmt.executeQuery(sbDiff.toString());
			ResultSetMetaData diffRsMeta = diffRs.getMetaData();
			
			// write the statement generated in the logic to the file
			writeToFile(generateAlterScripts(dimName, diffRsMeta, stmt, hnodeSet, excludeSet), file);

			
			//close the result set 
			DbAdapter.close(diffRs);
		}
	}


	/**
	 * @param dimName
	 * @param diffRsMeta
	 * @param stmt
	 * @param hnodeSet
	 * @param excludeSet
	 * @throws SQLException
	 */
	private static List<StringBuffer> generateAlterScripts(String dimName, ResultSetMetaData diffRsMeta, Statement stmt, Set<String> hnodeSet, Set<String> excludeSet) throws SQLException {

		// Produces, in order: one alter table adding the columns, then for dimtime with an empty
		// detail table an insert-select filling it from hier_node_dimtime, then one correlated
		// update per added column.
		List<StringBuffer> sqlList = new ArrayList<StringBuffer>();

		String rowCount="";
		boolean isDimtime = false;

		// generate the alter statement
		StringBuffer sb = new StringBuffer("\n/*" + dimName + "*/").append("\n\nalter table hier_node_").append(dimName).append(" add (");
		
		int colCount = diffRsMeta.getColumnCount();

		for (int count = 1; count <= colCount; count++) {
			// Column names come from the driver and keep their original case; the type maps
			// through getType, so anything but INTEGER or DATE becomes varchar(255).
			sb.append(" ").append(diffRsMeta.getColumnName(count)).append("  ").append(getType(diffRsMeta.getColumnTypeName(count))).append(",");
		}
		// Removes the trailing comma; colCount is at least 1 here because the difference set was
		// non-empty.
		sb = sb.deleteCharAt(sb.length() - 1);
		sb.append(" );");

		sqlList.add(sb);
		if("dimtime".equals(dimName)){
			String query= "select count(*) from detail_dimtime";
			ResultSet rs= stmt.executeQuery(query);
			// count(*) always returns one row, so next() is not checked.
			rs.next();
			rowCount= rs.getString(1);
			isDimtime= true;
			//close result set;
			DbAdapter.close(rs);
		}
		
		// Compared as a string, so only an exact "0" triggers the reseed.
		if(isDimtime &&"0".equals(rowCount)){
			isDimtime = false;

			ResultSet detailRs = stmt.executeQuery("select * from  detail_dimtime limit 0, 1");
			ResultSetMetaData detailRsMeta = detailRs.getMetaData();

			Set<String> detailSet = getColumnNames(detailRsMeta);
			// Mutates the caller's hnodeSet; it is not used again after this call.
			hnodeSet.removeAll(excludeSet);
			Object[] hnode= hnodeSet.toArray();
			Object[] detail= detailSet.toArray();
			List<String> common = new ArrayList<String>();
				for(int i=0; i< hnode.length; i++){
					for(int j=0; j< detail.length; j++){					
						// hnode names are upper-cased; detail names also come from getColumnNames,
						// so both sides match case.
						if(((String)hnode[i]).equals((String)detail[j])){
							common.add((String)hnode[i]);
						}
					}
				}
				
				
				if(common.size() >0){
					StringBuffer sqlquery = new StringBuffer("Select ");
					for(int i=0; i< common.size(); i++){
						sqlquery.append(common.get(i));
						sqlquery.append(",");
					}
					sqlquery = sqlquery.deleteCharAt(sqlquery.length() - 1);
					sqlquery.append(" from hier_node_dimtime;");
					ResultSet commonRs = stmt.executeQuery(sqlquery.toString());
					ResultSetMetaData commonRsMeta = commonRs.getMetaData();

					int cnt = commonRsMeta.getColumnCount();

					// generate the insert statement
					StringBuffer  insertSb = new StringBuffer("\ninsert into detail_dimtime (");
					for (int count = 1; count <= cnt; count++) {
						insertSb.append(commonRsMeta.getColumnName(count)).append(",");
					}
					insertSb = insertSb.deleteCharAt(insertSb.length() - 1);
					insertSb.append(")");
					// The insert column list and the select are added as separate buffers; written
					// back to back they form one "insert into ... (cols)Select ... ;" statement.
					sqlList.add(insertSb);
					sqlList.add(sqlquery);
					//close result set;
					DbAdapter.close(commonRs);
				}
				//close result set;
				DbAdapter.close(detailRs);
			} 
		for (int count = 1; count <= colCount; count++) {
			// Example for dimName "region" and column CITY: update hier_node_region d set CITY = (
			// select CITY from detail_region h where h.node_id = d.region_id );
			StringBuffer updateSb = new StringBuffer("\nupdate hier_node_").append(dimName).append(" d set ").append(diffRsMeta.getColumnName(count)).append(" = ( select ")
					.append(diffRsMeta.getColumnName(count)).append("  from detail_").append(dimName).append(" h ").append(" where  h.node_id = d.").append(dimName).append("_id")
					.append(" );");
			sqlList.add(updateSb);
		}

		return sqlList;
		
	}

	
	/**
	 * @param hnodeRsMeta
	 * @return upper-cased column names
	 * @throws SQLException 
	 */
	private static Set<String> getColumnNames(ResultSetMetaData hnodeRsMeta) throws SQLException {
		Set<String> columnSet = new HashSet<String>();
		
		int colCount = hnodeRsMeta.getColumnCount();
		
		for (int count = 1; count <= colCount; count++) {
            // Upper-casing makes set comparisons case-insensitive.
            columnSet.add(hnodeRsMeta.getColumnName(count).toUpperCase());
		}
		return columnSet;
	}

	/**
	 *  This method reads the dimension table names like <detail_*> from the database
	 * @param stmt
	 * @return Dimension table names
	 * @throws SQLException
	 */
	private static List<String> readDimTableNames(Statement stmt) throws SQLException {
		// In a LIKE pattern the underscore matches any single character, so this pattern matches
		// any table whose name begins with "detail" followed by at least one more character.
		String sql = "show tables like 'detail_%'";
		ResultSet rs = stmt.executeQuery(sql);

		List<String> dimList = new ArrayList<String>();

		while (rs.next()) {
			dimList.add(rs.getString(1).trim());
		}
		
		//close the result set
		DbAdapter.close(rs);
		
		return dimList;
	}
	
	
	/**
	 * writes the contents of the string buffers to the file
	 * @param queryList
	 * @param file
	 */
	private static void writeToFile(List<StringBuffer> queryList, File file) {
		
		Iterator<StringBuffer> itr =  queryList.iterator();
		
	    try {
	    	// Appends to the file; the writer is not closed if a write throws.
	    	BufferedWriter out = new BufferedWriter(new FileWriter(file, true));
	    	while(itr.hasNext()){
	    		out.write(itr.next().toString());
	    	}
	    	out.write("\n\n");
	    	out.close();
	    } catch (IOException e) {
	    	throw new RuntimeException(e);
	    }
	    
	}

	/**
	 * this method appends the given string to the file
	 * 
	 * @param content
	 * @param file
	 */
	private static void writeToFile(String content, File file) {

		try {
			BufferedWriter out = new BufferedWriter(new FileWriter(file, true));
			out.write(content);
			out.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}

	}
	
	/**
	 * This method returns the sql column type for the given column type name
	 * In case of presence of any other map it should be added here.
	 * @param typeName
	 * @return sql column type
	 */
	private static String getType(String typeName){
		// Unknown or unmapped types default to varchar(255).
		String type = "varchar(255)";
		
		if (typeName.equalsIgnoreCase("INTEGER"))
			type="int(11)";
		else if (typeName.equalsIgnoreCase("DATE"))
			type = "date";
		return type;
	}
	

	
	/**
	 * Extract the dimension name from the  detail dimenstion table name 
	 * @param dimTableName
	 * @return dimension name
	 */
	private static String extractDimmension(String dimTableName){
		// Drops the 7-character "detail_" prefix: "detail_region" gives "region". Names shorter
		// than 7 characters throw.
		return dimTableName.substring(7);
	}
}
