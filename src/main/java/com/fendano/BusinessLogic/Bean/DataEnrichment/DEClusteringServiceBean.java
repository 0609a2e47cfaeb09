/*
 * Serves data-enrichment clustering review: it counts and pages cluster parents for a cube
 * dimension, attaches their members, turns them into ReviewClusteringStruct rows, and passes the
 * saving and closing of a review to DEClusteringDBHelper. Each read gets a fresh ClusterDao, calls
 * init with the cube id and dimension name, and runs the cluster spend count procedure before it
 * queries. getReviewInfo gathers parents and children into one MatchedListData keyed by the
 * dimension system id string. convertClusterDataToStruct then flattens that data in the order of
 * its dimension id list. Any DaoFailedException is rethrown as EPASSApplicationException with the
 * original cause attached.
 */
package com.fendano.BusinessLogic.Bean.DataEnrichment;

import com.fendano.ApplicationServices.SessionService;
import com.fendano.Framework.Grid.dataenrichment.dataaccess.DEClusteringDBHelper;
import com.fendano.Utility.Exception.EPASSApplicationException;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.ClusterDao;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DataEnrichmentDaoHelper;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DataEnrichmentDaoProvider;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.DEClusteringServiceIntf;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.MatchedDimension;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.MatchedListData;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.PageInfoVO;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.ReviewClusteringStruct;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DEClusteringServiceBean
        implements DEClusteringServiceIntf {

    /**
     * The bean holds no fields, so each call builds its own helper and nothing is shared between
     * calls.
     */
    public void closeReview(SessionService sessionService, Integer inputSetId, String dimensionName) throws EPASSApplicationException, RemoteException {
        DEClusteringDBHelper deClusteringDBHelper = new DEClusteringDBHelper();
        deClusteringDBHelper.closeReview(sessionService, inputSetId, dimensionName);
    }

    public void saveClusteringReviewInfo(SessionService sessionService, ReviewClusteringStruct[] reviewClusteringStruct, String dimensionName,
                                         int inputsetId, String dimId, String dimensionNameColName, HashMap filteringCriteria, boolean isRejectAllSelected, boolean isNotsureAllSelected) throws
            EPASSApplicationException, RemoteException {
        DEClusteringDBHelper deClusteringDBHelper = new DEClusteringDBHelper();
        // The input set id is passed on as its decimal string, so 42 becomes "42"; the session
        // service is not passed to this helper call.
        deClusteringDBHelper.saveClusteringReviewInfo(reviewClusteringStruct, dimensionName, inputsetId + "", dimId, dimensionNameColName, filteringCriteria, isRejectAllSelected,
                isNotsureAllSelected);
    }

    /**
     * Returns the number of cluster parents that match filteringCriteria, using the same init,
     * procedure, then query order that getReviewInfo follows before it pages.
     */
    public int getReviewInfoSize(String cubeId, String dimensionName, HashMap filteringCriteria) throws EPASSApplicationException {
        int count = 0;
        try {
            ClusterDao clusterDao = DataEnrichmentDaoProvider.getClusterDaoImpl();
            clusterDao.init(cubeId, dimensionName);
            clusterDao.executeFindClusterSpendCountProcedure();
            count = clusterDao.getClusterParentsCount(filteringCriteria);
        } catch (DaoFailedException e) {
            throw new EPASSApplicationException("Failed to get cluster parents count.", null, e);
        }
        return count;
    }

    public ReviewClusteringStruct[] getReviewInfo(String cubeId,
                                                  String dimensionName,
                                                  int jobType,
                                                  HashMap filteringCriteria,
                                                  PageInfoVO pageInfo)
            throws EPASSApplicationException {

        String sysIdColName = DataEnrichmentDaoHelper.getSystemIdColumnName(dimensionName);
        String parentSysIdColName = DataEnrichmentDaoHelper.getParentSystemIdColumnName(dimensionName);

        String query = null;
        MatchedListData data = new MatchedListData();
        // cubeId must be a decimal integer string. Otherwise Integer.parseInt throws
        // NumberFormatException, which is not wrapped the way DAO failures are.
        data.setInputsetId(Integer.parseInt(cubeId));
        data.setDimensionName(dimensionName);
        data.setJobTypeId(jobType);

        try {

            // parents
            ClusterDao clusterDao = DataEnrichmentDaoProvider.getClusterDaoImpl();
            clusterDao.init(cubeId, dimensionName);
            clusterDao.executeFindClusterSpendCountProcedure();

            String dimensionNameColName = DataEnrichmentDaoHelper.getDimensionNameColumnName(cubeId, dimensionName);
            // Fills data with the current page of parents only, so the member lookup below covers
            // just these parents.
            executePagingQuery(clusterDao, query, sysIdColName, parentSysIdColName, dimensionNameColName, data, pageInfo, filteringCriteria);

            // children
            String[] parentIds = (String[]) data.getDimensionIds().toArray(new String[]{});
            // When the page is empty, getClusterMembers is skipped and the method returns an empty
            // array.
            if (parentIds.length > 0) {
                List<MatchedDimension> clusterMembers = clusterDao.getClusterMembers(parentIds);
                for (MatchedDimension member : clusterMembers) {
                    // Members are stored under their own system id string, the same keying used
                    // for the parents.
                    data.addToMatchedDimensionList(member, member.getDimensionSYSID() + "");
                }
            }
        } catch (DaoFailedException e) {
            // A failure in the procedure, the parent page or the member lookup all ends up here.
            throw new EPASSApplicationException("Faied to get clusters", null, e);
        }

        ReviewClusteringStruct[] reviewStructs = convertClusterDataToStruct(data);
        return reviewStructs;
    }

    private void executePagingQuery(ClusterDao clusterDao, String query, String sysIDColName, String parentSysIdColName, String dimensionNameColName, MatchedListData data, PageInfoVO pageInfoVO, Map filteringCriteria)
            throws DaoFailedException {
        // Both row bounds are required; if either is missing, IllegalArgumentException is thrown
        // before any query runs.
        if (pageInfoVO.getStartRowNum() == null) {
            throw new IllegalArgumentException("Missing start row in page info.");
        }
        if (pageInfoVO.getEndRowNum() == null) {
            throw new IllegalArgumentException("Missing end row in page info.");
        }

        // Maps the sort column names a caller may send to DAO column names. Two spellings of the
        // hierarchy path are accepted, and both DimensionEntry and tree_link sort by nodeName.
        Map<String, String> sqlFieldMapping = new HashMap<String, String>();

        sqlFieldMapping.put("DimensionEntry", "nodeName");
        sqlFieldMapping.put("tree_link", "nodeName");
        sqlFieldMapping.put("clusterTransactionSpend", "clusterTransactionSpend");
        sqlFieldMapping.put("HierarchyPath", "dimensionFullTreePath");
        sqlFieldMapping.put("HIERARCHYPATH", "dimensionFullTreePath");

        // For example, a sort column of "HIERARCHYPATH" resolves to "dimensionFullTreePath". An
        // unmapped or null name throws a RuntimeException.
        String sqlColName = getSqlColumnName(sqlFieldMapping, pageInfoVO.getSortByColumnName());
        // The start row, end row and sort direction come straight from the page info, and the
        // parents are added in the order the DAO returns them.
        List<MatchedDimension> results = clusterDao.getPaginatedListOfClusterParents(filteringCriteria, sqlColName, pageInfoVO.isSortInDescendingOrder(), pageInfoVO.getStartRowNum(), pageInfoVO.getEndRowNum(), "dimensionSYSID");
        for (MatchedDimension e : results) {
            data.addToMatchedDimensionList(e, e.getDimensionSYSID() + "");
        }
    }

    private String getSqlColumnName(Map<String, String> sqlFieldMapping, String logicalColName) {
        String sqlColName = sqlFieldMapping.get(logicalColName);
        // Failing here stops paging before any DAO query is made with an unknown column.
        if (sqlColName == null) {
            throw new RuntimeException("Invalid column name. Mapping to sql column name doesn't exist for '" + logicalColName + "'.");
        }
        return sqlColName;
    }

    /**
     * Works in two passes over the dimension ids. The first pass adds up the sizes of every
     * non-null list to size the array, and the second builds one struct for each non-null entry.
     */
    private ReviewClusteringStruct[] convertClusterDataToStruct(MatchedListData matchedListData) {

        ReviewClusteringStruct[] reviewData = null;

        ArrayList dimIds = matchedListData.getDimensionIds();

        int dimIdsSize = dimIds.size();

        int structSize = 0;

        //for calculating the number of elements inside all the arraylist of hashmap.
        for (int dimensionCount = 0; dimensionCount < dimIdsSize; dimensionCount++) {

            String dimensionId = (String) dimIds.get(dimensionCount);

            ArrayList matchedDimList = matchedListData.getMatchedDimensionList(dimensionId);

            if (matchedDimList != null) {
                structSize += matchedDimList.size();
            }

        }

        // Example: ids A and B with lists of 2 and 3 entries give an array of length 5. A null
        // entry is counted here but skipped below, and each one leaves a trailing slot null.
        reviewData = new ReviewClusteringStruct[structSize];

        int index = 0;

        for (int noOfDimensions = 0; noOfDimensions < dimIdsSize; noOfDimensions++) {
            String dimensionId = (String) dimIds.get(noOfDimensions);

            ArrayList matchedDimList = matchedListData.getMatchedDimensionList(dimensionId);

            if (matchedDimList != null) {
                int matchedDimListSize = matchedDimList.size();

                for (int matchCount = 0; matchCount < matchedDimListSize; matchCount++) {
                    MatchedDimension matchedDim = (MatchedDimension) matchedDimList.get(matchCount);

                    // index only advances for filled entries, so it stays within structSize.
                    if (matchedDim != null) {

                        ReviewClusteringStruct clusteringStruct = new ReviewClusteringStruct();

                        clusteringStruct.setDimensionSysId(new Integer(matchedDim.getDimensionSYSID()));
                        clusteringStruct.setHierarchyPath(matchedDim.getFullTreePath());
                        clusteringStruct.setDimensionEntry(matchedDim.getNodeName());
                        clusteringStruct.setIsCluster(new Boolean(matchedDim.getCluster()));
                        clusteringStruct.setStatus(new Integer(matchedDim.getStatus()));
                        clusteringStruct.setPurge(matchedDim.getPurge());
                        clusteringStruct.setTransactionSpend(new Double(matchedDim.getClusterTransactionSpend()));

                        // The parent is set only when the cluster parent id differs from the
                        // entry's own parent id. For example, a parent of 5 with a cluster pid of
                        // 9 sets the parent to 9; when the two are equal, setParent is not called.
                        if (matchedDim.getDimensionParentSysID() != matchedDim.getClusterPid()) {
                            clusteringStruct.setParent(new Integer(matchedDim.getClusterPid()));
                        }

                        reviewData[index] = clusteringStruct;
                        index++;
                    }
                }
            }
        }

        return reviewData;
    }
}
