/*
 * Provides data-enrichment callers with three database services: a guarded rollup for a cube
 * dimension, parsing of index ranges returned by DAO procedures into start and end lists, and a
 * concept search in a knowledge base. Each method gets a DAO or service from a provider, calls
 * init with the cube, dimension or knowledge base settings, and only then queries. DAO and
 * knowledge base failures are rethrown as EPASSApplicationException with the original exception as
 * cause. Rollup reads the first row of the rollup information table, whose dirty and in-progress
 * flags decide whether the procedure runs.
 */
package com.fendano.Framework.Grid.dataenrichment.dataaccess;

import com.fendano.Utility.Exception.EPASSApplicationException;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DataEnrichmentDaoHelper;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DataEnrichmentDaoProvider;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DimensionDaoInterface;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.FactDao;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.RollupInformationDao;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.ReviewDimensionStruct;
import com.melnenix.spendmanager.components.knowledgebase.spi.KnowledgeBaseServiceInterface;
import com.melnenix.spendmanager.components.knowledgebase.spi.KnowledgeBaseServiceProvider;
import com.melnenix.spendmanager.components.knowledgebase.spi.exceptions.KnowledgeBaseServiceInitializationFailedException;
import com.melnenix.spendmanager.components.knowledgebase.spi.exceptions.SearchKnowledgeBaseFailedException;
import com.melnenix.spendmanager.components.knowledgebase.spi.valueobjects.KnowledgeBaseServiceVO;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;
import com.melnenix.spendmanager.utility.SqlUtils;
import com.ibatis.sqlmap.client.event.RowHandler;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class DEClassificationDBHelper {

    private static final Logger log = Logger.getLogger(DEClassificationDBHelper.class);
    /**
     * Two elements, start and end: this is both the length of the returned arrays and the exact
     * token count a start,end pair must have to be used.
     */
    private static final int START_END_ARRAY_SIZE = 2;

    /**
     * Runs the rollup procedure for a cube dimension only when needed. With no rollup row, it
     * creates one and runs. With a dirty row that is not in progress, it runs. With a dirty row in
     * progress, it throws. With a clean row, it does nothing and returns. A run times the
     * procedure and stores that duration with both flags cleared.
     */
    public void rollup(Integer cubeId, String dimensionName) throws EPASSApplicationException {
        log.debug("In rollup method ... start");

        RollupInformationDao rollupInfoDao = DataEnrichmentDaoProvider.getRollupInformationDaoImpl();
        // cubeId is dereferenced here, outside the try, so a null cubeId throws
        // NullPointerException before any query.
        rollupInfoDao.init(cubeId.toString(), dimensionName);

        try {
            // The flag becomes true only in the two branches below that choose to run the rollup.
            boolean performRollUp = Boolean.FALSE;

            List list = rollupInfoDao.getRollupInformation();

            // If no information is already there than perform rollup
            if (list == null || list.isEmpty()) {
                // On the first call for this cube and dimension, the entry is created before the
                // run, so the flag updates further down act on a row that exists.
                rollupInfoDao.createRollupEntry(true, true);
                performRollUp = Boolean.TRUE;
            } else {
                Map row = (Map) list.get(0);
                // Flags are stored as strings. Boolean.valueOf is true only for "true" in any
                // letter case, so null or any other text counts as false. For example, is_dirty
                // "TRUE" with rollup_in_progress null gives isDirty true and rollupInProgress
                // false, and the rollup runs.
                boolean isDirty = Boolean.valueOf((String)row.get("is_dirty"));
                boolean rollupInProgress = Boolean.valueOf((String)row.get("rollup_in_progress"));

                log.debug("isDirty = " + isDirty);
                log.debug("rollupInProgress = " + rollupInProgress);

                // If the rollup table entry is marked as dirty and rollup not in progress currently then perform rollup
                if (isDirty && !rollupInProgress) {
                    performRollUp = Boolean.TRUE;

                    // If rollup is in progress then report that rollup is in progress
                } else if (isDirty && rollupInProgress) {
                    log.error("err.dataenrich.rollup.in.process ", null);
                    // This is not a DaoFailedException, so the outer catch lets it pass unchanged
                    // to the caller.
                    throw new EPASSApplicationException("err.dataenrich.rollup.in.process ", null, null);
                }
            }

            // Check if rollup is required to be performed
            if (performRollUp) {
                // The in-progress flag is set before the long procedure, so concurrent callers hit
                // the branch above; if the procedure throws, the flag is cleared again and the row
                // stays dirty so a later call can retry.
                rollupInfoDao.updateRollupInProgress(true);

                try {
                    // The start time is taken just before the procedure, so the stored duration
                    // covers executeRollupProcess alone.
                    GregorianCalendar rollupStartTime = new GregorianCalendar();

                    // Perform rollup procedure
                    rollupInfoDao.executeRollupProcess();

                    // Get the end time when rollup completes
                    GregorianCalendar rollupEndTime = new GregorianCalendar();

                    // Get the total time required in case of completion of rollup process
                    Double timeRequiredForRollup = new Double(SqlUtils.calculateDifferenceInTime(rollupStartTime, rollupEndTime));

                    // Update the rollup information table after rollup is complete
                    rollupInfoDao.updateRollupInformation(timeRequiredForRollup, false, false);
                } catch (DaoFailedException processException) {
                    // The reset has its own catch. A failed reset is only logged, and the original
                    // processing error is what gets rethrown.
                    try {
                        rollupInfoDao.updateRollupInProgress(false);
                    } catch (DaoFailedException resetException) {
                        log.error("err.dataenrich.rollup.failed", resetException);
                    }
                    // This goes to the outer catch, which logs it again and wraps it in
                    // EPASSApplicationException.
                    throw processException;
                }
            }

        } catch (DaoFailedException rollupException) {
            log.error("err.dataenrich.rollup.failed", rollupException);
            throw new EPASSApplicationException("err.dataenrich.rollup.failed", null, rollupException);
        }

        log.debug("In rollup method ... end");
    }

    /**
     * Retrieve the start and end indexes of source records for the source
     * dimension of the last logical node to enrich the facts for the last
     * classification structure for the last imported source record in the last
     * logical node.
     *
     * @param dimensionName
     * @param rememberStructure
     * @param crateDateColumn
     * @param nodeCreationDate
     * @param matchTableName
     *            the history dimension table name
     * @param noOfLogicalNodesAvailable
     * @param cubeId
     * @return an array of 2 elements representing indexes for the source
     *         dimension. That is: [startIndexForDimension] -
     *         [endIndexForDimension]
     * @throws EPASSApplicationException
     */
    public String[] getStartEndIndexesToEnrich(String dimensionName,
                                               boolean rememberStructure, String crateDateColumn,
                                               String nodeCreationDate, String matchTableName,
                                               int noOfLogicalNodesAvailable, String cubeId)
            throws EPASSApplicationException {
        log.debug("In getStartEndIndexesToEnrich method of DEClassificationDBHelper ... start");
        StringBuffer startIndexes = new StringBuffer();
        StringBuffer endIndexes = new StringBuffer();
        String indexesRetByProc = null;
        // Both elements are set below, to empty strings if nothing parses, unless the DAO throws
        // first.
        String[] lnStartEndIndexes = new String[START_END_ARRAY_SIZE];
        StringBuffer placementTypeIds = new StringBuffer();
        // The placement type ids are sent to the index procedure as the list "2,3".
        placementTypeIds.append(2);
        placementTypeIds.append(",");
        placementTypeIds.append(3);

        // A null creation date is passed to the DAO as an empty string.
        if (nodeCreationDate == null) {
            nodeCreationDate = "";
        }

        try {
            DimensionDaoInterface dimensionDao = DataEnrichmentDaoProvider.getDimensionDaoImpl();
            dimensionDao.init(cubeId, dimensionName);
            indexesRetByProc = dimensionDao.getStartEndIndex(rememberStructure,
                    crateDateColumn, nodeCreationDate, matchTableName,
                    noOfLogicalNodesAvailable, placementTypeIds.toString());

            // Retrieved indexes
            if (indexesRetByProc != null) {
                // The DAO returns all ranges in one string: pairs separated by '#', each holding a
                // start and an end separated by ','.
                StringTokenizer stk1 = new StringTokenizer(indexesRetByProc, "#");
                while (stk1.hasMoreElements()) {
                    // A pair is used only if it has exactly two tokens. For example,
                    // "10,20#30,40#5" gives start "10,30," and end "20,40,": each value keeps a
                    // trailing comma, and "5" is dropped.
                    StringTokenizer stk2 = new StringTokenizer(stk1.nextToken(), ",");

                    // Determine both indexes
                    if (stk2.countTokens() == START_END_ARRAY_SIZE) {

                        // The first token goes to the start list and the second to the end list,
                        // so both lists keep the same order and length.
                        startIndexes.append(stk2.nextToken());
                        startIndexes.append(",");
                        endIndexes.append(stk2.nextToken());
                        endIndexes.append(",");
                    }
                }
            }

            // A null DAO result leaves both elements as empty strings, not null.
            lnStartEndIndexes[0] = startIndexes.toString();
            lnStartEndIndexes[1] = endIndexes.toString();

            log.debug("startIndexes = " + lnStartEndIndexes[0]);
            log.debug("endIndexes = " + lnStartEndIndexes[1]);

            log.debug("startIndexes = " + lnStartEndIndexes[0]);
            log.debug("endIndexes = " + lnStartEndIndexes[1]);

        } catch (DaoFailedException accessException) {
            // Any DAO failure, whether in init or in the procedure call, ends up here with the
            // same message key.
            log.error("err.dataenrich.failed.to.start.end.index.for.source.dimension.for.logical.node", accessException);
            throw new EPASSApplicationException(
                    "err.dataenrich.failed.to.start.end.index.for.source.dimension.for.logical.node",
                    null,
                    accessException);
        }

        log.debug("In getStartEndIndexesToEnrich method ... end");

        return lnStartEndIndexes;
    }

    /**
     * Retrieve the start and end indexes of source records for the fact table.
     *
     * @param createDateColumn
     * @param nodeCreationDate
     * @param noOfLogicalNodesAvailable
     * @param cubeId
     * @return an array of 2 elements representing indexes for the fact
     *         table. That is: [startIndex] - [endIndex]
     * @throws EPASSApplicationException
     */
    public String[] getStartEndIndexesToEnrich(String createDateColumn,
                                               String nodeCreationDate, int noOfLogicalNodesAvailable, String cubeId)
            throws EPASSApplicationException {
        log.debug("In getStartEndIndexesToEnrich method of DEClassificationDBHelper ... start");

        StringBuffer startIndexes = new StringBuffer();
        StringBuffer endIndexes = new StringBuffer();
        String indexesRetByProc = null;
        String[] lnStartEndIndexes = new String[START_END_ARRAY_SIZE];
        StringBuffer placementTypeIds = new StringBuffer();
        placementTypeIds.append(2);
        placementTypeIds.append(",");
        placementTypeIds.append(3);

        if (nodeCreationDate == null) {
            nodeCreationDate = "";
        }

        try {
            FactDao factDao = DataEnrichmentDaoProvider.getFactDaoImpl();
            // The fact DAO is initialized with the cube id alone, and its procedure takes no
            // dimension, match table or structure flag.
            factDao.init(cubeId);

            indexesRetByProc = factDao.getStartEndIndex(createDateColumn,
                    nodeCreationDate, noOfLogicalNodesAvailable);
            log.debug("indexesRetByProc = " + indexesRetByProc);

            // Retrieved indexes
            if (indexesRetByProc != null) {
                // This uses the same parsing as the dimension overload. For example, "1,50#51,80"
                // gives start "1,51," and end "50,80,".
                StringTokenizer stk1 = new StringTokenizer(indexesRetByProc, "#");
                while (stk1.hasMoreElements()) {
                    StringTokenizer stk2 = new StringTokenizer(stk1.nextToken(), ",");

                    // Determine both indexes
                    if (stk2.countTokens() == START_END_ARRAY_SIZE) {

                        startIndexes.append(stk2.nextToken());
                        startIndexes.append(",");
                        endIndexes.append(stk2.nextToken());
                        endIndexes.append(",");
                    }
                }
            }

            // As in the other overload, a null or unparseable DAO result leaves both elements as
            // empty strings.
            lnStartEndIndexes[0] = startIndexes.toString();
            lnStartEndIndexes[1] = endIndexes.toString();

            log.debug("startIndexes = " + lnStartEndIndexes[0]);
            log.debug("endIndexes = " + lnStartEndIndexes[1]);

        } catch (DaoFailedException accessException) {
            log.error("err.dataenrich.failed.to.start.end.index.for.fact.for.logical.node", accessException);
            throw new EPASSApplicationException(
                    "err.dataenrich.failed.to.start.end.index.for.fact.for.logical.node", null,
                    accessException);
        }

        log.debug("In getStartEndIndexesToEnrich method ... end");

        return lnStartEndIndexes;
    }

    /**
     * Searches the knowledge base of the given type and version for concepts matching
     * searchingName. It returns one struct per result row, with conceptId as dimid and
     * fullTreePath as the hierarchy path. Rows are gathered by a row handler into a list, so an
     * empty search gives an empty array. The version string is normalized by
     * parseKnowledgeBaseVersionNumber and then parsed with Double.parseDouble; a
     * NumberFormatException from that parse is not caught here.
     */
    public ReviewDimensionStruct[] searchKnowledgebaseData(String kbType, String kbVersion, String searchingName) throws EPASSApplicationException {
        // The list is final so the anonymous row handler below can add to it.
        final List<ReviewDimensionStruct> results = new ArrayList<ReviewDimensionStruct>();
        try {
            KnowledgeBaseServiceInterface knowledgeBaseService = KnowledgeBaseServiceProvider.getKnowledgeBaseServiceImpl();
            KnowledgeBaseServiceVO kbServiceVo = new KnowledgeBaseServiceVO();
            kbServiceVo.setKnowledgeBaseType(kbType);
            kbServiceVo.setTargetKnowledgeBaseVersion(Double.parseDouble(DataEnrichmentDaoHelper.parseKnowledgeBaseVersionNumber(kbVersion)));
            // init comes after the type and target version are set on the VO, because it receives
            // that VO.
            knowledgeBaseService.init(kbServiceVo);

            RowHandler rowHandler = new RowHandler() {
                // The search calls this once per result row, with the row as a map keyed by column
                // name; a row missing either key adds a struct with null in that field.
                public void handleRow(Object valueObject) {
                    Map row = (Map) valueObject;
                    String conceptId = (String)row.get("conceptId");
                    String fullTreePath = (String)row.get("fullTreePath");
                    ReviewDimensionStruct dimStruct = new ReviewDimensionStruct();
                    dimStruct.setDimid(conceptId);
                    dimStruct.setHierarchyPathInKnowledgeBase(fullTreePath);
                    results.add(dimStruct);
                }
            };
            knowledgeBaseService.searchConceptsWithRowHandler(searchingName, rowHandler);
        } catch (KnowledgeBaseServiceInitializationFailedException e) {
            throw new EPASSApplicationException("Failed to search concepts in knowledgebase.", null, e);
        } catch (SearchKnowledgeBaseFailedException e) {
            throw new EPASSApplicationException("Failed to search concepts in knowledgebase.", null, e);
        }

        // The array follows the order in which the search delivered its rows.
        return results.toArray(new ReviewDimensionStruct[results.size()]);
    }
}
