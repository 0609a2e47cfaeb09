/*
 * Builds a SurrogateKeyGeneration transformation from a surrogate key lookup and the current
 * highest key, which is read from the database with a caller-given SQL query. The sequence start
 * value must be set before buildTransformer, because that is the only point where it is read.
 */
package com.melnenix.spendmanager.dataloading.builder;

import com.melnenix.spendmanager.dataloading.spi.etl.lookup.Lookup;
import com.melnenix.spendmanager.dataloading.spi.etl.lookup.MaxKeyLoader;
import com.melnenix.spendmanager.dataloading.spi.etl.transformation.SurrogateKeyGeneration;

import org.springframework.jdbc.core.JdbcTemplate;

public class SurrogateKeyTransformationBuilder extends
		AbstractItemTransformationBuilder
{
	private String maxKeySelectSql;

	private JdbcTemplate jdbcTemplate;

	private Lookup surrogateKeyLookup;

	private int sequenceStartValue;

	public SurrogateKeyTransformationBuilder(Lookup surrogateKeyLookup,
			String maxKeySelectSql, JdbcTemplate jdbcTemplate) {
		this.surrogateKeyLookup = surrogateKeyLookup;
		this.maxKeySelectSql = maxKeySelectSql;
		this.jdbcTemplate = jdbcTemplate;
		this.sequenceStartValue = 1;
	}

	@Override
	public void buildTransformer() {
		int maxSequenceValue = getMaxSequenceValue();
		SurrogateKeyGeneration surrogateKeyGenerator = new SurrogateKeyGeneration();
		surrogateKeyGenerator.setMaxSequenceValue(maxSequenceValue);
		surrogateKeyGenerator.setSurrogateKeyLookup(surrogateKeyLookup);
		itemTransformer = surrogateKeyGenerator;
	}

	/**
	 * Returns the larger of sequenceStartValue - 1 and the stored maximum; with the default start
	 * of 1, a stored max of 7 gives 7, and any stored max below 0 gives 0.
	 */
	private int getMaxSequenceValue() {
		MaxKeyLoader maxKeyLoader = new MaxKeyLoader();
		maxKeyLoader.setJdbcTemplate(this.jdbcTemplate);
		maxKeyLoader.setSql(this.maxKeySelectSql);
		int maxKeyValue = maxKeyLoader.getMaxKeyValue();
		return Math.max(this.sequenceStartValue - 1, maxKeyValue);
	}

	public Lookup getSurrogateKeyLookup() {
		return surrogateKeyLookup;
	}

	/**
	 * A generator already built keeps the lookup it was given; replacing this field only affects
	 * later builds.
	 */
	public void setSurrogateKeyLookup(Lookup surrogateKeyLookup) {
		this.surrogateKeyLookup = surrogateKeyLookup;
	}

	public int getSequenceStartValue() {
		return sequenceStartValue;
	}

	public void setSequenceStartValue(int sequenceStartValue) {
		this.sequenceStartValue = sequenceStartValue;
	}

}
