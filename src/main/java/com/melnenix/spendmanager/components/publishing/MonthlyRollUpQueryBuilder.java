/*
 * Builds the SQL for the monthly rollup from the cube's measures, dimensions and fact view. Each
 * builder method fills lists of insert columns, select expressions and group-by (and order-by)
 * columns, and convertToString joins each list with commas. A CubePublishingDao, initialised with
 * the cube configuration id, turns those strings into the final statement. buildInsertQuery is the
 * exception and formats a parameterised INSERT itself. The insert and select lists must stay in
 * step: count, then measures, then dimensions, then the time column.
 */
package com.melnenix.spendmanager.components.publishing;

import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.RelationFactDbView;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Cube;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Dimension;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Fact;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration;
import com.melnenix.spendmanager.components.publishing.dao.CubePublishingDao;
import com.melnenix.spendmanager.components.publishing.dao.CubePublishingDaoProvider;
import com.melnenix.spendmanager.components.publishing.spi.PublishingException;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;

import java.util.ArrayList;
import java.util.List;

class MonthlyRollUpQueryBuilder {    
    protected static final String SA_MEASURE_FIELD_PREFIX = "MEASURE_";
    
    private Cube cube;
    private Fact fact;
    private RelationFactDbView factDbView;
    private CubeConfiguration cubeConfig;    
    
    /**
     * Reads the fact and its relational view once, so every builder call uses the same view for
     * dimension column names.
     */
    MonthlyRollUpQueryBuilder(CubeConfiguration cubeConfig, Cube cube) {
        this.cubeConfig = cubeConfig;
        this.cube = cube;
        fact = cube.getFact();
        factDbView = fact.getRelationFactDbView();
    }
    
    /**
     * Example: measures {AMOUNT} and dimensions {SUPPLIER} give the insert columns MEASURE_COUNT,
     * MEASURE_AMOUNT, SUPPLIER_ID, DIMTIME_ID. The matching select list is count(*), sum(
     * MEASURE_AMOUNT), the supplier system id column (or 0), DIMTIME_ID. Every name in dimensions
     * must match a cube dimension, because its id is read without a check.
     */
    public String buildInsertIntoSelectQuery(String rollupTableName, String[] measures, String[] dimensions, String rollupTimeDimensionIdColumn) throws PublishingException {
        List<String> insertColumns = new ArrayList<String>();
        insertColumns.add("MEASURE_COUNT"); 
        
        int measureCount = measures.length;
        for (int i = 0; i < measureCount; i++) {
            String rollupMeasureColumnName = SA_MEASURE_FIELD_PREFIX + measures[i];
            insertColumns.add(rollupMeasureColumnName);            
        }

        int dimensionCount = dimensions.length;
        for (int i = 0; i < dimensionCount; i++) {
            String rollupDimensionColumnName = dimensions[i] + "_ID";
            insertColumns.add(rollupDimensionColumnName);
        }
        insertColumns.add(rollupTimeDimensionIdColumn);
        
        List<String> selectColumns = new ArrayList<String>();
        List<String> groupByColumns = new ArrayList<String>();        
        List<String> orderByColumns = new ArrayList<String>();        
        // The time column leads the order-by list but comes last in the group-by list. Dimensions
        // are appended to both in between.
        orderByColumns.add(rollupTimeDimensionIdColumn);
        selectColumns.add("count(*)");

        int selectMeasureCount = measures.length;
        for (int i = 0; i < selectMeasureCount; i++) {
            selectColumns.add("sum( MEASURE_" + measures[i] + ")");
        }
        int selectDimensionCount = dimensions.length;
        for (int i = 0; i < selectDimensionCount; i++) {
            Dimension dim = cube.findDimensionByName(dimensions[i]);
            // A dimension with no system id column in the fact view selects 0 (the rollup id
            // columns' NOT NULL default) in its place, so the select list stays aligned with the
            // insert columns.
            String dimensionSysIdColumnName = factDbView.getDimensionSysIdColumnName(dim.getDimensionId());
            if (dimensionSysIdColumnName != null) {
                selectColumns.add(dimensionSysIdColumnName);
                groupByColumns.add(dimensionSysIdColumnName);      
                orderByColumns.add(dimensionSysIdColumnName);
            } else {
                selectColumns.add("0");
            }
        }

        // Every row is grouped by the time id, so there is one output row per month and
        // combination of dimension ids.
        selectColumns.add(rollupTimeDimensionIdColumn);
        groupByColumns.add(rollupTimeDimensionIdColumn);
        String fromClause = "fact_spend_transaction";

        // The DAO is fetched and initialised with the cube configuration id on every call. The SQL
        // text it returns is passed on unchanged.
        CubePublishingDao publishingDao = CubePublishingDaoProvider.getCubePublishingDaoImpl();
        publishingDao.init(String.valueOf(cubeConfig.getId()));
        try {
            String insertSelectQuery = publishingDao.getMonthlyRollInsertIntoSelectSql(rollupTableName, convertToString(insertColumns),
                                                                   convertToString(selectColumns), fromClause, convertToString(groupByColumns),
                                                                   convertToString(orderByColumns));
            return insertSelectQuery;
        } catch (DaoFailedException e) {
            // A DAO failure is rethrown as a PublishingException without a message, with the DAO
            // exception as its cause.
            throw new PublishingException(null, e);
        }        
    }
    
