package com.melnenix.spendmanager.components.dataenrichment.services.rules;

import com.fendano.Utility.Spend.RuleDimension.db.base.DbStringUtil;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Cube;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DataEnrichmentDaoHelper;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.RuleDimDataInfo;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.RuleInfoValue;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.dao.RuleDao;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.SearchRulesQuery;
import com.melnenix.spendmanager.components.dataenrichment.tasks.BatchProcessingHelper;
import com.melnenix.spendmanager.coreservices.dao.BatchUpdateUtility;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;
import com.melnenix.spendmanager.coreservices.dao.SqlMapConfigurer;
import com.ibatis.sqlmap.client.event.RowHandler;

import java.io.ByteArrayInputStream;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.support.AbstractLobCreatingPreparedStatementCallback;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;
import org.springframework.jdbc.support.lob.DefaultLobHandler;
import org.springframework.jdbc.support.lob.LobCreator;
import org.springframework.jdbc.support.lob.LobHandler;
import org.springframework.orm.ibatis.SqlMapClientTemplate;

/**
 * DAO that is responsible for accessing the data store for any operation that
 * is to be performed on an rule or for ruleinfo data.
 * 
 */
public abstract class AbstractRulesDao implements RuleDao {
	/** variable to hold Logger object */
	private static final Logger logger = Logger
			.getLogger(AbstractRulesDao.class);
	/** variable to hold cubeId */
	private String cubeId;
	/** datasource that holds the data source of the cube */
	protected DataSource dataSource;

	/**
	 * {@inheritDoc}
	 */
	public void init(final String cubeId) {
		this.cubeId = cubeId;
	}

