/*
 * Serves the knowledge-base variant of classification review: it lists, counts and re-marks a
 * dimension's best matches, and closes a review by merging the dimension tree, cleaning up matches
 * and rolling up spend. Most methods get a knowledge-base match DAO from
 * DataEnrichmentDaoProvider, call init with the cube or input set id and a dimension name before
 * any other DAO call, and wrap DaoFailedException in EPASSApplicationException. Page sort columns
 * pass through two static maps before reaching the DAO. saveReview may run a bulk status update
 * first and then always hands off to the parent class.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.review;

import com.fendano.BusinessLogic.Constant.ReviewStatusType;
import com.fendano.Framework.Grid.dataenrichment.dataaccess.DEClassificationDBHelper;
import com.fendano.Utility.Exception.EPASSApplicationException;
import com.fendano.Utility.PerfStats;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DataEnrichmentDaoHelper;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DataEnrichmentDaoProvider;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DimensionAuxDaoInterface;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DimensionDaoInterface;
import com.melnenix.spendmanager.components.dataenrichment.services.review.close.DimensionMetaInformationVO;
import com.melnenix.spendmanager.components.dataenrichment.services.review.close.DimensionTreeMergeInterface;
import com.melnenix.spendmanager.components.dataenrichment.services.review.close.DimensionTreeMergeProvider;
import com.melnenix.spendmanager.components.dataenrichment.services.review.close.TreeMergeParameterVO;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.exceptions.TreeMergingFailedException;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.CategoryMatchVO;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.ClassificationReviewSearchCriteriaVO;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.CloseReviewInfoVO;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.GetReviewInfoVO;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.MatchedDimension;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.MatchedListData;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.PageInfoVO;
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
 * Knowledge-base specialisation of ClassificationReviewDataProvider; the search criteria and page
 * info it receives are mutated in place before being handed to the DAO.
 */
public class KnowldgeBaseReviewDataProvider extends ClassificationReviewDataProvider {
	private static final Logger log = Logger
			.getLogger(KnowldgeBaseReviewDataProvider.class);

	/**
	 * Demotes the current best match and promotes another by making two separate DAO calls in
	 * order: the current match's status is reset to EMPTY_STATUS, then the target match is set to
	 * NOTSURE rather than accepted. The cube id string is used as the DAO's input set key.
	 */
	@Override
	public void swapMatch(String cubeId, String dimensionName, Integer currentBestMatchDimensionId, Integer targetBestMatchId) throws EPASSApplicationException {
		DimensionAuxDaoInterface matchDao = DataEnrichmentDaoProvider.getKnowledgeBaseMatchDaoImpl();
		// init runs before either update, following the same pattern as every other DAO use in
		// this class.
		matchDao.init(cubeId, dimensionName);
		try {
			List matchVoList = new ArrayList();
			// updateStatusOfBestMatches takes a list, so the single demotion is wrapped in a
			// one-element list carrying only a status and a dimension id.
			CategoryMatchVO matchVo = new CategoryMatchVO();
			matchVo.setStatus(ReviewStatusType.EMPTY_STATUS);
			matchVo.setDimentionId(currentBestMatchDimensionId);
			matchVoList.add(matchVo);
			matchDao.updateStatusOfBestMatches(matchVoList);
			matchDao.updateMatchStatusForGivenId(targetBestMatchId, ReviewStatusType.NOTSURE);
		} catch (DaoFailedException e) {
			log.error("Failed to retrieve data from auxiliary table.", e);
			throw new EPASSApplicationException(
					"Failed to retrieve data from auxiliary table.", null, e);
		}
	}


