package com.melnenix.spendmanager.rulemanagement.dao;

import com.melnenix.jdbc.support.LikeParameterHelper;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DataEnrichmentDaoHelper;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;
import com.melnenix.spendmanager.coreservices.dao.SqlMapConfigurer;
import com.melnenix.spendmanager.rulemanagement.bean.RuleSearchQuery;
import com.melnenix.spendmanager.rulemanagement.common.StatusType;
import com.ibatis.sqlmap.client.event.RowHandler;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.ibatis.SqlMapClientTemplate;

/**
 * Reads the rules of a cube (rule_info with the file name of their rule_source) for the rule
 * management screens: a page of the rules of one type, sorted and searched, their count, the
 * rule made from a feedback, and the dimension nodes the rules name. The statements are in
 * rule-search-sql-map.xml; each row reaches the given row handler as a map keyed by column name.
 * Call init with the cube id first.
 */
public class RuleSearchDao {

	private static final Logger logger = Logger.getLogger(RuleSearchDao.class);

	/**
	 * Logical operators of the creation date condition, as the search screen posts them.
	 */
	private static final String EARLIER_THAN = "5";
	/**
	 * Any operator other than these three adds no date condition.
	 */
	private static final String LATER_THAN = "1";
	private static final String BETWEEN = "11";

	/**
	 * Set by init and read by every query to find the cube's data source and SQL maps; it stays
	 * null until init is called.
	 */
	private String cubeId;

	/**
	 * The cube's data source, looked up on first use.
	 */
	private DataSource dataSource;

	/**
	 * @param cubeId the id of the cube whose rules are read
	 */
	public void init(final String cubeId) {
		// Only the id changes here; a data source already looked up stays in use for later
		// queries, so each cube needs its own instance.
		this.cubeId = cubeId;
	}

	/**
	 * @param ruleType the rule type (1 add, 2 rename, 3 move, 4 map, 5 reset)
	 * @return the number of rules of that type, whatever their status
	 * @throws DaoFailedException if the query fails
	 */
	public int getCountOfRules(final String ruleType) throws DaoFailedException {
		try {
			final Map<String, Object> parameterMap = new HashMap<String, Object>();
			// ruleType must be an integer string; otherwise NumberFormatException is thrown, which
			// this catch does not wrap.
			parameterMap.put("ruleType", Integer.valueOf(ruleType));
			final Integer count = (Integer) getSqlMapTemplate().queryForObject("countRulesForRuleManagement",
					parameterMap);
			// A query that returns no value counts as 0 rules.
			return count == null ? 0 : count.intValue();
		} catch (DataAccessException sqlException) {
			final String message = "failed to count the rules of type " + ruleType;
			logger.error(message, sqlException);
			throw new DaoFailedException(message, sqlException);
		}
	}

	/**
	 * Streams the rules of a type to the row handler: all of them, or only ruleId when it is
	 * given; sorted when sortColumn is given, and one page when startRec and pageSize are.
	 *
	 * @throws DaoFailedException if the query fails
	 */
	public void getRulesWithCustomHandler(final int ruleType, final String ruleId, final String sortColumn,
			final String sortOrder, final String startRec, final String pageSize, final RowHandler rowHandler)
			throws DaoFailedException {
		// Uses the same statement as the search, with no search criteria.
		getRulesInfoWithCustomHandler(String.valueOf(ruleType), ruleId, sortColumn, sortOrder, startRec,
				pageSize, null, rowHandler);
	}

