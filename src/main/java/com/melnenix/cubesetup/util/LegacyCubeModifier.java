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

/* readDimTableNames:Reads the dimension table names from cube database
 * 
 * upgradeLegacyCube:Generates alter scripts for modifying legacy cube databases.
 * It copies columns from hier_node_<dimension> table to detail_<dimension> tables
 * 
 * 
 */
public class LegacyCubeModifier {

	/**
	 * Method to create alter scripts for modifying legacy cube databases.
	 * It copies columns from hier_node_<dimension> table to detail_<dimension> tables
	 * 
	 * @param url the database url
	 * @param user the database username
	 * @param pwd the database password
	 * @param file the sql resource file that will contain all the ddls for creating columns
	 * @param excludeList comma seperated string of column names to be left out
	 * 
	 */
	
	public static void upgradeLegacyCube(String url, String user, String pwd,
			File file, String excludeList) {

		Connection conn = null;
		Statement stmt = null;

		try {
			conn = DbAdapter.getConnection(url, user, pwd);
			stmt = conn.createStatement();
			List<String> dimTableNames = readDimTableNames(stmt);
			StringBuffer commentSb = null;

			commentSb = new StringBuffer(
							"/*Upgrade Legacy Cube Script-This script copies columns from hier_node_<dimension> table to detail_<dimension> tables*/ \n\n");
			writeToFile(commentSb, file);

			// The exclude set is compared against upper-cased column names, so excluded names must
			// be given in upper case to take effect.
			alterDimTables(dimTableNames, file, stmt, getExcludeSet(excludeList));


		} catch (SQLException e) {
			e.printStackTrace();
		} finally {

			DbAdapter.close(stmt);
			DbAdapter.close(conn);
		}

	}
	
	/**
	 * Method to obtain the set of column names that must be left out of the copied columns
	 * 
	 * @param excludeList comma seperated string of column names to be excluded
	 * 
	 */

	public static Set<String> getExcludeSet(String excludeList) {
		Set<String> exSet = new HashSet<String>();

		if (excludeList != null) {
			// Entries are not trimmed, so "A, B" excludes "A" and " B"; a null list excludes
			// nothing.
			String[] exArr = excludeList.split(",");
			for (int count = 0; count < exArr.length; count++) {
				exSet.add(exArr[count]);
			}
		}

		return exSet;

	}

	/**
	 * Method to get the difference of columns between hier_node_<dimension> table to detail_<dimension> tables.
	 * Fetches one row to determine the columns that must be created in the Detail table
	 * 
	 * @param dimTableNames list of dimension table names
	 * @param file the sql resource file that will contain all the ddls for creating columns
	 * @param stmt the statement object that will be used to query the cube
	 * @param excludeSet Set of column names to be excluded
	 * 
	 */

	private static void alterDimTables(List<String> dimTableNames, File file,
			Statement stmt, Set<String> excludeSet) throws SQLException {

		/* get the hier_node tables corresponding to the dimension's*/
		Iterator<String> dimItr = dimTableNames.iterator();


		while (dimItr.hasNext()) {
			/* read column names from hier_node_<dimension> */

			String dimTableName = dimItr.next();
			String dimName = extractDimmension(dimTableName.trim());
			String hnodeTableName = "hier_node_" + dimName;
			// "limit 0, 1" fetches at most one row; only the metadata is used, and it is available
			// even when the table is empty.
			ResultSet hnodeRs = stmt.executeQuery("select * from  "
					+ hnodeTableName + " limit 0, 1");
			ResultSetMetaData hnodeRsMeta = hnodeRs.getMetaData();
			Set<String> hnodeSet = getColumnNames(hnodeRsMeta);
			DbAdapter.close(hnodeRs);


			/*read column names from detail_<dimension> */

			ResultSet deatailRs = stmt.executeQuery("select * from  "
					+ dimTableName + " limit 0, 1");
			ResultSetMetaData deatailRsMeta = deatailRs.getMetaData();
			Set<String> detailSet = getColumnNames(deatailRsMeta);
			DbAdapter.close(deatailRs);


			// Columns in hier_node but not in detail and not excluded. All three sets hold
			// upper-cased names, so the comparison ignores case.
			Set<String> difference = new HashSet<String>(hnodeSet); //get the difference
			difference.removeAll(detailSet);
			difference.removeAll(excludeSet);

			if (difference.isEmpty()) {
				System.out.println("Skipping query for TABLE "
						+ hnodeTableName
						+ " as no extra attribute columns.");
			} else {

				/* fetch one row to determine the data types of the columns that must be created in the Detail table */
				Iterator<String> diffItr = difference.iterator();

				StringBuffer sbDiff = new StringBuffer("select ");

				while (diffItr.hasNext()) {
					sbDiff.append(diffItr.next()).append(" ,");
				}

				// Drops the trailing comma but keeps the space before it, so "from" still follows
				// a space.
				sbDiff = sbDiff.deleteCharAt(sbDiff.length() - 1);
				sbDiff.append("from  " + hnodeTableName + "  ").append(
						" limit 0, 1 ");

				ResultSet diffRs = stmt.executeQuery(sbDiff.toString());
				ResultSetMetaData diffRsMeta = diffRs.getMetaData();

				writeToFile(generateAlterScripts(dimName, diffRsMeta, stmt,
						hnodeSet, excludeSet), file);
				DbAdapter.close(diffRs);
			}

		}

	}
	
