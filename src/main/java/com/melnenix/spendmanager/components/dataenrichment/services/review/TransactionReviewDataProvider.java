/*
 * Implements the transaction-classification side of the data-enrichment review on top of
 * ClassificationReviewDataProvider. It reads a cube's best matches for a target dimension, either
 * paged or in full, along with their count and the other candidate matches of one transaction. It
 * also saves review statuses, swaps a best match, applies a chosen match to filtered items, and
 * closes a review through a database routine. Each public method gets a TransactionMatchDao from
 * DataEnrichmentDaoProvider and calls init with the cube id and dimension name before any other
 * DAO call, and it rethrows DaoFailedException as EPASSApplicationException. Two static maps turn
 * client sort names into a sort column and a tie-break column. Matched entries are taken from the
 * text after the last '>' of a full tree path.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.review;

import com.fendano.BusinessLogic.Constant.ReviewStatusType;
import com.fendano.Utility.EPASSConfig;
import com.fendano.Utility.Exception.EPASSApplicationException;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DataEnrichmentDaoHelper;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DataEnrichmentDaoProvider;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DimensionDaoInterface;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.TransactionMatchDao;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.CategoryMatchVO;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.ClassificationReviewSearchCriteriaVO;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.CloseReviewInfoVO;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.DimensionNode;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.GetReviewInfoVO;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.MatchedDimension;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.MatchedListData;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.PageInfoVO;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.ReviewTransactionStruct;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.SaveReviewInfoVO;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;
import com.melnenix.spendmanager.utility.SqlUtils;

import java.rmi.RemoteException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.object.MappingSqlQuery;
import org.springframework.jdbc.object.StoredProcedure;

/**
 * Holds no per-instance state apart from its nested helpers: the logger and sort maps are static,
 * and each method builds and initialises its own DAO, so calls for different cubes do not share
 * DAO setup.
 */
public class TransactionReviewDataProvider extends ClassificationReviewDataProvider {
	private static final Logger log = Logger.getLogger(TransactionReviewDataProvider.class);

	/**
	 * Moves the review mark from one match to another in two DAO calls issued in this order: the
	 * current best match is reset to EMPTY_STATUS through the batch status update, then the target
	 * match is set to NOTSURE through the single-id update.
	 */
	@Override
	public void swapMatch(String cubeId, String dimensionName, Integer currentBestMatchDimensionId,
			Integer targetBestMatchId) throws EPASSApplicationException {

		TransactionMatchDao matchDao = DataEnrichmentDaoProvider.getTransactionMatchDaoImpl();
		matchDao.init(cubeId, dimensionName);
		try {
			List matchVoList = new ArrayList();
			CategoryMatchVO matchVo = new CategoryMatchVO();
			matchVo.setStatus(ReviewStatusType.EMPTY_STATUS);
			// The batch update takes CategoryMatchVO items whose dimentionId field carries the id
			// to update; here that id is the current best match, while saveReview puts a
			// transaction id in the same field.
			matchVo.setDimentionId(currentBestMatchDimensionId);
			matchVoList.add(matchVo);
			matchDao.updateStatusOfBestTransactionMatches(matchVoList);

			// Set the review status of the target best match to ReviewStatusType.NOTSURE
			matchDao.updateTransactionMatchStatusForGivenId(targetBestMatchId, ReviewStatusType.NOTSURE);
		} catch (DaoFailedException e) {
			// The exception gets a null message key and keeps the DAO failure as its cause.
			throw new EPASSApplicationException(null, e);
		}
	}

