/*
 * Contract for building a grouped-transactions table and reading it back in numbered batches.
 * Implementations and callers share its fixed table and column names.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.spi;

import com.melnenix.spendmanager.components.dataenrichment.services.spi.exceptions.GroupedTransactionDataProcessingFailedException;

import java.util.Collection;

import javax.sql.DataSource;

public interface GroupedTransactionDataInterface 
{
	/**
	 * Interface fields are implicitly public static final, so these names are compile-time
	 * constants.
	 */
	public String GROUPED_FACT_TABLE_NAME = "FACT_group_AUX";
	
	public String GROUPED_FACT_ID_COLUMN_NAME = "id";
	
   	public String GROUPED_FACT_FIELD_ENTRY_COLUMN_TABLE_NAME = "field_entry";
	
	public String GROUPED_FACT_TRANSACTION_ID_COLUMN_NAME = "transaction_id";
	
	public void createGroupedTransactionsTable(String tableName , String groupField , String timeField , String dataSet) throws GroupedTransactionDataProcessingFailedException;
	
	/**
	 * Batches are requested by count here. The readers address a table by an int identifier and a
	 * batch number and use a data source the caller supplies.
	 */
	public String[] getGroupedTransactionBatches(String tableName, int totalNoOfBatches)throws GroupedTransactionDataProcessingFailedException;
	
	public Collection getGroupedTransactions(int groupedTransactionTableIdentifier , int batchNumber,DataSource sourceDS) 
	throws GroupedTransactionDataProcessingFailedException;
	
	public Collection getUnclassifiedTransactions(int groupedTransactionTableIdentifier , int batchNumber,DataSource sourceDS) 
	throws GroupedTransactionDataProcessingFailedException;

	
}