	/**
	 * Closes a review in two timed phases. Phase one gathers table and column names into a
	 * DimensionMetaInformationVO, wraps it with flags and both DAOs in a TreeMergeParameterVO, and
	 * runs mergeDimentionTree. It then deletes non-accepted matches, flags the rest as previously
	 * accepted and updates the training set. Phase two rolls up spend. Merge and DAO failures are
	 * mapped to one message key.
	 */
	@Override
	public void closeReview(CloseReviewInfoVO closeReviewInfoVO)
			throws RemoteException, EPASSApplicationException {
		closeReviewInfoVO.getSessionService();
		Integer inputSetId = closeReviewInfoVO.getInputSetId();
		String dimensionName = closeReviewInfoVO.getDimensionName();
		String target=closeReviewInfoVO.getKbType();
		int jobType=closeReviewInfoVO.getJobType();
		boolean fullTreePathEnabled=closeReviewInfoVO.isFullTreePathEnabled();
		DataSource dataSource=closeReviewInfoVO.getDataSource();
		String kbVersionInfo=closeReviewInfoVO.getKbVersion();
		PerfStats.EventDuration ed1 = new PerfStats.EventDuration("01_closeReviewWrtKb()");
		log.debug("In AuxiliaryTableDBHelper's closeReviewWrtKb method ... start");
		// inputSetId+"" turns the id into a string for the helpers; a null id would become "null"
		// here but fail later at inputSetId.toString().
		String dimensionNameColName = DataEnrichmentDaoHelper.getDimensionNameColumnName(inputSetId+"", dimensionName);
		String dimensionIdColumnName = DataEnrichmentDaoHelper
		.getDimensionLegacyIdColumnName(inputSetId+"", dimensionName);
		String dimensionParentIdColumnName = DataEnrichmentDaoHelper
		.getDimensionLegacyParentIdColumnName(inputSetId+"", dimensionName);
		// Only the dimension name stored in the meta VO is SQL-quoted; the DAO helpers and DAO
		// init calls receive the raw dimensionName.
		String dimension = SqlUtils.formatEntityForSQL(dimensionName);
		String sysIdColumnName = DataEnrichmentDaoHelper.getSystemIdColumnName(dimensionName);
		String parentSysIdColumnName = DataEnrichmentDaoHelper.getParentSystemIdColumnName(dimensionName);
		// The auxiliary table name depends on the job type as well as the dimension.
		String auxTableName = DataEnrichmentDaoHelper.getAuxiliaryDimTabName(dimensionName, jobType);
		boolean isFullTreePathEnabled = fullTreePathEnabled;	
		// The training set table is picked by kb type and kb version; it is only used after the
		// merge, in updateTrainingSet.
		String trainingSetTableName = DataEnrichmentDaoHelper.getKbTrainingSetTableName(target,kbVersionInfo);
		String spendRollupTableName = DataEnrichmentDaoHelper
				.getSpendRollupTableName(dimensionName);
		//Quote the legacy id column names for SQL
		String legacyIdColumnName = SqlUtils
		.formatEntityForSQL(dimensionIdColumnName);
		String legacyParentIdColumnName = SqlUtils
		.formatEntityForSQL(dimensionParentIdColumnName);
		String kbType=target;
		String kbVersion=kbVersionInfo;
		// The same constant 4 is passed as placement_type_id by CloseReviewWrtKbStroredProc.
		Integer placementType=new Integer(4);
		// prepare DimensionMetaInformationVO structure
		DimensionMetaInformationVO metaInfo = new DimensionMetaInformationVO();
		metaInfo.setDimensionName(dimension);
		metaInfo.setNameColumnName(dimensionNameColName);
		metaInfo.setLegacyIdColumnName(legacyIdColumnName);
		metaInfo.setLegacyParentIdColumnName(legacyParentIdColumnName);
		metaInfo.setSystemIdColumnName(sysIdColumnName);
		metaInfo.setParentSystemIDColumnName(parentSysIdColumnName);
		// These literal column names are handed to the merger as they are, so they must match the
		// actual table columns.
		metaInfo.setKbTypeColumnName("kb_type");
		metaInfo.setKbVersionColumnName("kb_version_info");
		metaInfo.setKbInstanceIdColumnName("matched_kb_instance_id");
		metaInfo.setKbConceptIdColumnName("matched_kb_concept_id");
		metaInfo.setScoreColumnName("matched_kb_score");
		metaInfo.setPlacementTypeColumnName("placement_id");
		metaInfo.setAuxTableName(auxTableName);
		metaInfo.setSpendRollUpTableName(spendRollupTableName);
		metaInfo.setAuxTableMatchIdColumnName("rid");
		metaInfo.setAuxTableScoreColumnName("score");
		metaInfo.setAuxTableDimensionIdColumnName("dimension_id");
		metaInfo.setAuxTableNameColumnName("node_name");
		// Instance matching is enabled only when the kb type is exactly "Supplier"
		// (case-sensitive); a null kb type throws NullPointerException at this point, before any
		// DAO work.
		boolean isInstanceMatch=false;
		if (kbType.equals("Supplier")){
			isInstanceMatch = true;
		}
		// prepare TreeMergeParameterVO structure
		TreeMergeParameterVO treeMergeParamVO = new TreeMergeParameterVO();
		treeMergeParamVO.setDimensionMetaInfo(metaInfo);
		treeMergeParamVO
				.setFullTreePathEnabled(isFullTreePathEnabled);
		treeMergeParamVO.setInstanceMatch(isInstanceMatch);
		treeMergeParamVO.setKbType(kbType);
		treeMergeParamVO.setKbVersion(kbVersion);
		treeMergeParamVO.setPlacementType(placementType);
		try {
			// prepare dimensionTreeMergeImpl interface
			DimensionTreeMergeInterface treeMerger = DimensionTreeMergeProvider
					.getDimensionTreeMergeImpl();
			// prepare the match and dimension DAOs
			DimensionAuxDaoInterface matchDao = DataEnrichmentDaoProvider
					.getKnowledgeBaseMatchDaoImpl();
			// Both DAOs are bound to the same input set and unquoted dimension name before being
			// placed in the parameter VO the merger reads.
			matchDao.init(inputSetId.toString(), dimensionName);
			DimensionDaoInterface dimensionDao = DataEnrichmentDaoProvider
					.getDimensionDaoImpl();
			dimensionDao.init(inputSetId.toString(), dimensionName);
			treeMergeParamVO.setDimensionDao(dimensionDao);
			treeMergeParamVO.setMatchDao(matchDao);
			// call merger implementation of interface to merge the tree
			treeMerger.mergeDimentionTree(treeMergeParamVO,dataSource);
			// The three cleanup steps run only after mergeDimentionTree returns normally; a
			// TreeMergingFailedException skips straight to the catch and leaves the matches
			// untouched.
			matchDao.deleteNonAcceptedMatches();
			matchDao.setPreviouslyAcceptedMatchStatus(true);
			matchDao.updateTrainingSet(trainingSetTableName);
		} catch (TreeMergingFailedException e) {
			log.error(
							"ERROR: CloseReview Failed:Error during merging of dimension tree",
							e);
			throw new EPASSApplicationException(
					"err.dataenrich.close.review.wrt.kb.failed", null, e);
		} catch (DaoFailedException e) {
			log
					.error(
							"ERROR: CloseReview Failed:Error during merging of dimension tree: error in accessing aux table",
							e);
			throw new EPASSApplicationException(
					"err.dataenrich.close.review.wrt.kb.failed", null, e);
		} 
		// Reached only on success; on failure the exception leaves before ed1 ends and before any
		// rollup happens.
		ed1.endEvent();
		PerfStats.EventDuration ed2 = new PerfStats.EventDuration("02_closeReviewWrtKb()");
		log.debug("Performing Rollup after Close Review... start");
		// The rollup sits outside the try block, so whatever it throws is not wrapped by the
		// catches above.
		new  DEClassificationDBHelper().rollup(inputSetId, dimensionName);
		log.debug("Performing Rollup after Close Review... end");
		log
				.debug("In AuxiliaryTableDBHelper's closeReviewWrtKb method ... end");
		ed2.endEvent();
	}