	/**
	 * Resolves the table and column names that the close-review routine needs and passes them to
	 * TransactionMatchDao.executeTransactionCloseReviewProcedure. Names for the optional
	 * associated dimension are resolved only when fkDimensionName is non-null. Otherwise the
	 * association column, rollup table and system id stay empty strings and the legacy id column
	 * stays null.
	 */
	@Override
	public void closeReview(CloseReviewInfoVO closeReviewInfoVO) throws RemoteException, EPASSApplicationException {

		closeReviewInfoVO.getSessionService();
		Integer inputSetId = closeReviewInfoVO.getInputSetId();
		String targetDimensionName = closeReviewInfoVO.getTargetDimensionName();
		String associationId = closeReviewInfoVO.getAssociationId();
		String fkDimensionName = closeReviewInfoVO.getFkDimensionName();
		boolean applyAssociations = closeReviewInfoVO.isApplyAssociations();

		log.debug("In AuxiliaryTableDBHelper's closeTransClassificationReview method ... start");

		try {
			// The Integer cube id is turned into text by concatenation, e.g. 7 becomes "7",
			// because the helper takes the cube id as a string.
			String targetDimRefColumn = DataEnrichmentDaoHelper.getDimensionFkSystemColumnNameInFact(inputSetId + "",
					targetDimensionName);
			String factAssociationColumn = "";
			String fkSpendRollupTabName = "";
			String fkAssociationDimSysId = "";
			HashMap dimensionTabColumns = null;
			String fkDimensionLegacyIDColName = null;

			// All four associated-dimension values come from the same dimension: its reference
			// column in the fact table, its spend rollup table, its system id column and its
			// legacy id column.
			if (fkDimensionName != null) {
				factAssociationColumn = DataEnrichmentDaoHelper.getDimensionFkSystemColumnNameInFact(inputSetId + "",
						fkDimensionName);
				fkSpendRollupTabName = DataEnrichmentDaoHelper.getSpendRollupTableName(fkDimensionName);
				fkAssociationDimSysId = DataEnrichmentDaoHelper.getSystemIdColumnName(fkDimensionName);
				fkDimensionLegacyIDColName = DataEnrichmentDaoHelper.getDimensionLegacyIdColumnName(inputSetId + "",
						fkDimensionName);
			} else {
				// Replacing null with an empty string means formatEntityForSQL below receives ""
				// rather than null for the associated dimension name.
				fkDimensionName = "";
			}

			// The auxiliary match table's entry column is fixed as field_entry. The fact table's
			// entry column, the date filter column and the date filter value come from the
			// request.
			String fact_aux_field_entry_col_name = "field_entry";
			String fact_field_entry_col_name = closeReviewInfoVO.getFieldEntryColumnName();
			String fact_date_filter_col_name = closeReviewInfoVO.getFactDateColumnName();
			String fact_date_filter_value = closeReviewInfoVO.getDateFilter();
			String uncategorizedNodeSysId = null;

			// Setting the category id of uncategorized node
			DimensionDaoInterface dimensionDao = DataEnrichmentDaoProvider.getDimensionDaoImpl();
			dimensionDao.init(inputSetId.toString(), targetDimensionName);
			// Precondition: the target dimension must have an uncategorized node, because its id
			// is read at once and converted to text by concatenation.
			DimensionNode uncategorizedMatchedDimension = dimensionDao.getUncategorizedNode();
			uncategorizedNodeSysId = uncategorizedMatchedDimension.getId() + "";

			TransactionMatchDao matchDao = DataEnrichmentDaoProvider.getTransactionMatchDaoImpl();
			matchDao.init(inputSetId.toString(), targetDimensionName);

			// matches of the default UNSPSC dimension are kept
			boolean removeMatches = !EPASSConfig.getInstance().getStringParameter(
					"epass.sa.ddl.default.unspsc.dimension.name",
					"UNSPSC").equals(SqlUtils.formatEntityForSQL(targetDimensionName));
			// The configured default dimension name (with UNSPSC passed as the fallback) is
			// compared with the formatted target name. For example, target UNSPSC gives 0 and
			// keeps matches, while any other dimension gives 1. The flag is sent as an int.
			int removeMatchesInt = removeMatches ? new Integer(1) : new Integer(0);
			// Arguments are positional and must follow the DAO method's parameter order.
			// applyAssociations is sent as the text "true" or "false". The training set and spend
			// rollup table names are derived from the target dimension, and the associated
			// dimension name and legacy column pass through formatEntityForSQL.
			matchDao.executeTransactionCloseReviewProcedure(targetDimRefColumn, factAssociationColumn, associationId,
					applyAssociations ? Boolean.TRUE.toString() : Boolean.FALSE.toString(), DataEnrichmentDaoHelper
							.getTrainingSetTableName(targetDimensionName),
					DataEnrichmentDaoHelper.getSpendRollupTableName(targetDimensionName), fkSpendRollupTabName,
					SqlUtils.formatEntityForSQL(fkDimensionName),
					SqlUtils.formatEntityForSQL(fkDimensionLegacyIDColName), fkAssociationDimSysId,
					fact_aux_field_entry_col_name, fact_field_entry_col_name, fact_date_filter_col_name,
					fact_date_filter_value, uncategorizedNodeSysId, removeMatchesInt);

		} catch (DaoFailedException e) {
			// The same message key is logged and used as the key of the thrown exception.
			log.error("err.dataenrich.close.transaction.review.failed", e);
			throw new EPASSApplicationException("err.dataenrich.close.transaction.review.failed", null, e);
		}
	}

	/**
	 * Builds the review grid data. The requested status narrows the search criteria unless it is
	 * null or ALL. With page info, the DAO returns only the requested row window, sorted by the
	 * mapped column and tie-break column; without it, the DAO returns every row matching the
	 * criteria. Each returned match then gets its matched entry filled in from its full tree path.
	 */
	@Override
	public MatchedListData getBestMatchesForReview(GetReviewInfoVO getReviewInfoVO) throws RemoteException,
			EPASSApplicationException {

		String dimensionName = getReviewInfoVO.getTargetDimName();
		int jobType = getReviewInfoVO.getJobType();
		Integer inputsetId = getReviewInfoVO.getCubeId();
		Integer status = getReviewInfoVO.getStatus();

		// The dimension name is formatted once and used both in the returned data and for DAO
		// init.
		dimensionName = SqlUtils.formatEntityForSQL(dimensionName);

		MatchedListData data = new MatchedListData();
		data.setInputsetId(inputsetId);
		data.setDimensionName(dimensionName);
		data.setJobTypeId(jobType);
		
		TransactionMatchDao matchDao = DataEnrichmentDaoProvider.getTransactionMatchDaoImpl();
		matchDao.init(inputsetId.toString(), dimensionName);

		ClassificationReviewSearchCriteriaVO searchCriteria = getReviewInfoVO.getSearchCriteria();
		PageInfoVO pageInfoVO = getReviewInfoVO.getPageInfo();

	
		// Precondition: searchCriteria must be non-null when a specific status is requested. The
		// status is written into the caller's criteria object, so that object stays changed after
		// the call.
		if (status != null && !status.equals(ReviewStatusType.ALL)) {
			searchCriteria.setMatchStatus(status);
		}

		List<MatchedDimension> results = null;
		try {
			// Whether to page is decided only by the presence of page info. Start and end rows are
			// unboxed to int, so a page info without them fails here.
			if (getReviewInfoVO.getPageInfo() != null) {
				// Null or unknown sort names fall back to fullTreePath for sorting and
				// transactionId for tie-breaking.
				String sqlSortColumnName = getSqlColumnName(pageInfoVO.getSortByColumnName());
				String associatedId = getAssociatedId(pageInfoVO.getSortByColumnName());
				boolean isDescendingSort = pageInfoVO.isSortInDescendingOrder();
				int startRowNumber = pageInfoVO.getStartRowNum();
				int endRowNumber = pageInfoVO.getEndRowNum();
				results = matchDao.getPaginatedListOfBestTransactionMatches(searchCriteria, sqlSortColumnName,
						isDescendingSort, startRowNumber, endRowNumber, associatedId);
			} else {
				results = matchDao.getBestTransactionMatches(searchCriteria);
			}
		} catch (DaoFailedException e) {			
			throw new EPASSApplicationException(null, e);
		}

		String fullTreePath = null;
		String matchedEntry = null;
		for (MatchedDimension match : results) {
			fullTreePath = match.getFullTreePath();
			// The entry is the text after the last '>'. For example, "Office>Paper>A4" yields
			// "A4". A path without '>' is kept whole because lastIndexOf returns -1 and substring
			// starts at 0. A null path leaves the entry null.
			matchedEntry = (fullTreePath != null ? fullTreePath.substring(fullTreePath.lastIndexOf('>') + 1) : null);
			match.setEntryMatched(matchedEntry);
		}
		// add to transaction list structure
		data.setTransactionList(results);
		log.debug("In getDataFromAuxTable method ... end");
		return data;
	}

