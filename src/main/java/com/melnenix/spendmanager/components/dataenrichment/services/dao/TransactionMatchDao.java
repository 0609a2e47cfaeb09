/*
 * Declares the data-access contract for transaction-level classification matches, adding to
 * BaseMatchDao the setup, query, status and cleanup calls used by transaction review. An
 * implementation is bound to its target through one of two init overloads before use. The methods
 * create the training and match tables and manage the match table's index. They read best matches
 * by review search criteria in full, by page or as a count, write new matches and statuses, and
 * run the close-review procedure over bounded ranges.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.dao;

import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.CategoryMatchVO;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.ClassificationReviewSearchCriteriaVO;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;

import java.util.List;

import javax.sql.DataSource;

public  interface TransactionMatchDao extends BaseMatchDao{

	
    /**
     * One overload binds to an explicit DataSource and schema name, the other to a cube id and
     * dimension name.
     */
    void init(DataSource dataSrc,String schemaName);
    void init(String cubeId,String dimensionName);
    void createTransactionTrainingTable(String cubeId) throws DaoFailedException;
    void createTransactionMatchTable() throws DaoFailedException;
    void createIndexOnTransactionMatchTable()throws DaoFailedException;
    void dropIndexOnTransactionMatchTable()throws DaoFailedException;
    /**
     * startIndex and maxRows select one page of the best matches for the given search criteria and
     * recording period.
     */
    List getPaginatedListOfBestTransactionMatches(ClassificationReviewSearchCriteriaVO searchCriteriaVO,String factTableName,boolean isFactTable,Integer startIndex,Integer maxRows,String recordingPeriodId) throws DaoFailedException;
    List getBestTransactionMatches(ClassificationReviewSearchCriteriaVO responseItem)throws DaoFailedException;
    @SuppressWarnings("rawtypes")
	Integer getBestTransactionMatchesCount(ClassificationReviewSearchCriteriaVO searchCriteriaVO) throws DaoFailedException;
    List getOtherBestTransactionMatches(String matchId) throws DaoFailedException;
    void createNewMatchsForTransactionClassification(List<CategoryMatchVO> matchObjs)throws DaoFailedException;
    List getMatchesForGivenCriteria(ClassificationReviewSearchCriteriaVO reviewPageData,String recordingPeriodId)throws DaoFailedException;
    void changeReviewStatusForAllSelectedMatches(ClassificationReviewSearchCriteriaVO reviewPageData)throws DaoFailedException;
    void updateTransactionMatchStatusForGivenId(Integer matchId,Integer status)throws DaoFailedException;
    void updateStatusOfBestTransactionMatches(List<CategoryMatchVO> bestMatchDetailsArr)throws DaoFailedException;
    void clean() throws DaoFailedException;
    /**
     * Takes min and max bounds as strings for thread ids, transaction ids, cheque numbers, payee
     * account numbers and match ids, with closedStatusId as the only int parameter.
     */
    void executeTransactionCloseReviewProcedure(String sourceTableName, String cubeId,  
            String maxThreadId,String startThreadId, String nullMatchecImportJobId,String minTransactionId,String maxTransactionId,
            String readingPeriodId,String minChequeNumber,String maxChequeNumber,
            String minPayeeAccountNumber,String maxPayeeAccountNumber, String status,String startMatchId, String endMatchId, int closedStatusId)throws DaoFailedException;

}
