/*
 * Gives per-cube data access for one dimension's match table and its related tables in
 * classification review. It creates the match and training tables and their indexes, lists and
 * counts best matches with filters and paging, and updates review status one row at a time or in
 * batches. It also inserts new matches and streams unclassified dimension nodes. Each operation
 * builds a fresh parameter map from getMetaDataAttributes, which the helper fills from cubeId and
 * dimensionName, adds its own keys, and runs a named iBATIS statement through a
 * SqlMapClientTemplate for the cube. An init method must run first, and every DataAccessException
 * is logged and rethrown as DaoFailedException.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.review.close;

import com.fendano.BusinessLogic.Constant.ReviewStatusType;
import com.melnenix.kdd.analysis.projectionapi.DimensionEntry;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryServiceProvider;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DataEnrichmentDaoHelper;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DataEnrichmentDaoProvider;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DimensionAuxDaoInterface;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.PaginatedListDao;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.CategoryMatchVO;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.ClassificationReviewSearchCriteriaVO;
import com.melnenix.spendmanager.coreservices.dao.BatchUpdateUtility;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;
import com.melnenix.spendmanager.coreservices.dao.SqlMapConfigurer;
import com.ibatis.sqlmap.client.event.RowHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.ibatis.SqlMapClientTemplate;

/**
 * Holds cubeId and dimensionName as the state every method reads; none of the operations has what
 * it needs until one of the init methods has run.
 */
public abstract class DimensionAuxTableDao {

    private static final Logger logger = Logger.getLogger(DimensionAuxTableDao.class);

    /**
     * Key used to look up the cube DataSource, build the SqlMapClientTemplate and find the cube
     * configuration; only init(String, String) sets it.
     */
    protected String          cubeId;

    /**
     * Passed with cubeId to the metadata helper, so it decides which metadata goes into each
     * parameter map; both init methods set it.
     */
    protected String          dimensionName;

    /**
     * Set by init(DataSource, String), or cached on first use by createNewMatchs and
     * getUnclassifiedDimensionNodes; every other method ignores it and resolves a DataSource from
     * cubeId on each call.
     */
    private DataSource        dataSource;

    public DimensionAuxTableDao() {

    }

    /*
     * This method will initialize the cube id and dimension name.
     */
    public void init(String cubeId, String dimensionName) {

        // This overload leaves the dataSource field as it was, so methods that read the field
        // still resolve it lazily from cubeId.
        this.cubeId = cubeId;
        this.dimensionName = dimensionName;

    }

    /**
     * Stores a ready DataSource so createNewMatchs and getUnclassifiedDimensionNodes skip the
     * lookup; cubeId is not touched and stays null unless init(String, String) ran earlier.
     */
    public void init(DataSource dataSource, String dimensionName) {
        this.dataSource = dataSource;
        this.dimensionName = dimensionName;
    }