	/**
	 * Runs a given SQL query through a Spring MappingSqlQuery. As each row is mapped, the
	 * resulting MatchedDimension is also added to data, keyed by the dimension system id as text,
	 * so results gather in data rather than in a returned list.
	 */
	@SuppressWarnings("unchecked")
	private void executeQuery(DataSource ds, String query, final String sysIDColName, final MatchedListData data)
			throws EPASSApplicationException {

		try {
			MappingSqlQuery mappingSqlQuery = new MappingSqlQuery(ds, query) {
				{
					compile();
				}

				public Object mapRow(ResultSet rs, int rowNumber) throws SQLException {

					int transactionId = rs.getInt("transaction_id");
					String fieldEntry = rs.getString("field_entry");
					String fullTreePath = rs.getString("full_tree_path");
					String entryMatched = fullTreePath.substring(fullTreePath.lastIndexOf('>') + 1);
					double score = rs.getFloat("score");
					int classification_status = rs.getInt("status");
					double transactionSpend = rs.getInt("transaction_spend");
					// The dimension system id comes from the column named by sysIDColName, which
					// the caller supplies for the dimension being reviewed.
					int dimension_SYS_ID = rs.getInt(sysIDColName);

					MatchedDimension matchedDim = new MatchedDimension(dimension_SYS_ID, transactionId, score,
							fullTreePath, classification_status, fieldEntry, entryMatched, transactionSpend);
					matchedDim.setAuxiliaryId(rs.getInt("id"));
					// The key is the system id converted to text, e.g. 42 becomes "42".
					data.addToMatchedDimensionList(matchedDim, dimension_SYS_ID + "");

					return matchedDim;
				}
			};
			// The list returned by execute is not kept; callers read the mapped rows from data.
			mappingSqlQuery.execute();
		} catch (DataAccessException e) {
			log.error("Failed to retrieve data from auxiliary table.", e);
			throw new EPASSApplicationException("Failed to retrieve data from auxiliary table.", null, e);
		}
	}

	// Maps API field names to SQL field names
	private static Map<String, String> sqlFieldMapping = new HashMap<String, String>();
	/**
	 * Maps the same client sort names to a secondary column used to break ties in the ORDER BY.
	 * Every value stored in it is transactionId.
	 */
	private static Map<String, String> sqlIdFieldTableMapping = new HashMap<String, String>();

	static {
		// Keys are the sort names sent by the client. Values are the sort column names given to
		// the DAO and to GetPageDataProc.buildOrderBy.
		sqlFieldMapping.put("auxId", "auxiliaryId");
		sqlFieldMapping.put("transid", "transactionId");
		sqlFieldMapping.put("hierarchypath", "fullTreePath");
		sqlFieldMapping.put("fieldentry", "fieldEntry");
		sqlFieldMapping.put("score", "score");
		sqlFieldMapping.put("transactionspend",
				"transactionSpend");
		sqlFieldMapping.put("status", "status");
		
		// secondary sort column used together with each sortable field
		sqlIdFieldTableMapping.put("auxId", "transactionId");
		sqlFieldMapping.put("transid", "transactionId");
		sqlIdFieldTableMapping.put("hierarchypath", "transactionId");
		sqlIdFieldTableMapping.put("fieldentry", "transactionId");
		sqlIdFieldTableMapping.put("Score", "transactionId");
		sqlIdFieldTableMapping.put("Transaction_Spend($)",
				"transactionId");
		sqlIdFieldTableMapping.put("Status", "transactionId");
	}

