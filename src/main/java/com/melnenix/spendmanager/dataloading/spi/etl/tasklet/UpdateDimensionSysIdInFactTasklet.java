/*
 * Writes a derived dimension's surrogate key into a relation fact table with one multi-table
 * UPDATE and runs it through the inherited SqlUpdateTasklet execution. Whether srcDimTableName is
 * set picks the join path. When it is set, each fact row reaches the derived dimension through a
 * source dimension row. Otherwise it goes through the detail fact row that shares its fact
 * surrogate key. The SQL is rebuilt from the injected names on every execute call and is logged
 * along with the elapsed time.
 */
package com.melnenix.spendmanager.dataloading.spi.etl.tasklet;

import org.apache.log4j.Logger;
import org.springframework.batch.repeat.ExitStatus;
import org.springframework.util.Assert;

public class UpdateDimensionSysIdInFactTasklet extends SqlUpdateTasklet {
	
	private static Logger logger = Logger
			.getLogger(UpdateDimensionSysIdInFactTasklet.class);
	private String relFactTableName;
	private String detailFactTableName;
	private String factSurrogateKey;
	private String factDerDimSurrogateKey;
	private String factDerDimNaturalKey;
	private String factSrcDimSurrogateKey;
	private String srcDimTableName;
	private String srcDimSurrogateKey;
	private String srcDimNaturalKeyForDerDim;
	private String derDimTableName;
	private String derDimSurrogateKey;
	private String derDimNaturalKey;

	/**
	 * Only srcDimTableName being non-null selects the path. Columns used by just one path are not
	 * checked in afterPropertiesSet, and string concatenation turns an unset one into the word
	 * null inside the SQL.
	 */
	public ExitStatus execute() throws Exception {
		String sql = null;
		if (srcDimTableName != null)
			sql = buildSqlForDimensionDerivedFromDim();
		else
			sql = buildSqlForDimensionDerivedFromFact();
		logger.info("UpdateDimensionSysIdInFactTasklet query " + sql);
		// Table and column names are spliced into the text rather than bound, so the parameter
		// array is empty.
		setSql(sql);
		setParameters(new Object[0]);
		// The timer starts after the SQL is built, so the logged time covers only the inherited
		// execute call.
		long start = System.currentTimeMillis();
		ExitStatus status = super.execute();
		logger.info("Time taken to complete UpdateDimensionSysIdInFactTasklet for dimension "
				+ derDimTableName
				+ " "
				+ (System.currentTimeMillis() - start) + "ms.");
		return status;
	}
	
	/**
	 * For example, tables R, D and C with keys f, n, m, x and y give "update R a, D b, C c set a.x
	 * = c.y where a.f = b.f and b.n = c.m".
	 */
	private String buildSqlForDimensionDerivedFromFact() {
		//joins the derived dimension to the detail fact table on the natural key
		String sql = "update " + relFactTableName + " a, "
						 + detailFactTableName + " b, "
						 + derDimTableName + " c " 
				+ " set a."	+ factDerDimSurrogateKey + " = c."+ derDimSurrogateKey
				+ " where a." + factSurrogateKey + " = b." + factSurrogateKey
				+ "  and b." + factDerDimNaturalKey + " = c." + derDimNaturalKey;
		return sql;
	}

	/**
	 * A fact row's source-dimension surrogate key finds its source dimension row b. That row's
	 * natural key column then finds the derived dimension row c, whose surrogate key is written
	 * back into a.
	 */
	private String buildSqlForDimensionDerivedFromDim() {
		//joins the derived dimension to the source dimension on the natural key columns
		String sql = "update " + relFactTableName + " a, "
						 + srcDimTableName + " b, "
						 + derDimTableName + " c " 
				+ " set a."	+ factDerDimSurrogateKey + " = c." + derDimSurrogateKey
				+ " where c." + derDimNaturalKey + " = b." + srcDimNaturalKeyForDerDim 
				+ "   and a." + factSrcDimSurrogateKey + " = b." + srcDimSurrogateKey;
		return sql;
	}

	/**
	 * Only the three names common to both SQL forms are required here.
	 */
	public void afterPropertiesSet() throws Exception {
		Assert.notNull(this.relFactTableName, "relFactTableName name must be set");
		Assert.notNull(this.factDerDimSurrogateKey, "factDerDimSurrogateKey column name must be set");
		Assert.notNull(this.derDimTableName, "derDimTableName column name must be set");
		super.afterPropertiesSet();
	}

	public void setDerDimNaturalKey(String derDimNaturalKey) {
		this.derDimNaturalKey = derDimNaturalKey;
	}

	public void setDerDimSurrogateKey(String derDimSurrogateKey) {
		this.derDimSurrogateKey = derDimSurrogateKey;
	}

	public void setDerDimTableName(String derDimTableName) {
		this.derDimTableName = derDimTableName;
	}

	public void setFactDerDimNaturalKey(String factDerDimNaturalKey) {
		this.factDerDimNaturalKey = factDerDimNaturalKey;
	}

	public void setFactDerDimSurrogateKey(String factDerDimSurrogateKey) {
		this.factDerDimSurrogateKey = factDerDimSurrogateKey;
	}

	public void setFactSrcDimSurrogateKey(String factSrcDimSurrogateKey) {
		this.factSrcDimSurrogateKey = factSrcDimSurrogateKey;
	}

	public void setRelFactTableName(String relFactTableName) {
		this.relFactTableName = relFactTableName;
	}

	public void setDetailFactTableName(String detailFactTableName) {
		this.detailFactTableName = detailFactTableName;
	}

	public void setFactSurrogateKey(String factSurrogateKey) {
		this.factSurrogateKey = factSurrogateKey;
	}

	public void setSrcDimNaturalKeyForDerDim(String srcDimNaturalKeyForDerDim) {
		this.srcDimNaturalKeyForDerDim = srcDimNaturalKeyForDerDim;
	}

	public void setSrcDimSurrogateKey(String srcDimSurrogateKey) {
		this.srcDimSurrogateKey = srcDimSurrogateKey;
	}

	public void setSrcDimTableName(String srcDimTableName) {
		this.srcDimTableName = srcDimTableName;
	}

}