    public void createMatchTable() throws DaoFailedException {

        try {

            // Each call resolves the DataSource and builds a new template for cubeId; nothing is
            // cached between calls in this method or in the others that follow this pattern.
            DataSource dataSource = DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
            SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);

            Map parameterMap = getMetaDataAttributes();
            // Only the metadata parameters are passed, so the table that gets created is fixed by
            // the mapping together with the metadata map.
            sqlMapTemplate.update("createMatchTable", parameterMap);

        } catch (DataAccessException exception) {

            String message = "Failed to create match table.";
            logger.error(message, exception);
            // The original exception is kept as the cause, so the database error stays reachable
            // from the DaoFailedException.
            throw new DaoFailedException(message, exception);

        }

    }

    public void createTrainingTable(String trainingTableName) throws DaoFailedException {

        try {

            DataSource dataSource = DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
            SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);

            Map parameterMap = getMetaDataAttributes();
            // Adds the caller's table name under training-table; updateTrainingSet reads the same
            // key, so passing the same name there makes both methods act on one table.
            parameterMap.put("training-table", trainingTableName);
            sqlMapTemplate.update("createTrainingTable", parameterMap);

        } catch (DataAccessException exception) {

            String message = "Failed to create training table.";
            logger.error(message, exception);
            throw new DaoFailedException(message, exception);

        }

    }

    public void createIndexOnMatchTable() throws DaoFailedException {

        try {

            DataSource dataSource = DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
            SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);

            Map parameterMap = getMetaDataAttributes();

            // The cube configuration is looked up on every call, only to get the cube's database
            // name.
            CubeConfiguration cubeConfig = CubeRegistryServiceProvider.getCubeRegistry().findCubeConfiguration(cubeId);

            // cube-database is added only for the index statements; the existence checks in this
            // method and in dropIndexOnMatchTable read it.
            parameterMap.put("cube-database", cubeConfig.getCubeDatabaseInfo().getDatabase());

            Integer count = null;

            // The match table has five numbered index statements; create each one that is missing.
            for (int i = 1; i <= 5; i++) {

                count = (Integer) sqlMapTemplate.queryForObject("isIndexExistOnMatchTable" + i, parameterMap);
                // Index i is created only when its check returns 0, so running this method a
                // second time creates no duplicates.
                if (0 == count.intValue()) {

                    sqlMapTemplate.update("createIndexOnMatchTable" + i, parameterMap);
                }

            }

        } catch (DataAccessException exception) {

            String message = "Failed to create index on match table.";
            logger.error(message, exception);
            throw new DaoFailedException(message, exception);

        }

    }

    public void dropIndexOnMatchTable() throws DaoFailedException {

        try {

            DataSource dataSource = DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
            SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);

            Map parameterMap = getMetaDataAttributes();

            CubeConfiguration cubeConfig = CubeRegistryServiceProvider.getCubeRegistry().findCubeConfiguration(cubeId);

            parameterMap.put("cube-database", cubeConfig.getCubeDatabaseInfo().getDatabase());

            Integer count = null;

            // Walks the same five numbered existence checks as createIndexOnMatchTable.
            for (int i = 1; i <= 5; i++) {

                count = (Integer) sqlMapTemplate.queryForObject("isIndexExistOnMatchTable" + i, parameterMap);
                // Index i is dropped only when its check returns exactly 1; a 0 skips it, so
                // dropping indexes that are already gone does nothing.
                if (1 == count.intValue()) {

                    sqlMapTemplate.update("dropIndexOnMatchTable" + i, parameterMap);
                }

            }

        } catch (DataAccessException exception) {

            String message = "Failed to drop index on match table.";
            logger.error(message, exception);
            throw new DaoFailedException(message, exception);

        }

    }

    /**
     * Pages the best-matches listing. The filter map is turned into the text of getBestMatches,
     * and that text goes to the PaginatedListDao with the sort column and direction, associatedId
     * and the row range.
     */
    public List getPaginatedListOfBestMatches(ClassificationReviewSearchCriteriaVO searchCriteria,
                                              String sortColumnName,
                                              boolean isDescendingSort,
                                              Integer startRowNumber,
                                              Integer endRowNumber,
                                              String associatedId) throws DaoFailedException {

        List result = null;

        try {

            DataSource dataSource = DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
            SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);

            Map parameterMap = getParameterMapForBestMatchesQuery(searchCriteria);
            // Takes the getBestMatches query as a string built with the same filters, because
            // getPaginatedList is given query text rather than a statement name.
            String selectQuery = SqlMapConfigurer.getMappingQuery(sqlMapTemplate, "getBestMatches", parameterMap);

            PaginatedListDao paginatedListDao = DataEnrichmentDaoProvider.getPaginatedListDaoImpl();
            // init(cubeId) runs before getPaginatedList so the paginated DAO works against the
            // same cube as this DAO.
            paginatedListDao.init(cubeId);
            result = paginatedListDao.getPaginatedList(selectQuery,
                                                       sortColumnName,
                                                       associatedId,
                                                       isDescendingSort,
                                                       startRowNumber,
                                                       endRowNumber);

        } catch (DataAccessException exception) {

            String message = "Failed to get match list.";
            logger.error(message, exception);
            throw new DaoFailedException(message, exception);

        }

        return result;

    }

    /**
     * Unpaged form of the listing: it uses the same filter map and getBestMatches statement and
     * returns every row the statement yields.
     */
    public List getBestMatches(ClassificationReviewSearchCriteriaVO searchCriteria) throws DaoFailedException {

        List result = null;

        try {

            DataSource dataSource = DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
            SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);

            Map parameterMap = getParameterMapForBestMatchesQuery(searchCriteria);
            result = sqlMapTemplate.queryForList("getBestMatches", parameterMap);

        } catch (DataAccessException exception) {

            String message = "Failed to get match list.";
            logger.error(message, exception);
            throw new DaoFailedException(message, exception);

        }

        return result;

    }

    public Integer getBestMatchesCount(ClassificationReviewSearchCriteriaVO searchCriteria) throws DaoFailedException {

        Integer count = null;

        try {

            DataSource dataSource = DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
            SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);

            Map parameterMap = getParameterMapForBestMatchesQuery(searchCriteria);
            // Uses the same filter map as the listings, so the count follows the same filters as
            // getBestMatches and the paged variant.
            count = (Integer) sqlMapTemplate.queryForObject("getBestMatchesCount", parameterMap);

        } catch (DataAccessException exception) {

            String message = "Failed to get best matchs count.";
            logger.error(message, exception);
            throw new DaoFailedException(message, exception);

        }

        return count;

    }

    /**
     * Builds the filter map shared by the best-matches statements: the metadata plus path, spend,
     * score, previously-accepted and status criteria. A criterion that is null is still put, with
     * a null value, rather than left out.
     */
    private Map getParameterMapForBestMatchesQuery(ClassificationReviewSearchCriteriaVO searchCriteria) throws DaoFailedException {

        Map parameterMap = getMetaDataAttributes();

        String kbPathCriteria = searchCriteria.getKbPathCriteria();
        // Turns user wildcards into SQL LIKE wildcards and then lowercases the result, so
        // Office*Chairs becomes office%chairs; a null criterion stays null.
        kbPathCriteria = null != kbPathCriteria ? kbPathCriteria.replace('*', '%') : null;
        kbPathCriteria = null != kbPathCriteria ? kbPathCriteria.toLowerCase() : null;

        String dimentionPathCriteria = searchCriteria.getDimentionPathCriteria();
        // Gets the same wildcard and lowercase conversion as the knowledge-base path.
        dimentionPathCriteria = null != dimentionPathCriteria ? dimentionPathCriteria.replace('*', '%') : null;
        dimentionPathCriteria = null != dimentionPathCriteria ? dimentionPathCriteria.toLowerCase() : null;

        Double spendLessThan = searchCriteria.getSpendLessThanCriteria();
        Double spendGreaterThan = searchCriteria.getSpendGreaterThanCriteria();

        Double scoreLessThan = searchCriteria.getScoreLessThanCriteria();
        Double scoreGreaterThan = searchCriteria.getScoreGreaterThanCriteria();

        boolean isPreviouslyAcceptedMatch = searchCriteria.isPreviouslyAcceptedMatch();

        Integer status = searchCriteria.getMatchStatus();

        // The flag is wrapped in single quotes, so true goes in as the six-character string
        // 'true', a quoted literal rather than a boolean.
        parameterMap.put("isPreviouslyAcceptedMatch", "'" + isPreviouslyAcceptedMatch + "'");
        parameterMap.put("status", status);
        // emptyStatus is always added here, so every statement that uses this map can refer to the
        // empty review status.
        parameterMap.put("emptyStatus", ReviewStatusType.EMPTY_STATUS);

        parameterMap.put("kbPathCriteria", kbPathCriteria);
        parameterMap.put("dimentionPathCriteria", dimentionPathCriteria);

        parameterMap.put("spendLessThan", spendLessThan);
        parameterMap.put("spendGreaterThan", spendGreaterThan);

        parameterMap.put("scoreLessThan", scoreLessThan);
        parameterMap.put("scoreGreaterThan", scoreGreaterThan);

        return parameterMap;

    }

    /**
     * Fetches matches for one dimension id, with the empty status supplied; no search criteria
     * apply, unlike in the best-matches queries.
     */
    public List getOtherBestMatches(String dimensionId) throws DaoFailedException {

        List otherBestMatchList = null;

        try {

            DataSource dataSource = DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
            SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);

            Map parameterMap = getMetaDataAttributes();
            parameterMap.put("dimensionId", dimensionId);
            parameterMap.put("emptyStatus", ReviewStatusType.EMPTY_STATUS);

            otherBestMatchList = sqlMapTemplate.queryForList("getOtherBestMatches", parameterMap);

        } catch (DataAccessException exception) {

            String message = "Failed to get match count.";
            logger.error(message, exception);
            throw new DaoFailedException(message, exception);

        }

        return otherBestMatchList;

    }

    public int getNumberOfMatches() throws DaoFailedException {

        Integer noOfMatches = null;

        try {

            DataSource dataSource = DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
            SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);

            Map parameterMap = getMetaDataAttributes();
            // Both the accept and notsure statuses go to the statement; the Integer it returns is
            // unboxed before it is returned.
            parameterMap.put("accept", ReviewStatusType.ACCEPT);
            parameterMap.put("notsure", ReviewStatusType.NOTSURE);

            noOfMatches = (Integer) sqlMapTemplate.queryForObject("getNumberOfMatches", parameterMap);

        } catch (DataAccessException exception) {

            String message = "Failed to get match count.";
            logger.error(message, exception);
            throw new DaoFailedException(message, exception);

        }

        return noOfMatches.intValue();

    }

    public List getAllMatchedHirarchyPaths() throws DaoFailedException {

        List resultList = null;

        try {

            DataSource dataSource = DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
            SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);

            Map parameterMap = getMetaDataAttributes();
            parameterMap.put("accept", ReviewStatusType.ACCEPT);
            parameterMap.put("notsure", ReviewStatusType.NOTSURE);

            // Uses the same accept and notsure parameters as getNumberOfMatches and returns the
            // rows as the statement gives them.
            resultList = sqlMapTemplate.queryForList("getAllMatches", parameterMap);

        } catch (DataAccessException exception) {

            logger.error("Data access exception while trying to save rules.", exception);
            throw new DaoFailedException("Failed to get matched hierarchy paths.", exception);

        }

        return resultList;

    }

    public List getCategoryMatches() throws DaoFailedException {

        List resultList = null;

        try {

            DataSource dataSource = DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
            SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);

            Map parameterMap = getMetaDataAttributes();
            parameterMap.put("accept", ReviewStatusType.ACCEPT);
            parameterMap.put("notsure", ReviewStatusType.NOTSURE);

            // Has the same parameter set as getAllMatchedHirarchyPaths but runs the
            // getCategoryMatches statement.
            resultList = sqlMapTemplate.queryForList("getCategoryMatches", parameterMap);

        } catch (DataAccessException exception) {

            logger.error("Data access exception while trying to get category matches.", exception);
            throw new DaoFailedException("Failed to get category matches.", exception);

        }

        return resultList;

    }

    public CategoryMatchVO getMatch(String matchId) throws DaoFailedException {

        List resultList = null;

        try {

            DataSource dataSource = DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
            SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);

            Map parameterMap = getMetaDataAttributes();
            parameterMap.put("emptyStatus", ReviewStatusType.EMPTY_STATUS);
            // The matchId argument is put under the dimensionId key, not under a matchId key.
            parameterMap.put("dimensionId", matchId);

            resultList = sqlMapTemplate.queryForList("getMatch", parameterMap);

        } catch (DataAccessException exception) {

            logger.error("Data access exception while trying to save rules.", exception);
            throw new DaoFailedException("Failed to get category matches.", exception);

        }

        // Returns the first row as a CategoryMatchVO, or null when nothing matched; any further
        // rows are ignored.
        return (resultList.size() > 0) ? (CategoryMatchVO) resultList.get(0) : (CategoryMatchVO) null;

    }

    public List getMatchesForGivenCriteria(ClassificationReviewSearchCriteriaVO searchCriteria, String selectedDimensionId) throws DaoFailedException {

        List resultList = null;

        try {

            DataSource dataSource = DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
            SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);

            Map parameterMap = getParameterMapForBestMatchesQuery(searchCriteria);
            // Adds the chosen dimension to the best-matches filter map, so the statement sees both
            // the search filters and selectedDimensionId.
            parameterMap.put("selectedDimensionId", selectedDimensionId);
            resultList = sqlMapTemplate.queryForList("getMatchesForGivenCriteria", parameterMap);

        } catch (DataAccessException exception) {

            String message = "Failed to get category matches.";
            logger.error(message, exception);
            throw new DaoFailedException(message, exception);

        }

        return resultList;

    }

    /**
     * Changes the status of every row that matches the search filters with one update statement,
     * rather than row by row.
     */
    public void changeReviewStatusForAllSelectedMatches(ClassificationReviewSearchCriteriaVO searchCriteria) throws DaoFailedException {

        try {

            DataSource dataSource = DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
            SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);

            Map parameterMap = getParameterMapForBestMatchesQuery(searchCriteria);
            // Puts emptyStatus again with the value the filter map already holds, then adds the
            // accept status.
            parameterMap.put("emptyStatus", ReviewStatusType.EMPTY_STATUS);
            parameterMap.put("accept", ReviewStatusType.ACCEPT);

            sqlMapTemplate.update("changeReviewStatusForAllSelectedMatches", parameterMap);

        } catch (DataAccessException exception) {

            String message = "Failed to update match status.";
            logger.error(message, exception);
            throw new DaoFailedException(message, exception);

        }

    }

    /**
     * Matches on rid and dimension id together and returns the affected-row count from the update,
     * which is 0 when nothing matched.
     */
    public int updateMatchStatus(Integer status, String rid, int dimentionId) throws DaoFailedException {

        int noOfUpdates = 0;

        try {

            DataSource dataSource = DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
            SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);

            Map parameterMap = getMetaDataAttributes();
            parameterMap.put("rid", rid);
            parameterMap.put("status", status);
            parameterMap.put("dimensionId", dimentionId);

            noOfUpdates = sqlMapTemplate.update("updateMatchStatusForGivenMatchId", parameterMap);

        } catch (DataAccessException exception) {

            String message = "Failed to update match status.";
            logger.error(message, exception);
            throw new DaoFailedException(message, exception);

        }

        return noOfUpdates;

    }

    /**
     * Matches on dimension id alone, through a different statement than the rid overload, and also
     * returns the row count.
     */
    public int updateMatchStatus(Integer status, int dimentionId) throws DaoFailedException {

        int noOfUpdates = 0;

        try {

            DataSource dataSource = DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
            SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);

            Map parameterMap = getMetaDataAttributes();
            parameterMap.put("status", status);
            parameterMap.put("dimensionId", dimentionId);

            noOfUpdates = sqlMapTemplate.update("updateStatusForGivenDimensionId", parameterMap);

        } catch (DataAccessException exception) {

            String message = "Failed to update match status.";
            logger.error(message, exception);
            throw new DaoFailedException(message, exception);

        }

        return noOfUpdates;

    }

    /**
     * Batch-writes each match's own status and dimension id. The batch is started before the
     * updates and committed after the loop, and the connection is released in finally whether or
     * not the commit is reached.
     */
    public void updateStatusOfBestMatches(List<CategoryMatchVO> matches) throws DaoFailedException {

        try {

            DataSource dataSource = DataEnrichmentDaoHelper.getCubeDataSource(cubeId);

            SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId.toString(), dataSource);
            Map parameterMap = getMetaDataAttributes();
            // The utility is given this map, and the loop below refills that same map for every
            // match instead of making a new one.
            BatchUpdateUtility batchUpdate = new BatchUpdateUtility(sqlMapTemplate, "updateStatusOfBestMatches", parameterMap);
            parameterMap.put("emptyStatus", ReviewStatusType.EMPTY_STATUS);

            try {

                batchUpdate.startBatch();

                // status and dimensionId are overwritten on each pass, so each batched update
                // carries the current match plus the shared metadata and emptyStatus. An empty
                // list starts and commits a batch that holds no updates.
                for (CategoryMatchVO match: matches) {

                    parameterMap.put("status", match.getStatus());
                    parameterMap.put("dimensionId", match.getDimentionId());
                    batchUpdate.update(parameterMap);

                }

                batchUpdate.commitBatch();

            }
            finally {

                batchUpdate.releaseConnection();

            }

        } catch (DataAccessException exception) {

            // A DataAccessException is logged and rethrown as DaoFailedException, as is any other
            // exception.
            logger.error("Failed to update match status", exception);
            throw new DaoFailedException(exception);

        } catch (Exception e) {

            logger.error("Failed to update match status", e);
            throw new DaoFailedException(e);

        }

    }

    /**
     * Updates a single row keyed by id, unlike the overloads keyed by dimensionId, and returns
     * nothing.
     */
    public void updateMatchStatusForGivenId(Integer id, Integer status) throws DaoFailedException {

        try {

            DataSource dataSource = DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
            SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId.toString(), dataSource);

            Map parameterMap = getMetaDataAttributes();
            parameterMap.put("status", status);
            parameterMap.put("id", id);
            sqlMapTemplate.update("updateMatchStatusForGivenId", parameterMap);

        } catch (DataAccessException exception) {

            logger.error("Failed to update match status", exception);
            // The exception is wrapped without a message, as in the batch methods.
            throw new DaoFailedException(exception);

        }

    }

    /**
     * Gives every listed match the same status in one batch, using
     * updateStatusForGivenDimensionId, the statement that updateMatchStatus(Integer, int) uses.
     */
    public void updateMatchStatus(Integer status, List<CategoryMatchVO> matches) throws DaoFailedException {

        try {

            DataSource dataSource = DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
            SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId.toString(), dataSource);

            Map parameterMap = getMetaDataAttributes();
            BatchUpdateUtility batchUpdate = new BatchUpdateUtility(sqlMapTemplate, "updateStatusForGivenDimensionId", parameterMap);

            try {

                batchUpdate.startBatch();

                // status is put once before the loop because it is the same for every match; only
                // dimensionId changes between updates.
                parameterMap.put("status", status);

                for (CategoryMatchVO match: matches) {

                    parameterMap.put("dimensionId", match.getDimentionId());
                    batchUpdate.update(parameterMap);

                }

                batchUpdate.commitBatch();

            }
            finally {

                batchUpdate.releaseConnection();

            }

        } catch (DataAccessException exception) {

            // As in updateStatusOfBestMatches, a DataAccessException is logged and rethrown.
            logger.error("Failed to update match status", exception);
            throw new DaoFailedException(exception);

        } catch (Exception e) {

            logger.error("Failed to update match status", e);
            throw new DaoFailedException(e);

        }

    }

    /**
     * Inserts the matches in one batch through insertMatches. It uses the dataSource field when
     * that is set; otherwise it resolves the DataSource from cubeId and keeps it in the field for
     * later calls.
     */
    public void createNewMatchs(List<CategoryMatchVO> matches) throws DaoFailedException {

        try {

            if (null == dataSource) {
                dataSource = DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
            }

            SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);
            Map parameterMap = getMetaDataAttributes();
            BatchUpdateUtility batchUpdate = new BatchUpdateUtility(sqlMapTemplate, "insertMatches", parameterMap);

            try {

                batchUpdate.startBatch();

                for (CategoryMatchVO match: matches) {

                    // The keys differ from the VO's names: the dimension id goes in as matchId,
                    // the dimension name as matchName and the VO's match id as rid.
                    parameterMap.put("matchId", match.getDimentionId());
                    parameterMap.put("matchName", match.getDimentionName());
                    parameterMap.put("rid", match.getMatchId());
                    parameterMap.put("score", match.getScore());

                    // A null hierarchy path is stored as an empty string, so the statement
                    // receives '' rather than null; the id path below is handled the same way.
                    if (null != match.getMatchedHirarchyPath()) {
                        parameterMap.put("fullTreePath", match.getMatchedHirarchyPath());
                    }
                    else {
                        parameterMap.put("fullTreePath", "");
                    }

                    if (null != match.getMatchedHirarchyIdPath()) {
                        parameterMap.put("fullTreePathIds", match.getMatchedHirarchyIdPath());
                    }
                    else {
                        parameterMap.put("fullTreePathIds", "");
                    }

                    // The concatenation turns the boolean into the text true or false.
                    parameterMap.put("isPreviouslyAccepted", match.isPreviouslyAcceptedMatch() + "");
                    parameterMap.put("status", match.getStatus());

                    batchUpdate.update(parameterMap);

                }

                batchUpdate.commitBatch();

            }
            finally {

                batchUpdate.releaseConnection();

            }

        } catch (DataAccessException exception) {

            // Only DataAccessException is caught here; any other runtime exception from the batch
            // passes up unchanged, after finally has released the connection.
            logger.error("Data access exception while trying to insert matches in aux table.", exception);
            throw new DaoFailedException("Failed to insert matches in aux table: ", exception);

        }

    }

    public void setPreviouslyAcceptedMatchStatus(boolean previouslyAcceptedMatchstatus) throws DaoFailedException {

        try {
            DataSource dataSource = DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
            SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);

            Map parameterMap = getMetaDataAttributes();
            parameterMap.put("accept", ReviewStatusType.ACCEPT);
            // The boolean is passed as is, unquoted, unlike the quoted flag in the best-matches
            // filter map; the accept status goes with it.
            parameterMap.put("previouslyAcceptedMatchstatus", previouslyAcceptedMatchstatus);
            sqlMapTemplate.update("updatePreviouslyAcceptedMatchStatus", parameterMap);

        } catch (DataAccessException exception) {

            String message = "Failed to update match status.";
            logger.error(message, exception);
            throw new DaoFailedException(message, exception);

        }

    }

    public void deleteNonAcceptedMatches() throws DaoFailedException {

        try {

            DataSource dataSource = DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
            SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);

            Map parameterMap = getMetaDataAttributes();
            parameterMap.put("accept", ReviewStatusType.ACCEPT);
            // deleteMatches receives the accept and exported-to-KB statuses alongside the
            // metadata.
            parameterMap.put("exportedToKb", ReviewStatusType.EXPORTED_TO_KB);

            sqlMapTemplate.update("deleteMatches", parameterMap);

        } catch (DataAccessException exception) {

            String message = "Failed to delete matches.";
            logger.error(message, exception);
            throw new DaoFailedException(message, exception);

        }

    }

    /**
     * Follows the same check-then-create pattern as createIndexOnMatchTable, for three named
     * indexes on the id, full tree path ids and rollup id columns; each is created only when its
     * check returns 0.
     */
    public void createIndex() throws DaoFailedException {

        try {

            DataSource dataSource = DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
            SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);

            Map parameterMap = getMetaDataAttributes();

            CubeConfiguration cubeConfig = CubeRegistryServiceProvider.getCubeRegistry().findCubeConfiguration(cubeId);

            parameterMap.put("cube-database", cubeConfig.getCubeDatabaseInfo().getDatabase());


            Integer count = null;

            count = (Integer) sqlMapTemplate.queryForObject("isIndexExistOnIdColumn", parameterMap);
            if (0 == count.intValue()) {

                sqlMapTemplate.update("createIndexOnIdColumn", parameterMap);

            }

            count = (Integer) sqlMapTemplate.queryForObject("isIndexExistOnFullTreePathIdsColumn", parameterMap);
            if (0 == count.intValue()) {

                sqlMapTemplate.update("createIndexOnFullTreePathIdsColumn", parameterMap);

            }

            count = (Integer) sqlMapTemplate.queryForObject("isIndexExistOnRollupIdColumn", parameterMap);
            if (0 == count.intValue()) {

                sqlMapTemplate.update("createIndexOnRollupIdColumn", parameterMap);

            }

        } catch (DataAccessException exception) {

            String message = "Failed to create index on match/rollup table.";
            logger.error(message, exception);
            throw new DaoFailedException(message, exception);

        }

    }

    /**
     * Collects dimension nodes into DimensionEntry objects by streaming the statement's rows
     * through a row handler. The caller supplies the dimension name column, the attribute columns
     * to copy, the row range, the creation-date column and value, and whether to join the
     * knowledge-base match table.
     */
    public List getUnclassifiedDimensionNodes(String knownAttributes,
                                              boolean rememberStructure,
                                              String createDateColumn,
                                              String nodeCreationDate,
                                              final int startIndex,
                                              final int endIndex,
                                              boolean isClassifiedWRTKB,
                                              String dimensionNameColumnName) throws DaoFailedException {

        final List<DimensionEntry> unclassifiedNodes = new ArrayList<DimensionEntry>();

        try {

            // Reuses or lazily caches the dataSource field in the same way as createNewMatchs.
            if (null == dataSource) {
                dataSource = DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
            }
            SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);

            final Map parameterMap = getMetaDataAttributes();


            // The caller's column name is put under dimension-name-column, and the row handler
            // later uses that key to read each row's name.
            parameterMap.put("dimension-name-column", dimensionNameColumnName);

            parameterMap.put("knownAttributes", knownAttributes);
            parameterMap.put("startIndex", startIndex);
            parameterMap.put("endIndex", endIndex);
            // rememberStructure goes in as the string true or false; startIndex and endIndex are
            // passed to the statement as numbers.
            parameterMap.put("isRememberStructure", rememberStructure + "");
            parameterMap.put("nodeCreationDate", nodeCreationDate);
            parameterMap.put("dimension-date-column", createDateColumn);

            // Only in the knowledge-base case is the match-table name of the knowledge-base match
            // DAO looked up and passed as kbMatchTable; otherwise that key is absent from the map.
            if (isClassifiedWRTKB) {

                DimensionAuxDaoInterface kbMatchDao = DataEnrichmentDaoProvider.getKnowledgeBaseMatchDaoImpl();
                kbMatchDao.init(cubeId, dimensionName);

                String kbMatchTable = (String) kbMatchDao.getMetaDataAttributes().get("match-table");
                parameterMap.put("kbMatchTable", kbMatchTable);

            }

            SqlMapConfigurer.getMappingQuery(sqlMapTemplate, "getUnclassifiedDimensionNodes", parameterMap);

            // Builds a DimensionEntry from each returned row, with the requested attributes.
            RowHandler rowHandler = new RowHandler() {

                public void handleRow(Object row) {

                    Map mappedRow = (Map) row;
                    Map<String, String> attributeNameValueMap = new HashMap<String, String>();

                    // dimension-id-column is never put in this method, so its value must come from
                    // getMetaDataAttributes; the id is read as any Number and narrowed to int.
                    int id = ((Number) mappedRow.get(parameterMap.get("dimension-id-column").toString())).intValue();
                    String name = (String) mappedRow.get(parameterMap.get("dimension-name-column").toString());

                    if (null != knownAttributes && knownAttributes.trim().length() > 0) {

                        // knownAttributes is a comma-separated list of column names, so
                        // color,region gives each entry two attributes keyed color and region.
                        // Tokens are not trimmed, so color, region would look up a column named
                        // with a leading space.
                        StringTokenizer stk = new StringTokenizer(knownAttributes, ",");
                        while (stk.hasMoreElements()) {

                            String attrName = stk.nextToken();
                            String attrValue = (String) mappedRow.get(attrName);
                            attributeNameValueMap.put(attrName, attrValue);

                        }

                    }

                    DimensionEntry dimensionEntry = new DimensionEntry();
                    dimensionEntry.setDimensionSysId(id);
                    dimensionEntry.setName(name);
                    dimensionEntry.setAttributes(attributeNameValueMap);
                    // Entries are added in the order the rows reach the handler, into the list
                    // that is returned once the query finishes.
                    unclassifiedNodes.add(dimensionEntry);

                }

            };

            // Rows are handed to the handler one at a time rather than gathered into a list by the
            // template, and the handler fills unclassifiedNodes from them.
            sqlMapTemplate.queryWithRowHandler("getUnclassifiedDimensionNodes", parameterMap, rowHandler);

        } catch (DataAccessException sqlException) {

            String message = "Failed to get unclassified nodes.";
            logger.error(message, sqlException);
            throw new DaoFailedException(message, sqlException);

        }

        return unclassifiedNodes;

    }

    /**
     * Reverses createIndex: each of the three indexes is dropped only when its check returns
     * exactly 1.
     */
    public void dropIndex() throws DaoFailedException {

        try {

            DataSource dataSource = DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
            SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);

            Map parameterMap = getMetaDataAttributes();

            CubeConfiguration cubeConfig = CubeRegistryServiceProvider.getCubeRegistry().findCubeConfiguration(cubeId);

            parameterMap.put("cube-database", cubeConfig.getCubeDatabaseInfo().getDatabase());


            Integer count = null;

            count = (Integer) sqlMapTemplate.queryForObject("isIndexExistOnIdColumn", parameterMap);
            if (1 == count.intValue()) {

                sqlMapTemplate.update("dropIndexOnIdColumn", parameterMap);

            }

            count = (Integer) sqlMapTemplate.queryForObject("isIndexExistOnFullTreePathIdsColumn", parameterMap);
            if (1 == count.intValue()) {

                sqlMapTemplate.update("dropIndexOnFullTreePathIdsColumn", parameterMap);

            }

            count = (Integer) sqlMapTemplate.queryForObject("isIndexExistOnRollupIdColumn", parameterMap);
            if (1 == count.intValue()) {

                sqlMapTemplate.update("dropIndexOnRollupIdColumn", parameterMap);

            }

        } catch (DataAccessException exception) {

            String message = "Failed to drop index on match/rollup table.";
            logger.error(message, exception);
            throw new DaoFailedException(message, exception);

        }

    }

    /*
     * This method will index dimension nodes
     */
    public void indexDimensionTreeNodesHavingNoMatches(RowHandler customRowHandler) throws DaoFailedException {

        try {

            DataSource dataSource = DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
            SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);

            Map parameterMap = getMetaDataAttributes();
            parameterMap.put("accept", ReviewStatusType.ACCEPT);
            parameterMap.put("notSure", ReviewStatusType.NOTSURE);

            SqlMapConfigurer.getMappingQuery(sqlMapTemplate,
                                             "indexDimensionTreeNodesHavingNoMatches",
                                             parameterMap);
            // Each row goes to the handler the caller supplies, so that handler decides what is
            // done with it; the accept and not-sure statuses are passed to the statement.
            sqlMapTemplate.queryWithRowHandler("indexDimensionTreeNodesHavingNoMatches", parameterMap, customRowHandler);

        } catch (DataAccessException sqlException) {

            String message = "Failed to index dimension nodes.";
            logger.error(message, sqlException);
            throw new DaoFailedException(message, sqlException);

        }

    }

    /*
     * This method will update training set
     */
    public void updateTrainingSet(String trainingTableName) throws DaoFailedException {

        try {

            DataSource dataSource = DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
            SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);

            Map parameterMap = getMetaDataAttributes();
            parameterMap.put("accept", ReviewStatusType.ACCEPT);
            parameterMap.put("training-table", trainingTableName);

            // The update statement runs before the insert statement, and both use the same
            // training-table and accept parameters.
            sqlMapTemplate.update("updateMatchesInTrainingTable", parameterMap);
            sqlMapTemplate.update("insertMatchesInTrainingTable", parameterMap);

        } catch (DataAccessException sqlException) {

            String message = "Failed to update training set.";
            logger.error(message, sqlException);
            throw new DaoFailedException(message, sqlException);

        }

    }

    /**
     * @return Returns the cubeId.
     */
    public String getCubeId() {
        return cubeId;
    }

    /**
     * @return Returns the dimensionName.
     */
    public String getDimensionName() {
        return dimensionName;
    }

    /*
     * This method will create meta data attributes
     */
    public Map getMetaDataAttributes() throws DaoFailedException {

        // Makes a new map on every call, so callers can add their own keys without affecting other
        // calls; the helper fills it from cubeId and dimensionName.
        HashMap metaDataParameters = new HashMap();
        DataEnrichmentDaoHelper.populateMetaDataParameters(metaDataParameters, cubeId, dimensionName);
        return metaDataParameters;

    }

}