	/**
	 * Builds the review list for one tab. The tab decides the previously-accepted filter, a
	 * concrete status narrows the criteria, and page info selects a paged or a full DAO query.
	 * Rows are keyed by their dimension system id.
	 */
	@Override
	public MatchedListData getBestMatchesForReview(
			GetReviewInfoVO getReviewInfoVO) throws RemoteException,
			EPASSApplicationException {
		String dimensionName = getReviewInfoVO.getDimensionName();
		int jobType = getReviewInfoVO.getJobType();
		Integer inputsetId = getReviewInfoVO.getCubeId();
		Integer status = getReviewInfoVO.getStatus();
		Integer tabValue = getReviewInfoVO.getTabValue();
		// Unlike closeReview and getOtherBestMatchesForReview, this method passes the SQL-quoted
		// name to DAO init and stores it in the result.
		dimensionName = SqlUtils.formatEntityForSQL(dimensionName);
		MatchedListData data = new MatchedListData();
		data.setInputsetId(inputsetId);
		data.setDimensionName(dimensionName);
		data.setJobTypeId(jobType);
		
		List<MatchedDimension> results = null;
		DimensionAuxDaoInterface matchDao = DataEnrichmentDaoProvider
				.getKnowledgeBaseMatchDaoImpl();
		matchDao.init(inputsetId.toString(),dimensionName);
		ClassificationReviewSearchCriteriaVO searchCriteria = getReviewInfoVO.getSearchCriteria();
		PageInfoVO pageInfoVO = getReviewInfoVO.getPageInfo();
		// A null tab value throws NullPointerException here, and a null search criteria object
		// fails on the next line.
		boolean isPreviouslyAcceptedMatch = tabValue.equals(ReviewStatusType.PREVIOUSLY_ACCEPTED_MATCH);
		searchCriteria.setPreviouslyAcceptedMatch(isPreviouslyAcceptedMatch);
		// A null or ALL status leaves whatever match status the criteria already held; it does not
		// clear it.
		if (status != null && !status.equals(ReviewStatusType.ALL) )			
			searchCriteria.setMatchStatus(status);
		try {
			if(getReviewInfoVO.getPageInfo() != null)
			{
				// For example, "Score" gives sort field score with id field dimensionId, while an
				// unknown or null name falls back to fullTreePath with auxiliaryId.
				String sqlSortColumnName = getSqlColumnName(pageInfoVO.getSortByColumnName());
				String associatedId = getAssociatedId(pageInfoVO.getSortByColumnName());
				boolean isDescendingSort = pageInfoVO.isSortInDescendingOrder();
				// Start and end rows are unboxed and passed as they are, with no zero-start shift
				// as in executePagingQuery; a missing value throws NullPointerException.
				int startRowNumber = pageInfoVO.getStartRowNum();
				int endRowNumber = pageInfoVO.getEndRowNum();
				results = matchDao.getPaginatedListOfBestMatches(searchCriteria, sqlSortColumnName, isDescendingSort, startRowNumber, endRowNumber, associatedId);
			}
			else 
				results = matchDao.getBestMatches(searchCriteria);
		} catch (DaoFailedException e) {
			throw new EPASSApplicationException(null, e);
		}
			
		for (MatchedDimension e : results) {
			// The key is the system id as a string, so sys id 42 is stored under "42".
			data.addToMatchedDimensionList(e, e.getDimensionSYSID() + "");
		}
		
		log.debug("In getDataFromAuxTable method ... end");
		return data;
	}

