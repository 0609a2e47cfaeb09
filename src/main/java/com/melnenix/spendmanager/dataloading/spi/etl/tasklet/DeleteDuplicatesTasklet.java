/*
 * Removes rows that share a natural key in one table, keeps one row per key chosen by surrogate
 * id, and reports what it finds. execute first runs a count query, and only when that count is
 * positive does it write the count to the error writer, optionally list up to reportTopN offending
 * rows, then store the delete statement on the parent class and run the parent's execute. All
 * three statements are StringTemplate texts whose $...$ placeholders are filled from the table and
 * column fields, written with MySQL-style LIMIT and multi-table DELETE syntax. errWriter must be
 * set whenever duplicates can occur.
 */
package com.melnenix.spendmanager.dataloading.spi.etl.tasklet;

import com.melnenix.spendmanager.dataloading.spi.utils.DataLoadingJobErrorWriter;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.antlr.stringtemplate.StringTemplate;
import org.antlr.stringtemplate.language.DefaultTemplateLexer;
import org.apache.log4j.Logger;
import org.springframework.batch.repeat.ExitStatus;
import org.springframework.jdbc.core.RowCallbackHandler;

public class DeleteDuplicatesTasklet extends SqlUpdateTasklet {

    private static final Logger logger = Logger.getLogger(DeleteDuplicatesTasklet.class);

    private String tableName;
    private String sysIdColumnName;
    private String idColumnName;
    private String name;
    /**
     * At most this many rows are listed by the report query; zero or less skips the listing
     * entirely.
     */
    private int reportTopN = 100;
    /**
     * false keeps the row with the highest surrogate id per key; true keeps the lowest.
     */
    private boolean deleteLatestRecords;
    
    private DataLoadingJobErrorWriter errWriter;
    
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public ExitStatus execute() throws Exception {
        ExitStatus finalStatus = ExitStatus.FINISHED;
        long start = System.currentTimeMillis();
        int totalDuplicatesCount = getTotalNumberOfDuplicates();
   		logger.info("Time required to find duplicates records in " + this.tableName + " " + (System.currentTimeMillis() - start) + " ms.");
        if (totalDuplicatesCount > 0) {
            logger.info("Found " + totalDuplicatesCount + " duplicates records in " + this.tableName);
            errWriter.error("Duplicates found: " + totalDuplicatesCount);

            if (reportTopN > 0) {
                logTopNDuplicatesIfPresent();
            }

            String sql = getDeleteDuplicatesSql();
            this.setSql(sql);
			logger.info("Deleting duplicate records from " + this.tableName + "; Executing sql: " + sql);
			start = System.currentTimeMillis();
            // The parent's status is returned only on this path; with no duplicates the step
            // reports FINISHED without running any delete.
            finalStatus = super.execute();
			logger.info("Time required to delete duplicates records in " + this.tableName + " " + (System.currentTimeMillis() - start) + " ms.");
        } else {
            logger.info("There were no duplicates found in " + this.tableName);
        }
        return finalStatus;
    }

    private int getTotalNumberOfDuplicates() {
        String sql = getSelectTotalNumberOfDuplicatesSql();
        int totalNumberOfDups = getJdbcTemplate().queryForInt(sql);
        return totalNumberOfDups;
    }

    private void logTopNDuplicatesIfPresent() {
        String sql = getSelectTopNDuplicatesSql();

        // grab the top N duplicates and log them
        this.getJdbcTemplate().query(sql, new RowCallbackHandler() {
                public void processRow(ResultSet rs) throws SQLException {
                    // Column 1 is the natural key and column 2 the surrogate key, by their order
                    // in the select list.
                    errWriter.error("Fact duplicate: " +
                            "naturalKey=" + rs.getString(1) +
                            ", surrogateKey=" + rs.getString(2));
                }
            });
    }

