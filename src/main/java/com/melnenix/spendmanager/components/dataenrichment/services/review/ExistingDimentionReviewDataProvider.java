/*
 * Serves the review screen for matches of a dimension's nodes against an existing dimension, and
 * passes all data work to a match DAO. Each public method gets a fresh DAO from
 * DataEnrichmentDaoProvider and binds it to the cube or input set id and the dimension name with
 * init before any other call. The read paths fill a MatchedListData keyed by each match's system
 * id, and the status paths change review statuses in the auxiliary table. closeReview builds the
 * table and column metadata, runs the tree merge, prunes the matches that were not accepted,
 * updates the training set and then rolls up spend. DAO failures are wrapped in
 * EPASSApplicationException, and two static maps turn grid column names into sort properties.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.review;

import com.fendano.BusinessLogic.Constant.ReviewStatusType;
import com.fendano.Framework.Grid.dataenrichment.dataaccess.DEClassificationDBHelper;
import com.fendano.Utility.Exception.EPASSApplicationException;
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
 * This data provider will be responsible for operation requested
 * by the Review GUI. 
 * 
 *
 */
public class ExistingDimentionReviewDataProvider extends ClassificationReviewDataProvider
{

	/**
	 * Class-wide logger used for start and end debug traces and for errors logged, with their
	 * cause, just before they are rethrown as EPASSApplicationException.
	 */
	private static final Logger log = Logger.getLogger(ExistingDimentionReviewDataProvider.class);

	/**
	 * @throws EPASSApplicationException 
	 */
	public void swapMatch(String cubeId, String dimensionName, Integer currentBestMatchDimensionId, Integer targetBestMatchId) throws EPASSApplicationException{
		
		// Moves the review marker from one best match to another. First the current best match
		// goes back to EMPTY_STATUS through the batch update, then the target gets NOTSURE. The
		// two updates are separate DAO calls, so if the second fails the first has already run and
		// nothing in this method reverts it.
		DimensionAuxDaoInterface matchDao = DataEnrichmentDaoProvider.getDimensionMatchDaoImpl();
		matchDao.init(cubeId, dimensionName);
		
		// The batch update takes a list, so the single current match is wrapped in a one-element
		// list of CategoryMatchVO.
		List matchVoList;
		try {
			matchVoList = new ArrayList();
			CategoryMatchVO matchVo = new CategoryMatchVO();
			matchVo.setStatus(ReviewStatusType.EMPTY_STATUS);
			// The current best match is addressed by its dimension id inside the VO, while the
			// target is addressed directly by id in the following call.
			matchVo.setDimentionId(currentBestMatchDimensionId);
			matchVoList.add(matchVo);
			matchDao.updateStatusOfBestMatches(matchVoList);
			matchDao.updateMatchStatusForGivenId(targetBestMatchId, ReviewStatusType.NOTSURE);
		} catch (DaoFailedException e) {
			
			// Wrapped with a null message key and the DAO exception as cause, so callers only see
			// the application exception type.
			throw new EPASSApplicationException(null, e);
		}
		
	}


