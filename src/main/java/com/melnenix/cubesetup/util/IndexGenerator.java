package com.melnenix.cubesetup.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/* readDimension:reads dimensions from cube database
 * 
 * generateIndices:generates index scripts for the in memory fact and dimension tables
 * 
 * 
 */
public class IndexGenerator {

	/**
	 * Method to dynamically create index statements for all the tables.
	 * 
	 * @param url the database url, used to obtain cubename
	 * @param user the database username
	 * @param pwd the database password
	 * @param file the sql resource file that will contain the ddl for creating the index
	 * 
	 */

	public static void generateIndices(String url, String user, String pwd,
			File file) {

		Connection conn = null;
		Statement stmt = null;

		int slashPos = url.lastIndexOf("/");
		String cubename = url.substring(slashPos + 1);

		try {
			conn = DbAdapter.getConnection(url, user, pwd);
			stmt = conn.createStatement();
			List<String> dimnames = readDimensions(stmt);
			StringBuffer commentSb = null;

			// Sections are appended in a fixed order: fact header, fact indices, dimension header,
			// dimension indices, separator. Each write reopens the file in append mode, so running
			// again adds a second copy instead of replacing the first.
			commentSb = new StringBuffer(
					"\n/*Index Scripts for fact_in_memory Table for data set "
							+ cubename + "*/ \n\n");
			writeToFile(commentSb, file);
			generateFactTableIndices(dimnames, file);

			commentSb = new StringBuffer(
					"\n\n /*Index Scripts for In Memory Dimension  Tables for data set "
							+ cubename + " */ \n\n");
			writeToFile(commentSb, file);
			generateDimTableIndices(dimnames, file);

			StringBuffer seperatorSb = new StringBuffer(
					"\n\n/*------------------------------------------------------------------------------------------------*/\n\n");
			writeToFile(seperatorSb, file);

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {

			DbAdapter.close(stmt);
			DbAdapter.close(conn);
		}

	}

	/**
	 * Private method to generate the index statements on the fact table, one per dimension.
	 * 
	 * @param dimensions the list of dimensions
	 * @param file the sql resource file that will contain the ddl for creating the index
	 * 
	 */

	private static void generateFactTableIndices(List<String> dimensions,
			File file) throws SQLException {

		// Writes one fact_in_memory index per dimension on the <dim>_id column, for example
		// "region" gives "region_fidx" on "region_id".
		Iterator<String> dimItr = dimensions.iterator();

		while (dimItr.hasNext()) {
			String dimName = dimItr.next();

			StringBuffer sb = new StringBuffer("\n CREATE INDEX   ").append(
					dimName).append("_fidx ").append(
					" USING BTREE ON fact_in_memory ").append(" ( ").append(
					dimName).append("_id").append(" ); ").append("\n");

			writeToFile(sb, file);

		}

	}

	/**
	 * Private method to generate the index statements for each dimension.
	 * 
	 * @param dimensions the list of dimensions
	 * @param file the sql resource file that will contain the ddl for creating the index
	 * 
	 */

	private static void generateDimTableIndices(List<String> dimensions,
			File file) throws SQLException {

		// Unique indices on node_id assume each <dim>_in_memory table has at most one row per
		// node; a duplicate node_id would make the generated DDL fail when it is run.
		Iterator<String> dimItr = dimensions.iterator();

		while (dimItr.hasNext()) {
			String dimName = dimItr.next();

			StringBuffer sb = new StringBuffer("\n CREATE UNIQUE INDEX   ")
					.append(dimName).append("_didx ").append(
							"  USING BTREE ON  ").append(dimName).append(
							"_in_memory  ").append("  (node_id); ").append("\n");

			writeToFile(sb, file);

		}

	}

	/**
	 * Private method to write the index create scripts to a file.
	 * 
	 * @param sb the DDL script for the index
	 * @param file the sql resource file 
	 * 
	 */

	private static void writeToFile(StringBuffer sb, File file) {

		// IOExceptions are rethrown unchecked, so an unwritable file stops the generation.
		try {

			BufferedWriter out = new BufferedWriter(new FileWriter(file, true));
			out.write(sb.toString());
			out.close();

		} catch (IOException e) {
			throw new RuntimeException(e);
		}

	}

	/**
	 * Method to read all the dimension tables from the cube and extract
	 * the dimension names from the table names.
	 * 
     *
	 * @return List<String> the list of dimensions
	 * @param stmt the statement object that will be used to query the cube for the dimension tables
	 * 
	 */

	private static List<String> readDimensions(Statement stmt)
			throws SQLException {
		// The LIKE underscore is a single-character wildcard, so a name such as "detailX" also
		// matches and would be cut at the same fixed offset.
		String sql = "show tables like 'detail_%'";
		ResultSet rs = stmt.executeQuery(sql);
		List<String> dimList = new ArrayList<String>();

		while (rs.next()) {
			dimList.add(IndexGenerator.extractDimmension(rs.getString(1).trim()));
		}

		DbAdapter.close(rs);
		return dimList;
	}

	/**
	 * Method to extract the dimension name from a table name.
	 * 
     *
	 * @return String the name of the dimension
	 * @param dimTableName the name of the dimension table
	 * 
	 */
	
	private static String extractDimmension(String dimTableName) {
		// Strips the first seven characters whatever their case, for example "detail_region" gives
		// "region"; a name shorter than seven characters throws StringIndexOutOfBoundsException.
		String dimName = dimTableName.substring("Detail_".length());
		return dimName;
	}

}
