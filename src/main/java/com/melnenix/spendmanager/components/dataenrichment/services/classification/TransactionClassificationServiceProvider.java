/*
 * Classifies a range of grouped transactions against a target dimension and writes the resulting
 * matches through TransactionMatchDao. doClassification loads the transactions and asks
 * ClassificationServiceHelper for comma-separated start and end node indexes. It hands each index
 * pair to a fresh TransactionClassifier, passing one MatchedListData through every batch so the
 * matches build up. saveMatches then writes them, one call per transaction. Finally, the
 * transactions still unclassified are recorded against the target dimension's UNCATEGORIZED node
 * with score 0.0 and status 2, if that node exists.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.classification;

import com.melnenix.kdd.analysis.projectionapi.TransactionEntry;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DataEnrichmentDaoProvider;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DimensionDaoInterface;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.TransactionMatchDao;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.GroupedTransactionDataInterface;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.GroupedTransactionDataProvider;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.exceptions.ClassificationFailedException;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.CategoryMatchVO;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.ClassificationInfoVO;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.ClassificationParamVo;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.DimensionNode;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.MatchedListData;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.MatchedTransaction;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

/**
 * Every setting read besides the method arguments, such as targetDimensionName, factTableName,
 * dimensionName and cubeId, is a field inherited from ClassificationServiceProvider.
 */