	/**
	 * Runs a parameterless query whose row mapper adds each row to data as it maps it, so the list
	 * returned by execute is not needed. The anonymous subclass compiles in its instance
	 * initializer, which must happen before execute.
	 */
	private void executeQuery(DataSource ds, String query,
			String sysIDColName, final MatchedListData data)
			throws EPASSApplicationException {
		try {
			MappingSqlQuery mappingSqlQuery = new MappingSqlQuery(ds, query) {
				{
					compile();
				}

				public Object mapRow(ResultSet rs, int rowNumber)
						throws SQLException {
					// The system id column name varies by dimension, so it comes from the caller;
					// the other column names are fixed.
					int dimension_SYS_ID = rs.getInt(sysIDColName);
					String fullTreePath = rs.getString("full_tree_path");
					// The score is read with getFloat and widened, so it has float precision,
					// unlike DimensionReviewRowMapper, which reads a double.
					double score = rs.getFloat("score");
					int classification_status = rs.getInt("status");
					String dimensionFullTreePath = rs
							.getString("dimension_full_tree_path");
					double transactionSpend = rs.getDouble("transaction_spend");
					MatchedDimension matchedDim = new MatchedDimension(
							dimension_SYS_ID, score, fullTreePath,
							classification_status, dimensionFullTreePath,
							transactionSpend);
					matchedDim.setAuxiliaryId(rs.getInt("id"));
					data.addToMatchedDimensionList(matchedDim, dimension_SYS_ID
							+ "");
					return matchedDim;
				}
			};
			mappingSqlQuery.execute();
		} catch (DataAccessException accessException) {
			log.error("Failed to retrieve data from auxiliary table.",
					accessException);
			throw new EPASSApplicationException(
					"Failed to retrieve data from auxiliary table.", null,
					accessException);
		}
	}

	/**
	 * Builds SQL text made only of " and ..." conditions so it can be appended after an existing
	 * WHERE clause; with no criteria set it returns an empty string. Path filters are lower-cased,
	 * have single quotes doubled and '*' turned into '%', and are wrapped in '%': "It*Hard'w"
	 * becomes like '%it%hard''w%'. Spend bounds are inclusive and use Double.toString, e.g.
	 * 1000.0.
	 */
	private String getSearchCriteriaClause(
			ClassificationReviewSearchCriteriaVO searchCriteria,
			String auxiliaryTableName, String spendRollupTableName) {
		StringBuffer searchClause = new StringBuffer();
		String kbPathCriteria = searchCriteria.getKbPathCriteria();
		String dimentionPathCriteria = searchCriteria.getDimentionPathCriteria();
		Double spendLessThan = searchCriteria.getSpendLessThanCriteria();
		Double spendGreaterThan = searchCriteria.getSpendGreaterThanCriteria();
		Double scoreLessThan = searchCriteria.getScoreLessThanCriteria();
		Double scoreGreaterThan = searchCriteria.getScoreGreaterThanCriteria();
		if (null != kbPathCriteria) {
			kbPathCriteria = kbPathCriteria.toLowerCase();
			searchClause.append(" and lower("  +
					  auxiliaryTableName
					+ ".full_tree_path) like " 
					+ "'%"
					+ kbPathCriteria
							.replace("'", "''").replace('*', '%') + "%'");
		}
		if (null != dimentionPathCriteria) {
			dimentionPathCriteria = dimentionPathCriteria.toLowerCase();
			searchClause.append(" and lower("  +
					   spendRollupTableName
					+ ".dimension_full_tree_path) like " 
					+ "'%"
					+ dimentionPathCriteria
							.replace("'", "''").replace('*', '%') + "%'");
		}
		if (null != spendLessThan) {
			searchClause.append(" and " + spendRollupTableName
					+ ".transaction_spend<=" + spendLessThan.toString());
		}
		if (null != spendGreaterThan) {
			searchClause.append(" and " + spendRollupTableName
					+ ".transaction_spend>=" + spendGreaterThan.toString());
		}
		// Score filters compare against round((1-score)*100,2), not the stored score: a stored
		// 0.123 is compared as 87.7, so a greater-than bound of 80 keeps rows with score at or
		// below 0.2.
		if (null != scoreLessThan) {
			searchClause.append(" and round((1-" + auxiliaryTableName
					+ ".score)*100,2)<=" + scoreLessThan.toString());
		}
		if (null != scoreGreaterThan) {
			searchClause.append(" and round((1-" + auxiliaryTableName
					+ ".score)*100,2)>=" + scoreGreaterThan.toString());
		}
		return searchClause.toString();
	}