    private String getSelectTopNDuplicatesSql() {
        // f0 takes at most topN duplicated keys, f1 expands them to all their rows, and the outer
        // join applies the same comparison as the delete, so each reported row is one that will be
        // removed. A row appears once per sibling that outranks it: ids 3, 5, 9 under the default
        // setting list 3 twice and 5 once, and the outer LIMIT caps the total lines.
        String sqlTemplate =
                " SELECT t1.$idColumnName$ as naturalKey, t1.$sysIdColumnName$  as surrogateKey " +
                " FROM ( " +
                "\tSELECT f1.$idColumnName$, f1.$sysIdColumnName$ " +
                "\tFROM ( " +
                "\t\tSELECT " +
                "\t$idColumnName$ " +
                "\t\tFROM  " +
                "\t$table$ " +
                "\t\tGROUP BY $idColumnName$  " +
                "\t\tHAVING " +
                "\tCOUNT($idColumnName$) > 1 " +
                "\t\tLIMIT 0, $topN$ " +
                "\t) AS f0 INNER JOIN $table$ f1 " +
                "\tON f0.$idColumnName$ = f1.$idColumnName$ " +
                " ) AS t0 INNER JOIN $table$ t1 ON t1.$idColumnName$ = t0.$idColumnName$ " +
                " WHERE t0.$sysIdColumnName$ " + (deleteLatestRecords ? "<" : ">") + " t1.$sysIdColumnName$ " +
                " LIMIT 0, $topN$ ";

        // DefaultTemplateLexer makes $...$ the placeholder delimiters used in the text above.
        StringTemplate query = new StringTemplate(sqlTemplate, DefaultTemplateLexer.class);
        query.setAttribute("table", this.tableName);
        query.setAttribute("idColumnName", this.idColumnName);
        query.setAttribute("sysIdColumnName", this.sysIdColumnName);
        query.setAttribute("topN", this.reportTopN);
        logger.info("SelectTotalNumberOfDuplicatesSql " + query.toString());
        return query.toString();
    }

    private String getSelectTotalNumberOfDuplicatesSql() {
        // Each duplicated key contributes its row count minus one, the number of extra rows.
        // Example: key K with 3 rows and key L with 2 give 2 + 1 = 3.
        String sqlTemplate =
            " SELECT SUM(cnt)" +
            " FROM( " +
            " SELECT $idColumnName$, COUNT($idColumnName$)-1 AS cnt " +
            " FROM $table$ " +
            " GROUP BY $idColumnName$ " +
            " HAVING COUNT($idColumnName$) > 1 " +
            " ) AS t0 ";

        StringTemplate query = new StringTemplate(sqlTemplate, DefaultTemplateLexer.class);
        query.setAttribute("table", this.tableName);
        query.setAttribute("idColumnName", this.idColumnName);

        logger.info("SelectTotalNumberOfDuplicatesSql " + query.toString());
        return query.toString();
    }

    private String getDeleteDuplicatesSql() {
        // t0 holds every row of each duplicated key; a row t1 is deleted when some row of its key
        // has a higher surrogate id, or a lower one if deleteLatestRecords is set. Example: ids 3,
        // 5, 9 for one key delete 3 and 5 by default, or 5 and 9 when deleteLatestRecords is true.
        // Rows tied on both key and surrogate id never outrank each other, so both stay.
        String sqlTemplate =
            " DELETE t1 " +
            " FROM ( " +
            "\tSELECT f1.$idColumnName$ , f1.$sysIdColumnName$ " +
            "\tFROM ( " +
            "\t\tSELECT " +
            "\t$idColumnName$ " +
            "\t\tFROM " +
            "\t$table$ " +
            "\t\tGROUP BY $idColumnName$ " +
            "\t\tHAVING COUNT($idColumnName$) > 1 " +
            "\t) AS f0 INNER JOIN $table$ f1 " +
            "\tON f0.$idColumnName$ = f1.$idColumnName$ " +
            " ) AS t0 INNER JOIN $table$ t1 ON t1.$idColumnName$ = t0.$idColumnName$ " +
            " WHERE t0.$sysIdColumnName$ " + (deleteLatestRecords ? "<" : ">") + " t1.$sysIdColumnName$ ";
        
        StringTemplate query = new StringTemplate(sqlTemplate, DefaultTemplateLexer.class);
        query.setAttribute("table", this.tableName);
        query.setAttribute("idColumnName", this.idColumnName);
        query.setAttribute("sysIdColumnName", this.sysIdColumnName);
        
        logger.info("DeleteDuplicatesSql " + query.toString());
        return query.toString();
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public void setSysIdColumnName(String sysIdColumnName) {
        this.sysIdColumnName = sysIdColumnName;
    }

    public void setIdColumnName(String idColumnName) {
        this.idColumnName = idColumnName;
    }

    public void setErrWriter(DataLoadingJobErrorWriter errWriter) {
        this.errWriter = errWriter;
    }

    public int getReportTopN() {
        return reportTopN;
    }

    public void setReportTopN(int topN) {
        this.reportTopN = topN;
    }

    public void setDeleteLatestRecords(boolean deleteLatestRecords) {
        this.deleteLatestRecords = deleteLatestRecords;
    }
}