	/* (non-Javadoc)
	 * @see com.melnenix.spendmanager.components.dataenrichment.services.review.ClassificationReviewDataProvider#closeReview(com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.CloseReviewInfoVO)
	 */
	public void closeReview(CloseReviewInfoVO closeReviewInfoVO) throws RemoteException, EPASSApplicationException {
		
		closeReviewInfoVO.getSessionService();
		// Closes the review in three phases: derive the SQL names of the dimension's tables and
		// columns, merge the reviewed matches into the dimension tree through DAOs bound to this
		// input set, then recompute the spend rollup. Each phase depends on the one before it, and
		// a failure in the merge phase stops the method before the rollup runs.
		Integer inputSetId = closeReviewInfoVO.getInputSetId();
		String dimensionName = closeReviewInfoVO.getDimensionName();
		String targetDimension = closeReviewInfoVO.getTargetDimension();
		closeReviewInfoVO.getKbType();
		int jobType = closeReviewInfoVO.getJobType();
		closeReviewInfoVO.isClassifyUnclassifiedNodesWrtKb();
		DataSource dataSource = closeReviewInfoVO.getDataSource();

		log.debug("In AuxiliaryTableDBHelper's closeReviewWrtEd method ... start");
		
		// The helpers take the input set id as text, so id 42 becomes "42". The later init calls
		// use toString on the same id, so a null id fails there with a NullPointerException.
		String dimensionNameColName = DataEnrichmentDaoHelper.getDimensionNameColumnName(inputSetId + "", dimensionName);
		String dimensionIdColumnName = DataEnrichmentDaoHelper.getDimensionLegacyIdColumnName((inputSetId+""), dimensionName);
		String dimensionParentIdColumnName = DataEnrichmentDaoHelper.getDimensionLegacyParentIdColumnName((inputSetId+""), dimensionName);
		// Only the dimension name and the two legacy id column names pass through
		// SqlUtils.formatEntityForSQL. The name and system id column names go into the metadata
		// exactly as the helpers return them.
		String dimension = SqlUtils.formatEntityForSQL(dimensionName);
		String sysIdColumnName = DataEnrichmentDaoHelper.getSystemIdColumnName(dimensionName);
		String parentSysIdColumnName = DataEnrichmentDaoHelper.getParentSystemIdColumnName(dimensionName);
		// The auxiliary table name depends on both the dimension and the job type. The training
		// set table is named after the target dimension, not the reviewed one.
		String auxTableName = DataEnrichmentDaoHelper.getAuxiliaryDimTabName(dimensionName,jobType);
		String trainingSetTableName = DataEnrichmentDaoHelper.getTrainingSetTableName(targetDimension);
		String spendRollupTableName = DataEnrichmentDaoHelper.getSpendRollupTableName(dimensionName);
		String legacyIdColumnName = SqlUtils.formatEntityForSQL(dimensionIdColumnName);
		String legacyParentIdColumnName = SqlUtils.formatEntityForSQL(dimensionParentIdColumnName);
		// placement type of an existing dimension
		Integer placementType = new Integer(5);
		
		// The metadata tells the tree merger which physical tables and columns to read and write
		// for this dimension, so every value set here must match the real schema.
		DimensionMetaInformationVO metaInfo = new DimensionMetaInformationVO();
		metaInfo.setDimensionName(dimension);
		metaInfo.setNameColumnName(dimensionNameColName);
		metaInfo.setLegacyIdColumnName(legacyIdColumnName);
		metaInfo.setLegacyParentIdColumnName(legacyParentIdColumnName);
		metaInfo.setSystemIdColumnName(sysIdColumnName);
		metaInfo.setParentSystemIDColumnName(parentSysIdColumnName);
		// Fixed column names on the dimension side for the knowledge base type, its version, the
		// matched instance and concept, the score and the placement.
		metaInfo.setKbTypeColumnName("kb_type");
		metaInfo.setKbVersionColumnName("kb_version_info");
		metaInfo.setKbInstanceIdColumnName("matched_kb_instance_id");
		metaInfo.setKbConceptIdColumnName("matched_kb_concept_id");
		metaInfo.setScoreColumnName("matched_kb_score");
		metaInfo.setPlacementTypeColumnName("placement_id");
		metaInfo.setAuxTableName(auxTableName);
		metaInfo.setSpendRollUpTableName(spendRollupTableName);
		// Fixed column names inside the auxiliary match table: the match row id, its score, the
		// dimension node id and the node name.
		metaInfo.setAuxTableMatchIdColumnName("rid");
		metaInfo.setAuxTableScoreColumnName("score");
		metaInfo.setAuxTableDimensionIdColumnName("dimension_id");
		metaInfo.setAuxTableNameColumnName("node_name");
		
		// Both switches are off, so this merge runs without instance matching and without full
		// tree path handling.
		boolean isInstanceMatch = false;
		boolean isFullTreePathEnabled = false;
		
		// The parameter object gets its metadata, flags and placement here. Its two DAOs are
		// attached inside the try block, after they have been created and initialised.
		TreeMergeParameterVO treeMergeParamVO = new TreeMergeParameterVO();
		treeMergeParamVO.setDimensionMetaInfo(metaInfo);
		treeMergeParamVO.setFullTreePathEnabled(isFullTreePathEnabled);
		treeMergeParamVO.setInstanceMatch(isInstanceMatch);
		treeMergeParamVO.setPlacementType(placementType);
	
		try{
			// The merger and both DAOs come from providers. Both DAOs are initialised with the
			// same input set and dimension before the merge, because the merger works through
			// them.
			DimensionTreeMergeInterface treeMerger = DimensionTreeMergeProvider.getDimensionTreeMergeImpl();
			DimensionAuxDaoInterface matchDao = DataEnrichmentDaoProvider.getDimensionMatchDaoImpl();
			matchDao.init(inputSetId.toString(), dimensionName);
			DimensionDaoInterface dimensionDao = DataEnrichmentDaoProvider.getDimensionDaoImpl();
			dimensionDao.init(inputSetId.toString(), dimensionName);
			
			// The merger receives the same DAO instances that are used for the clean-up below, so
			// they share the state set by init.
			treeMergeParamVO.setDimensionDao(dimensionDao);
			treeMergeParamVO.setMatchDao(matchDao);
			
			// The merge runs while all match rows are still in the auxiliary table. The next two
			// calls remove the rows whose status is not accepted and flag the rest.
			treeMerger.mergeDimentionTree(treeMergeParamVO, dataSource);
			
			//delete the mappings whose status is not acceptable at this point after calling TreeMerge. 
			matchDao.deleteNonAcceptedMatches();
			// Flags the surviving matches as previously accepted. getBestMatchesForReview sets a
			// previously-accepted flag on its search criteria when that tab is chosen.
			matchDao.setPreviouslyAcceptedMatchStatus(true);
			
			// Runs last in this block, so the training set for the target dimension is updated
			// only from matches that survived the clean-up.
			matchDao.updateTrainingSet(trainingSetTableName);
			
		}catch (TreeMergingFailedException e) {
			// Merge failures and DAO failures both map to the same message key after being logged.
			// Either one ends the method before the rollup.
			log.error("ERROR: CloseReview Failed:Error during merging of dimension tree", e);
			throw new EPASSApplicationException("err.dataenrich.close.review.wrt.ed.failed", null, e);
		}
		catch (DaoFailedException e) {
			log.error("ERROR: CloseReview Failed:Error during merging of dimension tree: error accessing aux table", e);
			throw new EPASSApplicationException("err.dataenrich.close.review.wrt.ed.failed", null, e);
		}
		
//		 spend roll up
		log.debug("Performing Rollup after Close Review... start");
		// Rollup runs only after the merge and clean-up succeed. It sits outside the try, so its
		// failures are not caught by the two handlers above and not wrapped with the close-review
		// key.
		new DEClassificationDBHelper().rollup(inputSetId, dimensionName);
		log.debug("Performing Rollup after Close Review... end");

		log.debug("In AuxiliaryTableDBHelper's closeReviewWrtEd method ... end");
	}

	
	/* (non-Javadoc)
	 * @see com.melnenix.spendmanager.components.dataenrichment.services.review.ClassificationReviewDataProvider#getBestMatchesForReview(com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.GetReviewInfoVO)
	 */
	public MatchedListData getBestMatchesForReview(GetReviewInfoVO getReviewInfoVO) throws RemoteException, EPASSApplicationException{
		
		// Loads the best matches for one review tab. The request's search criteria are adjusted in
		// place for the tab and status. The DAO then returns either one sorted page or every
		// match, and each match is added to the result under its system id.
		String dimensionName = getReviewInfoVO.getDimensionName();
		int jobType = getReviewInfoVO.getJobType();
		Integer inputsetId = getReviewInfoVO.getCubeId();
		Integer status = getReviewInfoVO.getStatus();
		Integer tabValue = getReviewInfoVO.getTabValue();
		// A Boolean wrapper; a null value is treated the same as false by the check further down.
		Boolean classifyNodesWRTED = getReviewInfoVO.isClassifyNodesWRTED();
		
		log.debug("In getDataFromAuxTable method ... start");
		
		// The result carries the request's input set, dimension and job type even when no match is
		// found.
		MatchedListData data = new MatchedListData();
		data.setInputsetId(inputsetId);
		data.setDimensionName(dimensionName);
		data.setJobTypeId(jobType);
				
		try {
			ClassificationReviewSearchCriteriaVO searchCriteria = getReviewInfoVO.getSearchCriteria();
			PageInfoVO pageInfoVO = getReviewInfoVO.getPageInfo();
	
			// tabValue must not be null, because equals is called on it. The caller's criteria
			// object is changed: the previously-accepted flag follows the tab. A status filter is
			// set only when a status is given and it is not ALL. For example, status NOTSURE sets
			// the match status to NOTSURE, while ALL or null leaves the criteria's existing status
			// untouched.
			boolean isPreviouslyAcceptedMatch = tabValue.equals(ReviewStatusType.PREVIOUSLY_ACCEPTED_MATCH);
			searchCriteria.setPreviouslyAcceptedMatch(isPreviouslyAcceptedMatch);
			if(status != null && !status.equals(ReviewStatusType.ALL)){
				searchCriteria.setMatchStatus(status);
			}
		
			
			DimensionAuxDaoInterface matchDao = DataEnrichmentDaoProvider.getDimensionMatchDaoImpl();
			matchDao.init(inputsetId.toString(), dimensionName);
			List<MatchedDimension> results = null;
			
			try {
				// The presence of page info selects the paged query; without it the full list is
				// loaded.
				if (getReviewInfoVO.getPageInfo() != null){
					// display the paginated list.
					String sqlSortColumnName = getSqlColumnName(pageInfoVO.getSortByColumnName());
					String associatedId = getAssociatedId(pageInfoVO.getSortByColumnName());
					boolean isDescendingSort = pageInfoVO.isSortInDescendingOrder();
					// Row bounds are passed to the DAO as given; no shift from zero-based to
					// one-based rows happens on this path.
					int startRowNumber = pageInfoVO.getStartRowNum();
					int endRowNumber = pageInfoVO.getEndRowNum();
					results = matchDao.getPaginatedListOfBestMatches(searchCriteria, sqlSortColumnName, isDescendingSort, startRowNumber, endRowNumber, associatedId);
				}
				else
				{
					results = matchDao.getBestMatches(searchCriteria);
				}
			} catch (DaoFailedException e) {
				// DAO failures are wrapped here with no message key. The outer catch handles only
				// Spring's DataAccessException.
				throw new EPASSApplicationException(null, e);
			}
			
			// Each match is keyed by its system id as text, so system id 17 is stored under "17".
			for (MatchedDimension e : results) {
				data.addToMatchedDimensionList(e,e.getDimensionSYSID()+"");
			}
		
			if(classifyNodesWRTED != null && classifyNodesWRTED.equals(Boolean.TRUE)){
				throw new UnsupportedOperationException("i guess we have to look into this secion of code :-)." +
						"Don't forget to make similar changes in *Size() version.");
			}
				
		} catch (DataAccessException accessException) {
			// Spring data-access errors raised while building the list are logged and rethrown
			// with a readable message.
			log.error("Failed to retrieve data from auxiliary table.", accessException);
			throw new EPASSApplicationException("Failed to retrieve data from auxiliary table.", null, accessException);
		}
		
		log.debug("In getDataFromAuxTable method ... end");
		return data;
	}


	
	/**
	 * Builds a SQL filter fragment in which each condition starts with " and ", so it can be
	 * appended after an existing WHERE clause. Null criteria add nothing, so all-null criteria
	 * return an empty string. Path criteria are lower-cased, '*' becomes the SQL wildcard '%',
	 * single quotes are doubled and the text is wrapped in '%' for a substring match. For example,
	 * Office*Chairs gives "like '%office%chairs%'". Spend bounds are inclusive.
	 */
	private String getSearchCriteriaClause(ClassificationReviewSearchCriteriaVO searchCriteria, String auxiliaryTableName, String spendRollupTableName) {
		StringBuffer searchClause = new StringBuffer();
		String referencePathCriteria = searchCriteria.getReferencedPathCriteria();
		String dimentionPathCriteria = searchCriteria.getDimentionPathCriteria();
		Double spendLessThan = searchCriteria.getSpendLessThanCriteria();
		Double spendGreaterThan = searchCriteria.getSpendGreaterThanCriteria();
		Double scoreLessThan = searchCriteria.getScoreLessThanCriteria();
		Double scoreGreaterThan = searchCriteria.getScoreGreaterThanCriteria();

		
		if (null != referencePathCriteria) {
			referencePathCriteria = referencePathCriteria.toLowerCase(); 
			searchClause.append(" and lower(" + auxiliaryTableName + ".full_tree_path) like " + "'%" +
				referencePathCriteria.replace('*', '%').replace("'", "''") + "%'");
		}
		if (null != dimentionPathCriteria) {
			dimentionPathCriteria = dimentionPathCriteria.toLowerCase();
			searchClause.append(" and lower(" + spendRollupTableName + ".dimension_full_tree_path) like " + "'%" + 
			    dimentionPathCriteria.replace('*', '%').replace("'", "''") + "%'");
		}
		if (null != spendLessThan) {
			searchClause.append(" and " + spendRollupTableName + ".transaction_spend<=" + spendLessThan.toString());
		}
		if (null != spendGreaterThan) {
			searchClause.append(" and " + spendRollupTableName + ".transaction_spend>=" + spendGreaterThan.toString());
		}
		if (null != scoreLessThan) {
			// Score bounds compare round((1-score)*100,2), not the stored value. A stored score of
			// 0.25 is compared as 75.00, so a "score at most 80" filter keeps it.
			searchClause.append(" and round((1-" + auxiliaryTableName + ".score)*100,2)<=" + scoreLessThan.toString());
		}
		if (null != scoreGreaterThan) {
			searchClause.append(" and round((1-" + auxiliaryTableName + ".score)*100,2)>=" + scoreGreaterThan.toString());
		}
		return searchClause.toString();
	}