	/**
	 * Lists the alternative matches for one dimension id, keyed by system id as in
	 * getBestMatchesForReview, with the unquoted dimension name used for DAO init.
	 */
	@Override
	public MatchedListData getOtherBestMatchesForReview(
			GetReviewInfoVO getReviewInfoVO) throws RemoteException,
			EPASSApplicationException {
		String dimensionName = getReviewInfoVO.getDimensionName();
		int jobType = getReviewInfoVO.getJobType();
		Integer inputsetId = getReviewInfoVO.getCubeId();
		String dimensionID = getReviewInfoVO.getDimensionId();

		DimensionAuxDaoInterface matchDao = DataEnrichmentDaoProvider
				.getKnowledgeBaseMatchDaoImpl();

		matchDao.init(inputsetId.toString(), dimensionName);
		List<MatchedDimension> otherBestMatches = null;
		try {
			otherBestMatches = matchDao.getOtherBestMatches(dimensionID);
		} catch (DaoFailedException e) {
			throw new EPASSApplicationException(null, e);
		}

		MatchedListData data = new MatchedListData();
		data.setInputsetId(inputsetId);
		data.setDimensionName(dimensionName);
		data.setJobTypeId(jobType);

		for (MatchedDimension match : otherBestMatches) {
			data.addToMatchedDimensionList(match, match.getDimensionSYSID()
					+ "");
		}

		return data;
	}

