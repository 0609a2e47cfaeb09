/*
 * Makes sure the MySQL tables that hold crosstab results exist before they are used.
 * validateCrosstabResultsTables reads the existing table names once through
 * getCrossTabTableNameList. For each missing table it builds DDL, from a fixed template for the
 * row and column trees or from getSQLForCellDataTable for cell tables with one double column per
 * measure, and runs it through createTable. Tables that already exist are left untouched, so their
 * columns are never compared with the current measures.
 */
package com.melnenix.zport.crosstab.service;

import com.melnenix.viewer.crosstab.request.MeasureVO;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class CrossTabTablesHelper
{

    private static final Logger logger = Logger.getLogger(AbstractCrosstabCalculator.class);
    
    /**
     * <br/>
     * This utility method help to verify and recreate if required the tables need for measures and cell data of CrossTab.
     * 
     * @param connection -
     *            java.sql.Connection
     * @param measures -
     *            List of com.melnenix.viewer.crosstab.request.MeasureVO available for current crosstab
     * @param hybridMeasures -
     *            List of com.melnenix.viewer.crosstab.request.MeasureVO available for current crosstab which are hybrid in nature measures.
     * @param requestID -
     *            current requestID, part of hybrid table name
     * @throws SQLException
     */
    public static void validateCrosstabResultsTables(Connection connection, List<MeasureVO> measures, List<MeasureVO> hybridMeasures, long requestID)
            throws SQLException
    {
        
        logger.info("CrosstabResultsTables verifcation start.");
        // The row tree and column tree tables share one DDL template and differ only in name.
        final String[] rowColumnTreeTable = { "x_crosstab_column_tree", "x_crosstab_row_tree"};
        
        final String[] cellDataTables = { "x_crosstab_cells", "x_crosstab_truncated_column_measures" };
        // Entry i is the reference-column prefix for cellDataTables[i], so both arrays must keep
        // the same length and order; only the cells table gets the row and column tree-node
        // columns.
        final String[] cellDataRefColumnDiffinition =
            {
                // For Real Table
                " <TABLE_NAME>_ID int(10) NOT NULL auto_increment, " + "CROSSTAB_ID int(11) NOT NULL," + "ROW_TREE_NODE_ID int(11) NOT NULL,"
                        + "COL_TREE_NODE_ID int(11) default NULL",
                // For Truncate Table
                " <TABLE_NAME>_ID int(10) NOT NULL auto_increment, " + "CROSSTAB_ID int(11) NOT NULL" };
        
        final String TABLE_NAME = "<TABLE_NAME>";
        String ddlForRowColumnTreeTable = "CREATE TABLE "
            + TABLE_NAME
            + " ( `CROSSTAB_ID` int(11) NOT NULL,"
            + "`TREE_NODE_ID` int(11) NOT NULL,"
            + "`NODE_TREE_PATH` mediumtext NOT NULL,"
            + "`PARENT_TREE_NODE_ID` int(11) default NULL, "
            + "`SORT_ORDER` int(11) NOT NULL,"
            + "`DIM_NAME` varchar(255) NOT NULL,"
            + "`DIM_NODE_ID` int(11) NOT NULL,"
            + "`DIM_NODE_LEVEL` smallint(6) NOT NULL, "
            + "PRIMARY KEY  (`CROSSTAB_ID`,`TREE_NODE_ID`),"
            + "KEY `DIM_NAME_INDEX` (`DIM_NAME`), " + "KEY `DIM_NODE_ID_INDEX` (`DIM_NODE_ID`), "
            + "KEY `DIM_NODE_ID_CROSSTAB_ID_DIM_NAME_INDEX` (`DIM_NODE_ID`,`CROSSTAB_ID`,`DIM_NAME`), "
            + "KEY `CROSSTAB_ID_DIM_NAME_INDEX` (`CROSSTAB_ID`,`DIM_NAME`), "
            + "KEY `CROSSTAB_ID_INDEX` (`CROSSTAB_ID`) ) DEFAULT CHARSET=utf8";
        
        // The list is read once, up front; the contains checks below compare exact names, so only
        // a table absent from this list is created.
        List<String> crossTabTableNameList = getCrossTabTableNameList(connection);
        for (String tableName : rowColumnTreeTable)
        {
            if (!crossTabTableNameList.contains(tableName))
            {
                createTable(ddlForRowColumnTreeTable.replaceAll(TABLE_NAME, tableName), connection);
            }
        }
        for (int i = 0; i < cellDataTables.length; i++)
        {
            String tableName = cellDataTables[i];
            if (!crossTabTableNameList.contains(tableName))
            {
                createTable(getSQLForCellDataTable(measures, tableName, cellDataRefColumnDiffinition[i], connection), connection);
            }
        }
        
        // Hybrid measures get their own per-request copies of both cell tables, named by suffixing
        // requestID; for example, requestID 42 yields x_crosstab_cells_42 and
        // x_crosstab_truncated_column_measures_42, and an empty hybrid list creates none.
        if (!hybridMeasures.isEmpty())
        {
            for (int i = 0; i < cellDataTables.length; i++)
            {
                String tableName = cellDataTables[i] + "_" + requestID;
                if (!crossTabTableNameList.contains(tableName))
                {
                    createTable(getSQLForCellDataTable(hybridMeasures, tableName, cellDataRefColumnDiffinition[i], connection), connection);
                }
            }
        }
        logger.info("CrosstabResultsTables verifcation end.");
        
    }
    
    /**
     * Builds the CREATE TABLE text from the reference columns, then each measure's field name as a
     * nullable double, then the keys. For fields A and B on a table t without INDX2 this gives
     * "CREATE TABLE t( t_ID int(10) NOT NULL auto_increment, CROSSTAB_ID int(11) NOT NULL,A double
     * default NULL,B double default NULL, PRIMARY KEY (t_ID), KEY INDX1 (t_ID,CROSSTAB_ID))".
     */
    private static String getSQLForCellDataTable(List<MeasureVO> measures, String tableName, String cellDataRefColumnDiffinition, Connection connection)
            throws SQLException
    {
        
        final String column_definition = " double default NULL";
        final String comma = ",";
        final String create_table = "CREATE TABLE ";
        final String TABLE_NAME = "<TABLE_NAME>";
        final String primaryKeyDiffinition = " PRIMARY KEY (<TABLE_NAME>_ID)";
        final String secondryIndex = " KEY INDX1 (<TABLE_NAME>_ID,CROSSTAB_ID)";
        final String cellTableIndex = " KEY INDX2 (<TABLE_NAME>_ID,CROSSTAB_ID,ROW_TREE_NODE_ID,COL_TREE_NODE_ID)";
        StringBuilder queryBuilder = new StringBuilder(create_table);
        queryBuilder.append(tableName).append("(").append(cellDataRefColumnDiffinition.replaceAll(TABLE_NAME, tableName));
        // The separating comma is added only when at least one measure follows, so an empty
        // measure list still yields valid column syntax.
        if (!measures.isEmpty())
        {
            queryBuilder.append(comma);
        }
        Iterator<MeasureVO> newlyAddedMeasureItr = measures.iterator();
        while (newlyAddedMeasureItr.hasNext())
        {
            MeasureVO currentMeasure = newlyAddedMeasureItr.next();
            queryBuilder.append(currentMeasure.getFieldName()).append("" + column_definition);
            // Commas go only between measures; the comma before the primary key is appended
            // separately below.
            if (newlyAddedMeasureItr.hasNext())
            {
                queryBuilder.append(comma);
            }
        }
        // primary key for table
        queryBuilder.append(comma).append(primaryKeyDiffinition.replaceAll(TABLE_NAME, tableName));
        queryBuilder.append(comma).append(secondryIndex.replaceAll(TABLE_NAME, tableName));
        // Only the exact name x_crosstab_cells gets INDX2, because only its reference columns
        // include ROW_TREE_NODE_ID and COL_TREE_NODE_ID; per-request copies such as
        // x_crosstab_cells_42 do not match this name.
        if (tableName.equalsIgnoreCase("x_crosstab_cells"))
        {
            queryBuilder.append(comma).append(cellTableIndex.replaceAll(TABLE_NAME, tableName));
        }
        
        queryBuilder.append(")");
        return queryBuilder.toString();
    }
    
    /**
     * Runs one DDL statement; an execution error propagates to the caller, while a failure to
     * close the statement is only logged as a warning.
     */
    private static void createTable(String query, Connection connection) throws SQLException
    {
        Statement statement = null;
        try
        {
            logger.info("creating table " + query);
            statement = connection.createStatement();
            statement.execute(query);
        }
        finally
        {
            if (statement != null)
            {
                try
                {
                    statement.close();
                }
                catch (SQLException e)
                {
                    logger.warn(e.getMessage());
                }
            }
        }
    }
    
    private static List<String> getCrossTabTableNameList(Connection connection) throws SQLException
    {
        List<String> crossTabTableNameList = new ArrayList<String>(0);
        // The LIKE pattern narrows the listing to names containing x_crosstab, where each
        // underscore also matches any single character; column 1 of each row is the table name.
        final String query = "SHOW TABLES LIKE '%x_crosstab%'";
        Statement statement = null;
        ResultSet results = null;
        try
        {
            statement = connection.createStatement();
            results = statement.executeQuery(query);
            while (results.next())
            {
                String tableName = results.getString(1);
                crossTabTableNameList.add(tableName);
            }
        }
        finally
        {
            // Close failures are logged rather than thrown, so they neither replace the returned
            // list nor mask an exception already raised in the try block.
            if (statement != null)
            {
                try
                {
                    statement.close();
                }
                catch (SQLException e)
                {
                    logger.warn(e.getMessage());
                }
            }
            if (results != null)
            {
                try
                {
                    results.close();
                }
                catch (SQLException e)
                {
                    logger.warn(e.getMessage());
                }
            }
        }
        return crossTabTableNameList;
    }
}
