/*
 * Builds a configured DimTimeLookupTransformation from the three strings given to the constructor.
 * Each call to buildTransformer creates a new instance and stores it in the inherited
 * itemTransformer field.
 */
package com.melnenix.spendmanager.dataloading.builder;

import com.melnenix.spendmanager.dataloading.spi.etl.transformation.DimTimeLookupTransformation;

public class DimTimeLookupTransformationBuilder extends
		AbstractItemTransformationBuilder
{
	private String dimTimeSysIdField;

	private String transactionDateColumn;

	private String transactionDatePattern;

	public DimTimeLookupTransformationBuilder(String dimTimeSysIdField,
			String transactionDateColumn, String transactionDatePattern) {
		this.dimTimeSysIdField = dimTimeSysIdField;
		this.transactionDateColumn = transactionDateColumn;
		this.transactionDatePattern = transactionDatePattern;
	}

	@Override
	public void buildTransformer() {
		DimTimeLookupTransformation dimTimeLookupTransformation = new DimTimeLookupTransformation();
		dimTimeLookupTransformation.setDimTimeSysIdField(dimTimeSysIdField);
		dimTimeLookupTransformation
				.setTransactionDateColumn(transactionDateColumn);
		dimTimeLookupTransformation
				.setTransactionDatePattern(transactionDatePattern);
		// The transformation is initialised only after all three properties are set, so it is
		// never published without its field names and date pattern.
		dimTimeLookupTransformation.afterPropertiesSet();
		itemTransformer = dimTimeLookupTransformation;
	}

}
