/*
 * Supplies review data for classification jobs through one abstract type with three concrete
 * providers: existing dimension, knowledge base and transactional. getInstance picks the provider
 * from the numeric job type. Subclasses implement swapping, closing, fetching and counting best
 * matches, and applying a selected match to filtered items. The base class supplies saveReview,
 * which writes match statuses through the knowledge-base match DAO. It also supplies
 * updateFilteredReviewItems, a helper that points filtered items at one target match and returns
 * the matches that still need to be created.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.review;

import com.fendano.Utility.Exception.EPASSApplicationException;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.BaseMatchDao;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DataEnrichmentDaoProvider;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DimensionAuxDaoInterface;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.CategoryMatchVO;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.CloseReviewInfoVO;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.GetReviewInfoVO;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.MatchedListData;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.ReviewDimensionStruct;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.SaveReviewInfoVO;
import com.melnenix.spendmanager.constants.jobs.AppJobType;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public abstract class ClassificationReviewDataProvider {
	private static final Logger log = Logger
			.getLogger(ClassificationReviewDataProvider.class);

	/**
	 * Each AppJobType constant is parsed with Integer.parseInt on every call, and the three checks
	 * are separate ifs, so a later match would replace an earlier one. A job type in none of the
	 * groups returns null; for example, the value of
	 * JT_CloseReviewJobForTransactionalClassification yields a TransactionReviewDataProvider.
	 */
	public static ClassificationReviewDataProvider getInstance(int jobType) {
		ClassificationReviewDataProvider dataProviderImplObject = null;
		if (Integer.parseInt(AppJobType.JT_DimensionClassificationWrtExistingDimensionJob) == jobType
				|| Integer.parseInt(AppJobType.JT_CloseReviewJobForClassificationWrtExistingDimension) == jobType
				|| Integer
						.parseInt(AppJobType.JT_CompositeDimensionClassificationWrtExistingDimensionJob) == jobType) {
			dataProviderImplObject = new ExistingDimentionReviewDataProvider();
		}

		if (Integer.parseInt(AppJobType.JT_DimensionClassificationWrtKnowledgeBaseJob) == jobType
				|| Integer.parseInt(AppJobType.JT_CloseReviewJobForClassificationWrtKnowledgeBase) == jobType
				|| Integer
						.parseInt(AppJobType.JT_CompositeDimensionClassificationWrtKnowledgeBaseJob) == jobType) {
			dataProviderImplObject = new KnowldgeBaseReviewDataProvider();
		}
		if (Integer.parseInt(AppJobType.JT_TransactionalClassificationJob) == jobType
				|| Integer.parseInt(AppJobType.JT_CloseReviewJobForTransactionalClassification) == jobType
				|| Integer
						.parseInt(AppJobType.JT_CompositeTransactionalClassificationJob) == jobType) {
			dataProviderImplObject = new TransactionReviewDataProvider();
		}

		return dataProviderImplObject;
	}

	public abstract void swapMatch(String matchId, String selectedMatchId,
			Integer cubeId, Integer jobId)
			throws EPASSApplicationException;

	public abstract void closeReview(CloseReviewInfoVO closeReviewInfoVO)
			throws RemoteException, EPASSApplicationException;

	public abstract MatchedListData getBestMatchesForReview(
			GetReviewInfoVO getReviewInfoVO) throws RemoteException,
			EPASSApplicationException;
	public abstract int getBestMatchesForReviewSize(
            GetReviewInfoVO getReviewInfoVO) throws RemoteException,
            EPASSApplicationException;
	public abstract MatchedListData getOtherBestMatchesForReview(
			GetReviewInfoVO getReviewInfoVO) throws RemoteException,
			EPASSApplicationException;

	public abstract void updateFilteredReviewItemsWithSelectedMatch(
			FilteredReviewItemsUpdateVO filteredReviewItemsUpdateVO,
			Integer cubeId) throws EPASSApplicationException;

	/**
	 * Turns each ReviewDimensionStruct into a CategoryMatchVO that carries only a dimension id and
	 * a status, then sends the whole list in one updateStatusOfBestMatches call.
	 */
	public void saveReview(SaveReviewInfoVO saveReviewInfoVO, Integer cubeId)
			throws RemoteException, EPASSApplicationException {
		ReviewDimensionStruct[] reviewDimensionStruct = saveReviewInfoVO
				.getReviewDimensionStruct();
		String dimensionName = saveReviewInfoVO.getDimensionName();
		log.debug("In saveReviewInfo method ... start");
		int structArrSize = reviewDimensionStruct.length;
		List matchList = new ArrayList(structArrSize);

		for (ReviewDimensionStruct struct : reviewDimensionStruct) {
			CategoryMatchVO matchVo = new CategoryMatchVO();
			// getDimid is text, so a non-numeric value throws NumberFormatException, which is
			// unchecked and not wrapped below.
			Integer dimensionId = Integer.parseInt(struct.getDimid());
			Integer status = struct.getStatus();
			matchVo.setDimentionId(dimensionId);
			matchVo.setStatus(status);
			matchList.add(matchVo);
		}

		DimensionAuxDaoInterface matchDao;
		matchDao = DataEnrichmentDaoProvider.getKnowledgeBaseMatchDaoImpl();

		// The DAO is bound to the cube and dimension before the update; cubeId must be non-null
		// for toString.
		matchDao.init(cubeId.toString(), dimensionName);
		try {
			matchDao.updateStatusOfBestMatches(matchList);
		} catch (DaoFailedException e) {
			// DAO failures are rethrown as EPASSApplicationException with no message, keeping the
			// original as the cause.
			throw new EPASSApplicationException(null, e);
		}
	}

	/**
	 * Looks up the target match through the DAO carried by the update VO, sets every filtered item
	 * to status 5 in one call, then tries to set status 2 on each item's row for the target match.
	 * Items with no such row get a new CategoryMatchVO. That VO is returned rather than saved, so
	 * the caller must persist it.
	 */
	protected List<CategoryMatchVO> updateFilteredReviewItems(
			FilteredReviewItemsUpdateVO filteredReviewItemsUpdateVO,
			Integer cubeId) throws EPASSApplicationException {

		try {
			filteredReviewItemsUpdateVO.getDimensionName();
			String matchId = filteredReviewItemsUpdateVO.getMatchId();

			BaseMatchDao auxDao = filteredReviewItemsUpdateVO.getMatchDao();

			CategoryMatchVO targetMatch = auxDao.getMatch(matchId);

			String targetMatchid = targetMatch.getMatchId();

			String targetFullTreePath = targetMatch.getMatchedHirarchyPath();
			String targetFullTreePathIds = targetMatch
					.getMatchedHirarchyIdPath();

			List matchList = filteredReviewItemsUpdateVO.getFilteredMatchList();

			Iterator<CategoryMatchVO> itr = matchList.iterator();
			CategoryMatchVO match;
			int updateCount = 0;
			List<CategoryMatchVO> newMatches = new ArrayList<CategoryMatchVO>();

			// The bulk status-5 update runs once before the loop, so the per-item status-2 writes
			// below are the last ones applied to the target match rows.
			auxDao.updateMatchStatus(new Integer(5), matchList);

			while (itr.hasNext()) {
				match = itr.next();

				updateCount = auxDao.updateMatchStatus(new Integer(2),
						targetMatchid, match.getDimentionId());
				// if no update, create a new record
				if (updateCount <= 0) {
					// Example: with three filtered items, one of which has no row for the target
					// match, the returned list holds one new match. It has score "0", the target's
					// name and id paths, and status 2.
					CategoryMatchVO newMatch = new CategoryMatchVO();
					newMatch.setDimentionId(match.getDimentionId());
					newMatch.setDimentionName(match.getDimentionName());
					newMatch.setMatchId(targetMatchid);
					newMatch.setScore("0");
					newMatch.setMatchedHirarchyPath(targetFullTreePath);
					newMatch.setMatchedHirarchyIdPath(targetFullTreePathIds);
					newMatch.setPreviouslyAcceptedMatch(false);
					newMatch.setStatus(new Integer(2));
					newMatches.add(newMatch);
				}

			}
			return newMatches;

		}

		catch (DaoFailedException e) {
			// Only DaoFailedException is logged and wrapped, with its cause kept; other runtime
			// exceptions leave the method unchanged.
			log
					.error(
							"Failed to update Filtered Review Items With Selected Match: error accessing aux table ",
							e);
			throw new EPASSApplicationException(
							"Failed to retrieve data from auxiliary table.Failed to update Filtered Review Items With Selected Match: error accessing aux table ",	null ,e);
		}

	}
}
