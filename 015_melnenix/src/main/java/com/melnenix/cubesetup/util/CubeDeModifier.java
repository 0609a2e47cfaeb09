/*
 * Generates a SQL upgrade script that adds to each hier_node_<dim> table the columns that exist
 * only in its detail_<dim> table, and then fills them from the detail rows. demodifyCube opens the
 * connection, lists the detail tables and writes a header. alterDimTables then compares column
 * sets per dimension, and generateAlterScripts builds the alter, update and, for dimtime, insert
 * text. Every piece is appended to the same file, reopened in append mode on each write, so output
 * accumulates across runs. One Statement is shared by all queries, so each result set is read
 * before the next query is issued on it.
 */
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

public class CubeDeModifier {
    /**
     * Appends to the given file a script that copies the columns of the
     * detail_&lt;dimension&gt; tables to the hier_node_&lt;dimension&gt; tables.
     *
     * @param excludeList comma separated column names to leave out
     */
    public static void demodifyCube(String url, String user, String pwd, File file, String excludeList) {
        Connection conn = null;
        Statement stmt = null;
        try {
            // Any exception from here on is only printed; the finally block still closes the
            // statement and connection, and the file keeps whatever was already appended.
            conn = DbAdapter.getConnection(url, user, pwd);
            stmt = conn.createStatement();
            
            List<String> dimTableNames = readDimTableNames(stmt);
            
            String commentSb =
	                 "/*Upgrade Legacy Cube Script-This script copies columns from  table detail_<dimension> to hier_node_<dimension> tables*/ \n\n";
            
            writeToFile(commentSb, file);
            
            
            
            alterDimTables(dimTableNames, file, stmt, getExcludeSet(excludeList));

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbAdapter.close(stmt);
            DbAdapter.close(conn);
        }

    }
    
    /**
     * Splits on commas without trimming, so "A, B" yields "A" and " B"; a null list gives an empty
     * set.
     */
    public static Set<String> getExcludeSet(String excludeList) {
    	Set<String> exSet = new HashSet<String>();
        if ((excludeList != null)) {
	        String[] exArr = excludeList.split(",");
	        
	        for (int count = 0; count < exArr.length; count ++) {
	        	exSet.add(exArr[count]);
	        }
        }
        
        return exSet;
    }

    private static void alterDimTables(List<String> dimTableNames, File file, Statement stmt, Set<String> excludeSet) throws SQLException {
        Iterator<String> dimItr = dimTableNames.iterator();
        while (dimItr.hasNext()) {
            String dimTableName = dimItr.next();
            
            // The dimension name is the table name minus its first seven characters, e.g.
            // "detail_region" gives "region" and "hier_node_region".
            String dimName = extractDimmension(dimTableName.trim()); 
            String hnodeTableName = "hier_node_" + dimName;
            
            // "limit 0, 1" fetches at most one row; only the metadata is used, to learn the column
            // names.
            ResultSet hnodeRs = stmt.executeQuery("select * from  " + hnodeTableName + " limit 0, 1");
            ResultSetMetaData hnodeRsMeta = hnodeRs.getMetaData();
            Set<String> hnodeSet = getColumnNames(hnodeRsMeta);
            // Closed before the next executeQuery, because re-executing the shared Statement would
            // close this result set anyway.
            DbAdapter.close(hnodeRs);
            
            ResultSet deatailRs = stmt.executeQuery("select * from  " + dimTableName + " limit 0, 1");
            ResultSetMetaData deatailRsMeta = deatailRs.getMetaData();
            Set<String> detailSet = getColumnNames(deatailRsMeta);
            DbAdapter.close(deatailRs);
            
            Set<String> difference = new HashSet<String>(detailSet);
            difference.removeAll(hnodeSet);
            // Column names here are upper-cased by getColumnNames, so exclude entries only match
            // when given in upper case with no surrounding spaces.
            difference.removeAll(excludeSet);
            
            if (difference.isEmpty()) {
            	// The skip marker has no trailing newline, so consecutive skipped dimensions end
            	// up on one line of the script.
            	writeToFile("/* SKIPPING DIMENSION " + dimTableName + "*/", file);
            	continue;
            }

            Iterator<String> diffItr = difference.iterator();
            // Selecting just the new columns lets their types be read from the metadata; their
            // order follows HashSet iteration and is not fixed.
            StringBuffer sbDiff = new StringBuffer("select ");
            
            while (diffItr.hasNext()) {
                sbDiff.append(diffItr.next());
                if (diffItr.hasNext()) {
                    sbDiff.append(",");
                }
            }
            
            sbDiff.append(" from  " + dimTableName + "  ").append(" limit 0, 1 ");
            System.out.println(sbDiff.toString());
            
            ResultSet diffRs = stmt.executeQuery(sbDiff.toString());
            ResultSetMetaData diffRsMeta = diffRs.getMetaData();
            writeToFile(generateAlterScripts(dimName, diffRsMeta, stmt, hnodeSet, excludeSet), file);
            DbAdapter.close(diffRs);
        }
    }