	/**
	 * Wraps the de_close_review stored procedure with 23 declared input parameters whose names are
	 * the constant values below; execute supplies a value under every one of these names.
	 */
	private class CloseReviewWrtKbStroredProc
			extends StoredProcedure
	{

		private static final String DIM_NAME = "dim_table";
		private static final String DIM_COL_NAME = "name";
		private static final String SYS_ID = "sys_id";
		private static final String PARENT_SYS_ID = "parent_sys_id";
		private static final String AUXILARY_TAB_NAME = "aux_table";
		private static final String AUX_DIM_ID = "aux_dim_id";
		private static final String COL_DATAONE = "col_names";
		private static final String COL_DATATWO = "col_values";
		private static final String ACCEPT_STATUS = "accept_status";
		private static final String NOTSURE_STATUS = "notsure_status";
		private static final String REJECT_STATUS = "reject_status";
		private static final String EMPTY_STATUS = "empty_status";
		private static final String FULLTREEPATH_ENABLED = "full_tree_path";
		private static final String KB_CLASSIFICATION = "placement_type_id";
		private static final String KB_TRAININGSET_TAB_NAME = "training_table";
		private static final String ROLLUP_INFO_TABLE_NAME = "rollup_info_table";
		private static final String ROLLUP_INFO_COLUMN_IS_DIRTY = "isdirty";
		private static final String ROLLUP_INFO_COLUMN_ROLL_UP_TABLE_NAME = "rollup_col_name";
		private static final String SPEND_ROLL_UP_TABLE_NAME = "rollup_table_name";
		private static final String DIM_ID_COL_NAME = "legacy_column_name sysname";
		private static final String DIM_PARENT_ID_COL_NAME = "parent_legacy_column_name";
		private static final String TARGET = "target";
		private static final String KB_VERSION_INFO = "kb_version_info";

		public CloseReviewWrtKbStroredProc(DataSource dataSource) {
			// Spring builds the call from the declared parameters in declaration order, and
			// compile must come after every declareParameter, because declaring after compilation
			// is rejected.
			super(dataSource, "de_close_review");		
			declareParameter(new SqlParameter(DIM_NAME,Types.VARCHAR));
			declareParameter(new SqlParameter(DIM_COL_NAME, Types.VARCHAR));
			declareParameter(new SqlParameter(SYS_ID, Types.VARCHAR));
			declareParameter(new SqlParameter(PARENT_SYS_ID,Types.VARCHAR));
			declareParameter(new SqlParameter(AUXILARY_TAB_NAME,Types.VARCHAR));
			declareParameter(new SqlParameter(AUX_DIM_ID,Types.VARCHAR));
			declareParameter(new SqlParameter(COL_DATAONE,Types.VARCHAR));
			declareParameter(new SqlParameter(COL_DATATWO,Types.VARCHAR));
			declareParameter(new SqlParameter(ACCEPT_STATUS,Types.INTEGER));
			declareParameter(new SqlParameter(NOTSURE_STATUS,Types.INTEGER));
			declareParameter(new SqlParameter(REJECT_STATUS,Types.INTEGER));
			declareParameter(new SqlParameter(EMPTY_STATUS,Types.INTEGER));
			declareParameter(new SqlParameter(FULLTREEPATH_ENABLED,Types.VARCHAR));
			declareParameter(new SqlParameter(KB_CLASSIFICATION,Types.INTEGER));
			declareParameter(new SqlParameter(KB_TRAININGSET_TAB_NAME,Types.VARCHAR));
			declareParameter(new SqlParameter(ROLLUP_INFO_TABLE_NAME,Types.VARCHAR));
			declareParameter(new SqlParameter(ROLLUP_INFO_COLUMN_IS_DIRTY,Types.VARCHAR));
			declareParameter(new SqlParameter(ROLLUP_INFO_COLUMN_ROLL_UP_TABLE_NAME,Types.VARCHAR));
			declareParameter(new SqlParameter(SPEND_ROLL_UP_TABLE_NAME,Types.VARCHAR));
			declareParameter(new SqlParameter(DIM_ID_COL_NAME,Types.VARCHAR));
			declareParameter(new SqlParameter(DIM_PARENT_ID_COL_NAME,Types.VARCHAR));
			declareParameter(new SqlParameter(TARGET,Types.VARCHAR));
			declareParameter(new SqlParameter(KB_VERSION_INFO,Types.VARCHAR));
			
		    compile();
		}

		/**
		 * Maps the caller's table and column names onto the procedure parameters and adds fixed
		 * values: aux_dim_id "dimension_id", the four ReviewStatusType codes, placement type 4,
		 * and the rollup_info table and column names. The procedure's output map is discarded and
		 * 0 is returned every time.
		 */
		public int execute(String sDimTable, String sDimColName,String sSysId,String sParentSysId, String sAuxTable,
			  String sColdAtaOne, String sColdAtaTwo, String sFullTreePath,String sKbTrainingsetTable,String sSpendRollupTableName, 
			  String sLegacyColumnName, String sParentLegacyColumnName, String sTarget, String sKbversionInfo)
		{			
			 Map inParams = new HashMap();
			 inParams.put(DIM_NAME, sDimTable);
			 inParams.put(DIM_COL_NAME, sDimColName);
			 inParams.put(SYS_ID,sSysId);
			 inParams.put(PARENT_SYS_ID,sParentSysId);
			 inParams.put(AUXILARY_TAB_NAME,sAuxTable);
			 inParams.put(AUX_DIM_ID, "dimension_id");
			 inParams.put(COL_DATAONE, sColdAtaOne);
			 inParams.put(COL_DATATWO, sColdAtaTwo);
			 inParams.put(ACCEPT_STATUS, ReviewStatusType.ACCEPT);
			 inParams.put(NOTSURE_STATUS, ReviewStatusType.NOTSURE);
			 inParams.put(REJECT_STATUS, ReviewStatusType.REJECT);
			 inParams.put(EMPTY_STATUS, ReviewStatusType.EMPTY_STATUS);
			 inParams.put(FULLTREEPATH_ENABLED, sFullTreePath);
			 inParams.put(KB_CLASSIFICATION, new Integer(4));			 
			 inParams.put(KB_TRAININGSET_TAB_NAME, sKbTrainingsetTable);
			 inParams.put(ROLLUP_INFO_TABLE_NAME, "rollup_info");
			 inParams.put(ROLLUP_INFO_COLUMN_IS_DIRTY, "is_dirty");
			 inParams.put(ROLLUP_INFO_COLUMN_ROLL_UP_TABLE_NAME, "rollup_table_name");
			 inParams.put(SPEND_ROLL_UP_TABLE_NAME, sSpendRollupTableName);
			 inParams.put(DIM_ID_COL_NAME, sLegacyColumnName);
			 inParams.put(DIM_PARENT_ID_COL_NAME, sParentLegacyColumnName);
			 inParams.put(TARGET, sTarget);
			 inParams.put(KB_VERSION_INFO, sKbversionInfo);		
			
			 // This calls the inherited Spring execute(Map), not this method again, because the
			 // argument is a Map.
			 execute(inParams);

			return 0;
		}
	}
	
	public void updateFilteredReviewItemsWithSelectedMatch(String dimensionName, String matchId,
			ClassificationReviewSearchCriteriaVO searchCriteria, Integer cubeId) throws EPASSApplicationException {
	}

	
	/**
	 * Fetches the matches that fit the search criteria for the chosen match id, stores that list
	 * and the DAO in the VO, lets the inherited updateFilteredReviewItems derive new
	 * CategoryMatchVOs from it, and persists those through createNewMatchs. The VO must hold both
	 * list and DAO before updateFilteredReviewItems runs.
	 */
	@Override
	public void updateFilteredReviewItemsWithSelectedMatch(
			FilteredReviewItemsUpdateVO filteredRiviewUpdateVo, Integer cubeId)
			throws EPASSApplicationException {
		String dimensionName = filteredRiviewUpdateVo.getDimensionName();
		String matchId = filteredRiviewUpdateVo.getMatchId();
		DimensionAuxDaoInterface auxDao = DataEnrichmentDaoProvider.getKnowledgeBaseMatchDaoImpl();
		auxDao.init(cubeId.toString(), dimensionName);
		List filteredMatchList = null;
		try {
			filteredMatchList = auxDao.getMatchesForGivenCriteria(filteredRiviewUpdateVo.getSearchCriteria(), matchId);
			filteredRiviewUpdateVo.setFilteredMatchList(filteredMatchList);
			filteredRiviewUpdateVo.setMatchDao(auxDao);			
			
			List<CategoryMatchVO> newMatches = updateFilteredReviewItems(filteredRiviewUpdateVo, cubeId);
			
			auxDao.createNewMatchs(newMatches);
			
		} catch (DaoFailedException e) {
			log.error("Failed to update Filtered Review Items With Selected Match: error accessing aux table ", e);
			throw new EPASSApplicationException(
					"Failed to retrieve data from auxiliary table."	+ "Failed to update Filtered Review Items With Selected Match: error accessing aux table ", null, e);
		}
	}
	
