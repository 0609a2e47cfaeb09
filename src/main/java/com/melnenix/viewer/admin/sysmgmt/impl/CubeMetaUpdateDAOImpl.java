/*
 * Replaces an old cube meta id with a new one across the cube's dependent tables. One eagerly
 * created instance holds a data source and an iBATIS template built from the cube-meta SQL map.
 * Each call first clears the default and filter dimension view caches for the old id. It then runs
 * twelve named update statements, each given the same two-key parameter map, inside one
 * transaction. The transaction commits only when all twelve return, and it is rolled back and the
 * exception rethrown on any failure.
 */
package com.melnenix.viewer.admin.sysmgmt.impl;

import com.melnenix.cubem.service.DefaultDimViewCacheService;
import com.melnenix.cubem.service.FilterDimViewCacheService;
import com.melnenix.service.dbaccess.DataAccessServiceFactory;
import com.melnenix.util.ApplicationContextLocator;
import com.melnenix.viewer.admin.sysmgmt.dao.CubeMetaUpdateDAO;
import com.melnenix.viewer.admin.sysmgmt.util.CubeMetaUpdateConfigurer;
import com.dorsavik.expensemap.framework.logger.ClassLogger;

import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.orm.ibatis.SqlMapClientTemplate;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

public class CubeMetaUpdateDAOImpl implements CubeMetaUpdateDAO{
	
	private static final ClassLogger LOGGER = ClassLogger.getInstance(CubeMetaUpdateDAOImpl.class);
	
	/**
	 * Field initializers run in textual order, so dataSource is already set when the next line
	 * builds the template from it.
	 */
	private DataSource dataSource = DataAccessServiceFactory.getSavDefaultDataSource();
	private SqlMapClientTemplate sqlMapTemplate = CubeMetaUpdateConfigurer
			.createSqlMapClientTemplate(dataSource);
	
	/**
	 * The constructor is private, so the only object is the static INSTANCE reached through
	 * getInstance.
	 */
	private CubeMetaUpdateDAOImpl(){
		
	}

	/**
	 * The instance is created once, when the class is initialized, so every getInstance call
	 * returns the same object and the same template.
	 */
	private static CubeMetaUpdateDAOImpl INSTANCE = new CubeMetaUpdateDAOImpl();

	/**
	 * Returns the only instance of this DAO
	 */
	public static final CubeMetaUpdateDAO getInstance() {
		return INSTANCE;
	}
	
	/**
	 * updateCubeMetaId: replace the old cube meta id with the new one in all dependent tables
	 * 
	 * @param oldCubeMetaId: old cube meta id.
	 * @param newCubeMetaId: new cube meta id
	 *
	 */
	
