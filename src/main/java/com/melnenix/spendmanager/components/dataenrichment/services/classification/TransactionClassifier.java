/*
 * Finds the closest target-dimension nodes for a set of transactions within one node index range
 * and adds them to a shared MatchedListData. getBestMatches copies the batch settings into
 * instance fields and then takes one of two paths. classifyForTransactions walks the range's nodes
 * and scores each one against every transaction with TransactionEntry.compare. classifyForUnspsc
 * caches the range's nodes by their ID code and scores each transaction with a knowledge-base
 * Classifier. In both paths lower scores win, only scores at or below minMatchScore count, and the
 * given MatchedListData is returned.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.classification;

import com.fendano.Framework.Grid.dataenrichment.dataaccess.DataEnrichmentDBHelper;
import com.fendano.Framework.Grid.dataenrichment.dataaccess.DimensionEntryCreator;
import com.melnenix.kdd.analysis.projectionapi.DimensionEntry;
import com.melnenix.kdd.analysis.projectionapi.TransactionEntry;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DataEnrichmentDaoHelper;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DataEnrichmentDaoProvider;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DimensionDaoInterface;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.exceptions.ClassificationFailedException;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.ClassificationInfoVO;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.MatchedListData;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.MatchedTransaction;
import com.melnenix.spendmanager.components.knowledgebase.spi.classification.BestMatch;
import com.melnenix.spendmanager.components.knowledgebase.spi.classification.ClassificationMatch;
import com.melnenix.spendmanager.components.knowledgebase.spi.classification.Classifier;
import com.melnenix.spendmanager.components.knowledgebase.spi.valueobjects.PublishedKnowledgeBaseInfoVo;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;
import com.ibatis.sqlmap.client.event.RowHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.sql.DataSource;

/**
 * Per-batch state lives in instance fields filled by getBestMatches, so an instance must not serve
 * two batches at once; the caller creates one per batch. The log, bestmatchesConfiguredValue,
 * getHighestScoreObject, resetStatus, filterWeakMatches and getCommodityClassifier come from
 * AbstractClassifier.
 */
