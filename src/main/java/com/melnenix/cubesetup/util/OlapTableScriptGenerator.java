/*
 * Builds one in-memory summary table per dimension in the cube database, named
 * <dimension>_IN_MEMORY. main takes credentials from system properties and the URL from the
 * db.properties classpath resource, then lists the flattened_ tables. For each one it counts the
 * hierarchy-level columns and collects the fact table's measure columns. createOlapDimensionTable
 * then skips tables that already exist, runs a CREATE TABLE ... SELECT and adds indexes. The
 * static conn is set only in main, and every helper that uses it relies on main having connected
 * first.
 */
package com.melnenix.cubesetup.util;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class OlapTableScriptGenerator {

	private final static String GET_DIMENSION_TABLES_SQL = "show tables like 'flattened_%'";
	private final static String DESCRIBE_DIMENSION_TABLE_TEMPLATE = "DESCRIBE FLATTENED_";
	private final static String DESCRIBE_FACT_SPEND_TXN_MONTH = "DESCRIBE FACT_SPEND_TRANSACTION_MONTH";
	/**
	 * In createOlapDimensionTable, <measures> becomes ",AMOUNT" and <measures_sum> becomes
	 * ",sum(AMOUNT) AMOUNT" for measures [AMOUNT]; the inner join keeps only dimension rows that
	 * have fact rows.
	 */
	private final static String CREATE_DIM_MEMORY_TEMPLATE = "CREATE TABLE <dimension>_IN_MEMORY ENGINE = MYISAM "
			+ "SELECT f.* <measures> FROM flattened_<dimension> f, "
			+ "     (select <dimension>_id <measures_sum> "
			+ "      from FACT_SPEND_TRANSACTION_MONTH "
			+ "      group by <dimension>_id) grp where grp.<dimension>_id = f.<dimension>_id";

	private final static String CHECK_OLAP_TABLE_SQL_TEMPLATE = "show tables like '<dimension>_IN_MEMORY'";
	/**
	 * Shared by getDimensionLevel, createOlapDimensionTable and isOlapTablePresent; it is null
	 * until main connects.
	 */
	private static Connection conn =null;

	public static void main(String arg[]) throws Exception {

		try {
			// A missing or empty userName or password prints the usage text and exits with status
			// 0.
			if (isEmpty(System.getProperty("userName"))
					|| isEmpty(System.getProperty("password"))) {

				System.out
						.println("The sytax of the command that you have entered is not correct.");
				System.out
						.println("\nThe correct syntax is \n\n>GenerateOlapTableScript <username> <password>\n");
				System.exit(0);

			}


			InputStream in = OlapTableScriptGenerator.class
					.getResourceAsStream("/db.properties");
			// If db.properties is not on the classpath, main returns without connecting or
			// creating anything.
			if (in != null) {

				Properties properties = new Properties();
				properties.load(in);
				String userName = System.getProperty("userName");
				String password = System.getProperty("password");
				String url = properties.getProperty("cubeDatabaseUrl");
				conn = DbAdapter.getConnection(url,
						userName, password);

				Map<String, Integer> dimensionMap = getDimensionDetails(conn);

				List<String> measures = getMeasures(conn);
				for (String dimName : dimensionMap.keySet()) {
					createOlapDimensionTable(dimName, dimensionMap.get(dimName), measures);

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	private static Map<String, Integer> getDimensionDetails(Connection conn)
			throws Exception {

		Map<String, Integer> result = new HashMap<String, Integer>();

		Statement stmt = conn.createStatement();
		ResultSet rs = stmt.executeQuery(GET_DIMENSION_TABLES_SQL);

		while (rs.next()) {

			// "flattened_region" becomes "region" here; the level lookup uses this lowercase form,
			// but the map key is uppercased to "REGION".
			String dimensionName = rs.getString(1).replace("flattened_", "");
			int dimLevels = getDimensionLevel(dimensionName);

			result.put(dimensionName.toUpperCase(), dimLevels);
		}

		return result;
	}

	private static int getDimensionLevel(String dimensionName) throws Exception {

		Statement stmt = conn.createStatement();
		ResultSet rs = stmt
				.executeQuery(DESCRIBE_DIMENSION_TABLE_TEMPLATE
						+ dimensionName);

		int level = 0;
		while (rs.next()) {
			// Counts columns whose names begin with HIER_LEVEL, ignoring case; a table with none
			// gives level 0.
			if (rs.getString(1).toUpperCase().startsWith("HIER_LEVEL")) {
				level++;
			}
		}
		return level;

	}

	private static List<String> getMeasures(Connection conn) throws Exception {

		List<String> measures = new ArrayList<String>();
		Statement stmt = conn.createStatement();
		ResultSet rs = stmt.executeQuery(DESCRIBE_FACT_SPEND_TXN_MONTH);

		while (rs.next()) {

			String columnName = rs.getString(1).toUpperCase();
			// Columns ending in _ID are treated as keys and every other column as a measure, e.g.
			// REGION_ID and AMOUNT give [AMOUNT].
			if (!columnName.endsWith("_ID")) {

				measures.add(columnName);
			}
		}

		return measures;
	}

	private static void createOlapDimensionTable(String dimName, int level,
			List<String> measures) throws Exception {

		// An existing table is left as it is, and no indexes are added to it again.
		if (isOlapTablePresent(dimName)) {
			System.out.println("OLAP Table " + dimName
					+ "_IN_MEMORY exists. Will not create a new table.");
			return;
		}
		StringBuilder mesaureClause = new StringBuilder("");
		StringBuilder sumMeasureClause = new StringBuilder("");

		for (String measure : measures) {

			mesaureClause.append(",").append(measure);
			sumMeasureClause.append(",").append("sum(").append(measure).append(
					") ").append(measure);
		}
		String sql = CREATE_DIM_MEMORY_TEMPLATE.replaceAll("<dimension>",
				dimName).replaceAll("<measures>", mesaureClause.toString())
				.replaceAll("<measures_sum>", sumMeasureClause.toString());

		System.out.println("\nCREATING OLAP TABLE FOR DIMENSION " + dimName
				+ " : Query \n" + sql + "\n");

		Statement stmt = conn.createStatement();
		stmt.execute(sql);

		generateCreateOlapDimensionTableIndexStmt(dimName, level, stmt);

	}



	private static void generateCreateOlapDimensionTableIndexStmt(
			String dimName, int level, Statement stmt) throws Exception {

		StringBuilder alterSQL = new StringBuilder("ALTER TABLE " + dimName
				+ "_IN_MEMORY ");
		alterSQL.append(" ADD INDEX " + dimName
				+ "NODE_IDX (NODE_ID),");
		alterSQL.append(" ADD INDEX " + dimName + "_IDX (" + dimName
				+ "_ID)");

		// Create index statements on the OLAP table
		System.out.println("CREATING INDEXES ON OLAP TABLE FOR DIMENSION "
				+ dimName + " : Query \n" + alterSQL.toString());
		stmt.execute(alterSQL.toString());

		// One composite index per group of up to three hierarchy level columns
		String columns = "";
		// Level columns are grouped in threes, so level 7 creates INDX3 on levels 1-3, INDX6 on
		// 4-6 and INDX7 on 7; level 0 creates none.
		for (int currCol = 1; currCol <= level; currCol++) {
			columns = new StringBuilder().append(columns).append("HIER_LEVEL")
					.append(currCol).append("_NODE_ID").append(",").toString();
			if ((currCol % 3 == 0) || (currCol == level)) {
				// Removes the trailing comma before the column list is used.
				columns = columns.substring(0, columns.lastIndexOf(","));
				String query = "CREATE INDEX INDX" + currCol + " ON " + dimName
						+ "_IN_MEMORY(" + columns + ")";
				System.out
						.println("CREATING INDEXES ON OLAP TABLE FOR DIMENSION "
								+ dimName + " : Query \n" + query);
				stmt.execute(query);
				columns = "";
			}
		}
	}

	private static boolean isOlapTablePresent(String dimName) throws Exception {

		Statement stmt = conn.createStatement();
		ResultSet rs = stmt.executeQuery(CHECK_OLAP_TABLE_SQL_TEMPLATE
				.replace("<dimension>", dimName));

		// Any row returned by the SHOW TABLES LIKE query counts as the table being present.
		if (rs.next()) {
			return true;
		}

		return false;
	}

	private static boolean isEmpty(String str) {
		return (str == null) || (str.length() == 0);

	}

}