	/**
	 * When both the reject-all and not-sure-all flags are set, the ternary checks reject first, so
	 * REJECT wins. A missing filter is replaced by an empty criteria object, and a supplied one is
	 * mutated by setMatchStatus.
	 */
	@Override
	public void saveReview(SaveReviewInfoVO saveReviewInfoVO, Integer cubeId) throws RemoteException,
			EPASSApplicationException {
		//Implements a "save wrt selection" by having the DAO work on a "bulk update" of the entire set
		if( saveReviewInfoVO.isNotSureAllSelected() || saveReviewInfoVO.isRejectAllSelected() ) {
			int status = saveReviewInfoVO.isRejectAllSelected() ? ReviewStatusType.REJECT : ReviewStatusType.NOTSURE;
			ClassificationReviewSearchCriteriaVO filterCriteria = saveReviewInfoVO.getFilterCriteria();
			String dimensionName = saveReviewInfoVO.getDimensionName();			
			filterCriteria = ( filterCriteria == null ) ? new ClassificationReviewSearchCriteriaVO() : filterCriteria;
			filterCriteria.setMatchStatus(status);
			DimensionAuxDaoInterface auxDao = DataEnrichmentDaoProvider.getKnowledgeBaseMatchDaoImpl();
			auxDao.init(cubeId.toString(), dimensionName);

			try{
				auxDao.changeReviewStatusForAllSelectedMatches(filterCriteria);
			}catch( DaoFailedException daoEx ) {
				log.error("Failed to save Classification Data (Best Matches) to DB", daoEx);
				throw new EPASSApplicationException("Failed to save Classification Data (Best Matches) to DB"
													, null, daoEx);				
			}
		}
		// Runs in both paths, after the bulk status change when one was made.
		super.saveReview(saveReviewInfoVO, cubeId);
	}
	
	/**
	 * Counts the rows getBestMatchesForReview would list, using a quoted dimension name in the
	 * same way; returning count unboxes it, so a null count from the DAO throws
	 * NullPointerException.
	 */
	@Override
	public int getBestMatchesForReviewSize(GetReviewInfoVO getReviewInfoVO)
			throws RemoteException, EPASSApplicationException {
		String dimensionName = getReviewInfoVO.getDimensionName();
		int jobType = getReviewInfoVO.getJobType();
		Integer inputsetId = getReviewInfoVO.getCubeId();
		Integer status = getReviewInfoVO.getStatus();
		Integer tabValue = getReviewInfoVO.getTabValue();
		dimensionName = SqlUtils.formatEntityForSQL(dimensionName);
		MatchedListData data = new MatchedListData();
		data.setInputsetId(inputsetId);
		data.setDimensionName(dimensionName);
		data.setJobTypeId(jobType);
		
		DimensionAuxDaoInterface matchDao = DataEnrichmentDaoProvider.getKnowledgeBaseMatchDaoImpl();
		matchDao.init(inputsetId.toString(),dimensionName);
		ClassificationReviewSearchCriteriaVO searchCriteria = getReviewInfoVO.getSearchCriteria();
		Integer count = null;
		try {
			// These two criteria changes mirror getBestMatchesForReview and must stay identical,
			// or page counts will not match page contents.
			boolean isPreviouslyAcceptedMatch = tabValue.equals(ReviewStatusType.PREVIOUSLY_ACCEPTED_MATCH);
			searchCriteria.setPreviouslyAcceptedMatch(isPreviouslyAcceptedMatch);
			if (status != null && !status.equals(ReviewStatusType.ALL) )			
				searchCriteria.setMatchStatus(status);
			count = matchDao.getBestMatchesCount(searchCriteria); 		
		
		} catch (DaoFailedException e) {
			throw new EPASSApplicationException(null, e);
		}			
		return count;
	}
	
