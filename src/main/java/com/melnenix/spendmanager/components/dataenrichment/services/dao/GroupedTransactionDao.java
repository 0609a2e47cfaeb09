package com.melnenix.spendmanager.components.dataenrichment.services.dao;

import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;

import java.util.List;

import javax.sql.DataSource;

/**
 * contract of the public methods exposed by the group transaction table for fact spend transaction enrichment operation
 * @see GroupedTransactionDaoImpl
 * 
 */
public interface GroupedTransactionDao { 
	
	/**
	 * In GroupedTransactionDaoImpl only getGroupedTransactions and getUnclassifiedTransactions use
	 * this data source. The other methods look one up by cube id.
	 */
	public void init(DataSource dataSource);
	
    /**
     * Required before every method of GroupedTransactionDaoImpl, because each one builds its
     * template or metadata from this cube id.
     */
    public void init(String cubeId);
	
    /**
     * creates the grouped_spend_transaction table for the fact spend transaction enrichment.
     * @throws DaoFailedException
     */
	public void createGroupedTransactionsTable() throws DaoFailedException;

    /**
     * returns the no. of rows in grouped_spend_transaction table
     * @return
     * @throws DaoFailedException
     */
	public Integer getGroupedTransactionCount()throws DaoFailedException;

    /**
     * all the arguments are required to populate the map which is required to inject dataenrichment ibatis SQL template. factEnrichedFieldName is needed to create the
     * index on enrichedFieldName column of the aggregated result(these aggregated rows are based on some grouping) of fact_spend_transaction_detail table and insert
     * this aggregated result to grouped transaction table after deleting the indexes. date query is for getting the transactions from specified period of time.
     * @param factEnrichedFieldName basically hop1 or hop2 or hop3 or hop4 or hop1_current_cat_id or hop1_match or hop1_proposed_cat_id
     * @param factDateColumn date column in fact table which is date1
     * @param dateFilterColumn
     * @throws DaoFailedException
     */
	public void insertGroupedTransactions(String factEnrichedFieldName,String factDateColumn,String dateFilterColumn) throws DaoFailedException;
	
    /**
     * for fact spend transaction enrichment. our file enrichment engine uses this method for getting transactions for enriched and grouped by specified column like
     * hop1 or hop2 or hop3 or hop4 or hop1_current_cat_id or hop1_match or hop1_proposed_cat_id
     * @param startIndex
     * @param endIndex
     * @return
     * @throws DaoFailedException
     */
	public List getGroupedTransactions(int startIndex, int endIndex) throws DaoFailedException;
	
    /**
     * for new fact spend transaction enrichment. our file enrichment engine uses this method for fetching the unclassified transactions from grouped_spend_transaction
     * then matches these transactions against other dimension nodes 
     * @param startIndex
     * @param endIndex
     * @return
     * @throws DaoFailedException
     */
	public List getUnclassifiedTransactions(int startIndex, int endIndex) throws DaoFailedException;
	
}