    /**
     * Returns the pieces of script for one dimension in order: the alter, an optional
     * insert/select pair for dimtime, then one update per new column.
     */
    private static List<StringBuffer> generateAlterScripts(String dimName, ResultSetMetaData diffRsMeta, 
    						Statement stmt, Set<String> hnodeSet, Set<String> excludeSet) throws SQLException {
        List<StringBuffer> sqlList = new ArrayList<StringBuffer>();
        
        String rowCount = "";
        boolean isDimtime = false;
    	StringBuffer sb = new StringBuffer("\n/*" + dimName + "*/").append("\n\nalter table hier_node_")
										.append(dimName).append(" add (");
		
		int colCount = diffRsMeta.getColumnCount();
		
		for (int count = 1; count <= colCount; count ++) {
			sb.append(" ").append(diffRsMeta.getColumnName(count)).append("  ")
				.append(getType(diffRsMeta.getColumnTypeName(count))).append(",");
		}
		
        // Drops the comma after the last column; colCount is at least one because the caller skips
        // empty differences, e.g. " CITY  varchar(255)," becomes " CITY  varchar(255) );".
        sb = sb.deleteCharAt(sb.length() - 1);
        sb.append(" );");
		
		sqlList.add(sb);
		
		//--Dimtime specific code
		if ("dimtime".equals(dimName)) {
			String query = "select count(*) from detail_dimtime";
	
			ResultSet rs = stmt.executeQuery(query);
			// count(*) always returns exactly one row, so the result of next() is not checked.
			rs.next();
			rowCount = rs.getString(1);
			isDimtime = true;
			DbAdapter.close(rs);
		}

		// The insert is only generated when detail_dimtime is empty, as seen through the string
		// "0".
		if (isDimtime && "0".equals(rowCount)) {
			isDimtime = false;

			ResultSet detailRs = stmt.executeQuery("select * from  detail_dimtime limit 0, 1");
            ResultSetMetaData detailRsMeta = detailRs.getMetaData();
            Set<String> detailSet = getColumnNames(detailRsMeta);	
			
			
			// Alters the caller's hnodeSet in place, removing the excluded columns.
			hnodeSet.removeAll(excludeSet);
			Object[] hnode = hnodeSet.toArray();
			Object[] detail = detailSet.toArray();

			List<String> common = new ArrayList<String>();

			// Builds the columns present in both tables; both sets are upper-case, so plain equals
			// is enough.
			for (int i = 0; i < hnode.length; i++) {
				for (int j = 0; j < detail.length; j++) {
				    if (((String)hnode[i]).equals(((String)detail[j]))) {
				        common.add((String)hnode[i]);
			        }
				}
			}

			if (common.size() > 0) {
				StringBuffer sqlquery = new StringBuffer("Select ");

				for (int i = 0; i < common.size(); i++) {
					sqlquery.append(common.get(i));
					sqlquery.append(",");
				}

				sqlquery = sqlquery.deleteCharAt(sqlquery.length() - 1);
				sqlquery.append(" from hier_node_dimtime;");

				ResultSet commonRs = stmt.executeQuery(sqlquery.toString());
				ResultSetMetaData commonRsMeta = commonRs.getMetaData();
				int cnt = commonRsMeta.getColumnCount();

				StringBuffer insertSb = new StringBuffer("\ninsert into detail_dimtime (");

				for(int count= 1; count <= cnt; count ++) {
					insertSb.append(commonRsMeta.getColumnName(count)).append(",");
				}

				// writeToFile joins list entries with no separator, so this "insert into
				// detail_dimtime (A,B)" and the following "Select A,B from hier_node_dimtime;"
				// form a single insert-select statement.
				insertSb = insertSb.deleteCharAt(insertSb.length() - 1);
				insertSb.append(")");
				sqlList.add(insertSb);
				sqlList.add(sqlquery);
				DbAdapter.close(commonRs);
			}

			DbAdapter.close(detailRs);
		}
		//Dimtime code ends here
        
        for (int count = 1; count <= colCount; count++) {
        	// For dimName "region" and column CITY this yields "update hier_node_region d set CITY
        	// = ( select CITY  from detail_region h  where  h.node_id = d.region_id );".
        	StringBuffer updateSb = new StringBuffer("\nupdate hier_node_")
								.append(dimName).append(" d set ").append(diffRsMeta.getColumnName(count))
								.append(" = ( select ").append(diffRsMeta.getColumnName(count)).append("  from detail_")
								.append(dimName).append(" h ")
								.append(" where  h.node_id = d.")
								.append(dimName).append("_id").append(" );");
            sqlList.add(updateSb);
        }

        return sqlList;
    }