	public void updateCubeMetaId(String oldCubeMetaId, String newCubeMetaId)throws Exception{
		

		// Step 1: Build a map of parameters.
		Map<String, Object> parameterMap = new HashMap<String, Object>();
		// The same map goes to all twelve statements, so each statement sees both ids under these
		// two keys.
		parameterMap.put("oldCubeMetaId", oldCubeMetaId);
		parameterMap.put("newCubeMetaId", newCubeMetaId);
		// The row count from each update is only logged, so a statement that matches zero rows
		// does not stop the sequence or cause a rollback.
		int rows = 0;

		/**cube dimension cache is invalid once we update cube meta id */
		ApplicationContextLocator.getBean("defaultDimViewCacheService",
				DefaultDimViewCacheService.class).deleteDimensionViewForCube(oldCubeMetaId);
		// Both dimension view caches are cleared for the old id before the transaction starts. A
		// later rollback therefore restores the tables but not the cleared cached views.
		LOGGER.info("1. 1.1 updateCubeMetaId  Default Dimension cache cleared.");
		ApplicationContextLocator.getBean("filterDimViewCacheService",
				FilterDimViewCacheService.class).deleteFilterDimensionViewForCube(oldCubeMetaId);
		LOGGER.info("1. 1.2 updateCubeMetaId  Filter Dimension cache cleared.");
		/*
		 * Step 2: Execute the query once for each table.
		 */
		DataSourceTransactionManager txManager = new DataSourceTransactionManager(sqlMapTemplate.getDataSource());
		// The manager is built on the template's own data source, so statements whose connections
		// Spring obtains from that data source take part in this transaction. The default
		// definition uses required propagation.
		TransactionStatus txStatus = txManager.getTransaction(new DefaultTransactionDefinition());
		try {
		// Each statement id, such as "updateCubeMeta", refers to a mapped statement in the
		// cube-meta SQL map that the template was built from.
		rows =sqlMapTemplate.update("updateCubeMeta", parameterMap);
		LOGGER.info("2. updateCubeMetaId " + rows + " rows updated in CUBE_META table.");
		
		rows = sqlMapTemplate.update("updateCubeSummary",
				parameterMap);
		LOGGER.info(
				"3. updateCubeMetaId " + rows + " rows updated in CUBE_SUMMARY table.");
		
		
		rows = sqlMapTemplate.update("updateDataSet",
				parameterMap);
		LOGGER.info("4. updateCubeMetaId " + rows + " rows updated in DATASET table.");
		
		
			rows = sqlMapTemplate.update("updateDimMeta",parameterMap);
		LOGGER.info(
				"5. updateCubeMetaId " + rows + " rows updated in DIMENSION_META table.");
		
		
		
			rows = sqlMapTemplate.update("updateFactMeta",parameterMap);
			LOGGER.info(
				"6. updateCubeMetaId " + rows + " rows updated in FACT_META table.");
			
			rows = sqlMapTemplate.update("updateBookmark",parameterMap);
			LOGGER.info(
					"7. updateCubeMetaId " + rows + " rows updated in OBJ_EM_BOOKMARK table.");
			
			/*
			 * updating feed back status 
			 */
				rows = sqlMapTemplate.update("updateFeedback",parameterMap);
				LOGGER.info(
						"8. updateCubeMetaId " + rows + " rows updated in OBJ_EM_FEEDBACK table.");

			/*
			 * updating lmyra objects
			 */
				rows = sqlMapTemplate.update("updateLmyra",parameterMap);
			LOGGER.info(
					"9. updateCubeMetaId " + rows + " rows updated in CUBE_LMYRA_CONFIG table.");
			
			
			/*
			 * updating charting preferences 
			 */
			
				rows = sqlMapTemplate.update("updateChartPref",parameterMap);
				
			LOGGER.info(
					"10. updateCubeMetaId " + rows +" rows updated in DEFAULT_CHARTING_PREFERENCES table.");
			
					
		/*
		 * updating pdf table
		 */
				rows = sqlMapTemplate.update("updatePdfMaster",parameterMap);
			LOGGER.info(
					"11. updateCubeMetaId " + rows+" rows updated in DASHBOARD_PDF_MASTER table.");
		/*
		 * updating analytics meta
		 */
				rows = sqlMapTemplate.update("updateAnalytics",parameterMap);
				LOGGER.info(
					"12. updateCubeMetaId " + rows +" rows updated in ANALYTICS_REPORT_MASTER table.");

				
		
				/**
				 * updating the cube preferences like numeric format,currency etc.,
				 */
				rows = sqlMapTemplate.update("updateCubePref",parameterMap);
				LOGGER.info(
						"13. updateCubeMetaId " + rows +" rows updated in OBJ_EM_CUBE_PREFS table.");
		} catch (Exception e) {
			// On any exception the whole set of updates is rolled back, and the original exception
			// is rethrown so the caller sees its cause.
			txManager.rollback(txStatus);
			throw e;
		}
		// The commit is reached only after all twelve updates have run without an exception.
		txManager.commit(txStatus);
	
		
				

	}

}
