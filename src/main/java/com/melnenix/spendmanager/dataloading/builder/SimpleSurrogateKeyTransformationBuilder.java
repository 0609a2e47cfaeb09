package com.melnenix.spendmanager.dataloading.builder;

import com.melnenix.spendmanager.dataloading.spi.etl.lookup.MaxKeyLoader;
import com.melnenix.spendmanager.dataloading.spi.etl.transformation.SimpleSurrogateKeyGeneration;

import org.springframework.jdbc.core.JdbcTemplate;

public class SimpleSurrogateKeyTransformationBuilder extends
		AbstractItemTransformationBuilder
{
	private String surrogateKeyField;

	private String naturalKeyField;

	String maxKeySelectSql;

	JdbcTemplate jdbcTemplate;

	private int sequenceStartValue;

	public SimpleSurrogateKeyTransformationBuilder(String naturalKeyField,
			String surrogateKeyField, String maxKeySelectSql,
			JdbcTemplate jdbcTemplate) {
		this.surrogateKeyField = surrogateKeyField;
		this.naturalKeyField = naturalKeyField;
		this.maxKeySelectSql = maxKeySelectSql;
		this.jdbcTemplate = jdbcTemplate;
		// fact keys start at 12 unless setSequenceStartValue says otherwise
		this.sequenceStartValue = 12;
	}

	@Override
	public void buildTransformer() {
		// Queries the database on every build, so the starting point reflects keys present at
		// build time.
		int maxSequenceValue = getMaxSequenceValue();
		SimpleSurrogateKeyGeneration surrogateKeyGenerator = new SimpleSurrogateKeyGeneration();
		surrogateKeyGenerator.setNaturalKeyField(naturalKeyField);
		surrogateKeyGenerator.setSurrogateKeyField(surrogateKeyField);
		surrogateKeyGenerator.setMaxSequenceValue(maxSequenceValue);
		itemTransformer = surrogateKeyGenerator;
	}

	/**
	 * Uses sequenceStartValue, so setSequenceStartValue sets the first key this builder
	 * generates on an empty table.
	 */
	private int getMaxSequenceValue() {
		Integer SEQUENCE_START_VALUE_FOR_FACT = sequenceStartValue;
		MaxKeyLoader maxKeyLoader = new MaxKeyLoader();
		maxKeyLoader.setJdbcTemplate(this.jdbcTemplate);
		maxKeyLoader.setSql(this.maxKeySelectSql);
		int maxKeyValue = maxKeyLoader.getMaxKeyValue();
		// Result is never below sequenceStartValue - 1, so generated keys start at sequenceStartValue
		// or more; e.g. with a start of 12, a stored max of 5 gives 11, a max of 40 gives 40.
		return Math.max(SEQUENCE_START_VALUE_FOR_FACT - 1, maxKeyValue);
	}

	public int getSequenceStartValue() {
		return sequenceStartValue;
	}

	public void setSequenceStartValue(int sequenceStartValue) {
		this.sequenceStartValue = sequenceStartValue;
	}

}