	/**
	 * Streams the rules of a type that meet the search query (all of them when it is null) to the
	 * row handler; ruleId, sorting and paging as for getRulesWithCustomHandler. limitRec is the
	 * number of rules of the page.
	 *
	 * @throws DaoFailedException if the query fails
	 */
	public void getRulesInfoWithCustomHandler(final String ruleType, final String ruleId,
			final String sortColumn, final String sortOrder, final String startRec, final String limitRec,
			final RuleSearchQuery searchQuery, final RowHandler rowHandler) throws DaoFailedException {
		final Map<String, Object> parameterMap = new HashMap<String, Object>();
		parameterMap.put("ruleType", Integer.valueOf(ruleType));
		if (StringUtils.isNotBlank(ruleId)) {
			// The id is trimmed so a padded request value still parses; a non-numeric id throws
			// NumberFormatException before any query runs.
			parameterMap.put("ruleId", Integer.valueOf(ruleId.trim()));
		}
		if (StringUtils.isNotBlank(sortColumn)) {
			// A column name cannot be bound as a JDBC parameter, so it goes into the SQL text as a
			// quoted name.
			parameterMap.put("sortColumn", quoteIdentifier(sortColumn));
			// Anything but "desc" in any case sorts ascending, so only the two fixed words ever
			// reach the statement.
			parameterMap.put("sortOrder", "desc".equalsIgnoreCase(sortOrder) ? "DESC" : "ASC");
		}
		// Paging applies only when both values are given; with either one missing, every matching
		// row is read.
		if (StringUtils.isNotBlank(startRec) && StringUtils.isNotBlank(limitRec)) {
			// Negative values are raised to 0. For example, startRec "-5" and limitRec "20" give
			// firstRow 0 and rowCount 20.
			parameterMap.put("firstRow", Integer.valueOf(Math.max(0, Integer.parseInt(startRec.trim()))));
			parameterMap.put("rowCount", Integer.valueOf(Math.max(0, Integer.parseInt(limitRec.trim()))));
		}
		if (searchQuery != null) {
			// Criteria put here replace earlier keys: a ruleId in the search query overrides the
			// ruleId argument.
			putSearchCriteria(parameterMap, searchQuery);
		}
		try {
			// Rows reach the handler as they are read; nothing is collected here.
			getSqlMapTemplate().queryWithRowHandler("searchRulesForRuleManagement", parameterMap, rowHandler);
		} catch (DataAccessException sqlException) {
			final String message = "failed to get the rules of type " + ruleType;
			logger.error(message, sqlException);
			throw new DaoFailedException(message, sqlException);
		}
	}

	/**
	 * Streams the ids (column node_id) of the nodes of a dimension table whose name contains
	 * nodeName to the row handler.
	 *
	 * @throws DaoFailedException if the query fails
	 */
	public void getNodeIdsWithCustomHandler(final String nodeName, final String nodeNameColumn,
			final String nodeIdColumn, final String dimensionTable, final RowHandler rowHandler)
			throws DaoFailedException {
		final Map<String, Object> parameterMap = new HashMap<String, Object>();
		// Table and column names go into the SQL text and so are quoted; only the name pattern is
		// a bound value.
		parameterMap.put("node-name-column", quoteIdentifier(nodeNameColumn));
		parameterMap.put("node-id-column", quoteIdentifier(nodeIdColumn));
		parameterMap.put("dimension-table", quoteIdentifier(dimensionTable));
		// Wildcard characters in nodeName are escaped so that they match literally, and the
		// surrounding % make this a contains match. For example, "ab" becomes "%ab%".
		parameterMap.put("nodeNamePattern", "%" + LikeParameterHelper.escapeSpecialChars(nodeName) + "%");
		try {
			getSqlMapTemplate().queryWithRowHandler("getNodeIdsByNameForRuleManagement", parameterMap, rowHandler);
		} catch (DataAccessException sqlException) {
			final String message = "failed to get the node ids of " + nodeName + " from " + dimensionTable;
			logger.error(message, sqlException);
			throw new DaoFailedException(message, sqlException);
		}
	}

	/**
	 * Streams the ids and names (columns node_id, node_name) of the given nodes of a dimension
	 * table to the row handler. No row is read when no id is given.
	 *
	 * @throws DaoFailedException if the query fails
	 */
	public void getNodeNameWithCustomHandler(final String[] nodeIds, final String nodeNameColumn,
			final String nodeIdColumn, final String dimensionTable, final RowHandler rowHandler)
			throws DaoFailedException {
		// Returning here keeps an empty id list from ever reaching the statement.
		if (nodeIds == null || nodeIds.length == 0) {
			return;
		}
		final Map<String, Object> parameterMap = new HashMap<String, Object>();
		parameterMap.put("node-name-column", quoteIdentifier(nodeNameColumn));
		parameterMap.put("node-id-column", quoteIdentifier(nodeIdColumn));
		parameterMap.put("dimension-table", quoteIdentifier(dimensionTable));
		parameterMap.put("nodeIds", Arrays.asList(nodeIds));
		try {
			getSqlMapTemplate().queryWithRowHandler("getNodeNamesByIdForRuleManagement", parameterMap, rowHandler);
		} catch (DataAccessException sqlException) {
			final String message = "failed to get the node names from " + dimensionTable;
			logger.error(message, sqlException);
			throw new DaoFailedException(message, sqlException);
		}
	}