	/**
	 * {@inheritDoc}.
	 * 
	 * @param internalDataSource
	 *            {@link DataSource} instance that is to be used.
	 */
	public void init(final DataSource internalDataSource) {
		this.dataSource = internalDataSource;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @throws DaoFailedException
	 *             thrown if there is a problem executing the Query
	 * @param ruleDimension
	 *            {@link String} representing the name of the destination.
	 * @param ruleType
	 *            {@link String} representing the rule type.
	 */
	public Map<String, Integer> getRuleDimensionIdNameMap(String ruleType,
			final String ruleDimension) throws DaoFailedException {
		final Map<String, Integer> result = new HashMap<String, Integer>();
		try {
			// The data source is looked up from the cube id on first use, unless init supplied
			// one. Every method below repeats this step.
			if (null == dataSource) {
				dataSource = DataEnrichmentDaoHelper
						.getCubeDataSource(this.cubeId);
			}
			final SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer
					.createSqlMapClientTemplate(this.cubeId, dataSource);
			final Map<String, Object> parameterMap = new HashMap<String, Object>();
			DataEnrichmentDaoHelper.populateMetaDataParameters(parameterMap,
					this.cubeId, ruleDimension);
			parameterMap.put("ruleType", ruleType);
			SqlMapConfigurer.getMappingQuery(sqlMapTemplate,
					"getRuleDimensionIdNameMap", parameterMap);
			final RowHandler rowHandler = new RowHandler() {
				/**
				 * {@inheritDoc}
				 */
				public void handleRow(Object valueObject) {
					final Map<Object, Object> row = (Map<Object, Object>) valueObject;
					final String strId = row.get("id").toString();
					// An empty id is stored as a null value under its name. A later row with the
					// same name replaces an earlier one.
					final Integer id = StringUtils.isEmpty(strId) ? null
							: Integer.valueOf(strId);
					result.put(row.get("name").toString(), id);
				}
			};
			sqlMapTemplate.queryWithRowHandler("getRuleDimensionIdNameMap",
					parameterMap, rowHandler);
		} catch (DataAccessException sqlException) {
			final String message = "failed to get rule dimension Id,name Map.";
			logger.error(message, sqlException);
			throw new DaoFailedException(message, sqlException);
		}
		return result;
	}

	/**
	 * Gets the feedback ids and rule consequences of the rules of the given
	 * rule source.
	 * 
	 * @param ruleSourceId
	 *            source id of the rules
	 * @return {@link Map} of feedback id to rule consequence.
	 * @throws DaoFailedException
	 *             thrown if there is a problem executing the Query
	 */
	private Map<String, String> getMapRulesForRuleSource(
			final int ruleSourceId) throws DaoFailedException {
		final Map<String, String> result=new HashMap<String, String>();
		try {
			if (null == dataSource) {
				dataSource = DataEnrichmentDaoHelper
						.getCubeDataSource(this.cubeId);
			}
			final SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer
					.createSqlMapClientTemplate(this.cubeId, dataSource);
			final Map<String, Object> parameterMap = new HashMap<String, Object>();
			parameterMap.put("id", ruleSourceId);
			SqlMapConfigurer.getMappingQuery(sqlMapTemplate,
					"getRuleDimensionIdNameMap", parameterMap);
			final RowHandler rowHandler = new RowHandler() {
				/**
				 * {@inheritDoc}
				 */
				public void handleRow(Object valueObject) {
					final Map<Object, Object> row = (Map<Object, Object>) valueObject;
					final String ruleConsequence = row.get("ruleConsequence")
							.toString();
					// When two rows share a feedback id, the last one read wins.
					result.put(row.get("feedbackId").toString(), ruleConsequence
							.toString());
				}
			};
			sqlMapTemplate.queryWithRowHandler("getMapRulesForRuleSource",
					parameterMap, rowHandler);
		} catch (DataAccessException sqlException) {
			final String message = "failed to get rules for source id "+ruleSourceId;
			logger.error(message, sqlException);
			throw new DaoFailedException(message, sqlException);
		}
		return result;
	}

	/**
	 * {@inheritDoc}.
	 * 
	 * @param ruleSourceIds
	 *            int[] representing the sourceIds of rule to be deleted
	 * @throws DaoFailedException
	 *             thrown if there is a problem executing the Query
	 */
	public void deleteRuleSource(final int[] ruleSourceIds)
			throws DaoFailedException {
		if (dataSource == null) {
			dataSource = DataEnrichmentDaoHelper
					.getCubeDataSource(this.cubeId);
		}
		final SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer
				.createSqlMapClientTemplate(this.cubeId, dataSource);
		JdbcTemplate jdbcTemplate=new JdbcTemplate(dataSource);
		int count=0;
		int batchSize=1000;
		try {
			List<String> sqls=null;
			for (final int ruleSourceId : ruleSourceIds) {
				sqls=new ArrayList<String>();
				Map parameterMap = new HashMap();
				parameterMap.put("id", ruleSourceId);
			//1. get rule dimension and feed back id
				final Map<String,String> rules=getMapRulesForRuleSource(ruleSourceId);
				final Set<String> ruleKeySet = rules.keySet();
				Iterator<String> ruleKeys = ruleKeySet.iterator();
				while(ruleKeys.hasNext()){
					String feedbackId=ruleKeys.next();
					final String ruleDescTable = this.getRuleDesc(rules.get(feedbackId));
					// The table name is spliced into the SQL text because it cannot be a bind
					// parameter, so anything other than letters, digits and underscores aborts the
					// whole delete before any statement runs.
					if (!isSqlIdentifier(ruleDescTable)) {
						final String message = "invalid rule description dimension table "
								+ ruleDescTable;
						logger.error(message);
						throw new DaoFailedException(message,
								new IllegalArgumentException(message));
					}
					// The table name comes from the rule consequence, for example
					// "Commodity=Steel" gives detail_Commodity_rules. The feedback id is put
					// inside single quotes with each quote doubled, so O'Neil becomes 'O''Neil'
					// and stays one literal.
					sqls.add(
							"DELETE FROM $rule-description-dimension-table$ WHERE\tpk=#feedbackId#".
							replace("$rule-description-dimension-table$",
									ruleDescTable).
							replace("#feedbackId#", "'"+feedbackId.replace("'", "''")+"'"));
					if (count==batchSize){
						jdbcTemplate.batchUpdate(sqls.toArray(new String[sqls.size()]));
						count=0;
						sqls.clear();
					}
				}
				// Any statements still queued for this source are flushed here, before its
				// rule_info and rule source rows are deleted.
				if (sqls.size()>0){
					jdbcTemplate.batchUpdate(sqls.toArray(new String[sqls.size()]));
				}
			//2.delete rules from rule_info
				sqlMapTemplate.delete("deleteRuleInfo", parameterMap);
				sqlMapTemplate.delete("deleteRuleSource", parameterMap);
			}
		} catch (DataAccessException sqlException) {
			final String message = "failed to delete rule source ";
			logger.error(message, sqlException);
			throw new DaoFailedException(message, sqlException);
		}
	}

	/**
	* Get rule description dimension table name
	* @param ruleConsequence
	* @return name of the rule description dimension table
	*/ 
	private String getRuleDesc(String ruleConsequence) {
		// Only the text before the first '=' is used. An empty consequence yields no token, so the
		// name becomes "detail_null_rules".
		final StringTokenizer conditionTokenizer=new StringTokenizer(ruleConsequence,"=");
		String dimName= null;
		if (conditionTokenizer.hasMoreElements()){
			dimName=conditionTokenizer.nextToken();
		}
		dimName = "detail_" + dimName + "_rules";
		return dimName;
	}

	/**
	 * Checks that the given name consists only of letters, digits and
	 * underscores, so that it can be used as a table name.
	 * @param name
	 * @return true if the name is a plain SQL identifier
	 */
	private static boolean isSqlIdentifier(final String name) {
		if (name == null || name.length() == 0) {
			return false;
		}
		for (int i = 0; i < name.length(); i++) {
			final char c = name.charAt(i);
			if (!Character.isLetterOrDigit(c) && c != '_') {
				return false;
			}
		}
		return true;
	}

	/**
	 * {@inheritDoc}.
	 * 
	 * @param feedbackId
	 *            {@link String} representing the rule's feedbackId.
	 * @param ruleDimension
	 *            {@link String} representing the rule dimension.
	 * @return {@link String} rule dimension id.
	 * @throws DaoFailedException
	 *             thrown if there is a problem executing the Query
	 */
	public String getRuleDimensionIdForGivenFeedbackId(
			final String feedbackId, final String ruleDimension)
			throws DaoFailedException {
		try {
			if (null == dataSource) {
				dataSource = DataEnrichmentDaoHelper
						.getCubeDataSource(this.cubeId);
			}
			final SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer
					.createSqlMapClientTemplate(this.cubeId, dataSource);
			final Map parameterMap = new HashMap();
			DataEnrichmentDaoHelper.populateMetaDataParameters(parameterMap,
					this.cubeId, ruleDimension);
			parameterMap.put("feedbackId", feedbackId);
			final String result = (String) sqlMapTemplate.queryForObject(
					"getRuleDimensionIdForGivenFeedbackId", parameterMap);
			return result;
		} catch (DataAccessException sqlException) {
			final String message = "failed to get rule dimension id for given feedback id.";
			logger.error(message, sqlException);
			throw new DaoFailedException(message, sqlException);
		}
	}

	/**
	 * {@inheritDoc}.
	 * 
	 * @param ruleDimensionInfo
	 *            {@link List} list contains RuleDimDataInfo instances.
	 * @throws DaoFailedException
	 *             thrown if there is a problem executing the Query
	 */
	public void associateRulesWithDimension(
			final List<RuleDimDataInfo> ruleDimensionInfo)
			throws DaoFailedException {
		// This local single-connection source, with auto-commit off, hides the shared field for
		// the whole method.
		SingleConnectionDataSource dataSource = null;
		try {
			dataSource = DataEnrichmentDaoHelper
					.getSingleConnectionDataSourceWithAutoCommitFalse(this.cubeId);
			final SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer
					.createSqlMapClientTemplate(this.cubeId, dataSource);

			final HashMap dimensionParameterMap = new HashMap();
			for (final RuleDimDataInfo dataInfo : ruleDimensionInfo) {
				final String dimensionName = dataInfo.getRuleDest();
				final RuleInfoValue data = dataInfo.getRuleInfoValue();
				final String ruleTypeId = dataInfo.getRuleTypeId();
				String ruleDestinationValue = dataInfo.getDestValue();
				String ruleDimensionName = dataInfo.getRuleDimName();
				final String ruleType = dataInfo.getRuleType();

				// Parameter maps are built once per destination dimension and then reused by every
				// rule that has the same destination.
				if (!dimensionParameterMap.containsKey(dimensionName)) {
					final Map parameterMap = new HashMap();
					DataEnrichmentDaoHelper.populateMetaDataParameters(
							parameterMap, null, dimensionName);
					dimensionParameterMap.put(dimensionName, parameterMap);
				}

				final Map parameterMap = (Map) dimensionParameterMap
						.get(dimensionName);

				String description = data.getDescription();

				// Name, description and destination are cut to 255 characters before they are
				// stored.
				ruleDimensionName = DbStringUtil.getInstance().trimLongData(
						ruleDimensionName, 255);
				description = DbStringUtil.getInstance().trimLongData(
						description, 255);
				ruleDestinationValue = DbStringUtil.getInstance()
						.trimLongData(ruleDestinationValue, 255);

				parameterMap.put("ruleDimensionParentId", ruleTypeId);
				parameterMap.put("feedbackId", data.getFeedbackId());
				parameterMap.put("parent", ruleType);
				parameterMap.put("name", ruleDimensionName);
				parameterMap.put("description", description);
				parameterMap.put("requestor", data.getRuleAuthor());
				final Date realCreationTime = data.getRealCreationTime();
				if (null != realCreationTime) {
					parameterMap.put("submissionTime", realCreationTime
							.toString());
				} else {
					parameterMap.remove("submissionTime");
				}
				parameterMap.put("weight", data.getWeight());
				parameterMap.put("destination", ruleDestinationValue);
				try {
					String ruleDimId = null;
					// Reset rules are expected to have a ':' in their name. Without one, indexOf
					// returns -1 and substring throws before any insert.
					if ("Reset".equalsIgnoreCase(ruleType)) {
						final String temp = ruleDimensionName.substring(0,
								ruleDimensionName.indexOf(":"));
						ruleDimId = getRuleDimensionIdForGivenFeedbackId(data
								.getFeedbackId(), temp);
					}
					// A row is inserted only when no rule dimension id already exists for this
					// feedback id. Non-Reset rules always insert.
					if (ruleDimId == null) {
						sqlMapTemplate.insert("associateRuleWithDimension",
								parameterMap);
					}
				} catch (DataIntegrityViolationException sqlException) {
					String message = "Duplicate feedback id. record already exists. skip it.";
					logger.error(message, sqlException);
				}
			}
		} catch (DataAccessException sqlException) {
			final String message = "failed to associate rule with given dimension..";
			logger.error(message, sqlException);
			throw new DaoFailedException(message, sqlException);
		} finally {
			// The connection is released even when the loop fails. The source may still be null
			// here if getting it threw.
			DataEnrichmentDaoHelper.releaseConnection(dataSource);
		}
	}

	/**
	 * {@inheritDoc}.
	 * 
	 * @throws DaoFailedException
	 *             thrown if there is a problem executing the Query
	 */
	public void updateStatusOfAllActiveRulesToExecuted()
			throws DaoFailedException {
		try {
			if (null == dataSource) {
				dataSource = DataEnrichmentDaoHelper
						.getCubeDataSource(this.cubeId);
			}
			final SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer
					.createSqlMapClientTemplate(this.cubeId, dataSource);
			sqlMapTemplate.update("updateStatusOfAllActiveRulesToExecuted");
		} catch (DataAccessException sqlException) {
			final String message = "failed to update status of all active rules to executed.";
			logger.error(message, sqlException);
			throw new DaoFailedException(message, sqlException);
		}
	}

	/**
	 * @throws DaoFailedException
	 *             thrown if there is a problem executing the Query
	 * @param feedbackId
	 *            {@link String} representing the feedbackId of the rule.
	 * @return ruleId.
	 */
	public String getRuleIdForGivenFeedbackId(final String feedbackId)
			throws DaoFailedException {
		String result;
		try {
			if (null == dataSource) {
				dataSource = DataEnrichmentDaoHelper
						.getCubeDataSource(this.cubeId);
			}
			final SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer
					.createSqlMapClientTemplate(this.cubeId, dataSource);
			final Map parameterMap = new HashMap();
			parameterMap.put("feedbackId", feedbackId);
			result = (String) sqlMapTemplate
					.queryForObject("getRuleIdForGivenFeedbackId", parameterMap);
		} catch (DataAccessException sqlException) {
			final String message = "failed to get rule id for given feedback id.";
			logger.error(message, sqlException);
			throw new DaoFailedException(message, sqlException);
		}
		return result;
	}

	/**
	 * {@link RuleDao#activateAllRulesOfGivenType(String)} method. See the
	 * specific documentation in the interface.
	 * 
	 * @throws DaoFailedException
	 *             thrown if there is a problem executing the update query
	 * @param ruleType
	 *            {@link String} representing the rule type.
	 * @return int number of rows affected.
	 */
	public int activateAllRulesOfGivenType(final String ruleType)
			throws DaoFailedException {
		int noOfRowsUpdated = 0;
		try {
			if (null == dataSource) {
				dataSource = DataEnrichmentDaoHelper
						.getCubeDataSource(this.cubeId);
			}
			final SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer
					.createSqlMapClientTemplate(this.cubeId, dataSource);
			final Map parameterMap = new HashMap();
			parameterMap.put("ruleType", ruleType);
			noOfRowsUpdated = sqlMapTemplate.update(
					"activateAllRulesOfGivenType", parameterMap);
		} catch (DataAccessException sqlException) {
			final String message = "failed to activate rules of given type.";
			logger.error(message, sqlException);
			throw new DaoFailedException(message, sqlException);
		}
		return noOfRowsUpdated;
	}

	/**
	 * {@inheritDoc}. See the specific documentation in the interface.
	 * 
	 * @throws DaoFailedException
	 *             thrown if there is a problem executing the update query
	 * @param ruleType
	 *            {@link String} representing the rule type.
	 * @return int number of rows affected
	 */
	public int inactivateAllRulesOfGivenType(final String ruleType)
			throws DaoFailedException {
		int noOfRowsUpdated = 0;
		try {
			if (null == dataSource) {
				dataSource = DataEnrichmentDaoHelper
						.getCubeDataSource(this.cubeId);
			}
			final SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer
					.createSqlMapClientTemplate(this.cubeId, dataSource);
			final Map parameterMap = new HashMap();
			parameterMap.put("ruleType", ruleType);
			noOfRowsUpdated = sqlMapTemplate.update(
					"inactivateAllRulesOfGivenType", parameterMap);
		} catch (DataAccessException sqlException) {
			final String message = "failed to inactivate rules of given type.";
			logger.error(message, sqlException);
			throw new DaoFailedException(message, sqlException);
		}
		return noOfRowsUpdated;
	}

	/**
	 * {@inheritDoc}. See the specific documentation in the interface.
	 * 
	 * @throws DaoFailedException
	 *             thrown if there is a problem executing the update query
	 * @return int number of rows affected
	 */
	public int inactivateAllActiveRules() throws DaoFailedException {
		int noOfRowsUpdated = 0;
		try {
			if (null == dataSource) {
				dataSource = DataEnrichmentDaoHelper
						.getCubeDataSource(this.cubeId);
			}
			final SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer
					.createSqlMapClientTemplate(this.cubeId, dataSource);
			noOfRowsUpdated = sqlMapTemplate.update("inactivateAllActiveRules");
			// Only the count from the rule update is returned. The rule source update count is
			// dropped.
			sqlMapTemplate.update("inactivateAllActiveRuleSource");
		} catch (DataAccessException sqlException) {
			final String message = "failed to inactivate active rules.";
			logger.error(message, sqlException);
			throw new DaoFailedException(message, sqlException);
		}
		return noOfRowsUpdated;
	}

	/**
	 * {@inheritDoc}.
	 * 
	 * @param ruleSourceIds
	 *            int array representing rule source ids.
	 * @throws DaoFailedException
	 *             thrown if there is a problem executing the Query
	 */
	public void restoreRuleSource(final int[] ruleSourceIds)
			throws DaoFailedException {
		try {
			if (null == dataSource) {
				dataSource = DataEnrichmentDaoHelper
						.getCubeDataSource(this.cubeId);
			}
			final SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer
					.createSqlMapClientTemplate(this.cubeId, dataSource);
			// perform bulk Update
			final Map parameterMap = new HashMap();
			final BatchUpdateUtility batchUtility = new BatchUpdateUtility(
					sqlMapTemplate, "restoreRuleSource", parameterMap);
			try {
				// The batch is committed only after every id has been queued. The connection is
				// released in finally, whether or not the commit succeeds.
				batchUtility.startBatch();
				for (final int ruleSourceId : ruleSourceIds) {
					parameterMap.put("ruleSourceId", ruleSourceId);
					batchUtility.update(parameterMap);
				}
				batchUtility.commitBatch();
			} finally {
				batchUtility.releaseConnection();
			}
		} catch (DataAccessException sqlException) {
			final String message = "failed to restore rules for given source ids.";
			logger.error(message, sqlException);
			throw new DaoFailedException(message, sqlException);
		}
	}

	/**
	 * {@inheritDoc}. See the specific documentation in the interface.
	 * 
	 * @throws DaoFailedException
	 *             thrown if there is a problem executing the Query
	 * @return int number of rows affected
	 */
	public int restoreAllRuleSource() throws DaoFailedException {
		int noOfRowsUpdated = 0;
		try {
			if (null == dataSource) {
				dataSource = DataEnrichmentDaoHelper
						.getCubeDataSource(this.cubeId);
			}
			final SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer
					.createSqlMapClientTemplate(this.cubeId, dataSource);
			noOfRowsUpdated = sqlMapTemplate.update("restoreAllRuleSource");
		} catch (DataAccessException sqlException) {
			final String message = "failed to restore rule source";
			logger.error(message, sqlException);
			throw new DaoFailedException(message, sqlException);
		}
		return noOfRowsUpdated;
	}

	/**
	 * {@inheritDoc}. See the specific documentation in the interface.
	 * 
	 * @throws DaoFailedException
	 *             thrown if there is a problem executing the Query
	 */
	public int restoreAllRules() throws DaoFailedException {
		int noOfRowsUpdated = 0;
		try {
			if (null == dataSource) {
				dataSource = DataEnrichmentDaoHelper
						.getCubeDataSource(this.cubeId);
			}
			final SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer
					.createSqlMapClientTemplate(this.cubeId, dataSource);
			noOfRowsUpdated = sqlMapTemplate.update("restoreAllRules");
		} catch (DataAccessException sqlException) {
			final String message = "failed to restore all rules.";
			logger.error(message, sqlException);
			throw new DaoFailedException(message, sqlException);
		}
		return noOfRowsUpdated;
	}

	/**
	 * {@inheritDoc}.
	 * 
	 * @param ruleSourceIds
	 *            int[] representing the sourceIds of rule.
	 * @throws DaoFailedException
	 *             thrown if there is a problem executing the Query
	 */
	public void inactivateRulesOfGivenSource(final int[] ruleSourceIds)
			throws DaoFailedException {
		try {
			if (null == dataSource) {
				dataSource = DataEnrichmentDaoHelper
						.getCubeDataSource(this.cubeId);
			}
			final SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer
					.createSqlMapClientTemplate(this.cubeId, dataSource);
			// perform bulk Update.
			final Map parameterMap = new HashMap();
			final BatchUpdateUtility batchUtility = new BatchUpdateUtility(
					sqlMapTemplate, "inactivateRulesOfGivenSource",
					parameterMap);
			try {
				batchUtility.startBatch();
				for (final int ruleSourceId : ruleSourceIds) {
					parameterMap.put("ruleSource", ruleSourceId);
					batchUtility.update(parameterMap);
				}
				batchUtility.commitBatch();
			} finally {
				batchUtility.releaseConnection();
			}
		} catch (DataAccessException sqlException) {
			final String message = "failed to inactivate rules for given source.";
			logger.error(message, sqlException);
			throw new DaoFailedException(message, sqlException);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void getRulesWithCustomHandler(final int ruleType,
			final RowHandler rowHandler) throws DaoFailedException {
		try {
			if (null == dataSource) {
				dataSource = DataEnrichmentDaoHelper
						.getCubeDataSource(this.cubeId);
			}
			final SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer
					.createSqlMapClientTemplate(this.cubeId, dataSource);
			final Map parameterMap = new HashMap();
			parameterMap.put("ruleType", ruleType);
			sqlMapTemplate.queryWithRowHandler("getRules", parameterMap,
					rowHandler);
		} catch (DataAccessException sqlException) {
			final String message = "Failed to get rule information.";
			logger.error(message, sqlException);
			throw new DaoFailedException(message, sqlException);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void getRulesToApplyWithCustomHandler(final RowHandler rowHandler)
			throws DaoFailedException {
		try {
			if (null == dataSource) {
				dataSource = DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
			}
			final SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer
					.createSqlMapClientTemplate(cubeId, dataSource);
			sqlMapTemplate.queryWithRowHandler("getRulesToApply", rowHandler);
		} catch (DataAccessException sqlException) {
			final String message = "Failed to get rule to apply.";
			logger.error(message, sqlException);
			throw new DaoFailedException(message, sqlException);
		}
	}

	/**
	 * {@inheritDoc}.
	 * 
	 * @param searchQuery
	 *            {@link SearchRulesQuery} instance that holds the information
	 *            related to search query.
	 * @param rowHandler
	 *            {@link RowHandler} that receives each found rule.
	 *            <p>
	 */

	public void searchRulesWithCustomHandler(
			final SearchRulesQuery searchQuery, final RowHandler rowHandler)
			throws DaoFailedException {

		try {
			if (null == dataSource) {
				dataSource = DataEnrichmentDaoHelper
						.getCubeDataSource(this.cubeId);
			}
			final SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer
					.createSqlMapClientTemplate(this.cubeId, dataSource);
			final Map parameterMap = new HashMap();
			// The search type is passed under a dash-separated key. The keys in this map must
			// match the names used in the getRules mapping.
			parameterMap.put("rule-search-type-column", searchQuery
					.getSearchType());
			final String status = searchQuery.getStatus();
			final String searchCriteria = searchQuery.getSearchCriteria();
			final Integer ruleType = searchQuery.getRuleType();
			final Date startDate = searchQuery.getStartDate();
			final Date endDate = searchQuery.getEndDate();
			// Dates are sent as text in a 12-hour format with an AM/PM marker. A null date stays
			// null.
			final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"MM/dd/yyyy hh:mm:ss aaa");
			final String preparedStartDate = startDate != null ? simpleDateFormat
					.format(startDate)
					: null;
			final String preparedEndDate = endDate != null ? simpleDateFormat
					.format(endDate)
					: null;
			// A logical operator of 1 filters on the start date as a "less than" bound only, and 5
			// uses it as a "greater than" bound only. Any other value uses a start and end range.
			// A null operator throws here.
			if (searchQuery.getLogicalOperator().equals(
					new Integer(1))) {
				parameterMap.put("lessThanCreationDate", preparedStartDate);
			} else if (searchQuery.getLogicalOperator().equals(
					new Integer(5))) {
				parameterMap.put("greaterThanCreationDate", preparedStartDate);
			} else {
				parameterMap.put("startDate", preparedStartDate);
				parameterMap.put("endDate", preparedEndDate);
			}
			parameterMap.put("ruleType", ruleType);
			parameterMap.put("searchCriteria", searchCriteria);
			parameterMap.put("status", status);
			sqlMapTemplate.queryWithRowHandler("getRules", parameterMap,
					rowHandler);
		} catch (DataAccessException sqlException) {
			final String message = "Failed to search rules.";
			logger.error(message, sqlException);
			throw new DaoFailedException(message, sqlException);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public RuleInfoValue[] getRules(final int ruleType)
			throws DaoFailedException {
		List<RuleInfoValue> rulesList = null;
		// Rule type 5 is passed as withoutSource "true". Every other type is passed as "false",
		// and both are sent as strings.
		final boolean withoutSource = 5 == ruleType;
		try {
			if (null == dataSource) {
				dataSource = DataEnrichmentDaoHelper
						.getCubeDataSource(this.cubeId);
			}
			final SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer
					.createSqlMapClientTemplate(this.cubeId, dataSource);
			final Map parameterMap = new HashMap();
			parameterMap.put("ruleType", ruleType);
			parameterMap.put("withoutSource", withoutSource + "");
			rulesList = sqlMapTemplate.queryForList("getRules", parameterMap);
		} catch (DataAccessException sqlException) {
			final String message = "Failed to get rule information.";
			logger.error(message, sqlException);
			throw new DaoFailedException(message, sqlException);

		}
		// Query results are copied into a new array, and no rows gives an empty array.
		return rulesList.toArray(new RuleInfoValue[0]);
	}

	/**
	 * {@inheritDoc}
	 */
	public RuleInfoValue[] getMapRules(final int ruleType)
			throws DaoFailedException {
		List<RuleInfoValue> rulesList = null;
		final boolean withoutSource = 5 == ruleType;
		try {
			if (null == dataSource) {
				dataSource = DataEnrichmentDaoHelper
						.getCubeDataSource(this.cubeId);
			}
			final SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer
					.createSqlMapClientTemplate(this.cubeId, dataSource);
			final Map parameterMap = new HashMap();
			parameterMap.put("ruleType", ruleType);
			parameterMap.put("withoutSource", withoutSource + "");
			rulesList = sqlMapTemplate.queryForList("getMapRules", parameterMap);
		} catch (DataAccessException sqlException) {
			final String message = "Failed to get rule information.";
			logger.error(message, sqlException);
			throw new DaoFailedException(message, sqlException);

		}
		return rulesList.toArray(new RuleInfoValue[0]);
	}

	/**
	 * {@inheritDoc}.
	 * 
	 * @param ruleInfoValueArry
	 *            {@link RuleInfoValue []} instances that contains the
	 *            information related to RuleInfoValue.
	 *            <p>
	 *            This is the list of rules to be persisted in Data Base.
	 * @throws DaoFailedException
	 *             thrown if there is a problem executing the insert query
	 */
	public void insertRules(final RuleInfoValue[] ruleInfoValueArry)
			throws DaoFailedException {
		try {
			if (null == dataSource) {
				dataSource = DataEnrichmentDaoHelper
						.getCubeDataSource(this.cubeId);
			}

			final SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer
					.createSqlMapClientTemplate(this.cubeId, dataSource);
			// perform bulk Update.
			final Map parameterMap = new HashMap();
			final BatchUpdateUtility batchUtility = new BatchUpdateUtility(
					sqlMapTemplate, "insertRules", parameterMap);

			try {
				batchUtility.startBatch();
				// One parameter map is reused for every row, so every key must be put again on
				// each pass.
				for (final RuleInfoValue data : ruleInfoValueArry) {
					parameterMap.put("ruleType", data.getRuleType());
					parameterMap.put("ruleDefId", data.getRuleDefId());
					String ruleAuthor = data.getRuleAuthor();
					// ruleAuthor must not be null, because length() is called on it before any
					// check.
					if (ruleAuthor.length() > 64) {
						ruleAuthor = ruleAuthor.substring(0, 63);
					}
					String ruleDescription = data.getDescription();
					if ((ruleDescription != null)
							&& (ruleDescription.length() > 255)) {
						// Descriptions are cut to 252 characters and ".." is appended, giving 254
						// characters, which stays under the 255 limit.
						ruleDescription = ruleDescription.substring(0, 252);
						ruleDescription = ruleDescription + "..";
					}
					parameterMap.put("ruleAuthor", ruleAuthor);
					parameterMap.put("description", ruleDescription);
					parameterMap.put("ruleConditions", data.getRuleConditions());
					parameterMap.put("ruleConsequence", data
							.getRuleConsequence());
					parameterMap.put("ruleSource", data.getRuleSourceId());
					parameterMap.put("status", data.getStatus());
					parameterMap.put("feedbackId", data.getFeedbackId());
					parameterMap.put("ruleExecuted", data.getExecutedStatus());
					parameterMap.put("ruleWeight", data.getWeight());
					// The real creation time and the creation date must both be non-null. A null
					// stops the batch, and the catch below wraps it in DaoFailedException.
					parameterMap.put("ruleCreationDate", new Timestamp(data
							.getRealCreationTime().getTime()));
					parameterMap.put("ruleAuthorLevel", data.getUserLevel());
					parameterMap.put("parentRuleId", data.getParentRule());
					parameterMap.put("creationDate", new Timestamp(data
							.getCreationDate().getTime()));
					batchUtility.update(parameterMap);
				}
				batchUtility.commitBatch();
			} finally {
				batchUtility.releaseConnection();
			}
		} catch (DataAccessException sqlException) {
			final String message = "Failed to execute insert rules batch.";
			logger.error(message, sqlException);
			throw new DaoFailedException(message, sqlException);
		} catch (Exception e) {
			logger.error("Failed to execute insert rules batch.",e);
			throw new DaoFailedException(e);
		}
	}

	/**
	 * 
	 * This method is responsible for saving the rules file to database.
	 * 
	 * @param fileName
	 *            {@link String} represents name of the rule file.
	 * @param content
	 *            {@link String} represents rule file content.
	 * @param ruleType
	 *            {@link String} represents rule type of the file.
	 * @param status
	 *            int represents state of the file.
	 * @param isCSV
	 *            boolean represents whether the file is map file or not.
	 * @param fileUrl
	 *            {@link String} represents the actual location of the file.
	 * 
	 * @throws DaoFailedException
	 *             thrown if there is a problem executing the insert query
	 * @return int representing the ruleInfo File id.
	 */
	public int saveRulesFile(final String fileName, final String content,
			final String ruleType, final int status, final boolean isCSV,
			final String fileUrl) throws DaoFailedException {
		// The content is turned into bytes with the platform default charset, and the stream
		// length is fixed at that point.
		final ByteArrayInputStream byteArrayContent = new ByteArrayInputStream(
				content.getBytes());
		int id = 0;
		try {
			if (null == dataSource) {
				dataSource = DataEnrichmentDaoHelper
						.getCubeDataSource(this.cubeId);
			}
			final SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer
					.createSqlMapClientTemplate(cubeId, dataSource);
			final Map parameterMap = new HashMap();
			final String insertQuery = SqlMapConfigurer.getMappingQuery(
					sqlMapTemplate, "insertRuleSouce", parameterMap);
			final LobHandler lobHandler = new DefaultLobHandler();
			final JdbcTemplate jdbcTemplate = new JdbcTemplate(dataSource);
			jdbcTemplate.execute(insertQuery,
					new AbstractLobCreatingPreparedStatementCallback(lobHandler) {

						@Override
						/**
						 * {@inheritDoc}
						 */
						protected void setValues(final PreparedStatement ps,
								final LobCreator lobCreator)
								throws SQLException {
							// The index order must match the placeholders of insertRuleSouce:
							// name, type, status, blob, isCSV, url.
							int setIndex = 0;
							setIndex++;
							ps.setString(setIndex, fileName);
							setIndex++;
							ps.setString(setIndex, ruleType);
							setIndex++;
							ps.setInt(setIndex, status);
							setIndex++;
							lobCreator.setBlobAsBinaryStream(ps, setIndex,
									byteArrayContent, byteArrayContent
											.available());
							setIndex++;
							ps.setBoolean(setIndex, isCSV);
							setIndex++;
							ps.setString(setIndex, fileUrl);
						}
					});
			// The new file id is read back with a separate query right after the insert.
			id = (Integer) sqlMapTemplate.queryForObject("getRuleFileId");
		} catch (DataAccessException exception) {
			final String message = "Failed to insert rules file.";
			logger.error(message, exception);
			throw new DaoFailedException(message, exception);
		}
		return id;
	}

	/**
	 * This method is responsible for getting the parent feedback id.
	 * 
	 * @param consequence
	 *            {@link String} represents rule consequence value
	 * @param parentfeedbackid
	 *            {@link String} represents feedback id.
	 * 
	 * @throws DaoFailedException
	 *             thrown if there is a problem executing the query
	 * @return {@link String} representing the consequence feedback id.
	 */
	public String getParentFeedbackId(final String consequence,
			final String parentfeedbackid) throws DaoFailedException {
		final List result;
		try {
			if (null == dataSource) {
				dataSource = DataEnrichmentDaoHelper
						.getCubeDataSource(this.cubeId);
			}
			final SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer
					.createSqlMapClientTemplate(this.cubeId, dataSource);
			final Map parameterMap = new HashMap();
			parameterMap.put("consequence", consequence);
			parameterMap.put("parentfeedbackid", parentfeedbackid);
			result = sqlMapTemplate.queryForList("getFreedBackId", parameterMap);
		} catch (DataAccessException exception) {
			final String message = "Failed to get feedback id.";
			logger.error(message, exception);
			throw new DaoFailedException(message, exception);
		}
		// The first row returned is the answer. No rows gives null.
		final String returnVal = null != result && result.size() > 0 ? (String) result
				.get(0)
				: null;
		return returnVal;
	}

	/**
	 * This method is responsible for getting the node id.
	 * 
	 * @param dimensionNodeIdCol
	 *            {@link String} represents the read from property file value.
	 * @param detailDimensionTable
	 *            {@link String} represents the read from property file value.
	 * @param dimensionLegacyIdColumn
	 *            {@link String} represents the read from property file value.
	 * @param legacyId
	 *            {@link String} represents the DB key value.
	 *            <p>
	 * @throws DaoFailedException
	 *             thrown if there is a problem executing the query
	 * @return {@link String} representing the node id.
	 */
	public String getNodeId(final String dimensionNodeIdCol,
			final String detailDimensionTable,
			final String dimensionLegacyIdColumn, final String legacyId)
			throws DaoFailedException {
		String result = null;
		try {
			if (null == dataSource) {
				dataSource = DataEnrichmentDaoHelper
						.getCubeDataSource(this.cubeId);
			}
			final SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer
					.createSqlMapClientTemplate(this.cubeId, dataSource);
			final Map parameterMap = new HashMap();
			parameterMap.put("dimension-node-id-column", dimensionNodeIdCol);
			parameterMap.put("detail-dimension-table", detailDimensionTable);
			parameterMap.put("dimension-legacy-id-column",
					dimensionLegacyIdColumn);
			parameterMap.put("legacy-id", legacyId);
			result = (String) sqlMapTemplate.queryForObject("getNodeId",
					parameterMap);
		} catch (DataAccessException exception) {
			final String message = "Failed to get node id.";
			logger.error(message, exception);
			throw new DaoFailedException(message, exception);
		}
		return result;
	}

	/**
	 * This method is responsible for getting the node name.
	 * 
	 * @param detailDimensionTable
	 *            {@link String} represents the read from property file value.
	 * @param dimensionSystemIdColumn
	 *            {@link String} represents the read from property file value.
	 * @param systemId
	 *            {@link String} represents the DB key value.
	 *            <p>
	 * @throws DaoFailedException
	 *             thrown if there is a problem executing the query
	 * @return {@link String} representing the node name.
	 */
	public String getNodeName(final String detailDimensionTable,
			final String dimensionSystemIdColumn, final String systemId)
			throws DaoFailedException {
		String result = null;
		try {
			if (null == dataSource) {
				dataSource = DataEnrichmentDaoHelper
						.getCubeDataSource(this.cubeId);
			}
			final SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer
					.createSqlMapClientTemplate(this.cubeId, dataSource);
			final Map parameterMap = new HashMap();
			parameterMap.put("detail-dimension-table", detailDimensionTable);
			parameterMap.put("dimension-system-id-column",
					dimensionSystemIdColumn);
			parameterMap.put("system-id", systemId);
			result = (String) sqlMapTemplate.queryForObject("getNodeName",
					parameterMap);
		} catch (DataAccessException exception) {
			final String message = "Failed to get node id.";
			logger.error(message, exception);
			throw new DaoFailedException(message, exception);
		}
		return result;
	}

	/**
	 * This method is responsible for checking the node.
	 * 
	 * @param detailDimensionTable
	 *            {@link String} represents the read from property file value.
	 * @param dimensionSystemIdColumn
	 *            {@link String} represents the read from property file value.
	 * @param systemId
	 *            {@link String} represents the DB key value.
	 *            <p>
	 * @throws DaoFailedException
	 *             thrown if there is a problem executing the query
	 * @return {@link String} representing node name exists or not.
	 */
	public String getNode(final String detailDimensionTable,
			final String dimensionSystemIdColumn, final String systemId)
			throws DaoFailedException {
		String result = null;
		try {
			if (null == dataSource) {
				dataSource = DataEnrichmentDaoHelper
						.getCubeDataSource(this.cubeId);
			}
			final SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer
					.createSqlMapClientTemplate(this.cubeId, dataSource);
			final Map parameterMap = new HashMap();
			parameterMap.put("detail-dimension-table", detailDimensionTable);
			parameterMap.put("dimension-system-id-column",
					dimensionSystemIdColumn);
			parameterMap.put("system-id", systemId);
			result = (String) sqlMapTemplate.queryForObject("getNode",
					parameterMap);
		} catch (DataAccessException exception) {
			final String message = "Failed to get node id.";
			logger.error(message, exception);
			throw new DaoFailedException(message, exception);
		}
		return result;
	}

	/**
	 * This method is responsible for getting the virtual node id.
	 * 
	 * @param feedbackId
	 *            {@link String} represents the DB value value.
	 *            <p>
	 * @throws DaoFailedException
	 *             thrown if there is a problem executing the query
	 * @return {@link String} representing the virtual node id.
	 */
	public String getVirtualDestinationNodeId(final String feedbackId)
			throws DaoFailedException {
		String result = null;
		try {
			if (null == dataSource) {
				dataSource = DataEnrichmentDaoHelper
						.getCubeDataSource(this.cubeId);
			}
			final SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer
					.createSqlMapClientTemplate(this.cubeId, dataSource);
			final Map parameterMap = new HashMap();
			parameterMap.put("feedbackId", feedbackId);
			result = (String) sqlMapTemplate.queryForObject("getVirtualId",
					parameterMap);
		} catch (DataAccessException exception) {
			final String message = "Failed to get virtual id.";
			logger.error(message, exception);
			throw new DaoFailedException(message, exception);
		}
		return result;
	}

	/**
	 * This method is responsible for getting the rule description id.
	 * 
	 * @param ruleDescriptionIdColumn
	 *            {@link String} represents the read from property file value.
	 * @param ruleDescriptionDimension
	 *            {@link String} represents the read from property file value.
	 * @param ruleFeedbackId
	 *            {@link String} represents the DB key value.
	 *            <p>
	 * @throws DaoFailedException
	 *             thrown if there is a problem executing the query
	 * @return int representing the description id.
	 */
	public int getRuleDescriptionId(final String ruleDescriptionIdColumn,
			final String ruleDescriptionDimension, final String ruleFeedbackId)
			throws DaoFailedException {
		int ruleDescriptionId = 0;
		try {
			if (null == dataSource) {
				dataSource = DataEnrichmentDaoHelper
						.getCubeDataSource(this.cubeId);
			}
			final SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer
					.createSqlMapClientTemplate(this.cubeId, dataSource);
			final Map parameterMap = new HashMap();
			parameterMap.put("rule-description-id-column",
					ruleDescriptionIdColumn);
			parameterMap.put("rule-description-dimension-table",
					ruleDescriptionDimension);
			parameterMap.put("ruleFeedbackId", ruleFeedbackId);
			SqlMapConfigurer.getMappingQuery(sqlMapTemplate,
					"getDescriptionId", parameterMap);
			// The Integer result is unboxed into an int, so a query that returns no row throws
			// here.
			ruleDescriptionId = (Integer) sqlMapTemplate.queryForObject(
					"getDescriptionId", parameterMap);
		} catch (DataAccessException exception) {
			final String message = "Failed to get description id.";
			logger.error(message, exception);
			throw new DaoFailedException(message, exception);
		}
		return ruleDescriptionId;
	}

	/**
	 * This method is responsible for getting the distinct fact creation dates.
	 * 
	 * @throws DaoFailedException
	 *             thrown if there is a problem executing the query
	 * @return {@link List} represents the distinct list.
	 */
	public List<String> getDistinctFactCreationDates()
			throws DaoFailedException {
		List<String> factDates = null;
		try {
			if (null == dataSource) {
				dataSource = DataEnrichmentDaoHelper
						.getCubeDataSource(this.cubeId);
			}
			// The fact table name and the creation-date column are taken from the cube definition,
			// not passed in by the caller.
			final Cube cube = DataEnrichmentDaoHelper.getCube(cubeId);
			final SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer
					.createSqlMapClientTemplate(cubeId, dataSource);
			final Map parameterMap = new HashMap();
			parameterMap.put("createDateColumn", cube.getFact()
					.getRelationFactDbView().getCreatedDateColumnName());
			parameterMap.put("fact-table", cube.getFact()
					.getRelationFactDbView().getTableName());
			factDates = sqlMapTemplate.queryForList(
					"getDistinctFactCreationDates", parameterMap);
		} catch (DataAccessException exception) {
			final String message = "Failed to get distinct fact dates";
			logger.error(message, exception);
			throw new DaoFailedException(message, exception);
		}
		return factDates;
	}

	/**
	 * This method is responsible for updating rule execution status.
	 * 
	 * @param rule_id
	 *            {@link String} represents the rule id.
	 * @param status
	 *            {@link Integer} represents the execution status.
	 *            <p>
	 * @throws DaoFailedException
	 *             thrown if there is a problem executing the update query
	 */
	public void updateRuleExecStatusForGivenRule(final String rule_id,
			final Integer status) throws DaoFailedException {
		try {
			if (null == dataSource) {
				dataSource = DataEnrichmentDaoHelper
						.getCubeDataSource(this.cubeId);
			}
			final SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer
					.createSqlMapClientTemplate(cubeId, dataSource);
			final Map parameterMap = new HashMap();
			parameterMap.put("executionStatus", status);
			parameterMap.put("ruleId", rule_id);
			sqlMapTemplate.update("updateRuleExecutionStatus", parameterMap);
		} catch (DataAccessException exception) {
			final String message = "Failed to update rule execution status";
			logger.error(message, exception);
			throw new DaoFailedException(message, exception);
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @param selectedRuleIds
	 *            int[] rule ids which are to be updated.
	 * @param status
	 *            The status type to be set for each rule.
	 * @throws DaoFailedException
	 *             thrown if there is a problem executing the update query
	 */
	public void updateRuleStatus(final int[] selectedRuleIds,
			final String status) throws DaoFailedException {
		try {
			if (null == dataSource) {
				dataSource = DataEnrichmentDaoHelper
						.getCubeDataSource(this.cubeId);
			}
			final SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer
					.createSqlMapClientTemplate(this.cubeId, dataSource);
			final Map parameterMap = new HashMap();
			BatchUpdateUtility batchUtility = new BatchUpdateUtility(
					sqlMapTemplate, "updateRuleStatus", parameterMap);
			try {
				batchUtility.startBatch();
				// Status is the same for every rule, so it is put once before the loop. Only
				// ruleId changes per row.
				parameterMap.put("status", status);
				for (int ruleId : selectedRuleIds) {
					parameterMap.put("ruleId", ruleId);
					batchUtility.update(parameterMap);
				}
				batchUtility.commitBatch();
			} finally {
				batchUtility.releaseConnection();
			}
		} catch (DataAccessException exception) {
			final String message = "Failed to  inactivate rule.";
			logger.error(message, exception);
			throw new DaoFailedException(message, exception);
		}
	}

	/**
	 * This method is responsible for updating new node id in rule.
	 * 
	 * @param sysid
	 *            {@link String} represents the virtual id.
	 * @param rule_id
	 *            {@link String} represents the rule id.
	 *            <p>
	 * @throws DaoFailedException
	 *             thrown if there is a problem executing the update query
	 * @return int representing the count of records got updated.
	 */
	public int updateNewAddedNodeRefInRules(final String sysid,
			final String rule_id) throws DaoFailedException {
		int noOfRowsUpdated = 0;
		try {
			if (null == dataSource) {
				dataSource = DataEnrichmentDaoHelper
						.getCubeDataSource(this.cubeId);
			}
			final SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer
					.createSqlMapClientTemplate(this.cubeId, dataSource);
			final Map parameterMap = new HashMap();
			parameterMap.put("virturalId", sysid);
			parameterMap.put("ruleId", rule_id);
			// update already returns an int. The value is boxed and then unboxed back to int.
			noOfRowsUpdated = Integer.valueOf(sqlMapTemplate.update(
					"updateVirtualId", parameterMap));
		} catch (DataAccessException exception) {
			final String message = "Failed to update virtual id.";
			logger.error(message, exception);
			throw new DaoFailedException(message, exception);
		}
		return noOfRowsUpdated;
	}

	/**
	 * This method is responsible for checking duplicate file name.
	 * 
	 * @param fileName
	 *            {@link String} represents the rule name.
	 *            <p>
	 * @throws DaoFailedException
	 *             thrown if there is a problem executing the query.
	 * @return boolean representing the name got duplicated or not.
	 */
	public boolean checkDuplicateFeedBackFileName(final String fileName)
			throws DaoFailedException {
		boolean status = false;
		try {
			if (null == dataSource) {
				dataSource = DataEnrichmentDaoHelper
						.getCubeDataSource(this.cubeId);
			}
			final SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer
					.createSqlMapClientTemplate(this.cubeId, dataSource);
			final Map parameterMap = new HashMap();
			parameterMap.put("fileName", fileName);
			// The count is unboxed into an int, and any count above zero means the name is already
			// taken.
			final int count = (Integer) sqlMapTemplate.queryForObject(
					"getCountOfRuleFiles", parameterMap);
			status = count > 0 ? true : false;
		} catch (DataAccessException exception) {
			final String message = "Failed to check duplicate file name.";
			logger.error(message, exception);
			throw new DaoFailedException(message, exception);
		}
		return status;
	}

	/**
	 * This method is responsible for getting the rule description ids.
	 * 
	 * @param feedbackIds
	 *            {@link Collection} represents the feedback ids.
	 * @param descriptionIdColumnName
	 *            {@link String} represents the read from property file value.
	 * @param ruleDescriptionDimension
	 *            {@link String} represents the read from property file value.
	 *            <p>
	 * @throws DaoFailedException
	 *             thrown if there is a problem executing the query
	 * @return {@link List} representing the description ids.
	 */
	public List getRuleDescriptionIds(final Collection feedbackIds,
			final String descriptionIdColumnName,
			final String ruleDescriptionDimension) throws DaoFailedException {
		final List finalResultList = new ArrayList();
		int batchSize = 500;
		// The helper receives inclusive indexes 0 to size-1. With 1200 ids and a batch size of
		// 500, this gives the ranges 0-499, 500-999 and 1000-1199, and each range becomes one IN
		// query.
		BatchProcessingHelper batchProcessingHelper = new BatchProcessingHelper(
				0, feedbackIds.size() - 1, batchSize);
		int noOfBatches = batchProcessingHelper.getNoOfBatches();
		final Object[] feedbackIdArray = feedbackIds.toArray();
		try {
			if (null == dataSource) {
				dataSource = DataEnrichmentDaoHelper
						.getCubeDataSource(this.cubeId);
			}
			final SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer
					.createSqlMapClientTemplate(this.cubeId, dataSource);
			final Map parameterMap = new HashMap();

			for (int i = 0; i < noOfBatches; i++) {
				final int[] currentStartEndIndexs = batchProcessingHelper
						.getNextStartEndIndex(i);
				List resultList = null;
				// The column and table names do not change between batches. They are put again
				// each pass with the same values.
				parameterMap.put("rule-description-id-column",
						descriptionIdColumnName);
				parameterMap.put("rule-description-dimension-table",
						ruleDescriptionDimension);
				final StringBuffer inClause = new StringBuffer();
				for (int count = currentStartEndIndexs[0]; count <= currentStartEndIndexs[1]; count++) {
					// Each id is quoted and has its single quotes doubled, so the list stays a set
					// of literals, for example 'A1','O''B'.
					inClause.append("'").append(String.valueOf(feedbackIdArray[count]).replace("'", "''"))
							.append("'").append(",");
				}
				// This drops the trailing comma. It assumes every batch holds at least one id.
				inClause.deleteCharAt(inClause.length() - 1);
				parameterMap.put("feedBackIds", inClause.toString());
				resultList = sqlMapTemplate.queryForList("getDescriptionIds",
						parameterMap);
				finalResultList.addAll(resultList);
			}
		} catch (DataAccessException exception) {
			final String message = "Failed to get description ids.";
			logger.error(message, exception);
			throw new DaoFailedException(message, exception);
		}
		return finalResultList;
	}

	/**
	 * This method is responsible for updating execution status of all the rules
	 * to executed.
	 * 
	 * @throws DaoFailedException
	 *             thrown if there is a problem executing the update query
	 */
	public void markAllActiveRulesAsExecuted() throws DaoFailedException {
		try {
			if (null == dataSource) {
				dataSource = DataEnrichmentDaoHelper
						.getCubeDataSource(this.cubeId);
			}
			final SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer
					.createSqlMapClientTemplate(this.cubeId, dataSource);
			sqlMapTemplate.update("markAllActiveRulesAsExecuted");
		} catch (DataAccessException exception) {
			final String message = "Failed to update rule status to executed.";
			logger.error(message, exception);
			throw new DaoFailedException(message, exception);
		}
	}

	/**
	 * This method is responsible for updating execution status of all the rules
	 * given for a particular rule to executed
	 * 
	 * @param ruleTypes
	 *            {@link String} represents the rule type.
	 *            <p>
	 * @throws DaoFailedException
	 *             thrown if there is a problem executing the update query
	 */
	public void markAllActiveRulesAsExecutedForRuleTypes(final String ruleTypes)
			throws DaoFailedException {
		try {
			if (null == dataSource) {
				dataSource = DataEnrichmentDaoHelper
						.getCubeDataSource(this.cubeId);
			}
			final SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer
					.createSqlMapClientTemplate(this.cubeId, dataSource);
			final Map parameterMap = new HashMap();
			parameterMap.put("ruleTypes", ruleTypes);
			sqlMapTemplate.update("markAllActiveRulesAsExecutedForRuleTypes",
					parameterMap);
		} catch (DataAccessException exception) {
			final String message = "Failed to update rule status to executed.";
			logger.error(message, exception);
			throw new DaoFailedException(message, exception);
		}
	}

	public abstract void saveRulesDimentionInfo(RuleInfoValue[] ruleInfoValues)
			throws DaoFailedException;
}
