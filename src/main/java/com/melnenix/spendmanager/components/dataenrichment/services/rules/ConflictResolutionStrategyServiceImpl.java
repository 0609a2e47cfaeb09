/*
 * Creates, deletes and reads conflict resolution strategies for one cube by running named iBATIS
 * statements through a SqlMapClientTemplate built from the cube id and a data source. The two init
 * methods set the shared state: each CRUD method passes cubeId to the template, and when no data
 * source was given it looks one up from the cube on first use and keeps it in the field for later
 * calls. Every method logs any exception and rethrows it wrapped in a RuntimeException, so callers
 * never see a checked exception.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.rules;

import com.melnenix.spendmanager.components.dataenrichment.services.dao.DataEnrichmentDaoHelper;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.ConflictResolutionInfo;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.ConflictResolutionStrategyService;
import com.melnenix.spendmanager.coreservices.dao.SqlMapConfigurer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.orm.ibatis.SqlMapClientTemplate;

/**
 * This is a CRUD service implementation for conflict resolution statregy objects.
 *
 */
public class ConflictResolutionStrategyServiceImpl implements ConflictResolutionStrategyService {

	/** Logger instance of this class. */
	private static Logger logger = Logger.getLogger(ConflictResolutionStrategyServiceImpl.class);

	/** Database cube Id */
	String cubeId;

	/** database data source */
	DataSource dataSource;

	/**
	 * Initialize this service implementation.
	 * @param dataSource database data source
	 */
	public void init(DataSource dataSource) {
		// Supplying the data source here lets the CRUD methods skip the per-cube lookup.
		this.dataSource = dataSource;
	}

	/**
	 * The cube id is used both to find the data source and to build each SqlMapClientTemplate, so
	 * it is set before any CRUD call.
	 */
	public void init(String cubeId) {
		this.cubeId = cubeId;
	}

	/**
	 * create a new conflic resolution strategies
	 * @param conflictResolutionInfo strategy information
	 */
	public void createConflictResolutionStrategy(ConflictResolutionInfo conflictResolutionInfo) {

		try {
			// Looked up only while the field is null; once stored, the same source stays in use
			// even if init(String) later changes cubeId.
			if (dataSource == null) {
				dataSource = DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
			}
			SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);
			// These keys are the parameter names the createConflictResolutionStrategy statement
			// reads, so renaming one here breaks the insert.
			Map parameterMap = new HashMap();
			parameterMap.put("strategyName", conflictResolutionInfo.getName());
			parameterMap.put("weight", conflictResolutionInfo.getWeight());
			parameterMap.put("specificity", conflictResolutionInfo.getSpecificity());
			parameterMap.put("specificityCondition", conflictResolutionInfo.getSpecificityCondition());
			parameterMap.put("time", conflictResolutionInfo.getTime());
			parameterMap.put("timeCondition", conflictResolutionInfo.getTimeCondition());
			parameterMap.put("addNodeDepth", conflictResolutionInfo.getAddNodeDepth());
			parameterMap.put("addNodeDepthCondition", conflictResolutionInfo.getAddNodeDepthCondition());
			sqlMapTemplate.insert("createConflictResolutionStrategy", parameterMap);
		}
		catch (Exception e) {
			String message = "failed to create conflict resolution strategy.";
			logger.error(message,e);
			throw new RuntimeException(message, e);
		}

	}

	/**
	 * delete a given conflict resolution strategy
	 * @param strategyName startegy name
	 */
	public void deleteConflicResolutionStategy(String strategyName) {

		try {
			if (dataSource == null) {
				dataSource = DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
			}
			SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);
			Map parameterMap = new HashMap();
			parameterMap.put("strategyName", strategyName);
			sqlMapTemplate.delete("deleteConflictResolutionStrategy", parameterMap);
		}
		catch (Exception e) {
			String message = "failed to delete conflic resolution strategy.";
			logger.error(message,e);
			throw new RuntimeException(message, e);
		}

	}

	/**
	 * get a given conflict resolution strategy
	 * @param strategyName startegy name
	 * @return the strategy object
	 */
	public ConflictResolutionInfo getConflictResolutionStrategy(String strategyName) {

		try {
			if (dataSource == null) {
				dataSource = DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
			}
			SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);
			Map parameterMap = new HashMap();
			parameterMap.put("strategyName", strategyName);
			// With no matching row the cast result is null; if the statement returns several rows,
			// iBATIS throws, and that error is wrapped below.
			ConflictResolutionInfo result = (ConflictResolutionInfo)sqlMapTemplate.queryForObject("getConflictResolutionStrategy", parameterMap);
			return result;
		}
		catch (Exception e) {
			String message = "failed to get conflic resolution strategy.";
			logger.error(message,e);
			throw new RuntimeException(message, e);
		}

	}

	/**
	 * Lists all stored conflict resolution strategies.
	 * @return ConflictResolutionInfo (strategy) objects
	 */
	public List<ConflictResolutionInfo> getAllConflictResolutionStrategies() {

		try {
			if (dataSource == null) {
				dataSource = DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
			}
			SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);
			// Runs the same statement id as the single lookup but with no parameter object, so
			// which rows come back depends on how that statement treats a missing strategyName.
			List<ConflictResolutionInfo> result = sqlMapTemplate.queryForList("getConflictResolutionStrategy");
			return result;
		}
		catch (Exception e) {
			String message = "failed to get conflict resolution strategies.";
			logger.error(message,e);
			throw new RuntimeException(message, e);
		}

	}


}