	/**
	 * Looks up the sort column for a client name. A null or unknown name falls back to
	 * fullTreePath; for example, "transid" gives transactionId and "foo" gives fullTreePath.
	 */
	private String getSqlColumnName(String logicalColName) {
		String sqlColName = sqlFieldMapping.get(logicalColName);
		if (sqlColName == null) {
			sqlColName = "fullTreePath";
		}
		return sqlColName;
	}

	/**
	 * Looks up the tie-break column with fallback transactionId. Given the map's contents, every
	 * input, including null, yields transactionId.
	 */
	private String getAssociatedId(String logicalColName) {
		String sqlIdColName = sqlIdFieldTableMapping.get(logicalColName);
		if (sqlIdColName == null) {
			sqlIdColName = "transactionId";
		}
		return sqlIdColName;
	}

	/**
	 * Fetches one page through GetPageDataProc, which gets the base query, an ORDER BY built from
	 * the mapped sort and tie-break columns, and the start and end rows. The mapped rows become
	 * the transaction list of data. Both row numbers must be set, or IllegalArgumentException is
	 * thrown before any database work.
	 */
	private void executePagingQuery(DataSource ds, String query, final String sysIDColName, final MatchedListData data,
			PageInfoVO pageInfoVO) {
	
		if (pageInfoVO.getStartRowNum() == null) {
			throw new IllegalArgumentException("Missing start row in page info.");
		}

		if (pageInfoVO.getEndRowNum() == null) {
			throw new IllegalArgumentException("Missing end row in page info.");
		}

		String sqlColName = getSqlColumnName(pageInfoVO.getSortByColumnName());
		String associatedId = getAssociatedId(pageInfoVO.getSortByColumnName());
		String orderBy = GetPageDataProc.buildOrderBy(sqlColName, pageInfoVO.isSortInDescendingOrder(), associatedId);
		
		RowMapper rowMapper = new TransactionReviewRowMapper(sysIDColName);
		GetPageDataProc proc = new GetPageDataProc(ds, rowMapper);
		// A start row of 0 moves the window up by one: start 0 and end 19 become start 1 and end
		// 20. The new values are written back into the caller's PageInfoVO.
		if (pageInfoVO.getStartRowNum() == 0) {

			pageInfoVO.setStartRowNum(Integer.valueOf(1));
			pageInfoVO.setEndRowNum(Integer.valueOf(pageInfoVO.getEndRowNum() + 1));
		}
		// Now execute the procedure
		List<MatchedDimension> results = proc.execute(query, orderBy, pageInfoVO.getStartRowNum(), pageInfoVO
				.getEndRowNum());
		
		// add to transaction list structure
		data.setTransactionList(results);
	}

	/**
	 * Maps one result row to a MatchedDimension through setters. It reads the system id from the
	 * column name given at construction and handles a null full_tree_path.
	 */
	private class TransactionReviewRowMapper implements RowMapper {

		private String sysIdColName = null;

		public TransactionReviewRowMapper(String sysIdColName) {
			this.sysIdColName = sysIdColName;
		}

		public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
			MatchedDimension txReviewEntry = new MatchedDimension();

			txReviewEntry.setAuxiliaryId(rs.getInt("id"));
			txReviewEntry.setTransactionId(rs.getInt("transaction_id"));