public class TransactionClassifier
    extends AbstractClassifier
{
    
    String targetDimensionName;

    /**
     * Column holding each node's name; it is passed to the DAO query and read from every returned
     * row.
     */
    String targetDimensionNameColName;

    DataSource dataSource;

    /**
     * startIndex and endIndex bound the node rows fetched and are passed to the DAO as decimal
     * strings, e.g. 501 becomes "501".
     */
    int startIndex;

    int endIndex;

    /**
     * If this is null or empty, both paths return matchedListVO untouched without querying
     * anything.
     */
    Collection transactionEntryList;

    /**
     * Shared across batches by the caller; both paths add to it in place and return it.
     */
    MatchedListData matchedListVO;

    /**
     * Acts as an upper bound: with 0.4, a score of 0.35 or 0.4 is kept and 0.45 is dropped.
     */
    double minMatchScore;

    DataSource kbDataSource;
    
    /**
     * True selects classifyForUnspsc; false selects classifyForTransactions.
     */
    boolean isDefaultUNSPSCDimension;
    

    /**
     * Creates a new TransactionClassifier object.
     */
    public TransactionClassifier()
    {
    }

    /**
     * Captures the best matches for the transactions, using the UNSPSC classifier
     * when the target dimension is the default UNSPSC dimension.
     * 
     * @param classificationInfo
     * @return
     * @throws ClassificationFailedException
     */
    public MatchedListData getBestMatches(ClassificationInfoVO classificationInfo)
                                   throws ClassificationFailedException
    {
        // Runs first, since both paths read only the instance fields.
        setAttributes(classificationInfo);
        MatchedListData returnList = null;
        
        if(isDefaultUNSPSCDimension)
        {
        	returnList = classifyForUnspsc();
        }
        else
        {
        	returnList = classifyForTransactions();
        }
        
        
        return returnList;
    }

    /**
     * Overwrites all ten fields on each call, so no value from a previous batch survives into this
     * one.
     */
    private void setAttributes(ClassificationInfoVO classificationVO)
    {
        targetDimensionName = classificationVO.getTargetDimensionName();
        targetDimensionNameColName = classificationVO.getTargetDimensionColumnName();
        dataSource = classificationVO.getCubeDataSource();
        startIndex = classificationVO.getStartIndex();
        endIndex = classificationVO.getEndIndex();
        transactionEntryList = classificationVO.getTransactionEntryList();
        matchedListVO = classificationVO.getMatchedListVO();
        minMatchScore = classificationVO.getMinMatchScore();
        kbDataSource = classificationVO.getKbDataSource();
        isDefaultUNSPSCDimension = classificationVO.isDefaultUNSPSCDimension(); 
    }

    private MatchedListData classifyForTransactions()
                                              throws ClassificationFailedException
    {
        log.debug("in captureBestMatchesForTransaction method of TransactionClassifier ... start");

        // With no transactions, no DAO is created and matchedListVO comes back exactly as
        // received.
        if ((transactionEntryList != null) && (transactionEntryList.size() >= 1))
        {
            // The id column name is derived from the target dimension name; each row's value is
            // read through Number, so any numeric column type converts to int.
            final String targetDimensionSysIdColName = DataEnrichmentDaoHelper.getSystemIdColumnName(targetDimensionName);

            DimensionDaoInterface dimensionDao;
            dimensionDao = DataEnrichmentDaoProvider.getDimensionDaoImpl();
            dimensionDao.init(dataSource, targetDimensionName);

            // Declared final so the anonymous RowHandler below can use it.
            final DimensionEntryCreator dimensionEntryCreator = new DimensionEntryCreator();

            // compares every dimension node against all transactions
            RowHandler rowHandler = new RowHandler()
            {
                // Called once per node row. It scores that node against every transaction, so the
                // work grows as nodes times transactions: 500 nodes and 2,000 transactions give
                // 1,000,000 compare calls.
                public void handleRow(Object valueObject)
                {
                    Map row = (Map) valueObject;
                    MatchedTransaction matchedTransaction = null;
                    int noOfBestmatchesCaptured = 0;
                    int id = ((Number) row.get(targetDimensionSysIdColName)).intValue();
                    String name = (String) row.get(targetDimensionNameColName);
                    String fullTreePathIds = (String) row.get("dimension_full_tree_path_ids");
                    String fullTreePath = (String) row.get("dimension_full_tree_path");

                    DimensionEntry targetDimensionEntry = dimensionEntryCreator.createDimensionEntryObject(id, name);

                    Iterator it = transactionEntryList.iterator();

                    while (it.hasNext())
                    {
                        TransactionEntry transactionEntry = (TransactionEntry) it.next();

                        int transactionId = transactionEntry.getTransactionId();
                        // Looked up again for each transaction because earlier rows may already
                        // have added matches for it; null means it has none yet.
                        ArrayList transactionMap = matchedListVO.getMatchedTransactionList(Integer.toString(transactionId));

                        if (transactionMap != null)
                        {
                            log.debug("the arraylist size is:::" + transactionMap.size());
                        }

                        if (transactionMap == null)
                        {
                            noOfBestmatchesCaptured = 0;
                        }
                        else
                        {
                            noOfBestmatchesCaptured = transactionMap.size();
                        }

                        boolean createNewMatchedTransaction = Boolean.FALSE;
                        double score = transactionEntry.compare(targetDimensionEntry);
                        log.debug("score = " + score);

                        if (score <= minMatchScore)
                        {
                            log.debug("score is less than minMatchScore::::: score = " + score +
                                      "minMatchScore::: " + minMatchScore);

                            // Below the cap the match is simply added. At the cap, the entry at
                            // the position getHighestScoreObject returns for false is compared,
                            // and it is removed and replaced only if the new score is strictly
                            // smaller; ties keep the existing match.
                            if (noOfBestmatchesCaptured < bestmatchesConfiguredValue)
                            {
                                createNewMatchedTransaction = Boolean.TRUE;
                            }
                            else
                            {
                                int iLowestScorePos = getHighestScoreObject(transactionMap, Boolean.FALSE);
                                MatchedTransaction matchedTransactionTemp = 
                                    (MatchedTransaction) transactionMap.get(iLowestScorePos);

                                if (score < matchedTransactionTemp.getScore())
                                {
                                    transactionMap.remove(iLowestScorePos);
                                    createNewMatchedTransaction = Boolean.TRUE;
                                }
                            }
                        }

                        log.debug("createNewMatchedTransaction = " + createNewMatchedTransaction);

                        // A new match carries status 5 and this row's tree paths; resetStatus then
                        // runs with false over the transaction's updated list.
                        if (createNewMatchedTransaction)
                        {
                            matchedTransaction = 
                                new MatchedTransaction(transactionId, targetDimensionEntry.getDimensionSysId(), 
                                                       score, fullTreePath, fullTreePathIds, 
                                                       5, 
                                                       transactionEntry.getEnrichValue());
                            matchedListVO.addToMatchedTransactionList(matchedTransaction, 
                                                                      Integer.toString(transactionId));
                            resetStatus(matchedListVO.getMatchedTransactionList(Integer.toString(transactionId)), 
                                        Boolean.FALSE);
                        }
                    }
                }
            };

            try
            {
                // Each returned row is passed to rowHandler.handleRow; a DaoFailedException is
                // logged and rethrown as ClassificationFailedException.
                dimensionDao.getDimensionNodesWithFullTreePathWithRowHandler(startIndex + "", endIndex + "", 
                                                                             null, targetDimensionNameColName, null, 
                                                                             rowHandler);
            }
            catch (DaoFailedException e)
            {
                log.error("Failed to capture best matches", e);
                throw new ClassificationFailedException("Transaction classification failed.", e);
            }

            log.debug("in captureBestMatchesForTransaction method of TransactionClassifier ... end");

            return matchedListVO;
        }

        return matchedListVO;
    }

    private MatchedListData classifyForUnspsc()
                                       throws ClassificationFailedException
    {
        log.debug("in captureBestMatForTranClasUsingNBC method of TransactionClassifier ... start");

        // Same empty-input rule as classifyForTransactions: nothing is queried and matchedListVO
        // is returned as received.
        if ((transactionEntryList != null) && (transactionEntryList.size() >= 1))
        {
            // These are declared outside the loops; createNewMatchedTransaction is reset for each
            // candidate below, so one candidate's decision never carries over to the next.
            boolean createNewMatchedTransaction = Boolean.FALSE;
            int noOfBestmatchesCaptured = 0;
            ArrayList transactionMap = null;
            TransactionEntry transactionEntry = null;

            final String targetDimensionSysIdColName = DataEnrichmentDaoHelper.getSystemIdColumnName(targetDimensionName);

            try
            {
                DimensionDaoInterface dimensionDao;
                dimensionDao = DataEnrichmentDaoProvider.getDimensionDaoImpl();
                dimensionDao.init(dataSource, targetDimensionName);

                final DimensionEntryCreator dimensionEntryCreator = new DimensionEntryCreator();

                // dimension entries keyed by UNSPSC code
                final HashMap existingDimensions = new HashMap(0);

                // First pass: every node in the batch range goes into existingDimensions before
                // any transaction is classified, because classifier results are resolved by code
                // through this map. If a code appears twice in the range, the last row read wins.
                RowHandler rowHandler = new RowHandler()
                {
                    public void handleRow(Object valueObject)
                    {
                        Map row = (Map) valueObject;
                        int id = ((Number) row.get(targetDimensionSysIdColName)).intValue();
                        // The code that the classifier's concept ids are looked up against later.
                        String unspscCode = (String) row.get("ID");
                        String name = (String) row.get(targetDimensionNameColName);
                        String fullTreePathIds = (String) row.get("dimension_full_tree_path_ids");
                        String fullTreePath = (String) row.get("dimension_full_tree_path");

                        // No attributes are supplied; the entry carries only the id, the name and
                        // both tree paths.
                        Map<String, String> attributeNameValueMap = null;

                        DimensionEntry entry =
                            dimensionEntryCreator.createDimEntryObjForNBC(id, name, attributeNameValueMap, 
                                                                          fullTreePathIds, fullTreePath);
                        existingDimensions.put(unspscCode, entry);
                    }
                };

                // Unlike classifyForTransactions, this passes "ID" where that path passes null,
                // matching the ID column read in the handler.
                dimensionDao.getDimensionNodesWithFullTreePathWithRowHandler(startIndex + "", endIndex + "", 
                                                                             null, targetDimensionNameColName, 
                                                                             "ID", rowHandler);

                String kbVersion = "";

                
                // the last published version of the UNSPSC knowledge base is used
                PublishedKnowledgeBaseInfoVo[] kbVersions = DataEnrichmentDBHelper.getPublishKnowledgeBaseVersionsInfo("UNSPSC", 
                                                                                                                       kbDataSource, 
                                                                                                                       1);

                // When no version comes back, kbVersion keeps its initial value and that value
                // goes to getCommodityClassifier.
                if ((kbVersions != null) && (kbVersions.length > 0))
                {
                    PublishedKnowledgeBaseInfoVo kbVersionVo = kbVersions[kbVersions.length - 1];
                    kbVersion = kbVersionVo.getVersionLabel();
                }
                // Built once per batch and reused for every transaction; its indices are released
                // in the finally block below.
                Classifier classifier = getCommodityClassifier(kbVersion);
                // One Sample serves all transactions; setEntry overwrites its entry each time.
                AbstractClassifier.Sample sample = new AbstractClassifier.Sample();
                BestMatch vqMatches = null;
                String nodeId = null;
                double score = 0.0;
                
                DimensionEntry targetDimensionEntry = null;

                try
                {
                    Iterator it = transactionEntryList.iterator();

                    while (it.hasNext())
                    {
                        transactionEntry = (TransactionEntry) it.next();
                        // Reset so that a skipped transaction, or one whose classify call fails,
                        // gets no candidates instead of the previous transaction's.
                        vqMatches = null;

                        // Transactions without an enrich value are never classified and get no
                        // match here.
                        if (transactionEntry.getEnrichValue() != null)
                        {
                            sample.setEntry(transactionEntry.getEnrichValue());
                            try
                            {
                                vqMatches = classifier.classify(sample);
                            }
                            catch (Exception ignore)
                            {
                                log.error("Got an exception while classifying an entry:" + 
                                          transactionEntry.getEnrichValue(), ignore);
                            }
                        }

                        if (vqMatches != null)
                        {
                            // Only the values of the map returned by filterWeakMatches are
                            // visited, each one a candidate node for this transaction.
                            for (Iterator iterator = filterWeakMatches(vqMatches.getAllMatches()).values().iterator();
                                     iterator.hasNext();)
                            {
                                ClassificationMatch vqMatch = (ClassificationMatch) iterator.next();
                                // Read again for each candidate because the previous candidate may
                                // have added to this transaction's list.
                                transactionMap = 
                                        matchedListVO.getMatchedTransactionList(Integer.toString(transactionEntry.getTransactionId()));

                                if (transactionMap == null)
                                {
                                    noOfBestmatchesCaptured = 0;
                                }
                                else
                                {
                                    noOfBestmatchesCaptured = transactionMap.size();
                                }

                                if (vqMatch != null)
                                {
                                    createNewMatchedTransaction = Boolean.FALSE;
                                    nodeId = vqMatch.getConceptId();
                                    log.debug("nodeId :: " + nodeId);

                                    if (nodeId != null)
                                    {
                                        log.debug("unspscCode :: " + nodeId);

                                        // a lower score means a closer match
                                        score = 1.0 - vqMatch.getScore();

                                        // Worked examples with minMatchScore 0.3: a classifier
                                        // score of 0.8 gives 0.2 and is kept, while a classifier
                                        // score of 0.6 gives 0.4 and is only logged.
                                        if (score <= minMatchScore)
                                        {
                                            log.debug("score is less than minMatchScore::::: score = " + score +
                                                      "minMatchScore::: " + minMatchScore);
                                            // Codes outside this batch's node range are missing
                                            // from the map, so those candidates are skipped. Each
                                            // batch classifies all transactions again but keeps
                                            // only the matches to its own nodes.
                                            targetDimensionEntry = (DimensionEntry) existingDimensions.get(nodeId);
                                            log.debug("targetDimensionEntry :: " + targetDimensionEntry);

                                            if (targetDimensionEntry != null)
                                            {
                                                log.debug("TargetDimensionEntry found for :: " + nodeId);

                                                // Same cap-and-replace rule as
                                                // classifyForTransactions: add below the cap,
                                                // otherwise replace only on a strictly smaller
                                                // score.
                                                if (noOfBestmatchesCaptured < bestmatchesConfiguredValue)
                                                {
                                                    createNewMatchedTransaction = Boolean.TRUE;
                                                }
                                                else
                                                {
                                                    transactionMap = 
                                                            matchedListVO.getMatchedTransactionList(Integer.toString(transactionEntry.getTransactionId()));

                                                    int iLowestScorePos = getHighestScoreObject(transactionMap, 
                                                                                                Boolean.FALSE);
                                                    MatchedTransaction matchedTransactionTemp = 
                                                        (MatchedTransaction) transactionMap.get(iLowestScorePos);

                                                    if (score < matchedTransactionTemp.getScore())
                                                    {
                                                        transactionMap.remove(iLowestScorePos);
                                                        createNewMatchedTransaction = Boolean.TRUE;
                                                    }
                                                }

                                                log.debug("createNewMatchedTransaction = " + createNewMatchedTransaction);

                                                if (createNewMatchedTransaction)
                                                {
                                                    // The tree paths come from the cached
                                                    // DimensionEntry, not from a row; the status is 5,
                                                    // as in the other path.
                                                    matchedListVO.addToMatchedTransactionList(new MatchedTransaction(transactionEntry.getTransactionId(), 
                                                                                                                     targetDimensionEntry.getDimensionSysId(), 
                                                                                                                     score, 
                                                                                                                     targetDimensionEntry.getFullTreePathNames(), 
                                                                                                                     targetDimensionEntry.getFullTreePathIds(), 
                                                                                                                     5, 
                                                                                                                     transactionEntry.getEnrichValue()), 
                                                                                              Integer.toString(transactionEntry.getTransactionId()));
                                                    resetStatus(matchedListVO.getMatchedTransactionList(Integer.toString(transactionEntry.getTransactionId())), 
                                                                Boolean.FALSE);
                                                }
                                            }
                                            else
                                            {
                                                log.debug("TargetDimensionEntry object (default UNSPSC Dimension) not found for :: " + 
                                                          nodeId);
                                            }
                                        }
                                        else
                                        {
                                            log.debug("Mapping Node Found...");
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                finally
                {
                    // Runs whether the loop finishes or throws, so the classifier's indices are
                    // released on every exit from the try block.
                    classifier.getConfiguration().releaseIndices();
                }
            }
            catch (Exception captureMatchesException)
            {
                log.error("Failed to capture best matches", captureMatchesException);
                throw new ClassificationFailedException("Transaction classification failed.", 
                                                        captureMatchesException);
            }
            log.debug("in captureBestMatForTranClasUsingNBC method of TransactionClassifier ... end");

            return matchedListVO;
        }

        return matchedListVO;
    }
}
