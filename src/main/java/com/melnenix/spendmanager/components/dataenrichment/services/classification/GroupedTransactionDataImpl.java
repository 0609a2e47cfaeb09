package com.melnenix.spendmanager.components.dataenrichment.services.classification;

import com.melnenix.spendmanager.components.dataenrichment.services.dao.DataEnrichmentDaoProvider;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.GroupedTransactionDao;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.GroupedTransactionDataInterface;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.exceptions.GroupedTransactionDataProcessingFailedException;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;

import java.util.Collection;

import javax.sql.DataSource;

/**
 * @class GroupedTransactionDataImpl
 * @brief Implementation of GroupedTransactionDataInterface
 *
 */
public class GroupedTransactionDataImpl implements GroupedTransactionDataInterface   
{   
	/**
	 * @fn createGroupedTransactionsTable
	 * @brief Creates table for grouped transactions
	 * @param cubeId
	 * 			cube id
	 * @param factEnrichedFieldName 
	 * 			enriched field name
	 * @param factDateColumnName 
	 * 			name of the column containing date
	 * @param dateFilter 
	 * 			filter on date
	 * @throws GroupedTransactionDataProcessingFailedException
	 * 			if the creating grouped transaction table fails
	 */
	public void createGroupedTransactionsTable(String cubeId,String factEnrichedFieldName, String factDateColumnName, String dateFilter)throws 
	GroupedTransactionDataProcessingFailedException {
		
		try{
			
			GroupedTransactionDao groupedTransactionDao = DataEnrichmentDaoProvider.getGroupedTransactionDaoImpl();
			groupedTransactionDao.init(cubeId);
			groupedTransactionDao.createGroupedTransactionsTable();
			groupedTransactionDao.insertGroupedTransactions(factEnrichedFieldName,factDateColumnName,dateFilter);
		}
		catch(DaoFailedException e){
			
			throw new GroupedTransactionDataProcessingFailedException(e);
		}
	}
	
	/**
	 * @fn getGroupedTransactionBatches
	 * @bried Returns the start and end index of grouped transactions
	 * @param cubeId
	 * 			id of the cube
	 * @param numberOfNodesAvailable
	 * 			number of nodes availabel for data processing
	 * @return the start and end index for grouped transactions
	 * @throws GroupedTransactionDataProcessingFailedException
	 * 			if fetching start and end index fails
	 */
	public String[] getGroupedTransactionBatches(String cubeId, int numberOfNodesAvailable) throws GroupedTransactionDataProcessingFailedException {
		
		// Returns two strings of comma-separated 1-based start and end positions, one pair per
		// node. Each string ends with a comma.
		int noOfTransactions=0;
		StringBuffer startIndexStr = new StringBuffer();
		StringBuffer endIndexStr = new StringBuffer();
		String [] startEndIndexArray = new String[2];
		
		
		GroupedTransactionDao groupedTransactionDao = DataEnrichmentDaoProvider.getGroupedTransactionDaoImpl();
		groupedTransactionDao.init(cubeId);
		try{
			
			noOfTransactions = groupedTransactionDao.getGroupedTransactionCount();
		}
		catch(DaoFailedException e){
			
			throw new GroupedTransactionDataProcessingFailedException(e); 
		}
		
		// Integer division; numberOfNodesAvailable must be above zero or this throws
		// ArithmeticException.
		int noOfTransactionProcessedByNode = noOfTransactions/numberOfNodesAvailable;		
				
		for(int i=0;i<numberOfNodesAvailable;i++){
			
			int startIndex = 0;
			int endIndex = 0;
			
			// Example: 10 transactions over 3 nodes gives 3 per node, so the ranges are 1-3, 4-6
			// and 7-10.
			startIndex = (i*noOfTransactionProcessedByNode);
			
			endIndex = startIndex + noOfTransactionProcessedByNode;
			
			// The division remainder goes to the last node. When nodes outnumber transactions,
			// every range except the last is empty.
			if(((i+1) == numberOfNodesAvailable) && (endIndex < noOfTransactions)){
				
				endIndex = noOfTransactions;
			}
			
			// The +1 makes starts 1-based, while each end is an inclusive 1-based position.
			startIndexStr = startIndexStr.append((startIndex+1)+",");
			endIndexStr = endIndexStr.append((endIndex)+",");
					
		}
		
	    startEndIndexArray[0] = startIndexStr.toString();
	    startEndIndexArray[1] = endIndexStr.toString();

		
		return startEndIndexArray;
	}
	
	/**
	 * @fn getGroupedTransactions
	 * @bried Returns the list of DimensionEntry objects of grouped transactions
	 * @param startIndex
	 * 			start index of GroupedTransactions table
	 * @param endIndex
	 * 			end index of GroupedTransactions table
	 * @param dataSource
	 * 			The datasource 
	 * @return list of DimensionEntry objects of grouped transactions
	 * @throws GroupedTransactionDataProcessingFailedException
	 * 			if fetching grouped transactions fails
	 */
	public Collection getGroupedTransactions(int startIndex,int endIndex, DataSource dataSource) throws GroupedTransactionDataProcessingFailedException{
		
		// Null is returned only if the DAO itself returns null. Failures are rethrown as a
		// processing exception.
		Collection transactionEntryObjects = null;
		GroupedTransactionDao groupedTransactionDao = DataEnrichmentDaoProvider.getGroupedTransactionDaoImpl();
		groupedTransactionDao.init(dataSource);
		try{
		
		transactionEntryObjects = groupedTransactionDao.getGroupedTransactions(startIndex,endIndex);
		}
		catch(DaoFailedException e){
			
			throw new GroupedTransactionDataProcessingFailedException(e);
		}
		
		return transactionEntryObjects;
	}
	
	/**
	 * @fn getUnclassifiedTransactions
	 * @bried Returns the list of DimensionEntry objects of unclassified transactions
	 * @param startIndex
	 * 			start index of GroupedTransactions table
	 * @param endIndex
	 * 			end index of GroupedTransactions table
	 * @param dataSource
	 * 			The datasource 
	 * @return list of DimensionEntry objects of unclassified transactions
	 * @throws GroupedTransactionDataProcessingFailedException
	 * 			if fetching unclassified transactions fails
	 */
	public Collection getUnclassifiedTransactions(int startIndex,int endIndex,DataSource dataSource) throws GroupedTransactionDataProcessingFailedException{
		
		Collection transactionEntryObjects = null;
		GroupedTransactionDao groupedTransactionDao = DataEnrichmentDaoProvider.getGroupedTransactionDaoImpl();
		groupedTransactionDao.init(dataSource);
		try{
		
		transactionEntryObjects = groupedTransactionDao.getUnclassifiedTransactions(startIndex,endIndex);
		}
		catch(DaoFailedException e){
			
			throw new GroupedTransactionDataProcessingFailedException(e);
		}
		
		return transactionEntryObjects;
	}
}
