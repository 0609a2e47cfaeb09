/*
 * Bundles the names of a fact table, its columns and a related fact group table and its columns,
 * together with a date filter string. Every field is a plain string that starts as null. The
 * accessors store and return values unchanged, with no checks on format, emptiness or quoting.
 * Callers must therefore set each name they rely on before reading it.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects;

/**
*TransactionDataVo is the valueobject which has various information fields
*/
public class TransactionDataVo {
	
    /**
     * These fields are package-private, so code in the same package can read or write them without
     * the accessors.
     */
    String factTableName;    
    String fieldEntryColumnName;
    String factSysIdColumnName;
    String spendColumnName;
    String factDateColumnName;
    /**
     * Held as free text. Nothing here defines or validates its format, or its link to
     * factDateColumnName.
     */
    String dateFilter;
    /**
     * This and the next four fields describe the fact group table. They are independent of the
     * fact table fields, and nothing checks that both sets are filled consistently.
     */
    String factGroupTableName;
    String factGroupTransactionIdColumnName;
    String factGroupFieldEntryColumnName;
    String factGroupTotalSpendColumnName;
    String factGroupIdColumnName;
	
	public String getFactGroupIdColumnName() {
		return factGroupIdColumnName;
	}

	public void setFactGroupIdColumnName(String factGroupIdColumnName) {
		this.factGroupIdColumnName = factGroupIdColumnName;
	}

	public String getFactGroupFieldEntryColumnName() {
		return factGroupFieldEntryColumnName;
	}

	public void setFactGroupFieldEntryColumnName(
			String factGroupFieldEntryColumnName) {
		this.factGroupFieldEntryColumnName = factGroupFieldEntryColumnName;
	}

	public String getFactGroupTotalSpendColumnName() {
		return factGroupTotalSpendColumnName;
	}

	/**
	 * The parameter name differs from the field, but the value is stored in
	 * factGroupTotalSpendColumnName unchanged.
	 */
	public void setFactGroupTotalSpendColumnName(
			String factGroupTotalSpendSpendColumnName) {
		this.factGroupTotalSpendColumnName = factGroupTotalSpendSpendColumnName;
	}

	public String getFactGroupTransactionIdColumnName() {
		return factGroupTransactionIdColumnName;
	}

	public void setFactGroupTransactionIdColumnName(
			String factGroupTransactionIdColumnName) {
		this.factGroupTransactionIdColumnName = factGroupTransactionIdColumnName;
	}

	public String getSpendColumnName() {
		return spendColumnName;
	}

	public void setSpendColumnName(String spendColumnName) {
		this.spendColumnName = spendColumnName;
	}

	public String getDateFilter() {
		return dateFilter;
	}

	public void setDateFilter(String dateFilter) {
		this.dateFilter = dateFilter;
	}

	public String getFactSysIdColumnName() {
		return factSysIdColumnName;
	}

	/**
	 * Stores into factSysIdColumnName despite the shorter parameter name. Getter and setter still
	 * form the bean property "factSysIdColumnName".
	 */
	public void setFactSysIdColumnName(String factIdColumnName) {
		this.factSysIdColumnName = factIdColumnName;
	}

	public String getFactTableName() {
		return factTableName;
	}

	public void setFactTableName(String factTableName) {
		this.factTableName = factTableName;
	}
	
	public String getFieldEntryColumnName() {
		return fieldEntryColumnName;
	}

	public void setFieldEntryColumnName(String fieldEntryColumnName) {
		this.fieldEntryColumnName = fieldEntryColumnName;
	}

	public String getFactGroupTableName() {
		return factGroupTableName;
	}

	public void setFactGroupTableName(String factGroupTableName) {
		this.factGroupTableName = factGroupTableName;
	}

	public String getFactDateColumnName() {
		return factDateColumnName;
	}

	public void setFactDateColumnName(String factDateColumnName) {
		this.factDateColumnName = factDateColumnName;
	}
}
