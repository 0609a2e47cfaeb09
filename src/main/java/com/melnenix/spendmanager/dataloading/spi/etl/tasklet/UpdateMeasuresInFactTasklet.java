/*
 * Copies measure values from a detail fact table into a relation fact table with a single UPDATE
 * joined on the shared fact surrogate key. Each entry of the configured map names a measure column
 * and the detail field column it is filled from. The SQL is rebuilt from the map on every execute
 * call and handed to the inherited update execution with no bind parameters.
 */
package com.melnenix.spendmanager.dataloading.spi.etl.tasklet;

import java.util.Map;

import org.springframework.batch.repeat.ExitStatus;
import org.springframework.util.Assert;

public class UpdateMeasuresInFactTasklet extends SqlUpdateTasklet {
	
	private String relFactTableName;
	private String detailFactTableName;
	private String factSurrogateKey;
	private Map<String, String> measureColumnFieldColumn;
	
	public ExitStatus execute() throws Exception {
		String sql = buildSqlForUpdateMeasuresInFact();
		setSql(sql);
		setParameters(new Object[0]);
		return super.execute();
	}

	/**
	 * Each map entry sets the measure on both aliases. For example, {amount=amt_src} yields "set
	 * a.amount=b.amt_src, b.amount=b.amt_src,". Assignment order follows the map's key iteration
	 * order.
	 */
	private String buildSqlForUpdateMeasuresInFact() {
		String sql = "update " +relFactTableName + " a, " + detailFactTableName +" b "
				                                                         + " set ";
		for (String measureColumn : measureColumnFieldColumn.keySet()) {
			String fieldColumn = measureColumnFieldColumn.get(measureColumn);
			sql += " a." + measureColumn + "=b." + fieldColumn + ", b." + measureColumn + "=b." + fieldColumn + ",";
		}
		// The loop always leaves one trailing comma. The notEmpty check in afterPropertiesSet
		// guarantees at least one entry, so this strips a comma rather than a character of "set ".
		sql = sql.substring(0, sql.length() - 1);//remove last comma
		sql = sql + " where a." + factSurrogateKey + " = b." + factSurrogateKey;
		return sql;
	}

	public void afterPropertiesSet() throws Exception {
		Assert.notNull(this.relFactTableName, "relFactTableName name must be set");
		Assert.notNull(this.detailFactTableName, "detailFactTableName name must be set");
		Assert.notNull(this.factSurrogateKey,"factSurrogateKey column name must be set");
		Assert.notNull(this.measureColumnFieldColumn,"measureColumnFieldColumn must be set");
		Assert.notEmpty(this.measureColumnFieldColumn,"measureColumnFieldColumn must be set");
		super.afterPropertiesSet();
	}

	public void setMeasureColumnFieldColumn(Map<String, String> measureColumnFieldColumn) {
		this.measureColumnFieldColumn = measureColumnFieldColumn;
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

}