    private static Set<String> getColumnNames(ResultSetMetaData hnodeRsMeta) throws SQLException {
        Set<String> columnSet = new HashSet<String>();
        int colCount = hnodeRsMeta.getColumnCount();

        for (int count = 1; count <= colCount; count ++) {
            // Names are upper-cased so sets from different tables compare regardless of how the
            // driver reports case.
            columnSet.add(hnodeRsMeta.getColumnName(count).toUpperCase());
        }

        return columnSet;
    }


    private static List<String> readDimTableNames(Statement stmt) throws SQLException {
        // The pattern uses LIKE, where "_" matches any single character.
        String sql = "show tables like 'detail_%'";
        ResultSet rs = stmt.executeQuery(sql);
        
        List<String> dimList = new ArrayList<String>();
        
        while (rs.next()) {
            dimList.add(rs.getString(1).trim());
        }
        
        DbAdapter.close(rs);
        return dimList;

    }

    private static void writeToFile(List<StringBuffer> queryList, File file) {
        Iterator<StringBuffer> itr = queryList.iterator();
        try {
            // Opened in append mode, so the file is never truncated; the list entries are written
            // back to back and followed by a blank line.
            BufferedWriter out = new BufferedWriter(new FileWriter(file, true));
            while (itr.hasNext()) {
                out.write(itr.next().toString());
            }
            out.write("\n\n");
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
    
    private static void writeToFile(StringBuffer sb, File file) {
        try {
            // IOException is dropped here without any output, unlike the list overload, which
            // prints it.
            BufferedWriter out = new BufferedWriter(new FileWriter(file, true));
            out.write(sb.toString());
            out.close();
        } catch (IOException e) {
        }

    }
    
    private static void writeToFile(String str, File file) {
        try {
            BufferedWriter out = new BufferedWriter(new FileWriter(file, true));
            out.write(str);
            out.close();
        } catch (IOException e) {
        }

    }

	/**
	 * Case-insensitive: INTEGER maps to int(11), DATE to date, and any other type, e.g. DECIMAL,
	 * falls back to varchar(255).
	 */
	private static String getType(String typeName) {
		String type = "varchar(255)";
		
		if (typeName.equalsIgnoreCase("INTEGER")) {
			type = "int(11)";
		} else if (typeName.equalsIgnoreCase("DATE")) {
			type = "date";
		}
		
		return type;
	}
	
	// strips the "detail_" prefix
	private static String extractDimmension(String dimTableName) {
	    // A name shorter than seven characters makes substring throw
	    // StringIndexOutOfBoundsException.
	    return dimTableName.substring(7);
	}

}
