/*
 * Writes clustering results into a dimension table through a cluster DAO. The DAO is bound to the
 * data source and dimension first. Then, for each non-null cluster, it creates a parent row for
 * the cluster center under the given parent id. It then assigns the center, core and periphery
 * members to that new parent in one update. A DAO failure stops the loop and surfaces as
 * ClusteringFailedException, and clusters saved before the failure are not undone here.
 */
package com.fendano.Framework.Grid.dataenrichment.dataaccess;

import com.melnenix.spendmanager.components.dataenrichment.services.clustering.Cluster;
import com.melnenix.spendmanager.components.dataenrichment.services.clustering.ClusterEntry;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.ClusterDao;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DataEnrichmentDaoProvider;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.exceptions.ClusteringFailedException;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;

import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

public class ClusteringGRIDDBHelper {
    private static final Logger log = Logger.getLogger(ClusteringGRIDDBHelper.class);
    private static final int DEFAULT_SCORE = 0;

    public void saveClusteringInfoToDB(int parentSysId, List<Cluster> clusters, String dimensionName,
                                       String nameColumn, String dimensionIdColumnName, String dimensionParentIdColumnName,
                                       String legacyIdPrefix, DataSource dataSource) throws ClusteringFailedException {
        log.info("In saveClusteringInfoToDB method ... start");

        try {
            ClusterDao clusterDao = DataEnrichmentDaoProvider.getClusterDaoImpl();
            // init is called once, before the loop, so each createClusterParent and
            // updateClusterInfo call below uses the same data source and dimension.
            clusterDao.init(dataSource, dimensionName);

            for (Cluster cluster : clusters) {
                // A null entry is skipped instead of failing the whole save; a null clusters list
                // would throw NullPointerException at the loop itself.
                if (cluster == null) {
                    continue;
                }

                // Create the cluster parent for the center of the cluster
                int clusterSysId = clusterDao.createClusterParent(cluster.getCenter().getId() + "", parentSysId + "", legacyIdPrefix,
                        nameColumn, dimensionIdColumnName, dimensionParentIdColumnName);

                // Example: center 7, core [8, 9] and periphery [12] give the entries 7, 8, 9, 12,
                // all assigned to the parent id returned by createClusterParent.
                List<ClusterEntry> clusterEntries = new ArrayList<ClusterEntry>();

                // Center + Core dimension ids are added in the list with Center followed by all Core ids
                ClusterEntry entry = new ClusterEntry();
                entry.setId(cluster.getCenter().getId());
                // Only the center's id is copied into a new entry, with distance 0.0 since the
                // center is its own center.
                entry.setDistanceToCenter(0.0);
                clusterEntries.add(entry);
                clusterEntries.addAll(cluster.getCore());

                // Dimension ids of Periphery are added in the list
                clusterEntries.addAll(cluster.getPeriphery());

                // Update the cluster info for the dimension member ids
                clusterDao.updateClusterInfo(clusterEntries, clusterSysId + "");
            }
        } catch (DaoFailedException accessException) {
            log.error("err.dataenrich.failed_to_close.connection.statement.resultset", accessException);
            // The DAO exception is kept as the cause, so callers can reach the underlying database
            // error.
            throw new ClusteringFailedException("Failed to save clusering info.", accessException);
        }

        log.info("In saveClusteringInfoToDB method ... end");
    }
}
