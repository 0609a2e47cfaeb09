/*
 * Writes a cube's monthly rollup table in one of two ways. In the first, loadTable has
 * MonthlyRollUpQueryBuilder build one INSERT ... SELECT, and the database runs it in a single
 * call. In the second, processAllDateIntervals walks month start dates in consecutive pairs and
 * runs a select for each pair with the two dates as parameters. The rows stream into
 * MonthlyRollupRowCallbackHandler, which replaces the last column with a time dimension month id.
 * It buffers the rows and writes them in committed batches on their own connection. Both ways use
 * the cube data source given to the constructor.
 */
package com.melnenix.spendmanager.components.publishing;

import com.fendano.BusinessLogic.Helper.Publisher.PublisherUtil;
import com.fendano.BusinessLogic.Helper.Publisher.TimeDimensionCache;
import com.fendano.Utility.Database.BatchDataProvider;
import com.fendano.Utility.Database.BatchUpdateConnectionManager;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Cube;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration;
import com.melnenix.spendmanager.components.publishing.spi.PublishingException;
import com.melnenix.spendmanager.dataloading.spi.utils.TimeDimensionQuery;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowCallbackHandler;

/**
 * Loads the rollup table named fact_spend_transaction_month from the cube's fact data, using the
 * cube data source for both reading and writing.
 */
class LoadMonthyRollUpFactTable implements LoadTableInterface {

    private static Logger logger = Logger.getLogger(LoadMonthyRollUpFactTable.class);

    private Cube cube;
    private CubeConfiguration cubeConfig;
    private DataSource cubeDataSource;    
    
    public LoadMonthyRollUpFactTable(CubeConfiguration cubeConfig,
                             Cube cube, DataSource cubeDataSource) throws PublishingException {
        this.cubeConfig = cubeConfig;
        this.cube = cube;
        this.cubeDataSource = cubeDataSource;
    }
    
    /**
     * Runs the single-statement path: the builder turns the cube's measures and dimensions into
     * one INSERT ... SELECT, and generateMonthlyRollups(String) executes it.
     */
    public void loadTable() throws PublishingException {
        String[] measures = PublisherUtil.getMeasureNames(cube);
        String[] dimensionNames = PublisherUtil.getDimensionNames(cube);
        String factTableName = PublisherUtil.getFactTableName(cube);
        String timeDimensionColumn = PublisherUtil.getTimeDimensionColumn(cube);
        // The rollup's time column and table name are fixed here, and the builder uses them as the
        // last insert, select and group-by column.
        String rollupTimeDimensionIdColumn = "DIMTIME_ID";
        String rollupTableName = "fact_spend_transaction_month";
        boolean isTxnDateIndexCreated = false;
        MonthlyRollUpQueryBuilder queryBuilder = new MonthlyRollUpQueryBuilder(cubeConfig, cube);    
        String insertSelectQuery = queryBuilder.buildInsertIntoSelectQuery(rollupTableName, measures, dimensionNames, rollupTimeDimensionIdColumn);        
        logger.error("Insert into Select query for monthly rollup: " + insertSelectQuery);
        generateMonthlyRollups(insertSelectQuery);
    }
    
    /**
     * Pairs each date with the next one and loads one interval per pair. For example, [1 Jan, 1
     * Feb, 1 Mar] gives two calls, (1 Jan, 1 Feb) and (1 Feb, 1 Mar). A list with fewer than two
     * dates loads nothing.
     */
    public void processAllDateIntervals(List<Date> startDateList, String selectQuery, String insertQuery) throws PublishingException {
        Date intervalStartDate = null;
        // Created once before the loop, so every interval looks up month ids through the same
        // object.
        TimeDimensionQuery timeDimensionQuery = new TimeDimensionCache(cubeDataSource);
        for (Date nextIntervalStartDate : startDateList) {
            if (null == intervalStartDate) {
                intervalStartDate = nextIntervalStartDate;
            } else {
                generateMonthlyRollups(intervalStartDate, nextIntervalStartDate, selectQuery, insertQuery, timeDimensionQuery);
                intervalStartDate = nextIntervalStartDate;    
            }
        }
    }
    
    /**
     * Sends the whole statement to the database in one call. A DataAccessException is rethrown as
     * a PublishingException that keeps the cause.
     */
    public void generateMonthlyRollups(String insertSelectQuery) throws PublishingException {
        logger.info("Started monthly rollup");
        try {
            long start = System.currentTimeMillis();  
            JdbcTemplate queryTemplate = new JdbcTemplate(cubeDataSource);
            queryTemplate.execute(insertSelectQuery);
            logger.info("Finished monthly rollup " + (System.currentTimeMillis() - start) + "(ms).");

        } catch (DataAccessException e) {
            throw new PublishingException("Error while publishing monthly rollup for fact table", e);
        }            
    }
    