	/**
	 * @throws EPASSApplicationException 
	 * @throws RemoteException
	 */
	public MatchedListData getOtherBestMatchesForReview(GetReviewInfoVO getReviewInfoVO) throws RemoteException, EPASSApplicationException {
		
		
		
		// Lists the alternative matches for one dimension node, identified by the request's
		// dimension id as text. The result has the same shape and system-id keys as
		// getBestMatchesForReview, and a DAO failure is wrapped without a message key.
		String dimensionName = getReviewInfoVO.getDimensionName();
		int jobType = getReviewInfoVO.getJobType();
		Integer inputsetId = getReviewInfoVO.getCubeId();
		String dimensionID = getReviewInfoVO.getDimensionId();
		
		
		DimensionAuxDaoInterface matchDao = DataEnrichmentDaoProvider.getDimensionMatchDaoImpl();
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
			data.addToMatchedDimensionList(match,match.getDimensionSYSID()+"");
		}
		return data;
		
	}

	/**
	 * Stored procedure implementation to perform the Close Review operations
	 * wrt to Existing Dimension.
	 * 
	 *
	 * TODO: is it really required to break the rollup info table name
	 * into parts and then create the (table name) string again?
	 */
	private class CloseReviewWrtEdProc extends StoredProcedure{

		/**
		 * Names of the stored procedure's parameters. Each constant is both a declared
		 * SqlParameter name and a key in the map built by execute, so a rename must change both
		 * places.
		 */
		private static final String DIM_NAME = 					"dim_table";
		private static final String DIM_COL_NAME = 				"name";
		private static final String DIM_ID_COL_NAME =  				"legacy_column_name";
		private static final String DIM_PARENT_ID_COL_NAME =  		"parent_legacy_column_name";
		private static final String SYS_ID 	= 						"sys_id";
		private static final String PARENT_SYS_ID = 				"parent_sys_id";
		private static final String AUXILARY_TAB_NAME = 			"aux_exists_dim";
		private static final String AUX_DIM_ID = 					"aux_dim_id";
		private static final String AUXILARY_DIM_TAB_NAME = 		"aux_kb_table";

		private static final String ACCEPT_STATUS =					"accept_status";
		private static final String NOTSURE_STATUS =				"notsure_status";
		private static final String REJECT_STATUS =					"reject_status";
		private static final String EMPTY_STATUS =					"empty_status";
		private static final String CLASSIFY_UNCLASSIFIED_NODES_WRT_KB
																=	"classifyunclassifiednodeswrtkb";

		private static final String DIM_CLASSIFICATION = 			"placement_type_id";
		private static final String TARGET_DIMENSION =				"training_exists_dim";
		private static final String KB_TYPE	= 						"training_kb_table";
		
		private static final String ROLLUP_INFO_TABLE_NAME = 		"rollup_info_table";
		private static final String ROLLUP_INFO_COLUMN_IS_DIRTY	= 	"isdirty";
		private static final String ROLLUP_INFO_COLUMN_ROLL_UP_TABLE_NAME
																=	"rollup_col_name";
		private static final String SPEND_ROLL_UP_TABLE_NAME	= 	"rollup_table_name";
		
		/**
		 * 
		 * Constructor. 
		 * 
		 */
		public CloseReviewWrtEdProc(DataSource dataSource){
			// Binds the class to the stored procedure de_close_review_existing_dim. Spring's
			// StoredProcedure binds parameters in declaration order, so the order of the
			// declareParameter calls below, not the order of the constants, must match the
			// procedure signature. The two legacy column parameters are declared last.
			super (dataSource,"de_close_review_existing_dim");
			declareParameter(new SqlParameter(DIM_NAME,Types.VARCHAR));
			declareParameter(new SqlParameter(DIM_COL_NAME, Types.VARCHAR));
			declareParameter(new SqlParameter(SYS_ID, Types.VARCHAR));
			declareParameter(new SqlParameter(PARENT_SYS_ID, Types.VARCHAR));
			
			declareParameter(new SqlParameter(AUXILARY_TAB_NAME, Types.VARCHAR));
			declareParameter(new SqlParameter(AUX_DIM_ID, Types.VARCHAR));
			declareParameter(new SqlParameter(AUXILARY_DIM_TAB_NAME, Types.VARCHAR));

			declareParameter(new SqlParameter(ACCEPT_STATUS, Types.INTEGER));
			declareParameter(new SqlParameter(NOTSURE_STATUS, Types.INTEGER));
			declareParameter(new SqlParameter(REJECT_STATUS, Types.INTEGER));
			declareParameter(new SqlParameter(EMPTY_STATUS, Types.INTEGER));

			declareParameter(new SqlParameter(CLASSIFY_UNCLASSIFIED_NODES_WRT_KB, Types.VARCHAR));
			
			declareParameter(new SqlParameter(DIM_CLASSIFICATION, Types.INTEGER));
			declareParameter(new SqlParameter(TARGET_DIMENSION, Types.VARCHAR));
			declareParameter(new SqlParameter(KB_TYPE,Types.VARCHAR));
			
			
			declareParameter(new SqlParameter(ROLLUP_INFO_TABLE_NAME,Types.VARCHAR));
			declareParameter(new SqlParameter(ROLLUP_INFO_COLUMN_IS_DIRTY, Types.VARCHAR));
			declareParameter(new SqlParameter(ROLLUP_INFO_COLUMN_ROLL_UP_TABLE_NAME, Types.VARCHAR));
			declareParameter(new SqlParameter(SPEND_ROLL_UP_TABLE_NAME, Types.VARCHAR));
			declareParameter(new SqlParameter(DIM_ID_COL_NAME, Types.VARCHAR));
			declareParameter(new SqlParameter(DIM_PARENT_ID_COL_NAME, Types.VARCHAR));
			// compile freezes the parameter list, so it must come after every declaration and
			// before any execute.
			compile();	
		}

		/**
		 * Executes the stored procedure. 
		 * Always returns 0.
		 */
		public int execute(String sDimTable, 
			String sDimColName, 
			String sSysId, 
			String sParentSysId, 
			String sAuxTable, 
			String sAuxilaryDimTabName,
			String sClassifyUnclassifiedNodesWrtKb,
			String sTargetDim,
			String sKbType,
			String sSpendRollupTableName,
			String sLegacyColumnName,
			String sParentLegacyColumnName){
			
				// Fills every declared parameter by name. The review status codes come from
				// ReviewStatusType, and the auxiliary id column is fixed as dimension_id. Spring's
				// result map from execute(inParams) is discarded.
				Map inParams = new HashMap();	
				inParams.put(DIM_NAME, sDimTable);
				inParams.put(DIM_COL_NAME, sDimColName);
				inParams.put(SYS_ID, sSysId);
				inParams.put(PARENT_SYS_ID, sParentSysId);
				inParams.put(AUXILARY_TAB_NAME, sAuxTable);
				inParams.put(AUX_DIM_ID, "dimension_id");
				inParams.put(AUXILARY_DIM_TAB_NAME, sAuxilaryDimTabName);
				inParams.put(ACCEPT_STATUS, ReviewStatusType.ACCEPT);
				inParams.put(NOTSURE_STATUS, ReviewStatusType.NOTSURE);
				inParams.put(REJECT_STATUS, ReviewStatusType.REJECT);
				inParams.put(EMPTY_STATUS, ReviewStatusType.EMPTY_STATUS);
				inParams.put(CLASSIFY_UNCLASSIFIED_NODES_WRT_KB, sClassifyUnclassifiedNodesWrtKb);
				// The same placement value that closeReview sets on its tree-merge parameters.
				inParams.put(DIM_CLASSIFICATION, new Integer(5));
				inParams.put(TARGET_DIMENSION, sTargetDim);
				inParams.put(KB_TYPE, sKbType);
				// The rollup info table and its column names are fixed literals; only the spend
				// rollup table name comes from the caller.
				inParams.put(ROLLUP_INFO_TABLE_NAME, "rollup_info");
				inParams.put(ROLLUP_INFO_COLUMN_IS_DIRTY, "is_dirty");
				inParams.put(ROLLUP_INFO_COLUMN_ROLL_UP_TABLE_NAME, "rollup_table_name");
				inParams.put(SPEND_ROLL_UP_TABLE_NAME,sSpendRollupTableName);
				inParams.put(DIM_ID_COL_NAME, sLegacyColumnName);
				inParams.put(DIM_PARENT_ID_COL_NAME, sParentLegacyColumnName);
				
				execute(inParams);
				return 0;
		}
	}
	
	/**
	 * Applies one chosen match to every review item that meets the filter. The auxiliary DAO loads
	 * the matches meeting the VO's criteria for matchId, and both the list and the DAO are stored
	 * in the VO. The inherited updateFilteredReviewItems then computes new CategoryMatchVO rows
	 * from it. The VO is changed in place and must supply the dimension name, match id and
	 * criteria.
	 */
	public void updateFilteredReviewItemsWithSelectedMatch(FilteredReviewItemsUpdateVO filteredRiviewUpdateVo, Integer cubeId) throws EPASSApplicationException {
		String dimensionName = filteredRiviewUpdateVo.getDimensionName();
		String matchId = filteredRiviewUpdateVo.getMatchId();
		
		DimensionAuxDaoInterface auxDao = DataEnrichmentDaoProvider.getDimensionMatchDaoImpl();
		auxDao.init(cubeId.toString(), dimensionName);
		List filteredMatchList = null;
		try {
			filteredMatchList = auxDao.getMatchesForGivenCriteria(filteredRiviewUpdateVo.getSearchCriteria(), matchId);

			filteredRiviewUpdateVo.setFilteredMatchList(filteredMatchList);
			filteredRiviewUpdateVo.setMatchDao(auxDao);
			
			List<CategoryMatchVO> newMatches = updateFilteredReviewItems(filteredRiviewUpdateVo, cubeId);
			
			// The new matches are written only after all of them have been computed. A DAO failure
			// in any step is logged and wrapped with a combined message.
			auxDao.createNewMatchs(newMatches);
				
		} catch (DaoFailedException e) {
			
			log.error("Failed to update Filtered Review Items With Selected Match: error accessing aux table ", e);
			throw new EPASSApplicationException("Failed to retrieve data from auxiliary table."+
				"Failed to update Filtered Review Items With Selected Match: error accessing aux table ", null, e);
		}
		
	}
	
	/**
	 * Handles the bulk "not sure all" and "reject all" actions before the per-item save. When
	 * either is selected, the matches meeting the filter are changed in one DAO call. The
	 * inherited saveReview then runs whether or not a bulk action applied.
	 */
	public void saveReview(SaveReviewInfoVO saveReviewInfoVO, Integer cubeId) throws RemoteException, EPASSApplicationException{
		if(saveReviewInfoVO.isNotSureAllSelected() || saveReviewInfoVO.isRejectAllSelected()){
			// Reject takes precedence: with both flags set, the status is REJECT.
			int status = (saveReviewInfoVO.isRejectAllSelected() ? ReviewStatusType.REJECT : ReviewStatusType.NOTSURE);
			
			ClassificationReviewSearchCriteriaVO filterCriteria = saveReviewInfoVO.getFilterCriteria();
			String dimensionName = saveReviewInfoVO.getDimensionName();
			
			// A missing filter is replaced by an empty criteria object. The chosen status is
			// stored in it as the match status handed to the DAO.
			filterCriteria = (filterCriteria == null ? new ClassificationReviewSearchCriteriaVO() : filterCriteria);
			filterCriteria.setMatchStatus(status);
			
			// This bulk path uses the knowledge base match DAO, while the other methods in this
			// class use the dimension match DAO.
			DimensionAuxDaoInterface auxDao = DataEnrichmentDaoProvider.getKnowledgeBaseMatchDaoImpl();
			auxDao.init(cubeId.toString(), dimensionName);
			
			try {
				auxDao.changeReviewStatusForAllSelectedMatches(filterCriteria);
			} catch (DaoFailedException e) {
				log.error("Failed to save Classification Data (Best Matches) to DB", e);
				throw new EPASSApplicationException("Failed to save Classification Data (Best Matches) to DB", null, e);
			}		
		}
		
		// Runs after any bulk status change, so the per-item save happens last.
		super.saveReview(saveReviewInfoVO, cubeId);
	}
	
	/**
	 * Counts the matches that getBestMatchesForReview would list for the same request. The same
	 * tab and status changes are applied to the caller's search criteria before the DAO is asked
	 * for a count.
	 */
	public int getBestMatchesForReviewSize(GetReviewInfoVO getReviewInfoVO) throws RemoteException, EPASSApplicationException {

		String dimensionName = getReviewInfoVO.getDimensionName();
		int jobType = getReviewInfoVO.getJobType();
		Integer inputsetId = getReviewInfoVO.getCubeId();
		Integer status = getReviewInfoVO.getStatus();
		Integer tabValue = getReviewInfoVO.getTabValue();
		Boolean classifyNodesWRTED = getReviewInfoVO.isClassifyNodesWRTED();

		log.debug("In getDataFromAuxTable method ... start");

		MatchedListData data = new MatchedListData();
		data.setInputsetId(inputsetId);
		data.setDimensionName(dimensionName);
		data.setJobTypeId(jobType);

		// The dimension name is formatted for SQL before it is passed to init on this path.
		dimensionName = SqlUtils.formatEntityForSQL(dimensionName);
		
		DimensionAuxDaoInterface matchDao = DataEnrichmentDaoProvider.getDimensionMatchDaoImpl();
		matchDao.init(inputsetId.toString(), dimensionName);
		
		ClassificationReviewSearchCriteriaVO searchCriteria = getReviewInfoVO.getSearchCriteria();

		Integer count = null;
		try {
			// Same rules as the list method: tabValue must be non-null, and a null or ALL status
			// leaves the criteria's status unchanged.
			boolean isPreviouslyAcceptedMatch = tabValue.equals(ReviewStatusType.PREVIOUSLY_ACCEPTED_MATCH);
			searchCriteria.setPreviouslyAcceptedMatch(isPreviouslyAcceptedMatch);
			
			if (status != null && !status.equals(ReviewStatusType.ALL)) {
				searchCriteria.setMatchStatus(status);
			}
			count = matchDao.getBestMatchesCount(searchCriteria);
		} catch (DaoFailedException e) {
		
			throw new EPASSApplicationException(null, e);
		}
		
		if(classifyNodesWRTED != null && classifyNodesWRTED.equals(Boolean.TRUE)){
			throw new UnsupportedOperationException("not implemented. i guess it is used... :-)");
		}
			
		// The Integer count is unboxed on return, so a null count from the DAO would end in a
		// NullPointerException.
		return count;
	}
	
	

	/**
	 * Filled once when the class loads and only read afterwards. The first map turns a grid column
	 * name into the match property to sort by, and the second gives the id property used with that
	 * sort. For example, "Score" maps to "score" and "dimensionId", and "Transaction_Spend($)"
	 * maps to "transactionSpend" and "dimensionSYSID".
	 */
	private static Map<String, String> sqlFieldMapping = new HashMap<String, String>();
	private static Map<String, String> sqlIdFieldTableMapping = new HashMap<String, String>();
	static{
		sqlFieldMapping.put("auxId", "auxiliaryId"); 
		sqlFieldMapping.put("HierarchyPath_in_KnowledgeBase", "fullTreePath");
		sqlFieldMapping.put("Hierarchypath_in_ClassifiedDimension", "dimensionFullTreePath");
		sqlFieldMapping.put("Score", "score");
		sqlFieldMapping.put("Transaction_Spend($)", "transactionSpend");
		sqlFieldMapping.put("Status", "status");
		sqlIdFieldTableMapping.put("auxId", "dimensionId");
		sqlIdFieldTableMapping.put("HierarchyPath_in_KnowledgeBase", "dimensionId");
		sqlIdFieldTableMapping.put("Hierarchypath_in_ClassifiedDimension", "dimensionSYSID");
		sqlIdFieldTableMapping.put("Score", "dimensionId");
		sqlIdFieldTableMapping.put("Transaction_Spend($)", "dimensionSYSID");
		sqlIdFieldTableMapping.put("Status", "dimensionId");
	}
	
	//Transform logical column name to sql column name and returns value
	private String getSqlColumnName(String logicalColName) {
		// HashMap allows a null key, so both a null name and an unknown name return null here and
		// fall back to the default.
		String sqlColName = sqlFieldMapping.get(logicalColName);
		if (sqlColName == null) {
			// Return a dummy column which will be used as default sort column
			sqlColName = "fullTreePath";
		}
		return sqlColName;
	}
	
	//Transform logical column name to the associated id column name and returns value
		private String getAssociatedId(String logicalColName) {
			// Same fallback rule as getSqlColumnName, except that unknown or null names resolve to
			// auxiliaryId.
			String sqlIdColName = sqlIdFieldTableMapping.get(logicalColName);
			if (sqlIdColName == null) {
				// Return a dummy column which will be used as default sort column
				sqlIdColName = "auxiliaryId";
			}
			return sqlIdColName;
		}

	/**
	 * Runs one page of a given query through GetPageDataProc, with an ORDER BY built from the
	 * page's sort column and its associated id column. Each row is mapped by
	 * DimensionReviewRowMapper and added to data under its system id.
	 */
	private void executePagingQuery(DataSource ds, String query, final String sysIDColName,
			MatchedListData data, PageInfoVO pageInfoVO) {
		// Both row bounds are required, and a null bound fails before any SQL runs.
		if (pageInfoVO.getStartRowNum() == null) {
			throw new IllegalArgumentException("Missing start row in page info.");
		}
		if (pageInfoVO.getEndRowNum() == null) {
			throw new IllegalArgumentException("Missing end row in page info.");
		}

		String sqlColName = getSqlColumnName(pageInfoVO.getSortByColumnName());
		String associatedId = getAssociatedId(pageInfoVO.getSortByColumnName());
		String orderBy = GetPageDataProc.buildOrderBy(sqlColName, pageInfoVO.isSortInDescendingOrder(), associatedId);
		RowMapper rowMapper = new DimensionReviewRowMapper(sysIDColName);
		GetPageDataProc proc = new GetPageDataProc(ds, rowMapper);
		
		//The row max and min value should start from 1
		if (pageInfoVO.getStartRowNum() == 0) {
			pageInfoVO.setStartRowNum(1);
			pageInfoVO.setEndRowNum(pageInfoVO.getEndRowNum()+1);
		}
		
		List<MatchedDimension> results = proc.execute(query, orderBy, pageInfoVO.getStartRowNum(),pageInfoVO.getEndRowNum());
		for (MatchedDimension e : results) {
			data.addToMatchedDimensionList(e, e.getDimensionSYSID()+"");
		}
	}
	
	
	/**
	 * Maps each row to a MatchedDimension from fixed column names plus a system id column chosen
	 * by the caller. The query must therefore return id, full_tree_path, dimension_full_tree_path,
	 * score, status and transaction_spend, or JDBC throws an SQLException.
	 */
	private class DimensionReviewRowMapper implements RowMapper {
		private String sysIdColName = null;
		
		public DimensionReviewRowMapper(String sysIdColName) {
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
			// The system id column differs per dimension, so its name is passed in through the
			// constructor.
			dimReviewEntry.setDimensionSYSID(rs.getInt(sysIdColName));
			
			return dimReviewEntry;
		}
	}

	
	
	
	/**
	 * Runs a complete query with no parameters. mapRow adds each row straight into data, so the
	 * list that execute returns is not needed. Spring data-access failures are logged and wrapped
	 * with the auxiliary-table message.
	 */
	private void executeQuery(DataSource ds, String query, final String sysIDColName, final MatchedListData data)
			throws EPASSApplicationException {
		try
		{
			MappingSqlQuery mappingSqlQuery = new MappingSqlQuery(ds, query) {

				{
					// The instance initializer compiles the query while the anonymous subclass is
					// constructed, which must happen before execute.
					this.compile();
				}
				
				public Object mapRow(ResultSet rs, int rowNumber)
						throws SQLException {
				   
					int dimension_SYS_ID = rs.getInt(sysIDColName);
					
					String fullTreePath = rs
							.getString("full_tree_path");
					// The score is read with getFloat and widened to double, so it carries float
					// precision. DimensionReviewRowMapper reads the same column with getDouble.
					double score = rs.getFloat("score");
					int classification_status = rs.getInt("status");
					String dimensionFullTreePath = rs
							.getString("dimension_full_tree_path");
					double transactionSpend = rs.getDouble("transaction_spend");
					
					MatchedDimension matchedDim = new MatchedDimension(dimension_SYS_ID, 
							score, fullTreePath, classification_status, dimensionFullTreePath,
							transactionSpend);

					matchedDim.setAuxiliaryId(rs.getInt("id"));
					
					// The row is added to the shared result as it is mapped, keyed by its system
					// id as text.
					data.addToMatchedDimensionList(matchedDim,dimension_SYS_ID+"");
					
					return matchedDim;
				}
			};
			
			mappingSqlQuery.execute();
		}catch (DataAccessException accessException) {
			log.error("Failed to retrieve data from auxiliary table.", accessException);
			throw new EPASSApplicationException("Failed to retrieve data from auxiliary table.", null, accessException);
		}
	}	

}