	/**
	 * Method to generate the ddls for creating columns and the select query to fetch the data.
	 * 
	 * @param dimName name of the dimension
	 * @param diffRsMeta resutlset meta data objects that has the columns of the difference between the HN and Detail tables
	 * @param stmt the statement object that will be used to query the cube
	 * @param hnodeSet set of columns of the hier_node_dimension table
	 * @param excludeSet the set of column names to be excluded
	 * 
	 */

	private static List<StringBuffer> generateAlterScripts(String dimName,
			ResultSetMetaData diffRsMeta, Statement stmt, Set<String> hnodeSet, Set<String> excludeSet)
			throws SQLException {

		List<StringBuffer> sqlList = new ArrayList<StringBuffer>();
		  String rowCount = "";
		  boolean isDimtime = false;
		StringBuffer sb = new StringBuffer("\n/*" + dimName + "*/").append(
				"\n\nalter table detail_").append(dimName).append(" add (");

		// Column order follows the select list, which follows HashSet iteration order, so the
		// order of added columns is not stable between runs.
		int colCount = diffRsMeta.getColumnCount();

		for (int count = 1; count <= colCount; count++) {

			

			sb.append(" ").append(diffRsMeta.getColumnName(count)).append(
					"  ").append(
					getType(diffRsMeta.getColumnTypeName(count))).append(",");

		}

		// Removes the last comma; the loop always runs at least once because an empty difference
		// is skipped by the caller.
		sb = sb.deleteCharAt(sb.length() - 1);
		sb.append(" );");
		sqlList.add(sb);


		/*Creating full_name index */

		StringBuffer sbIndex = new StringBuffer("\nCREATE INDEX ").append(dimName).append("_fname_idx ").append(
		                      " USING BTREE ON detail_").append(dimName).append("(").append("full_nm").append(");").append("\n");
		sqlList.add(sbIndex);
		
		
		// Only dimtime gets a data copy. It happens only when detail_dimtime is empty, inserting
		// the columns it shares with hier_node_dimtime.
		if ("dimtime".equals(dimName)) {
		   String query = "select count(*) from detail_dimtime";
		   ResultSet rs = stmt.executeQuery(query);
		   rs.next();
		   rowCount = rs.getString(1);
		   isDimtime = true;
		   DbAdapter.close(rs);
		}
		
		if(isDimtime && "0".equals(rowCount)) {
			   isDimtime = false;
			   ResultSet detailRs = stmt.executeQuery("select * from  detail_dimtime limit 0, 1");
			   ResultSetMetaData detailRsMeta = detailRs.getMetaData();
			   Set<String> detailSet = getColumnNames(detailRsMeta);
		       
			   // This changes the caller's hnodeSet as well.
			   hnodeSet.removeAll(excludeSet);
			   Object hnode[] = hnodeSet.toArray();
               Object detail[] = detailSet.toArray();
               List<String> common = new ArrayList<String>();
               
               // Nested scan equivalent to set intersection; each name appears at most once
               // because both arrays come from sets.
               for (int i=0; i<hnode.length; i++) {
               	 for(int j=0; j< detail.length; j++) {
               		 if ( (((String)hnode[i]).equals((String)detail[j])) ) {
               			common.add((String)hnode[i]);
               		 }
               	 }
               }
               
               if ( common.size() > 0 ) {
            	   StringBuffer sqlquery = new StringBuffer("Select ");
            	   
            	   for(int i=0; i<common.size(); i++) {
            		   sqlquery.append(common.get(i));
            		   sqlquery.append(",");
            	   }
            	   
            	   sqlquery = sqlquery.deleteCharAt(sqlquery.length()-1);
            	   sqlquery.append(" from hier_node_dimtime;");
            	   
            	   ResultSet commonRs = stmt.executeQuery(sqlquery.toString());
            	   ResultSetMetaData commonRsMeta = commonRs.getMetaData();
            	   int cnt = commonRsMeta.getColumnCount();
            	   
            	   StringBuffer insertSb = new StringBuffer("\ninsert into detail_dimtime (");
            	   for (int count = 1; count <= cnt; count++) {
            		   insertSb.append(commonRsMeta.getColumnName(count)).append(",");
            	   }
            	   
            	   insertSb = insertSb.deleteCharAt(insertSb.length()-1);
            	   insertSb.append(")");
            	   
                  // The insert column list and the SELECT are emitted as separate buffers, which
                  // together form one INSERT ... SELECT statement; the SELECT already ends with a
                  // semicolon.
                  sqlList.add(insertSb);
           	      sqlList.add(sqlquery);
           	      DbAdapter.close(commonRs);
            	   
               }
               
               DbAdapter.close(detailRs);

		           }


		// One correlated update per new column, filled from the hier_node row whose node_id equals
		// the detail row's <dim>_id. Detail rows with no match are set to NULL.
		for (int count = 1; count <= colCount; count++) {

			StringBuffer updateSb = new StringBuffer("\nupdate detail_")
					.append(dimName).append(" d set ").append(
							diffRsMeta.getColumnName(count)).append(
							" = ( select ").append(
							diffRsMeta.getColumnName(count)).append(
							"  from hier_node_").append(dimName).append(" h ")
					.append(" where  h.node_id = d.").append(dimName).append(
							"_id").append(" );");

			sqlList.add(updateSb);

		}

		
		return sqlList;

	}