	/**
	 * Maps the logical sort column names from PageInfoVO to the field names passed as the sort
	 * column; its six keys are the same as those of the map below.
	 */
	private static Map<String,String> sqlFieldMapping = new HashMap<String, String>();
	/**
	 * Gives the id field passed with each sort column: the classified-dimension path and spend use
	 * dimensionSYSID, the others use dimensionId.
	 */
	private static Map<String,String> sqlIdFieldTableMapping = new HashMap<String, String>();
	static{
			sqlFieldMapping.put("auxId","auxiliaryId");
			sqlFieldMapping.put("HierarchyPath_in_KnowledgeBase","fullTreePath");
			sqlFieldMapping.put("Hierarchypath_in_ClassifiedDimension","dimensionFullTreePath");
			sqlFieldMapping.put("Score","score");
			sqlFieldMapping.put("Transaction_Spend($)","transactionSpend");
			sqlFieldMapping.put("Status","status");
	
	sqlIdFieldTableMapping.put("auxId","dimensionId");
	sqlIdFieldTableMapping.put("HierarchyPath_in_KnowledgeBase","dimensionId");
	sqlIdFieldTableMapping.put("Hierarchypath_in_ClassifiedDimension","dimensionSYSID");
	sqlIdFieldTableMapping.put("Score","dimensionId");
	sqlIdFieldTableMapping.put("Transaction_Spend($)","dimensionSYSID");
	sqlIdFieldTableMapping.put("Status","dimensionId");
	}
	
	/**
	 * An unmapped or null name falls back to fullTreePath, because HashMap.get(null) returns null
	 * here.
	 */
	private String getSqlColumnName(String logicalColName)
	{
		String sqlColName = sqlFieldMapping.get(logicalColName);
		if(sqlColName == null)
			sqlColName = "fullTreePath";
		return sqlColName;
	}
	
	/**
	 * The fallback auxiliaryId differs from the explicit knowledge-base path entry: both sort on
	 * fullTreePath, but the explicit key pairs it with dimensionId.
	 */
	private String getAssociatedId(String logicalColName){
		String sqlIdColName = sqlIdFieldTableMapping.get(logicalColName);
		if(sqlIdColName == null)
			sqlIdColName = "auxiliaryId";
		return sqlIdColName;
	}
	
	/**
	 * Pages through a query via GetPageDataProc, ordered by the mapped sort and id fields, and
	 * adds each row to data by system id. It rejects missing row bounds and rewrites pageInfoVO
	 * itself when the start is zero.
	 */
	private void executePagingQuery(DataSource ds, String query, String sysIDColName,
			final MatchedListData data,PageInfoVO pageInfoVO)
	{
		// These checks come before intValue() is called below, which would otherwise throw
		// NullPointerException on a missing bound.
		if(pageInfoVO.getStartRowNum() == null)
			throw new IllegalArgumentException("Missing start row in page info.");
		if(pageInfoVO.getEndRowNum() == null)
			throw new IllegalArgumentException("Missing end row in page info.");
		String sqlColName = getSqlColumnName(pageInfoVO.getSortByColumnName());
		String associatedId = getAssociatedId(pageInfoVO.getSortByColumnName());
		String orderBy = GetPageDataProc.buildOrderBy(sqlColName
											, pageInfoVO.isSortInDescendingOrder()
											, associatedId);
		RowMapper rowMapper = new DimensionReviewRowMapper(sysIDColName);
		GetPageDataProc proc = new GetPageDataProc(ds,rowMapper);
		// A start row of 0 is shifted to a one-based range
		if(pageInfoVO.getStartRowNum().intValue() == 0) {
			pageInfoVO.setStartRowNum(1);
			// The end also moves up by one so the page size stays the same: rows 0..25 become
			// 1..26, still 26 rows.
			pageInfoVO.setEndRowNum(pageInfoVO.getEndRowNum().intValue() + 1);
		}
		
		List<MatchedDimension> results = proc.execute(query, orderBy, pageInfoVO.getStartRowNum(), pageInfoVO.getEndRowNum());
		for(MatchedDimension e : results) {
			data.addToMatchedDimensionList(e, e.getDimensionSYSID() + "" );
		}
	}
	
	/**
	 * Maps one row through setters, reading score as a double; unlike the mapper in executeQuery
	 * it does not add to MatchedListData, so the caller does that. Only the system id column name
	 * varies.
	 */
	private class DimensionReviewRowMapper implements RowMapper
	{
		private String sysIdColName = null;
		public DimensionReviewRowMapper(String sysIdColName)
		{
			this.sysIdColName = sysIdColName;
		}
		public Object mapRow(ResultSet rs, int i) throws SQLException {
			MatchedDimension dimReviewEntry = new MatchedDimension();
			dimReviewEntry.setAuxiliaryId(rs.getInt("id"));
			dimReviewEntry.setFullTreePath(rs.getString("full_tree_path"));
			dimReviewEntry.setDimensionFullTreePath(rs.getString("dimension_full_tree_path"));
			dimReviewEntry.setScore(rs.getDouble("score"));
			dimReviewEntry.setStatus(rs.getInt("status"));
			dimReviewEntry.setTransactionSpend(rs.getDouble("transaction_spend"));
			dimReviewEntry.setDimensionSYSID(rs.getInt(sysIdColName));
			
			return dimReviewEntry;
		}
	}
	
}
