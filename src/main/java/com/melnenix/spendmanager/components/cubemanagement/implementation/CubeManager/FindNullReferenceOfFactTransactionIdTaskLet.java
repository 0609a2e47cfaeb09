/*
 * Finds fact transaction rows whose transaction id column is the empty string in the
 * fact_spend_transaction table or in its joined fact_spend_transaction_detail row, and reports up
 * to a configured number of their sys ids in one error file message. execute runs the scan, then
 * records a job event under jobId and returns FINISHED if nothing threw. getSql builds the query
 * by filling $-delimited StringTemplate attributes, and the row callback collects ids into a
 * shared builder. The column names, error directory and job id come from the setters and must be
 * set before execute, because getSql and the callback read them.
 */
package com.melnenix.spendmanager.components.cubemanagement.implementation.CubeManager;

import com.fendano.Framework.JobController.JobEventWriter;
import com.fendano.Utility.EPASSConfig;
import com.melnenix.spendmanager.dataloading.spi.etl.tasklet.SqlUpdateTasklet;
import com.melnenix.spendmanager.framework.errorfile.DataOutputException;
import com.melnenix.spendmanager.framework.errorfile.ErrorFileWriter;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.antlr.stringtemplate.StringTemplate;
import org.antlr.stringtemplate.language.DefaultTemplateLexer;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.batch.repeat.ExitStatus;
import org.springframework.jdbc.core.RowCallbackHandler;

public class FindNullReferenceOfFactTransactionIdTaskLet extends SqlUpdateTasklet {
	private static final Logger LOGGER = Logger
			.getLogger(FindNullReferenceOfFactTransactionIdTaskLet.class);

	private String factSysIdColumn;
	private String factIdColumn;
	private ErrorFileWriter errWriter;
	private String errorDirectoryPath;
	private Integer jobId;

	/**
	 * The job event is written only after the scan and any error file write succeed; an exception
	 * from either skips the event and propagates to the caller.
	 */
	public ExitStatus execute() throws Exception {
		ExitStatus finalStatus = ExitStatus.FINISHED;
		logTopNNullReferenceOfFactTransactionId();
		JobEventWriter jobEventWriter = new JobEventWriter();
		jobEventWriter.writeEvent(jobId, "Performed 'Transaction id not empty'");
		return finalStatus;
	}

	/**
	 * This tasklet checks the transaction id column of fact_spend_transaction and
	 * fact_spend_transaction_detail for empty values. If it finds records whose
	 * transaction id is empty, it writes the first top n issues to the error file
	 * 
	 * @throws Exception
	 */
	private void logTopNNullReferenceOfFactTransactionId() throws Exception {
		String sql = getSql();
		LOGGER.info("logTopNNullReferenceOfFactTransactionId : " + sql);
		final StringBuilder builder = new StringBuilder();
		// Each row appends its sys id and a comma, so ids 7 and 9 give "7,9,". The builder is
		// final so the anonymous callback can reach it; a read failure is logged and rethrown
		// wrapped, which stops the query.
		getJdbcTemplate().query(sql, new RowCallbackHandler() {
			public void processRow(ResultSet rs) throws SQLException {
				try {
					builder.append(rs.getString(factSysIdColumn));
					builder.append(",");
				} catch (SQLException e) {
					LOGGER.error("Failed to process record : ", e);
					throw new SQLException("Failed to process record : ", e);
				}
			}
		});

		try {
			// An empty builder means no row matched, so no error file is created. For "7,9,"
			// removeEnd strips the trailing comma and the message reads "FACT_SYS_ID 7,9 are
			// having empty transaction id."
			if (builder.length() > 0) {
				errWriter = new ErrorFileWriter(errorDirectoryPath,
						"FACT", "TRANSACTION_ID_EMPTY");
				errWriter.writeMessage("FACT_SYS_ID "
						+ StringUtils.removeEnd(builder.toString(), ",")
						+ " are having empty transaction id.");
			}
		} catch (DataOutputException e) {
			LOGGER.error("Failed to write message : ", e);
			throw e;
		}
	}

	/**
	 * This method returns sql query for getting top n issues of fact
	 * transaction id empty issue
	 * 
	 * @return
	 */
	private String getSql() {
		// The join is on the sys id column, so a header with several detail rows can match once
		// per detail row and its id can repeat in the message. "limit 0, N" is offset 0 and at
		// most N rows.
		String sql = "SELECT fst.$factSysIdColumn$ FROM $relationDbViewTableName$ fst inner join $detailDbViewTableName$ fstd " +
		"on fst.$factSysIdColumn$ = fstd.$factSysIdColumn$ " +
		" WHERE fstd.$factIdColumn$='' OR fst.$factIdColumn$='' limit 0, $reportTopN$";

		StringTemplate query = new StringTemplate(sql,
				DefaultTemplateLexer.class);
		query.setAttribute("factSysIdColumn", factSysIdColumn);
		query.setAttribute("factIdColumn", factIdColumn);
		query.setAttribute("detailDbViewTableName", "fact_spend_transaction_detail");
		query.setAttribute("relationDbViewTableName", "fact_spend_transaction");
		// N comes from epass.data.integrity.topn.issue.count, or 1000 when that parameter is not
		// set, giving "limit 0, 1000".
		query.setAttribute("reportTopN", EPASSConfig.getInstance()
				.getIntParameter("epass.data.integrity.topn.issue.count", 1000));
		return query.toString();
	}

	public void setFactSysIdColumn(String factSysIdColumn) {
		this.factSysIdColumn = factSysIdColumn;
	}

	public void setFactIdColumn(String factIdColumn) {
		this.factIdColumn = factIdColumn;
	}

	public void setErrWriter(ErrorFileWriter errWriter) {
		this.errWriter = errWriter;
	}

	public void setErrorDirectoryPath(String errorDirectoryPath) {
		this.errorDirectoryPath = errorDirectoryPath;
	}

	public void setJobId(Integer jobId) {
		this.jobId = jobId;
	}	
}