	/**
	 * Method to get column names from a result set
	 * 
	 * @param hnodeRsMeta resutlset objects that has the columns traversal and metadata
	 * 
	 */
	private static Set<String> getColumnNames(ResultSetMetaData hnodeRsMeta)
			throws SQLException {

		Set<String> columnSet = new HashSet<String>();
		int colCount = hnodeRsMeta.getColumnCount();

		for (int count = 1; count <= colCount; count++) {
			// Upper-cased so set differences ignore column-name case.
			columnSet.add(hnodeRsMeta.getColumnName(count).toUpperCase());

		}

		return columnSet;

	}

	/**
	 * Method to read all the dimension table names from the cube.
	 * 
     *
	 * @return List<String> the list of names of the dimension tables
	 * @param stmt the statement object that will be used to query the cube for the dimension tables
	 * 
	 */
	private static List<String> readDimTableNames(Statement stmt)
			throws SQLException {
		String sql = "show tables like 'detail_%'";
		ResultSet rs = stmt.executeQuery(sql);
		List<String> dimList = new ArrayList<String>();

		while (rs.next()) {
			dimList.add(rs.getString(1).trim());
		}

		DbAdapter.close(rs);

		return dimList;
	}

	/**
	 * Method to write a list of scripts to a file
	 * @param queryList List of scripts 
	 * @param file the file that will contain the scripts
	 * 
	 */
	
	private static void writeToFile(List<StringBuffer> queryList, File file) {

		Iterator<StringBuffer> itr = queryList.iterator();

		try {

			BufferedWriter out = new BufferedWriter(new FileWriter(file, true));

			while (itr.hasNext()) {
				// Buffers are written in list order: ALTER, index, optional insert, then updates.
				// The updates depend on the columns that the ALTER adds.
				out.write(itr.next().toString());

			}

			out.write("\n\n");
			out.close();

		} catch (IOException e) {
			throw new RuntimeException(e);
		}

	}

	/**
	 * Method to write a script to a file
	 * @param sb StringBuffer that contains the scripts to be written to the file
	 * @param file the file that will contain the scripts
	 * 
	 */
	private static void writeToFile(StringBuffer sb, File file) {

		try {

			BufferedWriter out = new BufferedWriter(new FileWriter(file, true));
			out.write(sb.toString());
			out.close();

		} catch (IOException e) {
			throw new RuntimeException(e);
		}

	}

	/**
	 * Method to obtain the metadata type of the column
	 * @param typeName type name returned from JDBC driver
	 * 
	 */
	private static String getType(String typeName) {

		// Only INTEGER and DATE are mapped; every other JDBC type name becomes varchar(255).
		String type = "varchar(255)";

		if (typeName.equalsIgnoreCase("INTEGER")) {
			type = "int(11)";

		}

		else if (typeName.equalsIgnoreCase("DATE")) {
			type = "date";
		}

		return type;
	}

	/**
	 * Method to extract dimension name from the dimension table nmae
	 * @param dimTableName the dimension table name
	 * 
	 */
	private static String extractDimmension(String dimTableName) {
		String dimName = dimTableName.substring("Detail_".length());
		return dimName;
	}

}
