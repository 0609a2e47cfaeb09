/*
 * Writes rule-engine results back into the spend fact data and splits fact rows into index ranges.
 * updateFacts walks the given facts. For each modified fact and each of its winning rule
 * consequences, it resolves a rule description id, looked up once per consequence through the rule
 * DAO and then stored on that consequence. It queues a parameterized update in a batch kept per
 * targeted fact column, and at most one dirty-flag update per affected rollup table, then flushes
 * all batches at the end. getStartEndIndex builds a "start,end#" string from a count query and
 * repeated range queries, and applyMapRule runs one mapped update.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.rules.sdm;

import com.fendano.Utility.PerfStats;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.DetailDimensionDbViewHelper;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DataEnrichmentDaoHelper;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DataEnrichmentDaoProvider;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.AbstractFactsDao;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.FactDataInterface;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.RulesConsequenceInterface;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.SimpleRuleConsequence;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.dao.RuleDao;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;
import com.melnenix.spendmanager.coreservices.dao.SqlMapConfigurer;
import com.ibatis.sqlmap.client.event.RowHandler;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.object.BatchSqlUpdate;
import org.springframework.orm.ibatis.SqlMapClientTemplate;

public class SdmFactsDao extends AbstractFactsDao {

	/**
	 * This method will update the fact table with rule attributes
	 */
	public int updateFacts(List facts, String factTableName)
			throws DaoFailedException {
		String updateFactTableQuery = null;
		
		// The inherited data source is resolved from cubeId only when still unset and is then kept
		// for later calls on this instance.
		if (null == dataSource){			
			dataSource = DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
		}
		
		SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId,dataSource);
		// One map serves two roles: hyphenated keys fill placeholders when SQL text is built, and
		// camelCase keys carry the per-row values that are read back by parameter name further
		// down. It is reused for every row, so each row overwrites the previous row's values.
		Map parameterMap=getMetaDataAttributes();
		parameterMap.put("fact-table", factTableName);
		// These are the ordered parameters of the "updateFacts" mapped statement; their names
		// select the row values from parameterMap and fix the order in which those values are
		// bound.
		SqlParameter[] sqlParameters=SqlMapConfigurer.getMappingQuerySqlParameters(sqlMapTemplate, "updateFacts");
		
		PerfStats.EventDuration applyingRulesQueryBuilder = null;
		PerfStats.EventDuration updatingTransactionEvent = null;
		PerfStats.EventDuration retrievingAdditionalRuleInfoEvent = null;
		int count=0;

		// The first cache maps a targeted fact column to its batch statement. The second maps a
		// rollup table name to itself and is used as a set of tables already marked dirty during
		// this call.
		HashMap queryFactUpdateStatementsCache = new HashMap();
		HashMap queryRollupUpdateStatementsCache = new HashMap();

		BatchSqlUpdate factBatchsqlUpdate = null;
		BatchSqlUpdate makeRollupDirtyBatchsqlUpdate = null;
		
		try {
				
			applyingRulesQueryBuilder = new PerfStats.EventDuration("ApplyRulesProcessor::updateApplyRulesData [applyingRulesQueryBuilder]");
			// A single batch statement is shared by all rollup tables; only its two bound values
			// change.
			String makerollupQuery = "UPDATE rollup_info SET is_dirty=? WHERE rollup_table_name=?";
			makeRollupDirtyBatchsqlUpdate= new BatchSqlUpdate(dataSource,makerollupQuery);
			makeRollupDirtyBatchsqlUpdate.declareParameter(new SqlParameter("is_dirty",Types.VARCHAR));
			makeRollupDirtyBatchsqlUpdate.declareParameter(new SqlParameter("rollup_table_name",Types.VARCHAR));
			
			applyingRulesQueryBuilder.endEvent();
			
			updatingTransactionEvent = new PerfStats.EventDuration("ApplyRulesProcessor::updateApplyRulesData [updatingTransactionEvent]");
			for (Iterator iterator = facts.iterator(); iterator.hasNext();) {
				FactDataInterface data = (FactDataInterface) iterator.next();
					updateFactTableQuery = null;
					int ruleDescriptionDimension = 0;

				// Only modified facts are counted and written, and the count becomes the return
				// value.
				if (data.isModified()) {
					count++;

					// A fact can carry several winning consequences, one per key, so one fact may
					// update several columns.
					Iterator it = data.getWinningRulesSignatures().keySet()
							.iterator();
					while (it.hasNext()) {
						RulesConsequenceInterface winningRuleSignature = data
								.getWinningRuleSignature((String) it.next());
						
						/* Getting the information on the influencial rules and its corresponding data */

						retrievingAdditionalRuleInfoEvent = new PerfStats.EventDuration("ApplyRulesProcessor::updateApplyRulesData [retrievingAdditionalRuleInfoEvent]");

						if (winningRuleSignature instanceof SimpleRuleConsequence) {
							SimpleRuleConsequence simpleRuleConsequence = (SimpleRuleConsequence) winningRuleSignature;

							// For a simple rule, description ids for all of its feedback ids are
							// fetched in one DAO call and stored on the consequence, so later
							// facts sharing it skip the lookup. If the fact has no feedback id,
							// the description value stays 0.
							if (simpleRuleConsequence.getRuleDescriptionIdMap() == null) {
								Map ruleDescriptionIdsMap = getRuleDescriptionIdsForSimpleRule(
										simpleRuleConsequence, dataSource);
								simpleRuleConsequence
										.setRuleDescriptionIdMap(ruleDescriptionIdsMap);
							}
							String feedbackId = simpleRuleConsequence
									.getRuleFeedbackId(data);
							if (feedbackId != null) {
								ruleDescriptionDimension = simpleRuleConsequence
										.getRuleDescriptionId(feedbackId);
							}

						} else {

							// Other consequences hold a single description id, fetched on first
							// use and stored on the consequence.
							if (winningRuleSignature.getRuleDescriptionId() == null) {
								setRuleDescriptionId(winningRuleSignature,
										dataSource);
							}

							ruleDescriptionDimension = winningRuleSignature
									.getRuleDescriptionId();
						}
						retrievingAdditionalRuleInfoEvent.endEvent();

						// The SQL text embeds the column names, so each targeted fact column needs
						// its own batch statement, built once and then reused.
						factBatchsqlUpdate = (BatchSqlUpdate) queryFactUpdateStatementsCache
								.get(winningRuleSignature
										.getTargetedFactColumn());

						if (factBatchsqlUpdate == null) {

							parameterMap.put("fact-table", "fact_spend_transaction");
							String factConsequenceDimensionFkColumn = winningRuleSignature.getTargetedFactColumn();
							String factRuleDescColumn = winningRuleSignature.getRuleDescriptionIdColumn();
							String factConditionDimensionFkColumn = data.getPkColName();
							
							parameterMap.put("fact-consequence-dimension-fk-column",factConsequenceDimensionFkColumn); 
							parameterMap.put("fact-condition-dimension-fk-column",factConditionDimensionFkColumn); 
							parameterMap.put("fact-rule-desc-column",factRuleDescColumn); 

							updateFactTableQuery = SqlMapConfigurer.getMappingQuery(sqlMapTemplate, "updateFacts", parameterMap);
							factBatchsqlUpdate = new BatchSqlUpdate(dataSource, updateFactTableQuery);
						
							// Parameters are declared in the same order that the row values are
							// collected below, so position i of each row matches declaration i.
							for(SqlParameter param:sqlParameters){
								factBatchsqlUpdate.declareParameter(param);
							}
							
							logger.debug("------ query ---" + updateFactTableQuery);							
							queryFactUpdateStatementsCache.put(winningRuleSignature.getTargetedFactColumn(), factBatchsqlUpdate);
						}
						ArrayList arrayList=new ArrayList();

						// Each declared parameter name must match one of these keys; a name with
						// no matching key binds null at its position.
						parameterMap.put("factConsequenceDimensionFkColumn",data.getDimValue(winningRuleSignature.getTargetedFactColumn()));
						parameterMap.put("transactionEnrichmentId",data.getRuleId(winningRuleSignature.getTargetedFactColumn()));
						parameterMap.put("factRuleDescColumn",ruleDescriptionDimension);
						parameterMap.put("factConditionDimensionFkColumn",data.getPkValue()); 
						logger.info("------ data.getPkValue() ---" + data.getPkValue());
						for(SqlParameter param:sqlParameters){
							arrayList.add(parameterMap.get(param.getName()));
						}
										
						// Spring's BatchSqlUpdate queues the row and runs the queued rows once its
						// batch size is reached; anything left waits for the flush below.
						factBatchsqlUpdate.update(arrayList.toArray(new Object[]{}));
						
						// The rollup table is derived from the dimension name behind the targeted
						// sys-id column, so all columns of one dimension mark the same rollup
						// table.
						String affectedRollupTable = DataEnrichmentDaoHelper.getSpendRollupTableName(DetailDimensionDbViewHelper.getDimesnionNameFromSysIdColumnName(winningRuleSignature.getTargetedFactColumn()));

						/* Updating the rollup_info table */
						if (queryRollupUpdateStatementsCache.get(affectedRollupTable) == null) {

							Object[] params = { Boolean.TRUE.toString() 
									, affectedRollupTable };

							makeRollupDirtyBatchsqlUpdate.update(params);
							
							queryRollupUpdateStatementsCache.put(
									affectedRollupTable, affectedRollupTable);
						}
					}
				}
			}
			// With no modified facts nothing was queued, so both flushes are skipped. Otherwise
			// every per-column batch and the rollup batch push their remaining rows.
			if (count > 0) {
				Iterator it = queryFactUpdateStatementsCache.keySet().iterator();
				while (it.hasNext()) {
					factBatchsqlUpdate = (BatchSqlUpdate) queryFactUpdateStatementsCache.get((String) it.next());
					factBatchsqlUpdate.flush();
				}
				makeRollupDirtyBatchsqlUpdate.flush();
			}
			updatingTransactionEvent.endEvent();
			
			logger.info("######$$$$Modified Object count = " + count);
		} catch (DataAccessException ex) {
			logger.error("Failed to update facts data",ex);
			throw new DaoFailedException("Failed to update facts data", ex);
		}

		return count;
	}

	/**
	 * Returns the start and end index for each logical node as "start,end#" entries
	 */
	public String getStartEndIndex(String createDateColumn,String nodeCreationDate, int noOfLogicalNodesAvailable) throws DaoFailedException {

		String returnValue = null;
		try {

			DataSource dataSource = DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
			SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId,dataSource);
			Map<String,Object> parameterMap=getMetaDataAttributes();
			parameterMap.put("fact-table", "fact_spend_transaction");
			parameterMap.put("nodeCreationDate", nodeCreationDate);
			parameterMap.put("noOfLogicalNodesAvailable", noOfLogicalNodesAvailable);
			parameterMap.put("createDateColumn", createDateColumn);
			
			// The total row count drives how the ranges are split among the logical nodes.
			int totalFactRows = ((Number) sqlMapTemplate.queryForObject("getFactCount", parameterMap)).intValue();

			//To get the startIndex and endIndex of nodes 
			final StringBuilder stringBuilder = new StringBuilder();

			// Each result row appends "start,end#" to the shared builder, so entries accumulate
			// across all range queries and the last entry always ends the string.
			RowHandler rowHandler = new RowHandler() {
				public void handleRow(Object valueObject) {
					Map row = (Map) valueObject;
					int startIndex = 0;
					int endIndex = 0;

					startIndex = ((Number) row.get("startIndex")).intValue();
					endIndex = ((Number) row.get("endIndex")).intValue();

					stringBuilder.append(startIndex + "," + endIndex + "#");
				}
			};

			// With zero rows no range query runs and the result is an empty string.
			if (totalFactRows > 0) {
				int noOfNodesPerLogicalNode = totalFactRows / noOfLogicalNodesAvailable;
				int leftOverNodes = (totalFactRows % noOfLogicalNodesAvailable);

				int minFactId = 0;

				// When there are fewer rows than nodes, the remainder equals the total, so a
				// single query asks for that many rows starting from 0. Example: 3 rows and 5
				// nodes give 0 per node, a remainder of 3, and one query for 3 rows.
				if (noOfNodesPerLogicalNode == 0) {

					parameterMap.put("noOfNodesPerLogicalNode",leftOverNodes);
					parameterMap.put("minFactId",minFactId);
					sqlMapTemplate.queryWithRowHandler("getFactStartEndIndex", parameterMap, rowHandler);
				} else {

					// Each node gets the quotient of rows and the last node also takes the
					// remainder. Example: 10 rows and 3 nodes give sizes 3, 3 and 4.
					for (int counter = 0; counter < noOfLogicalNodesAvailable; counter++) {

						if (counter == noOfLogicalNodesAvailable - 1) noOfNodesPerLogicalNode = noOfNodesPerLogicalNode + leftOverNodes;

						parameterMap.put("noOfNodesPerLogicalNode",noOfNodesPerLogicalNode);
						parameterMap.put("minFactId",minFactId);
						sqlMapTemplate.queryWithRowHandler("getFactStartEndIndex",parameterMap, rowHandler);
						// The next start id is the end index of the last appended entry plus one.
						// Example: with "1,3#4,6#", the text after the last comma is "6#",
						// dropping the trailing "#" gives 6, and the next query starts at 7.
						minFactId = new Integer(stringBuilder.substring(stringBuilder.lastIndexOf(",") + 1,stringBuilder.length() - 1));
						minFactId++;
					}
				}
			}

			returnValue = stringBuilder.toString();

		} catch (DataAccessException sqlException) {
			String message = "Failed to get start end index for fact.";
			logger.error(message, sqlException);
			throw new DaoFailedException(message, sqlException);
		}
		return returnValue;
	}
  
	private static final boolean DEBUG = true;
	private static final Logger logger = Logger.getLogger(SdmFactsDao.class);

	/**
	 * Builds a map from feedback id to description id with one DAO query covering every feedback
	 * id in the consequence's feedback map; ids the query returns no row for are absent from the
	 * map.
	 */
	private Map getRuleDescriptionIdsForSimpleRule(
			SimpleRuleConsequence ruleSignature, DataSource dataSource)
			throws DaoFailedException {
		RuleDao ruleDao = DataEnrichmentDaoProvider.getRuleDaoImpl();
		ruleDao.init(dataSource);
		String ruleDescriptionIdColumn = ruleSignature
				.getRuleDescriptionIdColumn();
		String ruleDescriptionDimension = ruleSignature
				.getRuleDescriptionDimension();

		Map feedbackIdMap = ruleSignature.getRuleFeedbackIdMap();
		Collection feedbackIdCollection = feedbackIdMap.values();
		List descriptionIdsList = null;
		Map descriptionIdMap = new HashMap();

		descriptionIdsList = ruleDao.getRuleDescriptionIds(
				feedbackIdCollection, ruleDescriptionIdColumn,
				ruleDescriptionDimension);

		Iterator itr = descriptionIdsList.iterator();
		while (itr.hasNext()) {
			Map descriptionRow = (Map) itr.next();

			String feedbackId = (String) descriptionRow.get("feedbackId");
			// The numeric column is narrowed to int and boxed as an Integer value in the map.
			Integer descriptionId = ((Number) descriptionRow
					.get("descriptionId")).intValue();
			descriptionIdMap.put(feedbackId, descriptionId);
		}

		return descriptionIdMap;
	}

	/**
	 * Looks up the single description id for the consequence's feedback id and stores it on the
	 * consequence, so updateFacts queries it only once per consequence.
	 */
	private void setRuleDescriptionId(
			RulesConsequenceInterface ruleSignature, DataSource dataSource)
			throws DaoFailedException {
		int ruleDescriptionId = 0;
		RuleDao ruleDao = DataEnrichmentDaoProvider.getRuleDaoImpl();
		ruleDao.init(dataSource);
		String ruleDescriptionIdColumn = ruleSignature
				.getRuleDescriptionIdColumn();
		String ruleDescriptionDimension = ruleSignature
				.getRuleDescriptionDimension();
		String ruleFeedbackId = ruleSignature.getRuleFeedbackId();

		ruleDescriptionId = ruleDao.getRuleDescriptionId(
				ruleDescriptionIdColumn, ruleDescriptionDimension,
				ruleFeedbackId);
		ruleSignature.setRuleDescriptionId(new Integer(ruleDescriptionId));
	}
	
	/**
	 * Runs the "applyMapRule" mapped update against the cube's data source and returns the row
	 * count reported by SqlMapClientTemplate.update.
	 */
	public int applyMapRule(Map parameterObject) throws DaoFailedException {
		DataSource dataSource = DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
		SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId,dataSource);
		int totalFactRows = sqlMapTemplate.update("applyMapRule", parameterObject);
		
		return totalFactRows;
	}
}
