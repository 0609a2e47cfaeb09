/*
 * Provides database access for clustering the nodes of one cube dimension: finding candidate
 * parents and nodes, creating cluster parents, recording members and scores, filtering and paging
 * cluster parents for review, and closing a review. Every operation starts from a fresh parameter
 * map from getMetaDataAttributes, adds its own keys, and runs a named statement through the
 * SqlMapClientTemplate returned by getSqlMapClientTemplate. One of the two init methods must run
 * first, because the metadata lookup uses cubeId and dimensionName and the template needs cubeId
 * plus a data source. The data source is either given to init or looked up from cubeId on first
 * use and then kept. Nearly every public method logs a DataAccessException and rethrows it wrapped
 * in DaoFailedException.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.dao;

import com.fendano.BusinessLogic.Constant.ReviewStatusType;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.BasicDimensionDbViewHelper;
import com.melnenix.spendmanager.components.dataenrichment.services.clustering.ClusterEntry;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.MatchedDimension;
import com.melnenix.spendmanager.coreservices.dao.BatchUpdateUtility;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;
import com.melnenix.spendmanager.coreservices.dao.SqlMapConfigurer;
import com.ibatis.sqlmap.client.event.RowHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.orm.ibatis.SqlMapClientTemplate;
import org.springframework.util.Assert;

public class ClusterDaoImpl implements ClusterDao
{
    private static final Logger logger = Logger.getLogger(ClusterDaoImpl.class);
    /**
     * Set only by init(String, String). The DataSource overload leaves it untouched, so it stays
     * null unless that init also ran, and both the metadata lookup and the template creation
     * receive that null.
     */
    String cubeId;
    String dimensionName;
    /**
     * Either given to init(DataSource, String) or filled lazily by getSqlMapClientTemplate from
     * cubeId. Once set, it is reused by every later call on this instance, including the
     * JdbcTemplate in processNodesForClusteringWithRowCallbackHandler.
     */
    DataSource dataSource;

    /*
     * (non-Javadoc)
     * @see
     * com.melnenix.spendmanager.components.dataenrichment.services.dao.ClusterDao
     * #init(java.lang.String, java.lang.String)
     */
    public void init(String cubeId, String dimensionName)
    {
        // Only stores identifiers; no data source is resolved here, so the first statement run
        // triggers the lookup by cubeId.
        this.cubeId = cubeId;
        this.dimensionName = dimensionName;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.melnenix.spendmanager.components.dataenrichment.services.dao.ClusterDao
     * #init(javax.sql.DataSource, java.lang.String)
     */
    public void init(DataSource dataSource, String dimensionName)
    {
        // The fields are assigned before the checks, so a null argument is already stored when
        // Assert.notNull throws IllegalArgumentException.
        this.dataSource = dataSource;
        this.dimensionName = dimensionName;
        Assert.notNull(dataSource, "Data source can't be null.");
        Assert.notNull(dimensionName, "Dimension Name can't be null");
    }

    /**
     * Streams the rows of the "getDataForClustering" statement to rowProcessor, one callback per
     * row, without collecting them. The cluster parent, creation date, index bounds and the date
     * and name column names all travel as strings in the parameter map.
     */
    public void processNodesForClusteringWithRowCallbackHandler(RowCallbackHandler rowProcessor, String createDateColumn,
            String nameColumn, String clusterParentId, String nodeCreationDate, String startIndex, String endIndex)
            throws DaoFailedException
    {
        try
        {
            // The template is fetched first even though the query runs through JdbcTemplate,
            // because this call fills this.dataSource when it is still null, and the JdbcTemplate
            // created below depends on that field.
            SqlMapClientTemplate sqlMapTemplate = getSqlMapClientTemplate();

            // Call-specific keys are put after the metadata, so any metadata key with the same
            // name is overwritten for this call only, since the map is new on each call.
            Map parameterMap = getMetaDataAttributes();
            parameterMap.put("clusterParentId", clusterParentId);
            parameterMap.put("nodeCreationDate", nodeCreationDate);
            parameterMap.put("startIndex", startIndex);
            parameterMap.put("endIndex", endIndex);
            parameterMap.put("dimension-date-column", createDateColumn);
            parameterMap.put("dimension-name-column", nameColumn);

            String query = SqlMapConfigurer.getMappingQuery(sqlMapTemplate, "getDataForClustering", parameterMap);
            JdbcTemplate jdbcStatement = new JdbcTemplate(this.dataSource);
            // JdbcTemplate.query with a RowCallbackHandler calls processRow once for each result
            // row and returns nothing, so any result lives in the handler.
            jdbcStatement.query(query, rowProcessor);
        }
        catch (DataAccessException exception)
        {
            String message = "Failed to process nodes for clustering with RowCallbackHandler.";
            ClusterDaoImpl.logger.error(message, exception);
            throw new DaoFailedException(message, exception);
        }
    }

    /**
     * Returns the list produced by "getParentIdsForClustering", filtered by node level, number of
     * children and the start and end index. The method either returns that list or throws; the
     * null initial value is never returned.
     */
    public List<Integer> getParentIdsForClustering(String nodeLevel, String noOfChildren, String startIndex, String endIndex)
            throws DaoFailedException
    {
        List<Integer> results = null;
        try
        {
            SqlMapClientTemplate sqlMapTemplate = getSqlMapClientTemplate();

            Map parameterMap = getMetaDataAttributes();
            parameterMap.put("nodeLevel", nodeLevel);
            parameterMap.put("noOfChildren", noOfChildren);
            parameterMap.put("startIndex", startIndex);
            parameterMap.put("endIndex", endIndex);

            // FIXME: Currently, no validation against the SQL id is performed.
            // If there is a
            // refactoring of the id, there is no way to advise clients of the
            // change at compile time.
            results = sqlMapTemplate.queryForList("getParentIdsForClustering", parameterMap);
        }
        catch (DataAccessException exception)
        {
            String message = "Failed to get parent id list for clustering.";
            ClusterDaoImpl.logger.error(message, exception);
            throw new DaoFailedException(message, exception);
        }

        return results;
    }

    /**
     * Passes only the metadata map, so the scope of the delete is set by the cube and dimension
     * metadata alone.
     */
    public void deleteClusterParents() throws DaoFailedException
    {
        try
        {
            SqlMapClientTemplate sqlMapTemplate = getSqlMapClientTemplate();

            Map parameterMap = getMetaDataAttributes();
            sqlMapTemplate.delete("deleteClusterParents", parameterMap);
        }
        catch (DataAccessException exception)
        {
            String message = "Failed to delete Cluster Parents.";
            ClusterDaoImpl.logger.error(message, exception);
            throw new DaoFailedException(message, exception);
        }
    }

    public void resetClusterStatusOnElements() throws DaoFailedException
    {
        try
        {
            SqlMapClientTemplate sqlMapTemplate = getSqlMapClientTemplate();

            Map parameterMap = getMetaDataAttributes();
            sqlMapTemplate.update("resetClusterStatusOnElements", parameterMap);
        }
        catch (DataAccessException exception)
        {
            String message = "Failed to reset cluster status on all elements..";
            ClusterDaoImpl.logger.error(message, exception);
            throw new DaoFailedException(message, exception);
        }
    }

    /**
     * The single result is cast to Integer, so the mapped statement must yield an Integer or a
     * ClassCastException escapes unwrapped, because only DataAccessException is caught.
     */
    public Integer getNodeCountForGivenRange(String startIndex, String endIndex) throws DaoFailedException
    {
        Integer count = null;
        try
        {
            SqlMapClientTemplate sqlMapTemplate = getSqlMapClientTemplate();

            Map parameterMap = getMetaDataAttributes();
            parameterMap.put("startIndex", startIndex);
            parameterMap.put("endIndex", endIndex);

            count = (Integer) sqlMapTemplate.queryForObject("getNodeCountForGivenRange", parameterMap);
        }
        catch (DataAccessException exception)
        {
            String message = "Failed to Get node count for given start/end index.";
            ClusterDaoImpl.logger.error(message, exception);
            throw new DaoFailedException(message, exception);
        }
        return count;
    }

    /**
     * Builds its filter keys with the same translation as getClusterParentsCount and
     * getPaginatedListOfClusterParents, so the update receives the same filter values as those
     * queries. It then adds the requested status next to the ACCEPT constant.
     */
    public void changeStatusOfAllFilteredNodes(String status, Map searchCriteria) throws DaoFailedException
    {
        try
        {
            SqlMapClientTemplate sqlMapTemplate = getSqlMapClientTemplate();

            Map parameterMap = getParameterMapForClusterParentsQuery(searchCriteria);
            parameterMap.put("status", status);
            parameterMap.put("accept", ReviewStatusType.ACCEPT);
            parameterMap.put("placementId", 8);
            sqlMapTemplate.update("changeStatusOfAllFilteredNodes", parameterMap);
        }
        catch (DataAccessException exception)
        {
            String message = "Failed to update status of all filtered nodes.";
            ClusterDaoImpl.logger.error(message, exception);
            throw new DaoFailedException(message, exception);
        }
    }

    /**
     * Rows of "getClusterDetails" are pushed to the iBATIS RowHandler one at a time. The filter
     * keys come from searchCriteria, and dimensionId is added on top of them.
     */
    public void getClusterDetailsWithRowHandler(RowHandler rowHandler, Map searchCriteria, String dimensionId)
            throws DaoFailedException
    {
        try
        {
            SqlMapClientTemplate sqlMapTemplate = getSqlMapClientTemplate();

            Map parameterMap = getParameterMapForClusterParentsQuery(searchCriteria);
            parameterMap.put("dimensionId", dimensionId);

            sqlMapTemplate.queryWithRowHandler("getClusterDetails", parameterMap, rowHandler);
        }
        catch (DataAccessException exception)
        {
            String message = "Failed to get cluster details.";
            ClusterDaoImpl.logger.error(message, exception);
            throw new DaoFailedException(message, exception);
        }
    }

    /**
     * All three values are passed as given strings; the method does no validation or conversion
     * before "updateClusterReviewStatus".
     */
    public void updateClusterReviewStatus(String dimensionId, String clusterPurge, String reviewStatus)
            throws DaoFailedException
    {
        try
        {
            SqlMapClientTemplate sqlMapTemplate = getSqlMapClientTemplate();

            Map parameterMap = getMetaDataAttributes();
            parameterMap.put("dimensionId", dimensionId);
            parameterMap.put("clusterPurge", clusterPurge);
            parameterMap.put("reviewStatus", reviewStatus);

            sqlMapTemplate.update("updateClusterReviewStatus", parameterMap);
        }
        catch (DataAccessException exception)
        {
            String message = "Failed to update cluster review and purge status.";
            ClusterDaoImpl.logger.error(message, exception);
            throw new DaoFailedException(message, exception);
        }
    }

    public void updateClusterRollupDirtyFlags(boolean isReject, boolean isPurge, String dimensionId, String clusterRollupId)
            throws DaoFailedException
    {
        try
        {
            SqlMapClientTemplate sqlMapTemplate = getSqlMapClientTemplate();

            Map parameterMap = getMetaDataAttributes();
            parameterMap.put("dimensionId", dimensionId);
            parameterMap.put("clusterRollupId", clusterRollupId);
            // The boolean flags are turned into the strings "true" or "false" by concatenation, so
            // the mapped statement compares text, not boolean values.
            parameterMap.put("isRejectStatus", (isReject) + "");
            parameterMap.put("isPurge", (isPurge) + "");

            sqlMapTemplate.update("updateClusterRollupDirtyFlags", parameterMap);
        }
        catch (DataAccessException exception)
        {
            String message = "Failed to update Cluster Rollup Dirty Flags.";
            ClusterDaoImpl.logger.error(message, exception);
            throw new DaoFailedException(message, exception);
        }
    }

    public void updateNodeNameAndDescription(String dimensionId, String changedName, String changedDescription)
            throws DaoFailedException
    {
        try
        {
            SqlMapClientTemplate sqlMapTemplate = getSqlMapClientTemplate();

            Map parameterMap = getMetaDataAttributes();
            parameterMap.put("changedDescription", changedDescription);
            parameterMap.put("changedName", changedName);
            parameterMap.put("dimensionId", dimensionId);

            sqlMapTemplate.update("updateClusterNodeNameAndDescription", parameterMap);
        }
        catch (DataAccessException exception)
        {
            String message = "Failed to update Node Name And Description.";
            ClusterDaoImpl.logger.error(message, exception);
            throw new DaoFailedException(message, exception);
        }
    }

    /**
     * Returns the row count reported by the update. It starts at 0 but is either replaced by that
     * count or the method throws.
     */
    public Integer renameClusterParentWithNameOfGivenElement(String clusterParentId, String elementId)
            throws DaoFailedException
    {
        Integer updateCount = 0;
        try
        {
            SqlMapClientTemplate sqlMapTemplate = getSqlMapClientTemplate();

            Map parameterMap = getMetaDataAttributes();
            parameterMap.put("clusterParentId", clusterParentId);
            parameterMap.put("elementId", elementId);

            updateCount = sqlMapTemplate.update("renameClusterParentWithNameOfGivenElement", parameterMap);
        }
        catch (DataAccessException exception)
        {
            String message = "Failed to Rename Cluster Parent With Name Of Given Element.";
            ClusterDaoImpl.logger.error(message, exception);
            throw new DaoFailedException(message, exception);
        }
        return updateCount;
    }

    /**
     * Passes only metadata, so the rows returned are chosen by the cube and dimension settings
     * alone; each row goes to rowHandler.
     */
    public void getDimensionDensityInformationWithRowHandler(RowHandler rowHandler) throws DaoFailedException
    {
        try
        {
            SqlMapClientTemplate sqlMapTemplate = getSqlMapClientTemplate();
            Map parameterMap = getMetaDataAttributes();
            sqlMapTemplate.queryWithRowHandler("getDimensionDensityInformation", parameterMap, rowHandler);
        }
        catch (DataAccessException exception)
        {
            String message = "Failed to get dimension density information.";
            ClusterDaoImpl.logger.error(message, exception);
            throw new DaoFailedException(message, exception);
        }
    }

    /**
     * Runs "getNodes" with metadata only. Unlike the four-argument overload, it sends no index
     * range, clusterStatus or name column keys.
     */
    public void getNodesWithRowHandler(RowHandler rowHandler) throws DaoFailedException
    {
        try
        {
            SqlMapClientTemplate sqlMapTemplate = getSqlMapClientTemplate();
            Map parameterMap = getMetaDataAttributes();
            sqlMapTemplate.queryWithRowHandler("getNodes", parameterMap, rowHandler);
        }
        catch (DataAccessException exception)
        {
            String message = "Failed to get dimension nodes.";
            ClusterDaoImpl.logger.error(message, exception);
            throw new DaoFailedException(message, exception);
        }
    }

    /**
     * Shares the "getNodes" statement with the overload above but adds an index window,
     * clusterStatus fixed to "true" and the name column to use, so one statement serves both the
     * full and the ranged read.
     */
    public void getNodesWithRowHandler(RowHandler rowHandler, String startIndex, String endIndex,
            String dimensionNameColumn) throws DaoFailedException
    {
        try
        {
            SqlMapClientTemplate sqlMapTemplate = getSqlMapClientTemplate();
            Map parameterMap = getMetaDataAttributes();

            parameterMap.put("startIndex", startIndex);
            parameterMap.put("endIndex", endIndex);
            parameterMap.put("clusterStatus", "true");
            parameterMap.put("dimension-name-column", dimensionNameColumn);

            sqlMapTemplate.queryWithRowHandler("getNodes", parameterMap, rowHandler);

        }
        catch (DataAccessException exception)
        {
            String message = "Failed to get dimension nodes.";
            ClusterDaoImpl.logger.error(message, exception);
            throw new DaoFailedException(message, exception);
        }
    }

    /**
     * The column name and its value both travel as map entries, so the statement decides how the
     * column name is placed into the SQL.
     */
    public void getNodeDetailsForGivenConditionWithRowHandler(String conditionColumnName, String conditionColumnValue,
            RowHandler rowHandler) throws DaoFailedException
    {
        try
        {
            SqlMapClientTemplate sqlMapTemplate = getSqlMapClientTemplate();
            Map parameterMap = getMetaDataAttributes();

            parameterMap.put("conditionColumnName", conditionColumnName);
            parameterMap.put("conditionColumnValue", conditionColumnValue);

            sqlMapTemplate.queryWithRowHandler("getNodeDetailsForGivenCondition", parameterMap, rowHandler);

        }
        catch (DataAccessException exception)
        {
            String message = "Failed to get node details for given condition.";
            ClusterDaoImpl.logger.error(message, exception);
            throw new DaoFailedException(message, exception);
        }
    }

    /**
     * The single result is cast to MatchedDimension; a mapping that returns another type raises
     * ClassCastException, which is not wrapped.
     */
    public MatchedDimension getNodeDetails(String dimensionId) throws DaoFailedException
    {
        MatchedDimension result;
        try
        {
            SqlMapClientTemplate sqlMapTemplate = getSqlMapClientTemplate();
            Map parameterMap = getMetaDataAttributes();
            parameterMap.put("dimensionId", dimensionId);
            result = (MatchedDimension) sqlMapTemplate.queryForObject("getNodeDetails", parameterMap);
        }
        catch (DataAccessException exception)
        {
            String message = "Failed to get node details.";
            ClusterDaoImpl.logger.error(message, exception);
            throw new DaoFailedException(message, exception);
        }
        return result;
    }

    /**
     * Supplies the review status constants and two derived values to
     * "executeFindClusterSpendCountProcedure". "fact-dimension-fk-column" is first copied from
     * "dimension-id-column" and later replaced by the sys id column name for dimensionName, so the
     * statement sees the later value.
     */
    public void executeFindClusterSpendCountProcedure() throws DaoFailedException
    {
        try
        {
            SqlMapClientTemplate sqlMapTemplate = getSqlMapClientTemplate();
            Map parameterMap = getMetaDataAttributes();
            parameterMap.put("fact-dimension-fk-column", parameterMap.get("dimension-id-column"));
            parameterMap.put("accept", ReviewStatusType.ACCEPT);
            parameterMap.put("reject", ReviewStatusType.REJECT);
            parameterMap.put("notSure", ReviewStatusType.NOTSURE);
            // The helper's boolean answer is sent as the string "true" or "false" under
            // "isFkColumnPresent".
            String isForeignKeyColumnPresent = (DataEnrichmentDaoHelper.isForeignKeyColumnPresent(cubeId, dimensionName))
                    + "";
            String factDimensionFkIdColumn = BasicDimensionDbViewHelper.getSysIdColumnName(dimensionName);
            parameterMap.put("isFkColumnPresent", isForeignKeyColumnPresent);
            parameterMap.put("fact-dimension-fk-column", factDimensionFkIdColumn);

            sqlMapTemplate.update("executeFindClusterSpendCountProcedure", parameterMap);
        }
        catch (DataAccessException exception)
        {
            String message = "Failed to xecute find cluster spend count procedure.";
            ClusterDaoImpl.logger.error(message, exception);
            throw new DaoFailedException(message, exception);
        }
    }

    /**
     * Runs four statements in a fixed order on one map: save the cluster elements, reset all
     * cluster status, mark the dimension rollup dirty, then drop the cluster spend rollup table. A
     * DataAccessException in any of the first three stops the sequence and is rethrown wrapped, so
     * later steps do not run.
     */
    public void executeClusteringCloseReviewProcedure(String columnNames, String columnValues) throws DaoFailedException
    {
        try
        {
            SqlMapClientTemplate sqlMapTemplate = getSqlMapClientTemplate();
            Map parameterMap = getMetaDataAttributes();
            parameterMap.put("columnNames", columnNames);
            parameterMap.put("columnValues", columnValues);
            parameterMap.put("placementType", "6");
            sqlMapTemplate.update("saveClusterElementPermentally", parameterMap);
            sqlMapTemplate.update("resetAllClusterStatus", parameterMap);

            sqlMapTemplate.update("makeDimensionRollupDirty", parameterMap);

            // The drop is guarded separately and catches every Exception, so a missing rollup
            // table is only logged and the close review still returns normally.
            try
            {
                sqlMapTemplate.update("dropDimClusterSpendRollupTable", parameterMap);
            }
            catch (Exception ignore)
            {
                ClusterDaoImpl.logger.error("Ignored: the rollup table may be not generated as nobody reviewed the clustering results", ignore);
            }
        }
        catch (DataAccessException exception)
        {
            String message = "Failed to execute clustering close review process.";
            ClusterDaoImpl.logger.error(message, exception);
            throw new DaoFailedException(message, exception);
        }
    }

    /**
     * Counts cluster parents with the same filter keys used by the paginated list, so the count
     * and the pages come from the same criteria. The result is cast to Integer.
     */
    public Integer getClusterParentsCount(Map searchCriteria) throws DaoFailedException
    {
        Integer clusterParentsCount;
        try
        {
            SqlMapClientTemplate sqlMapTemplate = getSqlMapClientTemplate();
            Map parameterMap = getParameterMapForClusterParentsQuery(searchCriteria);
            clusterParentsCount = (Integer) sqlMapTemplate.queryForObject("getClusterParentsCount", parameterMap);
        }
        catch (DataAccessException exception)
        {
            String message = "Failed to get cluster parents count.";
            ClusterDaoImpl.logger.error(message, exception);
            throw new DaoFailedException(message, exception);
        }
        return clusterParentsCount;
    }

    /**
     * Renders the filtered "getClusterParents" statement to SQL text and passes it to a
     * PaginatedListDao. That DAO applies the sort column and direction, associatedId and the start
     * and end row numbers. init(cubeId) is called before getPaginatedList so the paging DAO works
     * against the same cube.
     */
    public List<MatchedDimension> getPaginatedListOfClusterParents(Map searchCriteria, String sortColumnName,
            boolean isDescendingSort, Integer startRowNumber, Integer endRowNumber, String associatedId)
            throws DaoFailedException
    {
        try
        {
            SqlMapClientTemplate sqlMapTemplate = getSqlMapClientTemplate();

            Map parameterMap = getParameterMapForClusterParentsQuery(searchCriteria);
            String selectQuery = SqlMapConfigurer.getMappingQuery(sqlMapTemplate, "getClusterParents", parameterMap);

            PaginatedListDao paginatedListDao = DataEnrichmentDaoProvider.getPaginatedListDaoImpl();
            paginatedListDao.init(cubeId);

            List<MatchedDimension> clusterParents = paginatedListDao.getPaginatedList(selectQuery, sortColumnName,
                    associatedId, isDescendingSort, startRowNumber, endRowNumber);

            return clusterParents;
        }
        catch (DataAccessException exception)
        {
            String message = "Failed to get paginated list of cluster parents.";
            ClusterDaoImpl.logger.error(message, exception);
            throw new DaoFailedException(message, exception);
        }
    }

    /**
     * A utility method to read filter parameters from the given search criteria
     * and return a map of parameters.
     */
    private Map getParameterMapForClusterParentsQuery(Map filteringCriteria) throws DaoFailedException
    {
        // Starts from the metadata map, so the filter keys put at the end override any metadata
        // entries with the same names, such as "dimension-date-column".
        Map parameterMap = getMetaDataAttributes();

        String nodeName = null;
        String nodeDateColumn = null;
        String nodeDateMin = null;
        String nodeDateMax = null;
        String clusterSpendMin = null;
        String clusterSpendMax = null;
        String clusterSpendOption = null;
        String nodeDateOption = null;
        String spendLessThan = null;
        String spendGreaterThan = null;
        String dateLessThan = null;
        String dateGreaterThan = null;
        // When filteringCriteria is null, the flag stays false and every filter key is put as
        // null.
        boolean isFilterOnParentsAndMembers = false; // default: only filtering
                                                        // on parents

        if (null != filteringCriteria)
        {
            String filterMode = (String) filteringCriteria.get("clustering_filter_option");
            // A missing option is treated as "1". So a non-null criteria map without
            // "clustering_filter_option" filters on parents and members, and only an explicit
            // other value such as "2" keeps the parents-only default.
            filterMode = filterMode == null ? "1" : filterMode;
            if ("1".equals(filterMode))
            {
                isFilterOnParentsAndMembers = true; // 1:Filter on parents and
                                                     // members
            }

            if (filteringCriteria.get("NodeName") != null)
            {
                // Turns user wildcards into '%', e.g. "off*" becomes "off%". Only '*' is replaced;
                // other characters pass through unchanged.
                nodeName = ((String) filteringCriteria.get("NodeName")).replace('*', '%');
            }

            if (filteringCriteria.get("NodeDateColumn") != null)
            {
                nodeDateColumn = (String) filteringCriteria.get("NodeDateColumn");
            }

            if (filteringCriteria.get("NodeDateMin") != null)
            {
                nodeDateMin = (String) filteringCriteria.get("NodeDateMin");
            }

            if (filteringCriteria.get("NodeDateMax") != null)
            {
                nodeDateMax = (String) filteringCriteria.get("NodeDateMax");
            }

            if (filteringCriteria.get("TransactionSpendMin") != null)
            {
                clusterSpendMin = (String) filteringCriteria.get("TransactionSpendMin");
            }

            if (filteringCriteria.get("TransactionSpendMax") != null)
            {
                clusterSpendMax = (String) filteringCriteria.get("TransactionSpendMax");
            }

            // Must run after the min and max reads above, because the option only chooses among
            // those values. Trace: "<" with min "100" gives spendLessThan "100"; ">" gives
            // spendGreaterThan "100"; "," with min "100" and max "500" gives less "500" and
            // greater "100". Any other option leaves both null.
            if (filteringCriteria.get("TransactionSpendOption") != null)
            {
                clusterSpendOption = (String) filteringCriteria.get("TransactionSpendOption");
                spendLessThan = clusterSpendOption.equals("<") ? clusterSpendMin : spendLessThan;
                spendGreaterThan = clusterSpendOption.equals(">") ? clusterSpendMin : spendGreaterThan;
                spendLessThan = clusterSpendOption.equals(",") ? clusterSpendMax : spendLessThan;
                spendGreaterThan = clusterSpendOption.equals(",") ? clusterSpendMin : spendGreaterThan;
            }

            // Same mapping for dates. "<" puts NodeDateMin into dateLessThan, ">" puts NodeDateMin
            // into dateGreaterThan, and "," uses NodeDateMax as the upper and NodeDateMin as the
            // lower bound.
            if (filteringCriteria.get("NodeDateOption") != null)
            {
                nodeDateOption = (String) filteringCriteria.get("NodeDateOption");
                dateLessThan = nodeDateOption.equals("<") ? nodeDateMin : dateLessThan;
                dateGreaterThan = nodeDateOption.equals(">") ? nodeDateMin : dateGreaterThan;
                dateLessThan = nodeDateOption.equals(",") ? nodeDateMax : dateLessThan;
                dateGreaterThan = nodeDateOption.equals(",") ? nodeDateMin : dateGreaterThan;
            }
        }
        // Every filter key is put even when its value is null, so the statement always finds the
        // keys present and must handle null values itself.
        parameterMap.put("dimension-date-column", nodeDateColumn);
        parameterMap.put("nameCriteria", nodeName);
        parameterMap.put("dateLessThan", dateLessThan);
        parameterMap.put("dateGreaterThan", dateGreaterThan);
        parameterMap.put("spendLessThan", spendLessThan);
        parameterMap.put("spendGreaterThan", spendGreaterThan);
        // The flag reaches the statement as the text "true" or "false".
        parameterMap.put("isFilterOnParentsAndMembers", isFilterOnParentsAndMembers + "");
        return parameterMap;

    }

    /**
     * Joins the ids into one comma-separated string, e.g. {"3","7"} becomes "3,7". Each id is
     * appended as given, without quoting or parsing. An empty array gives "", and a null array
     * raises NullPointerException in the loop, outside the DataAccessException handler.
     */
    public List<MatchedDimension> getClusterMembers(String[] parentIds) throws DaoFailedException
    {
        try
        {
            SqlMapClientTemplate sqlMapTemplate = getSqlMapClientTemplate();
            Map parameterMap = getMetaDataAttributes();
            StringBuffer parentIdsClause = new StringBuffer();
            for (String parentId : parentIds)
            {
                parentIdsClause.append(parentId);
                parentIdsClause.append(',');
            }
            // Removes the trailing comma left by the loop; the length check stops deleteCharAt(-1)
            // from running when the array is empty.
            if (parentIdsClause.length() > 0)
            {
                parentIdsClause.deleteCharAt(parentIdsClause.length() - 1);
            }
            parameterMap.put("clusterParents", parentIdsClause.toString());
            List<MatchedDimension> clusterMembers = sqlMapTemplate.queryForList("getClusterMembers", parameterMap);
            return clusterMembers;
        }
        catch (DataAccessException sqlException)
        {
            String message = "Failed to get cluster member list for given cluster parent ids.";
            ClusterDaoImpl.logger.error(message, sqlException);
            throw new DaoFailedException(message, sqlException);
        }
    }

    public void deleteAllRejectedClusterParents() throws DaoFailedException
    {
        try
        {
            SqlMapClientTemplate sqlMapTemplate = getSqlMapClientTemplate();
            Map parameterMap = getMetaDataAttributes();

            sqlMapTemplate.delete("deleteAllRejectedClusterParents", parameterMap);
        }
        catch (DataAccessException sqlException)
        {
            String message = "Failed to delete cluster parents from the dimension..";
            ClusterDaoImpl.logger.error(message, sqlException);
            throw new DaoFailedException(message, sqlException);
        }
    }

    /**
     * Only dimensionId is added to the metadata, so one node's rollup is marked dirty per call.
     */
    public void makeClusterRollupDirty(String dimensionId) throws DaoFailedException
    {
        try
        {
            SqlMapClientTemplate sqlMapTemplate = getSqlMapClientTemplate();
            Map parameterMap = getMetaDataAttributes();
            parameterMap.put("dimensionId", dimensionId);

            sqlMapTemplate.update("makeClusterRollupDirty", parameterMap);
        }
        catch (DataAccessException sqlException)
        {
            String message = "Failed to make cluster rollup dirty for given dimensionid.";
            ClusterDaoImpl.logger.error(message, sqlException);
            throw new DaoFailedException(message, sqlException);
        }
    }

    /**
     * Both ids pass straight into "moveClusterElement"; the method does not check that the parent
     * or element exists.
     */
    public void moveClusterElement(String clusterParentId, String elementId) throws DaoFailedException
    {
        try
        {
            SqlMapClientTemplate sqlMapTemplate = getSqlMapClientTemplate();
            Map parameterMap = getMetaDataAttributes();
            parameterMap.put("elementId", elementId);
            parameterMap.put("clusterParentId", clusterParentId);

            sqlMapTemplate.update("moveClusterElement", parameterMap);
        }
        catch (DataAccessException sqlException)
        {
            String message = "Failed to move cluster element under new parent.";
            ClusterDaoImpl.logger.error(message, sqlException);
            throw new DaoFailedException(message, sqlException);
        }
    }

    /**
     * Writes each entry's score and element id under one cluster parent as a batch of
     * "updateClusterInfoForGivenClusterElement" calls. All entries share clusterStatus "true" and
     * the same clusterParentId.
     */
    public void updateClusterInfo(List<ClusterEntry> clusterEntries, String clusterParentId) throws DaoFailedException
    {
        try
        {
            SqlMapClientTemplate sqlMapTemplate = getSqlMapClientTemplate();
            Map parameterMap = getMetaDataAttributes();

            BatchUpdateUtility batchUpdateUtility = new BatchUpdateUtility(sqlMapTemplate,
                    "updateClusterInfoForGivenClusterElement", parameterMap);
            try
            {
                // The batch is started before any update is queued, and the fixed keys are put
                // once because every entry shares them.
                batchUpdateUtility.startBatch();
                parameterMap.put("clusterParentId", clusterParentId);
                parameterMap.put("clusterStatus", "true");
                // The same map object is changed and passed for every entry; only clusterScore and
                // clusterElementId vary per iteration.
                for (ClusterEntry entry : clusterEntries)
                {
                    parameterMap.put("clusterScore", Double.valueOf(entry.getDistanceToCenter()));
                    // ClusterEntry's id is wrapped as an Integer for the statement, and its
                    // distance to the center is stored as a Double clusterScore.
                    parameterMap.put("clusterElementId", new Integer(entry.getId()));
                    batchUpdateUtility.update(parameterMap);
                }
                batchUpdateUtility.commitBatch();
            }
            finally
            {
                // Runs in finally, so the batch connection is released even when an update or the
                // commit throws.
                batchUpdateUtility.releaseConnection();
            }
            // Runs the statement once more through the template with the map as the loop left it:
            // the last entry's score and id, or no score or id keys at all when clusterEntries is
            // empty.
            sqlMapTemplate.update("updateClusterInfoForGivenClusterElement", parameterMap);
        }
        catch (DataAccessException sqlException)
        {
            String message = "Failed to update cluster related info for given cluster entries.";
            ClusterDaoImpl.logger.error(message, sqlException);
            throw new DaoFailedException(message, sqlException);
        }
    }

    /**
     * Inserts a new cluster parent built from the center node and the given parent, legacy id
     * prefix and column names, and returns the key that insert yields. That key is cast to Integer
     * and unboxed to int on return, so a null key raises NullPointerException there.
     */
    public int createClusterParent(String dimensionIdOfClusterCenter, String clusterParentsParentId, String legacyIdPrefix,
            String dimensionNameColumn, String dimensionLegacyIdColumn, String dimensionLegacyParentIdColumn)
            throws DaoFailedException
    {
        Integer clusterParentId = null;
        try
        {

            SqlMapClientTemplate sqlMapTemplate = getSqlMapClientTemplate();
            Map parameterMap = getMetaDataAttributes();
            parameterMap.put("dimension-name-column", dimensionNameColumn);
            parameterMap.put("dimension-legacy-id-column", dimensionLegacyIdColumn);
            parameterMap.put("dimension-parent-legacy-id-column", dimensionLegacyParentIdColumn);
            parameterMap.put("clusterParentsParentId", clusterParentsParentId);
            parameterMap.put("dimensionIdOfClusterCenter", dimensionIdOfClusterCenter);
            parameterMap.put("legacyIdPrefix", legacyIdPrefix);

            SqlMapConfigurer.getMappingQuery(sqlMapTemplate, "createClusterParent", parameterMap);
            clusterParentId = (Integer) sqlMapTemplate.insert("createClusterParent", parameterMap);
        }
        catch (DataAccessException sqlException)
        {
            String message = "Failed to create cluster parent.";
            ClusterDaoImpl.logger.error(message, sqlException);
            throw new DaoFailedException(message, sqlException);
        }
        return clusterParentId;
    }

    /**
     * Each call builds a new HashMap, so callers can add or overwrite keys without affecting other
     * calls. The dimension metadata is filled first, then the fact metadata for the cube. Unlike
     * the other public methods, a failure here is not caught, so it propagates as the helper
     * throws it.
     */
    public Map getMetaDataAttributes() throws DaoFailedException
    {
        Map metaDataParameters = new HashMap();
        DataEnrichmentDaoHelper.populateMetaDataParameters(metaDataParameters, cubeId, dimensionName);
        DataEnrichmentDaoHelper.populateFactMetadataParameters(metaDataParameters, cubeId);
        return metaDataParameters;
    }

    /**
     * Creates a template to perform Sql map operations for this instance's
     * cubeId. The Sql-map client template can be used to perform all sql-map
     * operations like insert, update, queryForlist etc.. using a list of
     * mapping Ids defined in the sql map schema file.
     *
     * @return A Sql-map client template for cube associated with this instance.
     */
    private SqlMapClientTemplate getSqlMapClientTemplate() throws DaoFailedException
    {
        // The lookup by cubeId runs only while the field is null. After that the cached data
        // source is reused, and the lookup never replaces one given to init.
        if (dataSource == null)
        {
            dataSource = DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
        }
        // A template is requested from SqlMapConfigurer on every call, always for cubeId and the
        // current data source.
        return SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);
    }
}
