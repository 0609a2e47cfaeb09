package com.fendano.Framework.Grid.dataenrichment.dataaccess;

import com.fendano.ApplicationServices.SessionService;
import com.fendano.BusinessLogic.Constant.ReviewStatusType;
import com.fendano.Utility.Exception.EPASSApplicationException;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.ClusterDao;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DataEnrichmentDaoProvider;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.ReviewClusteringStruct;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;
import com.ibatis.sqlmap.client.event.RowHandler;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class DEClusteringDBHelper {
    private static final Logger log = Logger.getLogger(DEClusteringDBHelper.class);
    private static final int INIT_NO_OF_ROWS = 0;
    private final static String TEMP_PARENT = "-999";
    private static final int START_END_ARRAY_SIZE = 2;

    /**
     * Closes the review of a Clustering Dimension: deletes all rejected
     * cluster parents, runs the close review procedure and performs rollup.
     *
     * @param sessionService
     *            the session service
     * @param inputSetId
     *            the cube id of the current session
     * @param dimensionName
     *            the source dimension name which is currently being operated
     * @throws RemoteException
     * @throws EPASSApplicationException
     */
    public void closeReview(SessionService sessionService, Integer inputSetId,
                            String dimensionName) throws RemoteException, EPASSApplicationException {
        log.debug("In closeReview method ... start");

        try {
            ClusterDao clusterDao = DataEnrichmentDaoProvider.getClusterDaoImpl();
            clusterDao.init(inputSetId.toString(), dimensionName);

            // Delete all the rejected clusters and associated dimension members
            clusterDao.deleteAllRejectedClusterParents();

            // Perform Close Clustering Review related activity
            clusterDao.executeClusteringCloseReviewProcedure("", "");
        } catch (DaoFailedException accessException) {
            log.error("err.dataenrich.close.review.clustering", accessException);
            throw new EPASSApplicationException("err.dataenrich.close.review.clustering", null,
                    accessException);
        }

        // Perform rollup related activity on Clustering Dimension
        log.debug("Performing Rollup after Close Review... start");
        // The rollup can still fail with "in process" if another rollup holds the flag.
        DEClassificationDBHelper deClassificationDBHelper = new DEClassificationDBHelper();
        deClassificationDBHelper.rollup(inputSetId, dimensionName);

        log.debug("In closeReview method ... end");
    }


    /**
     * This function updates the review status, the purge flag and the rollup
     * dirty flags of the reviewed clusters.
     *
     * @param reviewClusteringStruct
     *            the VO passed that contains the review status of the records.
     * @param dimensionName
     *            the current source dimension, it is required to be passed by
     *            the the client
     * @param cubeId
     *            the cube id of the current session
     * @param dimId
     *            the dimension id of the current source dimension
     * @param dimensionNameColName
     *            the column name that contains the name of the source dimension
     * @param filteringCriteria
     * @param isRejectAllSelected
     *            holds true if all filtered nodes are to be rejected
     * @param isNotsureAllSelected
     *            holds true if all filtered nodes are to be marked as not sure
     * @throws EPASSApplicationException
     */
    public void saveClusteringReviewInfo(ReviewClusteringStruct[] reviewClusteringStruct,
                                         String dimensionName,
                                         String cubeId,
                                         String dimId,
                                         String dimensionNameColName,
                                         HashMap filteringCriteria,
                                         boolean isRejectAllSelected,
                                         boolean isNotsureAllSelected) throws EPASSApplicationException {
        log.debug("In saveClusteringReviewInfo method ... start");

        // Bulk status changes for the whole filtered set run first, so the explicit per-row
        // statuses below override them.
        if (isRejectAllSelected) {
            changeStatusOfAllSelectedMatches(dimensionName, ReviewStatusType.REJECT, dimId, dimensionNameColName, filteringCriteria, cubeId);
        }

        if(isNotsureAllSelected) {
            changeStatusOfAllSelectedMatches(dimensionName, ReviewStatusType.NOTSURE, dimId, dimensionNameColName, filteringCriteria, cubeId);
        }


        // Update the review details in tables
        try {
            ClusterDao clusterDao = DataEnrichmentDaoProvider.getClusterDaoImpl();
            clusterDao.init(cubeId, dimensionName);
            // A null array throws NullPointerException after any bulk change has already been
            // applied.
            int structArrSize = reviewClusteringStruct.length;
            ReviewClusteringStruct reviewStructtemp = null;

            for (int dimCount = 0; dimCount < structArrSize; dimCount++) {

                reviewStructtemp = reviewClusteringStruct[dimCount];
                Integer reviewStatus = reviewStructtemp.getStatus();
                String purge = reviewStructtemp.getPurge();

                // Check whether the record is rejected or not
                boolean isReject = reviewStatus != null && reviewStatus.equals(ReviewStatusType.REJECT);
                // A null purge value throws here; purge is true only for the exact text "true".
                boolean isPurge = purge.equals("true");

                // Update the rollup dirty flags of the cluster
                clusterDao.updateClusterRollupDirtyFlags(isReject, isPurge, reviewStructtemp.getId().toString(), reviewStructtemp.getId().toString());

                // Update the review status of all clusters
                String reviewStatusStr = (null == reviewStatus) ? null : reviewStatus.toString();
                clusterDao.updateClusterReviewStatus(reviewStructtemp.getId().toString(), reviewStructtemp.getPurge(), reviewStatusStr);
            }
        } catch (DaoFailedException accessException) {
            log.error("err.dataenrich.failed.to.save.review.clustering.data.to.db", accessException);
            throw new EPASSApplicationException(
                    "err.dataenrich.failed.to.save.review.clustering.data.to.db", null,
                    accessException);
        }

        log.debug("In saveClusteringReviewInfo method ... end");
    }

    private void changeStatusOfAllSelectedMatches(String dimensionName, int status, String dimId,
                                                  String dimensionNameColName,
                                                  HashMap filteringCriteria, String cubeId) throws EPASSApplicationException {
        ClusterDao clusterDao = DataEnrichmentDaoProvider.getClusterDaoImpl();
        clusterDao.init(cubeId, dimensionName);

        try {
            // The numeric status is sent to the DAO as its decimal string.
            clusterDao.changeStatusOfAllFilteredNodes(status + "", filteringCriteria);
        } catch (DaoFailedException e) {
            log.error("err.dataenrich.failed.to.save.review.clustering.data.to.db", e);
            throw new EPASSApplicationException("err.dataenrich.failed.to.save.review.clustering.data.to.db", null, e);
        }
    }

    /**
     * Return the boundary details of table with highest density details
     * @param dimension name of the dimension
     * @param cubeId name of the cube id
     * @return a Map object containing the lower_boundary, higher_boundary and size information of the table
     * with highest density, or null if no information was found
     */
    public Map<String, Long> getTableStatistics(String dimension, String cubeId) throws EPASSApplicationException {
        ClusterDao clusterDao = DataEnrichmentDaoProvider.getClusterDaoImpl();
        clusterDao.init(cubeId, dimension);
        final Map<String, Long> map = new HashMap<String, Long>();

        // Create row handler to retrieve resultset
        RowHandler rowHandler = new RowHandler() {
            @Override
            public void handleRow(Object valueObject) {
                Map row = (Map)valueObject;
                long lowerBoundary = 0L, higherBoundary = 0L;
                int size = 0;

                lowerBoundary = ((Number)row.get("lowerBoundary")).longValue();
                // The higher boundary is stored plus one, so the range reads as half-open: 1..100
                // becomes lower 1, higher 101.
                higherBoundary = ((Number)row.get("higherBoundary")).longValue() + 1L;
                size = ((Number)row.get("size")).intValue();

                // If several rows come back, the last row wins.
                map.put("lower_boundary", new Long(lowerBoundary));
                map.put("higher_boundary", new Long(higherBoundary));
                map.put("size", new Long(size));
            }
        };

        try {
            clusterDao.getDimensionDensityInformationWithRowHandler(rowHandler);
        } catch (DaoFailedException e) {
            throw new EPASSApplicationException("Failed to get dimension density information", null, e);
        }

        // Null instead of an empty map tells the caller that no density row was returned.
        return map.isEmpty() ? null : map;
    }
}