    /**
     * Builds the select used by the interval path. It joins fact rows to their detail rows on the
     * fact's system id column and groups them by dimension ids and transaction month. Its last
     * column is the month, which processRow swaps for a month id.
     */
    public String buildSelectQuery(String factTableName, String[] measures, String[] dimensions, String factTransactionDateColumnName) throws PublishingException {
        List<String> selectColumns = new ArrayList<String>();
        List<String> groupByColumns = new ArrayList<String>();        
        selectColumns.add("count(*)");

        int measureCount = measures.length;
        for (int i = 0; i < measureCount; i++) {
            selectColumns.add("sum( F.MEASURE_" + measures[i] + ")");
        }
        
        int dimensionCount = dimensions.length;
        for (int i = 0; i < dimensionCount; i++) {
            Dimension dim = cube.findDimensionByName(dimensions[i]);
            String dimensionSysIdColumnName = factDbView.getDimensionSysIdColumnName(dim.getDimensionId());
            if (dimensionSysIdColumnName != null) {
                selectColumns.add(dimensionSysIdColumnName);
                groupByColumns.add(dimensionSysIdColumnName);      
            } else {
                selectColumns.add("0");
            }
        }

        // MySQL EXTRACT(YEAR_MONTH ...) gives a number such as 202403 for a March 2024 date. It is
        // aliased as the date column plus "_month", for example TXN_DATE_month, and the group-by
        // uses that alias.
        String transactionDateAsYYYYMM = "EXTRACT(YEAR_MONTH FROM " + factTransactionDateColumnName + ")" + factTransactionDateColumnName + "_month";
        selectColumns.add(transactionDateAsYYYYMM);
        String formClause = "fact_spend_transaction F INNER JOIN fact_spend_transaction_detail FD ON FD." + factDbView.getSysIdColumnName() +  " = F." + factDbView.getSysIdColumnName(); 
        groupByColumns.add(factTransactionDateColumnName + "_month");
        String indexName = MonthlyRollUpUtils.createIndexName(factTableName, factTransactionDateColumnName);
        
        CubePublishingDao publishingDao = CubePublishingDaoProvider.getCubePublishingDaoImpl();
        publishingDao.init(String.valueOf(cubeConfig.getId()));
        try {
            String selectQuery = publishingDao.getFactDataForMonthlyRollupSql(convertToString(selectColumns),
                                                                   formClause, convertToString(groupByColumns),
                                                                   indexName, factTransactionDateColumnName);
            return selectQuery;
        } catch (DaoFailedException e) {
            throw new PublishingException(null, e);
        }        
    }
 
    /**
     * Builds the same column list as buildInsertIntoSelectQuery, with one placeholder per column.
     * For example, 4 columns give VALUES ( ?,?,?,? ), filled from processRow's arrays in that
     * order.
     */
    public String buildInsertQuery(String rollupTableName, String[] measures, String[] dimensions, String rollupTimeDimensionIdColumnName) throws PublishingException {
        List<String> insertColumns = new ArrayList<String>();
        insertColumns.add("MEASURE_COUNT"); 
        
        int measureCount = measures.length;
        for (int i = 0; i < measureCount; i++) {
            String rollupMeasureColumnName = SA_MEASURE_FIELD_PREFIX + measures[i];
            insertColumns.add(rollupMeasureColumnName);            
        }

        int dimensionCount = dimensions.length;
        for (int i = 0; i < dimensionCount; i++) {
            String rollupDimensionColumnName = dimensions[i] + "_ID";
            insertColumns.add(rollupDimensionColumnName);
        }
        insertColumns.add(rollupTimeDimensionIdColumnName);
        String insertQuery = " INSERT INTO " + rollupTableName + " ( " + convertToString(insertColumns) + " ) VALUES ( " + createQueryParameterList(insertColumns.size()) + " ) ";
        return insertQuery;
    }
    
    /**
     * Joins with commas and then deletes the trailing comma. An empty list would make
     * deleteCharAt(-1) throw, but every caller adds at least one column first.
     */
    private String convertToString(List<String> fields) {
        StringBuffer buf = new StringBuffer();
        for (String field : fields) {
            buf.append(field).append(",");                     
        }
        buf.deleteCharAt(buf.length()-1);
        return buf.toString();
    }
    
    /**
     * For example, 3 gives "?,?,?". A count of 0 would throw for the same reason as in
     * convertToString.
     */
    private String createQueryParameterList(int parameterCount) {
        StringBuffer buf = new StringBuffer();
        for (int i=0; i<parameterCount; i++) {
            buf.append("?,");
        }
        buf.deleteCharAt(buf.length()-1);
        return buf.toString();
    }
    
}