	/**
	 * @param feedbackId the feedback id of a rule
	 * @return the id of a rule made from that feedback, or null when there is none
	 * @throws DaoFailedException if the query fails
	 */
	public String getRuleIdForGivenFeedbackId(final String feedbackId) throws DaoFailedException {
		try {
			final Map<String, Object> parameterMap = new HashMap<String, Object>();
			parameterMap.put("feedbackId", feedbackId);
			return (String) getSqlMapTemplate().queryForObject("getRuleIdOfFeedbackForRuleManagement",
					parameterMap);
		} catch (DataAccessException sqlException) {
			final String message = "failed to get the rule id of feedback " + feedbackId;
			logger.error(message, sqlException);
			throw new DaoFailedException(message, sqlException);
		}
	}

	/**
	 * Puts the criteria of the search query into the statement's parameters: the searched column
	 * with the text and dimension patterns it must match, the status, one rule and the creation
	 * date condition.
	 */
	private void putSearchCriteria(final Map<String, Object> parameterMap, final RuleSearchQuery searchQuery) {
		if (searchQuery.getRuleId() != null) {
			parameterMap.put("ruleId", searchQuery.getRuleId());
		}
		if (StringUtils.isNotBlank(searchQuery.getSearchType())) {
			// Quoted like the sort column. The text and dimension patterns apply only when a
			// searched column is given.
			parameterMap.put("searchColumn", quoteIdentifier(searchQuery.getSearchType()));
			// isNotEmpty, not isNotBlank, so a search string of only spaces is still searched.
			if (StringUtils.isNotEmpty(searchQuery.getSearchString())) {
				parameterMap.put("searchString", searchQuery.getSearchString());
			}
			if (searchQuery.getSearchDimension() != null && searchQuery.getSearchDimension().length > 0) {
				parameterMap.put("searchDimension", Arrays.asList(searchQuery.getSearchDimension()));
			}
		}
		// Any status other than active or inactive adds no status filter.
		final StatusType status = StatusType.fromType(searchQuery.getStatus());
		if (StatusType.ACTIVE == status || StatusType.INACTIVE == status) {
			parameterMap.put("status", Integer.valueOf(status.getType()));
		}
		final String operator = searchQuery.getLogicalOperator();
		// Without a start date there is no date filter, whatever the operator. BETWEEN also needs
		// an end date; without one, no date filter is added.
		if (searchQuery.getStartDate() != null) {
			if (EARLIER_THAN.equals(operator)) {
				parameterMap.put("createdBefore", searchQuery.getStartDate());
			} else if (LATER_THAN.equals(operator)) {
				parameterMap.put("createdAfter", searchQuery.getStartDate());
			} else if (BETWEEN.equals(operator) && searchQuery.getEndDate() != null) {
				parameterMap.put("createdFrom", searchQuery.getStartDate());
				parameterMap.put("createdTo", searchQuery.getEndDate());
			}
		}
	}

	/**
	 * Quotes a table or column name for MySQL, so that it goes into the statement as one name
	 * whatever it holds.
	 */
	private static String quoteIdentifier(final String name) {
		// Backticks inside the name are doubled. For example, a`b becomes `a``b`.
		return "`" + name.replace("`", "``") + "`";
	}

	/**
	 * @return a template on the cube's data source and SQL maps
	 */
	private SqlMapClientTemplate getSqlMapTemplate() throws DaoFailedException {
		// Looked up once per instance, then reused by every later query.
		if (null == dataSource) {
			dataSource = DataEnrichmentDaoHelper.getCubeDataSource(this.cubeId);
		}
		// A new template is built on every call.
		return SqlMapConfigurer.createSqlMapClientTemplate(this.cubeId, dataSource);
	}
}
