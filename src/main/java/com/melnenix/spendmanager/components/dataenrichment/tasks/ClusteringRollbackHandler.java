/*
 * Rolls back a clustering job's writes on one dimension table. It asks a cluster DAO to reset the
 * cluster status on the members and then delete the cluster parents, and wraps any DAO failure in
 * a GridException. The data source and table name are fixed at construction. The id column name is
 * only used in the log messages.
 */
package com.melnenix.spendmanager.components.dataenrichment.tasks;

import com.melnenix.spendmanager.components.dataenrichment.services.dao.ClusterDao;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DataEnrichmentDaoProvider;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;
import com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller.GridException;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

/**
 * Undoes what a canceled or failed clustering job wrote into a dimension table: the cluster
 * information on the clustered members is reset and the cluster parents the job created are
 * deleted.
 */
public class ClusteringRollbackHandler {

   private static final Logger logger = Logger.getLogger(ClusteringRollbackHandler.class);

   private final DataSource cubeDataSource;
   private final String dimensionTableName;
   private final String pkColName;

   public ClusteringRollbackHandler(DataSource cubeDataSource, String dimensionTableName, String pkColName) {
      this.cubeDataSource = cubeDataSource;
      this.dimensionTableName = dimensionTableName;
      this.pkColName = pkColName;
   }

   public void rollbackClusters() throws GridException {
      logger.info("Rolling back clusters of dimension " + dimensionTableName + " (id column " + pkColName + ")");
      try {
         // The DAO is fetched and init is called with this handler's data source and table on
         // every rollback, before the two steps that change data.
         ClusterDao clusterDao = DataEnrichmentDaoProvider.getClusterDaoImpl();
         clusterDao.init(cubeDataSource, dimensionTableName);
         // Members are reset before the parents are deleted. If the reset throws, the delete never
         // runs and the GridException names the dimension, with the DAO error kept as its cause.
         clusterDao.resetClusterStatusOnElements();
         clusterDao.deleteClusterParents();
      } catch (DaoFailedException e) {
         throw new GridException("Failed to roll back the clusters of dimension " + dimensionTableName + ".", e);
      }
      logger.info("Clusters of dimension " + dimensionTableName + " rolled back");
   }
}