    /**
     * Reads one interval's grouped rows and writes them to the rollup table in batches. The select
     * query must take exactly two parameters, bound in the order interval start, then next
     * interval start.
     */
    public void generateMonthlyRollups(Date intervalStartDate, Date nextIntervalStartDate, String selectQuery,
                                       String insertQuery, TimeDimensionQuery timeDimensionQuery) throws PublishingException {
        String msg = "monthly rollup publishing for dates: startDate=" + intervalStartDate + ", endDate=" + nextIntervalStartDate;
        logger.error("Started " + msg);
        logger.info("Monthly rollup select query " + selectQuery);
        long start = System.currentTimeMillis();  
        try {
            MonthlyRollupRowCallbackHandler rowCallbackHandler = new MonthlyRollupRowCallbackHandler();
            // Rows buffered before the handler writes a batch. processRow writes once the buffer
            // holds more than this number, so with 5000 a batch holds 5001 rows.
            rowCallbackHandler.setTxnSize(5000);
            rowCallbackHandler.setInsertQuery(insertQuery);
            rowCallbackHandler.setInsertDataSource(cubeDataSource);
            rowCallbackHandler.setTimeDimensionQuery(timeDimensionQuery);
            JdbcTemplate queryTemplate = new JdbcTemplate(cubeDataSource);            
            queryTemplate.query(selectQuery, new Object[] { intervalStartDate, nextIntervalStartDate }, rowCallbackHandler);
            // processRow only writes a full buffer when the next row arrives. Without this call,
            // the rows left after the last row would never be inserted.
            if (rowCallbackHandler.getPendingRowCount() > 0) {
                rowCallbackHandler.applyBatchUpdate();
            }
        } catch (DataAccessException e) {
            throw new PublishingException("Error while publishing monthly rollup for fact table", e);
        }            
        logger.error("Finished " + msg + ", time spent: " + (System.currentTimeMillis() - start) + "(ms).");
    }

    /**
     * Collects selected rows into Object arrays and writes them to insertQuery in batches. It must
     * have its insert query, data source and time dimension query set before the query runs.
     */
    class MonthlyRollupRowCallbackHandler implements RowCallbackHandler {

        private int txnSize = 0;
        private TimeDimensionQuery timeDimQuery;        
        private String insertQuery;
        private DataSource insertDataSource;

        /**
         * Both values are 0 until the first row arrives. processRow then sets them from the result
         * set metadata and uses them for every later row.
         */
        private int timeDimensionColumnId = 0;
        private int columnCount = 0;
        
        private List data = new ArrayList();
     
        public void processRow(ResultSet rs) throws SQLException {
            // The column count is read from metadata once. The time column is taken to be the last
            // one, since JDBC columns are numbered from 1.
            if (columnCount == 0) {
                columnCount = rs.getMetaData().getColumnCount();
                timeDimensionColumnId = columnCount;
            }
            // The buffer is checked before the current row is added. The list is cleared after the
            // batch is written, so the current row starts the next batch.
            if (data.size() > this.txnSize) {
                applyBatchUpdate(this.insertQuery, this.data);
                data.clear();
            }
            Object[] recordValues = new Object[columnCount];
            // Copies columns 1 to count-1 as strings into array slots 0 to count-2. For example,
            // with 5 columns, slots 0 to 3 get columns 1 to 4, and slot 4 is left for the month
            // id.
            for (int i=1; i < columnCount; i++) {
                recordValues[i-1] =  rs.getString(i);
            }
            
            // the last column holds the transaction month, replaced by its time dimension id
            String transactionDateAsYYYYMM = rs.getString(timeDimensionColumnId);
            recordValues[columnCount -1] = timeDimQuery.getMonthId(transactionDateAsYYYYMM);
            data.add(recordValues);
        }

        /**
         * Wraps the records in a BatchDataProvider and runs them as one JDBC batch on a single
         * connection from BatchUpdateConnectionManager, then commits. The finally block releases
         * the connection even when the batch or the commit throws.
         */
        private void applyBatchUpdate(String insertQuery, List recordsForBatchUpdate) {
            BatchUpdateConnectionManager batchUpdateConnectionManager = null;            
            BatchDataProvider batchDataProvider = new BatchDataProvider();
            batchDataProvider.setRecords(recordsForBatchUpdate);
            long start = System.currentTimeMillis();  
            try {
                batchUpdateConnectionManager = new BatchUpdateConnectionManager(insertDataSource);
                JdbcTemplate batchUpdateJdbcTemplate = new JdbcTemplate(batchUpdateConnectionManager.getSingleConnectionDataSource());            
                batchUpdateJdbcTemplate.batchUpdate(insertQuery, batchDataProvider);
                batchUpdateConnectionManager.commitBatchUpdate();
            } finally {
                if (batchUpdateConnectionManager != null) {
                    batchUpdateConnectionManager.releaseConnection();
                }
            }        
            logger.error("Time spent on update:" + (System.currentTimeMillis() - start) + "(ms), record count: " + data.size());
        }
        
        /**
         * Writes whatever is in the handler's own buffer. generateMonthlyRollups calls it once,
         * after the query has finished.
         */
        public void applyBatchUpdate() {
            applyBatchUpdate(this.insertQuery, this.data);
        }
        
        public String getInsertQuery() {
            return insertQuery;
        }

        public void setInsertQuery(String insertQuery) {
            this.insertQuery = insertQuery;
        }
        
        public TimeDimensionQuery getTimeDimensionQuery() {
            return timeDimQuery;
        }

        public void setTimeDimensionQuery(TimeDimensionQuery timeDimensionQuery) {
            this.timeDimQuery = timeDimensionQuery;
        }
        
        /**
         * generateMonthlyRollups reads this count to decide whether a final write is needed.
         */
        public int getPendingRowCount() {
            return data.size();
        }        
        
        public int getTxnSize() {
            return txnSize;
        }

        public void setTxnSize(int txnSize) {
            this.txnSize = txnSize;
        }
        
        public void setInsertDataSource(DataSource insertDataSource) {
            this.insertDataSource = insertDataSource;
        }

    }
}