			String fullTreePath = rs.getString("full_tree_path");
			txReviewEntry.setFullTreePath(fullTreePath);
			txReviewEntry.setEntryMatched(extractEntryFromFullTreePath(fullTreePath));
			txReviewEntry.setFieldEntry(rs.getString("field_entry"));
			// Score and spend are read as doubles and stored unchanged, without the percentage
			// conversion used by the score filters.
			txReviewEntry.setScore(rs.getDouble("score"));
			txReviewEntry.setTransactionSpend(rs.getDouble("transaction_spend"));
			txReviewEntry.setStatus(rs.getInt("status"));
			txReviewEntry.setDimensionSYSID(rs.getInt(sysIdColName));
			return txReviewEntry;
	}

		
		/**
		 * Returns the text after the last '>', or null for a null path; e.g. "A>B" gives "B" and
		 * "A" gives "A".
		 */
		private String extractEntryFromFullTreePath(String fullTreePath) {
			return (fullTreePath != null ? fullTreePath.substring(fullTreePath.lastIndexOf('>') + 1) : null);
		}
	}

	/**
	 * Builds the SQL filter clause for the given search criteria.
	 */
	private String getSearchCriteriaClause(ClassificationReviewSearchCriteriaVO searchCriteria,
			String auxiliaryTableName, String factRollupTableName, String spendColumnName) {
		// Each non-null criterion appends its own " and ..." condition. The result is an empty
		// string when no criterion is set, and otherwise a fragment that can follow an existing
		// WHERE condition.
		StringBuffer searchClause = new StringBuffer();

		String referencePathCriteria = searchCriteria.getReferencedPathCriteria();
		String fieldEntryCriteria = searchCriteria.getFieldEntryCriteria();
		Double spendLessThan = searchCriteria.getSpendLessThanCriteria();
		Double spendGreaterThan = searchCriteria.getSpendGreaterThanCriteria();
		Double scoreLessThan = searchCriteria.getScoreLessThanCriteria();
		Double scoreGreaterThan = searchCriteria.getScoreGreaterThanCriteria();

		// Text filters are case-insensitive substring matches. The input is lowercased, single
		// quotes are doubled, '*' becomes the SQL wildcard '%', and the result is wrapped in
		// '%...%'. For example, Off*ce becomes like '%off%ce%'.
		if (null != referencePathCriteria) {
			referencePathCriteria = referencePathCriteria.toLowerCase();
			searchClause.append(" and lower(").append(auxiliaryTableName).append(".full_tree_path) like ")
					.append("'%").append(referencePathCriteria.replace("'", "''").replace('*', '%')).append("%'");
		}

		if (null != fieldEntryCriteria) {
			fieldEntryCriteria = fieldEntryCriteria.toLowerCase();
			searchClause.append(" and lower(").append(auxiliaryTableName).append(".field_entry) like ")
					.append("'%").append(fieldEntryCriteria.replace("'", "''").replace('*', '%')).append("%'");
		}

		// Spend bounds are inclusive and compare the rollup table's spend column. For example,
		// spendLessThan 500.0 adds " and <rollup>.<col><=500.0".
		if (null != spendLessThan) {
			searchClause.append(" and " + factRollupTableName + "." + spendColumnName + "<="
					+ spendLessThan.toString());
		}

		if (null != spendGreaterThan) {
			searchClause.append(" and " + factRollupTableName + "." + spendColumnName + ">="
					+ spendGreaterThan.toString());
		}

		// Score filters compare the stored score as a percentage, (1 - score) * 100 rounded to two
		// places. A stored 0.125 gives 87.5, so scoreGreaterThan 80 keeps that row and
		// scoreLessThan 80 drops it.
		if (null != scoreLessThan) {
			searchClause.append(" and round((1-" + auxiliaryTableName + ".score)*100,2)<=" + scoreLessThan.toString());
		}

		if (null != scoreGreaterThan) {
			searchClause
					.append(" and round((1-" + auxiliaryTableName + ".score)*100,2)>=" + scoreGreaterThan.toString());
		}
		return searchClause.toString();
	}

	/**
	 * Lists the other candidate matches of one transaction. The dimension name comes from
	 * getDimensionName, unlike the best-match methods, which read getTargetDimName. Each match is
	 * added to data keyed by its transaction id as text.
	 */
	@Override
	public MatchedListData getOtherBestMatchesForReview(GetReviewInfoVO getReviewInfoVO) throws RemoteException,
			EPASSApplicationException {

		String dimensionName = getReviewInfoVO.getDimensionName();
		int jobType = getReviewInfoVO.getJobType();
		Integer inputsetId = getReviewInfoVO.getCubeId();
		String transId = getReviewInfoVO.getTransId();
	
		dimensionName = SqlUtils.formatEntityForSQL(dimensionName);

		TransactionMatchDao matchDao = DataEnrichmentDaoProvider.getTransactionMatchDaoImpl();
		matchDao.init(inputsetId.toString(), dimensionName);

		List<MatchedDimension> otherBestMatches = null;
		try {
			otherBestMatches = matchDao.getOtherBestTransactionMatches(transId);
		} catch (DaoFailedException e) {
			log.error("Failed to retrieve data from auxiliary table.", e);
			throw new EPASSApplicationException("Failed to retrieve data from auxiliary table.", null, e);
		}

		MatchedListData data = new MatchedListData();
		data.setInputsetId(inputsetId);
		data.setDimensionName(dimensionName);
		data.setJobTypeId(jobType);
		for (MatchedDimension match : otherBestMatches) {
			data.addToMatchedDimensionList(match, match.getTransactionId() + "");
		}

		return data;
	}

	/**
	 * Sets one status on every match selected by the saved filter criteria in a single DAO call.
	 * The status is written into the caller's filter criteria object before the call.
	 */
	private void changeReviewStatusForAllSelectedMatches(int status, SaveReviewInfoVO saveReviewInfoVO,
			Integer cubeId) throws EPASSApplicationException {
		ClassificationReviewSearchCriteriaVO filterCriteria = saveReviewInfoVO.getFilterCriteria();
		String targetDimension = saveReviewInfoVO.getTargetDimension();
		TransactionMatchDao auxDao = DataEnrichmentDaoProvider.getTransactionMatchDaoImpl();
		auxDao.init(cubeId.toString(), targetDimension);
		filterCriteria.setMatchStatus(status);
		try {
			auxDao.changeReviewStatusForAllSelectedMatches(filterCriteria);
		} catch (DaoFailedException e) {
			log.error("Failed to save Classification Data (Best Matches) to DB", e);
			throw new EPASSApplicationException("Failed to save Classification Data (Best Matches) to DB", null, e);
		}
	}

	/**
	 * Saves a review in two steps. First, a bulk status change runs if reject-all or not-sure-all
	 * is selected. Then each submitted struct's status is written by the batch update. The
	 * per-item update runs second, so its statuses are the last written for the submitted items.
	 */
	@Override
	public void saveReview(SaveReviewInfoVO saveReviewInfoVO, Integer cubeId) throws RemoteException,
			EPASSApplicationException {

		if (saveReviewInfoVO.isNotSureAllSelected() || saveReviewInfoVO.isRejectAllSelected()) {
			// When both flags are set, REJECT is chosen over NOTSURE.
			int status = (saveReviewInfoVO.isRejectAllSelected() ? ReviewStatusType.REJECT
					: ReviewStatusType.NOTSURE);
			changeReviewStatusForAllSelectedMatches(status, saveReviewInfoVO, cubeId);
		}

		ReviewTransactionStruct[] reviewTransactionStruct = saveReviewInfoVO.getReviewTransactionStruct();
		log.debug("In saveTransactionReviewInfo method ... start");
		// The struct array must be non-null. An empty array still reaches the DAO as an empty
		// update list.
		int structArrSize = reviewTransactionStruct.length;
		List matchList = new ArrayList(structArrSize);
		for (ReviewTransactionStruct struct : reviewTransactionStruct) {
			CategoryMatchVO matchVo = new CategoryMatchVO();
			Integer transactionId = struct.getTransid();
			Integer status = struct.getStatus();
			// The transaction id travels in dimentionId, the same field swapMatch fills with a
			// match id for the same batch update.
			matchVo.setDimentionId(transactionId);
			matchVo.setStatus(status);
			matchList.add(matchVo);
		}

		TransactionMatchDao matchDao = DataEnrichmentDaoProvider.getTransactionMatchDaoImpl();
		matchDao.init(cubeId.toString(), saveReviewInfoVO.getTargetDimension());

		try {
			matchDao.updateStatusOfBestTransactionMatches(matchList);
		} catch (DaoFailedException e) {
			throw new EPASSApplicationException(null, e);
		}

		log.debug("In saveTransactionReviewInfo method ... end");
	}

	/**
	 * Stored Procedure execution wrapper class for Close Review for Transaction
	 * Classification.
	 */
	private class CloseTransClassificationReviewProc extends StoredProcedure {

		/**
		 * Each constant names a parameter of the routine. execute binds values to these names, so
		 * a constant and its declareParameter entry must match.
		 */
		private static final String FACT_TAB_NAME = "fact_tab_name";

		private static final String FACT_SYSID_COL_NAME = "fact_sys_id_col_name";

		private static final String FACT_AUXILIARY_TABLE = "fact_aux_tab_name";

		private static final String TRAN_AUX_TAB_COLUMN_ID = "fact_aux_id_col_name";

		private static final String TRAN_AUX_TAB_COLUMN_TRANSACTION_ID = "fact_aux_tranc_id_col_name";

		private static final String TRAN_AUX_TAB_COLUMN_RID = "fact_aux_rid_col_name";

		private static final String TRAN_AUX_TAB_COLUMN_STATUS = "fact_aux_status_col_name";

		private static final String TARGET_DIM = "existing_dim_tab_name";

		private static final String TARGET_DIM_SYS_ID = "existing_dim_id_col_name";

		private static final String TARGET_DIM_REF_Col = "fact_ref_col_name_ed";

		private static final String FACT_ASSOCIATION_COL = "fact_ref_assoc_name_ed";

		private static final String ASSOCIATION_ID = "association_dim_col_name";

		private static final String APPLYASSOCIATIONS = "consider_associations";

		private static final String TRAINING_SET_TAB_NAME = "training_set_tab_name";

		private static final String ACCEPT_STATUS = "review_status_accept";

		private static final String REJECT_STATUS = "review_status_reject";

		private static final String NOTSURE_STATUS = "review_status_notsure";

		private static final String EMPTY_STATUS = "review_status_empty";

		private static final String ROLLUP_INFO_TABLE = "rollup_info_table";

		private static final String ROLLUP_INFO_COLUMN_IS_DIRTY = "isdirty";

		private static final String ROLLUP_INFO_COLUMN_ROLL_UP_TABLE_NAME = "rollup_col_name";

		private static final String SPEND_ROLLUP_TABLE_NAME = "rollup_table_name";

		private static final String FK_SPEND_ROLLUP_TABLE_NAME = "fk_dimension_rollup_table_name";

		private static final String FK_DIM_NAME = "assc_dim_name";

		private static final String FK_DIM_LEGACY_ID_COL = "assc_dim_legacy_col_name";

		private static final String FK_ASS_DIM_SYS_ID = "assc_dim_pk_col_name";

		private static final String REMOVE_MATCHES = "remove_matches";

		private static final String FACT_AUX_FIELD_ENTRY_COL_NAME = "fact_aux_field_entry_col_name";

		private static final String FACT_FIELD_ENTRY_COL_NAME = "fact_field_entry_col_name";

		private static final String FACT_DATE_FILTER_COL_NAME = "fact_date_filter_col_name";

		private static final String FACT_DATE_FILTER_VALUE = "fact_date_filter_value";

		private static final String UNCATEGORIZED_NODE_ID = "uncategorized_node_id";

		/**
		 * Declares the parameters of de_close_review_tc. Table and column names are VARCHAR, while
		 * the four status codes and the remove flag are INTEGER. compile() then fixes the
		 * declaration, after which Spring rejects further declareParameter calls.
		 */
		public CloseTransClassificationReviewProc(DataSource dataSource) {
			super(dataSource, "de_close_review_tc");
			declareParameter(new SqlParameter(FACT_TAB_NAME, Types.VARCHAR));
			declareParameter(new SqlParameter(FACT_SYSID_COL_NAME, Types.VARCHAR));
			declareParameter(new SqlParameter(FACT_AUXILIARY_TABLE, Types.VARCHAR));
			declareParameter(new SqlParameter(TRAN_AUX_TAB_COLUMN_ID, Types.VARCHAR));
			declareParameter(new SqlParameter(TRAN_AUX_TAB_COLUMN_TRANSACTION_ID, Types.VARCHAR));
			declareParameter(new SqlParameter(TRAN_AUX_TAB_COLUMN_RID, Types.VARCHAR));
			declareParameter(new SqlParameter(TRAN_AUX_TAB_COLUMN_STATUS, Types.VARCHAR));
			declareParameter(new SqlParameter(TARGET_DIM, Types.VARCHAR));
			declareParameter(new SqlParameter(TARGET_DIM_SYS_ID, Types.VARCHAR));
			declareParameter(new SqlParameter(TARGET_DIM_REF_Col, Types.VARCHAR));
			declareParameter(new SqlParameter(FACT_ASSOCIATION_COL, Types.VARCHAR));
			declareParameter(new SqlParameter(ASSOCIATION_ID, Types.VARCHAR));
			declareParameter(new SqlParameter(APPLYASSOCIATIONS, Types.VARCHAR));
			declareParameter(new SqlParameter(TRAINING_SET_TAB_NAME, Types.VARCHAR));
			declareParameter(new SqlParameter(ACCEPT_STATUS, Types.INTEGER));
			declareParameter(new SqlParameter(REJECT_STATUS, Types.INTEGER));
			declareParameter(new SqlParameter(NOTSURE_STATUS, Types.INTEGER));
			declareParameter(new SqlParameter(EMPTY_STATUS, Types.INTEGER));
			declareParameter(new SqlParameter(ROLLUP_INFO_TABLE, Types.VARCHAR));
			declareParameter(new SqlParameter(ROLLUP_INFO_COLUMN_IS_DIRTY, Types.VARCHAR));
			declareParameter(new SqlParameter(ROLLUP_INFO_COLUMN_ROLL_UP_TABLE_NAME, Types.VARCHAR));
			declareParameter(new SqlParameter(SPEND_ROLLUP_TABLE_NAME, Types.VARCHAR));
			declareParameter(new SqlParameter(FK_SPEND_ROLLUP_TABLE_NAME, Types.VARCHAR));
			declareParameter(new SqlParameter(FK_DIM_NAME, Types.VARCHAR));
			declareParameter(new SqlParameter(FK_DIM_LEGACY_ID_COL, Types.VARCHAR));
			declareParameter(new SqlParameter(FK_ASS_DIM_SYS_ID, Types.VARCHAR));
			declareParameter(new SqlParameter(REMOVE_MATCHES, Types.INTEGER));
			declareParameter(new SqlParameter(FACT_AUX_FIELD_ENTRY_COL_NAME, Types.VARCHAR));
			declareParameter(new SqlParameter(FACT_FIELD_ENTRY_COL_NAME, Types.VARCHAR));
			declareParameter(new SqlParameter(FACT_DATE_FILTER_COL_NAME, Types.VARCHAR));
			declareParameter(new SqlParameter(FACT_DATE_FILTER_VALUE, Types.VARCHAR));
			declareParameter(new SqlParameter(UNCATEGORIZED_NODE_ID, Types.VARCHAR));
			compile();
		}

		/**
		 * Fills the parameter map with caller values for table and column names. It adds fixed
		 * names for the auxiliary table, its columns and the rollup_info table, plus the status
		 * codes from ReviewStatusType and a remove flag. Any output of the routine is discarded
		 * and 0 is always returned.
		 */
		public int execute(String sFactTableName, String sFactSysIdColName, String sTarget_Dim, String sTarget_Dim_Sysid,
				String sTarget_Dim_Refcol, String sFactAssociationCol, String sAssociationId,
				String sApplyAssociations, String sTrainingsetTabName, String sSpend_Rollup_Table_Name,
				String sFk_Spend_Rollup_Table_Name, String sFk_Dim_Name, String sFk_Dim_Legacy_ID_ColName,
				String sFk_Ass_Dim_SysId, String fact_aux_field_entry_col_name, String fact_field_entry_col_name,
				String fact_date_filter_col_name, String fact_date_filter_value, String uncategorized_node_id) {
			
			Map inParams = new HashMap();
			// The remove flag compares the configured default dimension name with sTarget_Dim as
			// passed, rather than a formatted name. For example, a target of UNSPSC gives
			// remove_matches 0.
			boolean removeMatches = !EPASSConfig.getInstance().getStringParameter(
					"epass.sa.ddl.default.unspsc.dimension.name",
					"UNSPSC")
					.equals(sTarget_Dim);
			inParams.put(FACT_TAB_NAME, sFactTableName);
			inParams.put(FACT_SYSID_COL_NAME, sFactSysIdColName);
			inParams.put(FACT_AUXILIARY_TABLE, "FACT_class_AUX");
			inParams.put(TRAN_AUX_TAB_COLUMN_ID, "id");
			inParams.put(TRAN_AUX_TAB_COLUMN_TRANSACTION_ID, "transaction_id");
			inParams.put(TRAN_AUX_TAB_COLUMN_RID, "rid");
			inParams.put(TRAN_AUX_TAB_COLUMN_STATUS, "status");
			inParams.put(TARGET_DIM, sTarget_Dim);
			inParams.put(TARGET_DIM_SYS_ID, sTarget_Dim_Sysid);
			inParams.put(TARGET_DIM_REF_Col, sTarget_Dim_Refcol);
			inParams.put(FACT_ASSOCIATION_COL, sFactAssociationCol);
			inParams.put(ASSOCIATION_ID, sAssociationId);
			inParams.put(APPLYASSOCIATIONS, sApplyAssociations);
			inParams.put(TRAINING_SET_TAB_NAME, sTrainingsetTabName);
			inParams.put(ACCEPT_STATUS, ReviewStatusType.ACCEPT);
			inParams.put(REJECT_STATUS, ReviewStatusType.REJECT);
			inParams.put(NOTSURE_STATUS, ReviewStatusType.NOTSURE);
			inParams.put(EMPTY_STATUS, ReviewStatusType.EMPTY_STATUS);
			inParams.put(ROLLUP_INFO_TABLE, "rollup_info");
			inParams.put(ROLLUP_INFO_COLUMN_IS_DIRTY, "is_dirty");
			inParams.put(ROLLUP_INFO_COLUMN_ROLL_UP_TABLE_NAME, "rollup_table_name");
			inParams.put(SPEND_ROLLUP_TABLE_NAME, sSpend_Rollup_Table_Name);
			inParams.put(FK_SPEND_ROLLUP_TABLE_NAME, sFk_Spend_Rollup_Table_Name);
			inParams.put(FK_DIM_NAME, sFk_Dim_Name);
			inParams.put(FK_DIM_LEGACY_ID_COL, sFk_Dim_Legacy_ID_ColName);
			inParams.put(FK_ASS_DIM_SYS_ID, sFk_Ass_Dim_SysId);
			inParams.put(REMOVE_MATCHES, removeMatches ? new Integer(1) : new Integer(0));
			inParams.put(FACT_AUX_FIELD_ENTRY_COL_NAME, fact_aux_field_entry_col_name);
			inParams.put(FACT_FIELD_ENTRY_COL_NAME, fact_field_entry_col_name);
			inParams.put(FACT_DATE_FILTER_COL_NAME, fact_date_filter_col_name);
			inParams.put(FACT_DATE_FILTER_VALUE, fact_date_filter_value);
			inParams.put(UNCATEGORIZED_NODE_ID, uncategorized_node_id);
			// Spring's execute(Map) binds each map entry to the declared parameter of the same
			// name.
			execute(inParams);
			return 0;
		}
	}

	/**
	 * Applies a chosen match to every review item that meets the search criteria. The DAO first
	 * fetches the items that meet them for matchId. That list and the initialised DAO are then
	 * handed to the inherited updateFilteredReviewItems. The new matches it returns are inserted
	 * into the transaction match table.
	 */
	@Override
	public void updateFilteredReviewItemsWithSelectedMatch(FilteredReviewItemsUpdateVO filteredRiviewUpdateVo,
			Integer cubeId) throws EPASSApplicationException {
		String matchId = filteredRiviewUpdateVo.getMatchId();
		String targetDimension = filteredRiviewUpdateVo.getTargetDimension();
		ClassificationReviewSearchCriteriaVO searchCriteria = filteredRiviewUpdateVo.getSearchCriteria();
		TransactionMatchDao auxDao = DataEnrichmentDaoProvider.getTransactionMatchDaoImpl();
		auxDao.init(cubeId.toString(), targetDimension);
		List filteredMatchList = null;
		try {
			filteredMatchList = auxDao.getMatchesForGivenCriteria(searchCriteria, matchId);

			filteredRiviewUpdateVo.setFilteredMatchList(filteredMatchList);
			// The VO carries the already initialised DAO, so updateFilteredReviewItems works
			// against the same cube and target dimension.
			filteredRiviewUpdateVo.setMatchDao(auxDao);
			List<CategoryMatchVO> newMatches = updateFilteredReviewItems(filteredRiviewUpdateVo, cubeId);

			// Insert new matches into transaction aux table.
			auxDao.createNewMatchsForTransactionClassification(newMatches);

		} catch (DaoFailedException e) {
			log.error("Failed to update Filtered Review Items With Selected Match: error accessing aux table ", e);
			throw new EPASSApplicationException(
					"Failed to retrieve data from auxiliary table."
							+ "Failed to update Filtered Review Items With Selected Match: error accessing aux table ",
					null, e);
		}

	}

	/**
	 * Counts best matches for the same criteria and status narrowing as getBestMatchesForReview.
	 * The status is written into the caller's search criteria, which must be non-null when a
	 * specific status is given.
	 */
	@Override
	public int getBestMatchesForReviewSize(GetReviewInfoVO getReviewInfoVO) throws RemoteException,
			EPASSApplicationException {
		String dimensionName = getReviewInfoVO.getTargetDimName();
		int jobType = getReviewInfoVO.getJobType();
		Integer inputsetId = getReviewInfoVO.getCubeId();
		Integer status = getReviewInfoVO.getStatus();

		log.debug("In getDataFromAuxTable method ... start");
		dimensionName = SqlUtils.formatEntityForSQL(dimensionName);

		MatchedListData data = new MatchedListData();
		data.setInputsetId(inputsetId);
		data.setDimensionName(dimensionName);
		data.setJobTypeId(jobType);

		

		TransactionMatchDao matchDao = DataEnrichmentDaoProvider.getTransactionMatchDaoImpl();
		matchDao.init(inputsetId.toString(), dimensionName);

		ClassificationReviewSearchCriteriaVO searchCriteria = getReviewInfoVO.getSearchCriteria();
		

		Integer count = null;
		try {
			if (status != null && !status.equals(ReviewStatusType.ALL)) {
				searchCriteria.setMatchStatus(status);
			}
			count = matchDao.getBestTransactionMatchesCount(searchCriteria);
		} catch (DaoFailedException e) {
			throw new EPASSApplicationException(null, e);
		}

		// The Integer count is unboxed on return, so a null count from the DAO would raise a
		// NullPointerException here.
		return count;

	}
}