public class TransactionClassificationServiceProvider
    extends ClassificationServiceProvider
{
    /** The logger. */
    private static final Logger log = Logger.getLogger(TransactionClassificationServiceProvider.class);

    /**
     * Works on the grouped transactions between startTranIndex and endTranIndex; if that range
     * yields none, nothing is classified or written. Any exception from the steps below is logged
     * and rewrapped as a ClassificationFailedException whose message starts with "19:", including
     * a ClassificationFailedException already raised by saveMatches.
     */
    public void doClassification(final DataSource cubeDataSource, final DataSource kbDataSource, final ClassificationParamVo classificationVo,
                                 final int startTranIndex, final int endTranIndex)
        throws ClassificationFailedException
    {
        log.debug("In doTransactionClassification method of ClassificationProcessor ... start!!!");

        try
        {
            // Runs before any inherited setting, such as targetDimensionName, noOfBatches or
            // minMatchScore, is read in this method.
            setJobInformation(classificationVo);
            GroupedTransactionDataInterface groupedTransactionDataImplObject = GroupedTransactionDataProvider.getGroupedTransactionDataImpl();

            Collection transactionEntryList = groupedTransactionDataImplObject.getGroupedTransactions(startTranIndex, endTranIndex, cubeDataSource);
            ClassificationServiceHelper classificationHelper = new ClassificationServiceHelper();
            if ((transactionEntryList != null) && (transactionEntryList.size() > 0))
            {
                log.debug("Number of TransactionEntry objects created :: " + transactionEntryList.size());

                // Index 0 holds the start indexes and index 1 the end indexes, paired by position:
                // for example "1,501" and "500,1000" give the two batches 1 to 500 and 501 to
                // 1000.
                String[] edStartEndIndexes = classificationHelper.getStartEndIndexesForED(targetDimensionName, noOfBatches, cubeDataSource);

                String startIndexes = edStartEndIndexes[0];
                String endIndexes = edStartEndIndexes[1];

                log.debug("startIndexes = " + startIndexes);
                log.debug("endIndexes = " + endIndexes);

                ArrayList unClassifiedTranList = new ArrayList(10);
                MatchedTransaction matchedTransaction = null;
                TransactionEntry transactionEntry = null;

                // If either string is null, no batch runs and nothing is saved by saveMatches, but
                // the unclassified transactions are still handled below.
                if ((startIndexes != null) && (endIndexes != null))
                {
                    int startIndex = 0;
                    int endIndex = 0;
                    StringTokenizer startIndexTokenizer = new StringTokenizer(startIndexes, ",");
                    StringTokenizer endIndexTokenizer = new StringTokenizer(endIndexes, ",");
                    MatchedListData matchedListVO = null;

                    auxiliaryTableName = "FACT_class_AUX";
                    // One MatchedListData, labelled with factTableName, is created before the loop
                    // and given to every batch; each TransactionClassifier adds to it and returns
                    // it, so after the loop it holds the matches from all batches.
                    matchedListVO = new MatchedListData();
                    matchedListVO.setDimensionName(factTableName);

                    // Tokens are taken in pairs, so extra tokens in the longer string are ignored.
                    // A token that is not a plain integer, for example " 501" with a leading
                    // space, makes parseInt throw and aborts the whole job through the catch
                    // below.
                    while (startIndexTokenizer.hasMoreElements() && endIndexTokenizer.hasMoreElements())
                    {
                        startIndex = Integer.parseInt(startIndexTokenizer.nextToken());
                        endIndex = Integer.parseInt(endIndexTokenizer.nextToken());

                        log.debug("startIndex = " + startIndex);
                        log.debug("endIndex = " + endIndex);

                        ClassificationInfoVO classificationVO = new ClassificationInfoVO();

                        classificationVO.setTargetDimensionName(targetDimensionName);
                        classificationVO.setTargetDimensionColumnName(targetDimensionNameColumnName);
                        classificationVO.setCubeDataSource(cubeDataSource);
                        classificationVO.setStartIndex(startIndex);
                        classificationVO.setEndIndex(endIndex);
                        classificationVO.setTransactionEntryList(transactionEntryList);
                        classificationVO.setMatchedListVO(matchedListVO);
                        classificationVO.setMinMatchScore(minMatchScore);
                        classificationVO.setKbDataSource(kbDataSource);
                        classificationVO.setDefaultUNSPSCDimension(isDefaultUNSPSCDimension);

                        // A new classifier per batch, since TransactionClassifier keeps the batch
                        // settings in instance fields that getBestMatches overwrites.
                        TransactionClassifier transClassifier = new TransactionClassifier();
                        matchedListVO = transClassifier.getBestMatches(classificationVO);
                    }

                    // Matches are written once, after all batches, with the DAO set up for
                    // dimensionName rather than targetDimensionName.
                    TransactionMatchDao matchDao = DataEnrichmentDaoProvider.getTransactionMatchDaoImpl();
                    matchDao.init(cubeDataSource, dimensionName);
                    saveMatches(matchedListVO, matchDao);
                }

                // getting unclassified transaction now
                Collection unClassifiedTranEntryFinalList = groupedTransactionDataImplObject.getUnclassifiedTransactions(startTranIndex, endTranIndex,
                                                                                                                        cubeDataSource);

                // This lookup runs after the batch matches have been saved; if it returns no
                // transactions, nothing more is written.
                if ((unClassifiedTranEntryFinalList != null) && (unClassifiedTranEntryFinalList.size() > 0))
                {
                    log.debug("noOfUnclassifiedNodes :: " + unClassifiedTranEntryFinalList.size());

                    DimensionDaoInterface dimensionDao;
                    dimensionDao = DataEnrichmentDaoProvider.getDimensionDaoImpl();
                    dimensionDao.init(cubeDataSource, targetDimensionName);
                    dimensionDao.init(cubeId, targetDimensionName);

                    DimensionNode uncategorizedMatchedDimension;
                    // The single node every leftover transaction is assigned to. If the target
                    // dimension has none, unClassifiedTranList stays empty and the DAO below is
                    // still called, with an empty list.
                    uncategorizedMatchedDimension = dimensionDao.getUncategorizedNode();
                    log.debug("uncategorizedMatchedDimension :: " + uncategorizedMatchedDimension);

                    if (uncategorizedMatchedDimension != null)
                    {
                        Iterator it = unClassifiedTranEntryFinalList.iterator();

                        while (it.hasNext())
                        {
                            transactionEntry = (TransactionEntry) it.next();

                            // Each leftover transaction gets score 0.0, status 2 (the classifier
                            // uses 5), and the uncategorized node's id and tree paths, while
                            // keeping its own enrich value.
                            matchedTransaction = new MatchedTransaction();
                            matchedTransaction.setTransactionId(transactionEntry.getTransactionId());
                            matchedTransaction.setRid(uncategorizedMatchedDimension.getId());
                            matchedTransaction.setScore(0.0);
                            matchedTransaction.setFullTreePath(uncategorizedMatchedDimension.getFullTreePath());
                            matchedTransaction.setFullTreePathIds(uncategorizedMatchedDimension.getFullTreeIdPath());
                            matchedTransaction.setStatus(2);
                            matchedTransaction.setRid(uncategorizedMatchedDimension.getId());
                            matchedTransaction.setEnrichFieldValue(transactionEntry.getEnrichValue());
                            unClassifiedTranList.add(matchedTransaction);
                        }
                    }
                    else
                    {
                        log.debug("UNCATEGORIZED Node Not Found ....");
                    }

                    List<MatchedTransaction> matches = unClassifiedTranList;
                    CategoryMatchVO categoryMatch = null;

                    List listOfMatches = new ArrayList();

                    // Same conversion as in saveMatches: the transaction id goes into DimentionId
                    // and the enrich value into DimentionName, while rid and score become strings,
                    // e.g. score 0.0 becomes "0.0".
                    for (MatchedTransaction matchedDimension : matches)
                    {
                        categoryMatch = new CategoryMatchVO();
                        categoryMatch.setDimentionId(matchedDimension.getTransactionId());
                        categoryMatch.setDimentionName(matchedDimension.getEnrichFieldValue());
                        categoryMatch.setMatchId(matchedDimension.getRid() + "");
                        categoryMatch.setScore(matchedDimension.getScore() + "");
                        categoryMatch.setMatchedHirarchyPath(matchedDimension.getFullTreePath());
                        categoryMatch.setMatchedHirarchyIdPath(matchedDimension.getFullTreePathIds());
                        categoryMatch.setStatus(matchedDimension.getStatus());
                        listOfMatches.add(categoryMatch);
                    }

                    // All uncategorized matches go out in one DAO call, whereas saveMatches makes
                    // one call per transaction.
                    TransactionMatchDao matchDao = DataEnrichmentDaoProvider.getTransactionMatchDaoImpl();
                    matchDao.init(cubeDataSource, dimensionName);
                    matchDao.createNewMatchsForTransactionClassification(listOfMatches);
                }
            }
        }
        catch (Exception dimClassificationFailedException)
        {
            log.error("Dimension Classification Failed", dimClassificationFailedException);
            throw new ClassificationFailedException("19: Transaction Classification Failed",
                                                    dimClassificationFailedException);
        }

        log.debug("In doTransactionClassification method ... end");
    }

    /**
     * Saves the best matches of every transaction in the matched list.
     * 
     * @param matchedListVO
     * @param matchDao
     * @throws ClassificationFailedException
     */
    public void saveMatches(MatchedListData matchedListVO, TransactionMatchDao matchDao)
        throws ClassificationFailedException
    {
        // Walks every transaction key in the matched map; each key is turned into a string because
        // getMatchedTransactionList is looked up by string id.
        Set transactionKeys = matchedListVO.getMatchedTransactionMap().keySet();
        Iterator keys = transactionKeys.iterator();

        while (keys.hasNext())
        {
            String transactionId = keys.next().toString();
            List<MatchedTransaction> matches = matchedListVO.getMatchedTransactionList(transactionId);
            CategoryMatchVO categoryMatch = null;

            List listOfMatches = new ArrayList();

            // One CategoryMatchVO per kept match; a score of 0.25 is stored as "0.25" and a rid of
            // 42 as "42".
            for (MatchedTransaction matchedDimension : matches)
            {
                categoryMatch = new CategoryMatchVO();
                categoryMatch.setDimentionId(matchedDimension.getTransactionId());
                categoryMatch.setDimentionName(matchedDimension.getEnrichFieldValue());
                categoryMatch.setMatchId(matchedDimension.getRid() + "");
                categoryMatch.setScore(matchedDimension.getScore() + "");
                categoryMatch.setMatchedHirarchyPath(matchedDimension.getFullTreePath());
                categoryMatch.setMatchedHirarchyIdPath(matchedDimension.getFullTreePathIds());
                categoryMatch.setStatus(matchedDimension.getStatus());
                listOfMatches.add(categoryMatch);
            }

            // The first DaoFailedException stops the loop, so transactions after it are not
            // written; it surfaces as a ClassificationFailedException.
            try
            {
                matchDao.createNewMatchsForTransactionClassification(listOfMatches);
            }
            catch (DaoFailedException e)
            {
                log.error("Failed to save Classification Data (Best Matches) to DB", e);
                throw new ClassificationFailedException("Failed to save classification matches.", e);
            }
        }
    }
}
