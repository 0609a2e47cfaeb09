/*
 * Serves classification review requests by resolving the input set's (cube's) DataSource and
 * passing the request on to a ClassificationReviewDataProvider chosen by the request's job type.
 * Every public fetch, save and close method follows the same steps: read the session and input set
 * id from the request, call getDataSource, write the DataSource back into the request, then
 * delegate. Because the provider takes the DataSource from the request object and not as an
 * argument, setDataSource must run before the delegated call. The two convert methods flatten a
 * MatchedListData into struct arrays, one for dimension and knowledge base matches and one for
 * transaction matches.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.review;

import com.fendano.ApplicationServices.SessionService;
import com.fendano.Utility.Exception.EPASSApplicationException;
import com.fendano.Utility.StringUtility;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DataEnrichmentDaoHelper;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.ClassificationReviewServiceInterface;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.CloseReviewInfoVO;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.GetReviewInfoVO;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.MatchedDimension;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.MatchedListData;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.ReviewDimensionStruct;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.ReviewTransactionStruct;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.SaveReviewInfoVO;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

/**
 * Service provider implementation of the ClassificationReviewServiceInterface, used to process review operations.
 */
public class ClassificationReviewServiceProvider implements ClassificationReviewServiceInterface
{

	/** The Constant log. */
	private static final Logger log = Logger.getLogger(ClassificationReviewServiceProvider.class);

	/**
	 * getBestMatchesForReview service to fetch best match dimensions and knowledge base.
	 * 
	 * @param getReviewInfoVO the review request
	 * 
	 * @return the best match for review
	 * 
	 * @throws EPASSApplicationException the e pass application exception
	 * @throws RemoteException the remote exception
	 */
	public MatchedListData getBestMatchesForReview(GetReviewInfoVO getReviewInfoVO) throws RemoteException,
			EPASSApplicationException
	{

		SessionService sessionService = getReviewInfoVO.getSessionService();
		Integer inputsetId = getReviewInfoVO.getCubeId();
		// The DataSource is looked up from the cube id, and a DAO failure surfaces as
		// EPASSApplicationException from getDataSource.
		DataSource dataSource = getDataSource(sessionService, inputsetId);
		// The data provider reads the DataSource from the request, so this must happen before the
		// delegated call below.
		getReviewInfoVO.setDataSource(dataSource);
		// The job type on the request picks which provider handles the fetch.
		ClassificationReviewDataProvider dataProvider = ClassificationReviewDataProvider.getInstance(getReviewInfoVO.getJobType());
		return dataProvider.getBestMatchesForReview(getReviewInfoVO);
	}

	/**
	 * getOtherBestMatchesForReview service to fetch the other best matches for review.
	 * 
	 * @param getReviewInfoVO the review request
	 * 
	 * @return the other best matches for review
	 * 
	 * @throws EPASSApplicationException the e pass application exception
	 * @throws RemoteException the remote exception
	 */
	public MatchedListData getOtherBestMatchesForReview(GetReviewInfoVO getReviewInfoVO) throws RemoteException,
			EPASSApplicationException
	{
		MatchedListData returnList = null;
		SessionService sessionService = getReviewInfoVO.getSessionService();
		int jobType = getReviewInfoVO.getJobType();

		ClassificationReviewHelper reviewHelper = new ClassificationReviewHelper();

		Integer inputsetId = getReviewInfoVO.getCubeId();
		// Same order as in getBestMatchesForReview: resolve the DataSource, store it on the
		// request, then delegate.
		DataSource dataSource = getDataSource(sessionService, inputsetId);
		getReviewInfoVO.setDataSource(dataSource);
		ClassificationReviewDataProvider dataProvider = ClassificationReviewDataProvider.getInstance(jobType);
		returnList = dataProvider.getOtherBestMatchesForReview(getReviewInfoVO);

		return returnList;

	}

	/**
	 * save the Review Transaction Assignment of the user
	 * 
	 * @param saveReviewInfoVO the review data to save
	 * 
	 * @throws EPASSApplicationException the e pass application exception
	 * @throws RemoteException the remote exception
	 */
	public void saveReview(SaveReviewInfoVO saveReviewInfoVO) throws RemoteException, EPASSApplicationException
	{
		SessionService sessionService = saveReviewInfoVO.getSessionService();
		// Save requests carry the id as an input set id where fetch requests use the cube id, but
		// both name the id that getDataSource resolves.
		Integer inputsetId = saveReviewInfoVO.getInputSetId();
		DataSource dataSource = getDataSource(sessionService, inputsetId);
		saveReviewInfoVO.setDataSource(dataSource);
		ClassificationReviewDataProvider dataProvider = ClassificationReviewDataProvider.getInstance(saveReviewInfoVO.getJobType());
		// The input set id goes to the provider both inside the request and as a separate
		// argument.
		dataProvider.saveReview(saveReviewInfoVO, inputsetId);

	}

	/**
	 * The closeReview service is to perform the closure of a review closeReview.
	 * 
	 * @param closeReviewInfoVO the review to close
	 * 
	 * @throws EPASSApplicationException
	 * @throws RemoteException
	 */
	public void closeReview(CloseReviewInfoVO closeReviewInfoVO) throws RemoteException, EPASSApplicationException
	{

		log.debug("ClassificationReviewServiceProvider.closeReview()start");
		SessionService sessionService = closeReviewInfoVO.getSessionService();
		Integer inputSetId = closeReviewInfoVO.getInputSetId();
		String targetDimensionName = closeReviewInfoVO.getDimensionName();
		// The close request is given its DataSource before the provider is called, as in the fetch
		// methods.
		DataSource dataSource = getDataSource(sessionService, inputSetId);
		closeReviewInfoVO.setDataSource(dataSource);
		ClassificationReviewDataProvider dataProvider = ClassificationReviewDataProvider.getInstance(closeReviewInfoVO.getJobType());
		// All the closing work is delegated; no rollup follows here, unlike the transaction
		// subclass.
		dataProvider.closeReview(closeReviewInfoVO);
		log.debug("ClassificationReviewServiceProvider.closeReview() end");
	}

	/**
	 * Return the cube Data Source
	 * 
	 * @param sessionService the session service
	 * @param inputSetId the input set (cube) id
	 * 
	 * @return the DataSource
	 * 
	 * @throws EPASSApplicationException the e pass application exception
	 * @throws RemoteException the remote exception
	 */
	public DataSource getDataSource(SessionService sessionService, Integer inputSetId) throws RemoteException,
			EPASSApplicationException
	{
		DataSource dataSource = null;
		try
		{
			// Concatenating with "" turns the Integer into its decimal string, so id 42 becomes
			// "42"; a null id becomes the text "null" and is not rejected here.
			dataSource = DataEnrichmentDaoHelper.getCubeDataSource(inputSetId + "");
		}
		catch (DaoFailedException e)
		{
			// The DAO exception is kept as the cause, so callers only have to handle the two
			// exception types this method declares.
			throw new EPASSApplicationException("Failed to get cube datasource.", null, e);
		}
		return dataSource;

	}

	/**
	 * Uses the same DataSource setup as getBestMatchesForReview but returns the provider's count
	 * of best matches instead of the matches themselves.
	 */
	public int getBestMatchesForReviewSize(GetReviewInfoVO getReviewInfoVO) throws RemoteException,
			EPASSApplicationException
	{

		SessionService sessionService = getReviewInfoVO.getSessionService();
		Integer inputsetId = getReviewInfoVO.getCubeId();
		DataSource dataSource = getDataSource(sessionService, inputsetId);
		getReviewInfoVO.setDataSource(dataSource);
		ClassificationReviewDataProvider dataProvider = ClassificationReviewDataProvider.getInstance(getReviewInfoVO.getJobType());
		return dataProvider.getBestMatchesForReviewSize(getReviewInfoVO);

	}

	/**
	 * Converts the matched dimension and knowledge base entries into review dimension structs.
	 */
	public ReviewDimensionStruct[] convertMachedDimensionObjectToStruct(MatchedListData matchedList)
	{
		log.debug("In convertMachedDimensionObjectToStruct method................start ");

		MatchedDimension matchedDim = null;

		// Starts as a zero-length array so a null MatchedListData gives an empty result rather
		// than null.
		int structSize = 0;
		ReviewDimensionStruct reviewData[] = new ReviewDimensionStruct[structSize];

		if (matchedList == null)
		{
			return reviewData;
		}

		ArrayList dimIdList = null;
		String dimensionId = null;

		dimIdList = matchedList.getDimensionIds();

		int dimIdSize = dimIdList.size();

		// First pass only counts entries so the result array can be sized exactly: each dimension
		// id adds its dimension match count plus its KB match count, e.g. ids A and B where A has
		// 2 matches and 1 KB entry and B has no match list and 3 KB entries give a size of 6.
		for (int dimIdCount = 0; dimIdCount < dimIdSize; dimIdCount++)
		{
			dimensionId = (String) dimIdList.get(dimIdCount);

			ArrayList matchedResultsList = matchedList.getMatchedDimensionList(dimensionId);

			if (matchedResultsList != null)
			{
				// Null elements inside a list are counted here but skipped in the second pass, so
				// their slots are left null at the end of the array.
				structSize += matchedResultsList.size();
			}

			ArrayList kbResultsList = matchedList.getMatchedKBList(dimensionId);

			if (kbResultsList != null)
			{
				structSize += kbResultsList.size();
			}

		}

		// Shared write position that runs across all dimension ids, since every dimension's
		// entries go into the same flat array.
		int index = 0;
		reviewData = new ReviewDimensionStruct[structSize];
		ReviewDimensionStruct matchedDimensionStr = null;

		// Second pass fills the array in the same order it was counted: for each dimension id, its
		// dimension matches first, then its KB matches.
		for (int i = 0; i < dimIdSize; i++)
		{

			dimensionId = (String) dimIdList.get(i);

			ArrayList matchedDimList = matchedList.getMatchedDimensionList(dimensionId);

			if (matchedDimList != null)
			{
			int dimMatchSize = matchedDimList.size();

				for (int j = 0; j < dimMatchSize; j++)
				{
					matchedDim = (MatchedDimension) matchedDimList.get(j);
					if (matchedDim != null)
					{
						matchedDimensionStr = new ReviewDimensionStruct();
						matchedDimensionStr.setHierarchyPathInKnowledgeBase(matchedDim.getFullTreePath());
						matchedDimensionStr.setHierarchypathInClassifiedDimension(matchedDim.getDimensionFullTreePath());
						// The raw score is turned into a percentage by StringUtility before
						// boxing; spend and status are boxed unchanged.
						matchedDimensionStr.setScore(new Double(StringUtility.convertScoreValToPercent(matchedDim.getScore())));
						matchedDimensionStr.setTransactionSpend(new Double(matchedDim.getTransactionSpend()));
						matchedDimensionStr.setStatus(new Integer(matchedDim.getStatus()));
						// The numeric ids become strings through concatenation, because the struct
						// holds them as text.
						matchedDimensionStr.setDimid(matchedDim.getDimensionSYSID() + "");
						matchedDimensionStr.setAuxId(matchedDim.getAuxiliaryId() + "");
						reviewData[index] = matchedDimensionStr;
						index++;
					}
				}

			}
			ArrayList matchedKBList = matchedList.getMatchedKBList(dimensionId);
			if (matchedKBList != null)
			{
				int dimMatchKBSize = 0;
				if (null != matchedKBList)
				{
					dimMatchKBSize = matchedKBList.size();
				}

				for (int k = 0; k < dimMatchKBSize; k++)
				{
					matchedDim = (MatchedDimension) matchedKBList.get(k);
					if (matchedDim != null)
					{
						matchedDimensionStr = new ReviewDimensionStruct();
						// KB entries are told apart from dimension matches only by a "KB_" prefix
						// on both hierarchy paths, so a path "X" becomes "KB_X"; the other fields
						// are copied as for dimension matches.
						matchedDimensionStr.setHierarchyPathInKnowledgeBase("KB" + "_" + matchedDim.getFullTreePath());
						matchedDimensionStr.setHierarchypathInClassifiedDimension("KB_" + matchedDim.getDimensionFullTreePath());
						matchedDimensionStr.setScore(new Double(StringUtility.convertScoreValToPercent(matchedDim.getScore())));
						matchedDimensionStr.setTransactionSpend(new Double(matchedDim.getTransactionSpend()));
						matchedDimensionStr.setStatus(new Integer(matchedDim.getStatus()));
						matchedDimensionStr.setDimid(matchedDim.getDimensionSYSID() + "");
						matchedDimensionStr.setAuxId(matchedDim.getAuxiliaryId() + "");
						reviewData[index] = matchedDimensionStr;
						index++;
					}
				}
			}
		}

		log.debug("In convertMachedDimensionObjectToStruct method................end ");

		return reviewData;
	}

	/**
	 * Maps transaction matches one-to-one into an array of the same length and position; a null
	 * MatchedListData or a null transaction list gives an empty array, and a null element leaves
	 * its slot null.
	 */
	public ReviewTransactionStruct[] convertTransactionMatchListToStruct(MatchedListData matchedList)
	{
		log.debug("In convertTransactionMatchListToStruct method................start ");

		MatchedDimension matchedDim = null;

		List<MatchedDimension> txnMatches = null;
		if (matchedList != null)
		{
			txnMatches = matchedList.getTransactionList();
		}

		int n = 0;
		if (txnMatches != null)
		{
			n = txnMatches.size();
		}
		ReviewTransactionStruct transData[] = new ReviewTransactionStruct[n];
		ReviewTransactionStruct matchedTxnData = null;

		for (int i = 0; i < n; i++)
		{

			matchedDim = txnMatches.get(i);
			if (matchedDim != null)
			{
				matchedTxnData = new ReviewTransactionStruct();

				// Unlike the dimension structs, the transaction and dimension ids are kept as
				// Integers here and only the auxiliary id becomes a string.
				matchedTxnData.setTransid(new Integer(matchedDim.getTransactionId()));
				matchedTxnData.setHierarchypath(matchedDim.getFullTreePath());
				matchedTxnData.setEntrymatched(matchedDim.getEntryMatched());
				matchedTxnData.setFieldentry(matchedDim.getFieldEntry());
				// The score goes through the same percent conversion as in the dimension structs,
				// so both arrays show scores on the same scale.
				matchedTxnData.setScore(new Double(StringUtility.convertScoreValToPercent(matchedDim.getScore())));
				matchedTxnData.setTransactionspend(new Double(matchedDim.getTransactionSpend()));
				matchedTxnData.setStatus(new Integer(matchedDim.getStatus()));
				matchedTxnData.setDimension_sys_id(new Integer(matchedDim.getDimensionSYSID()));
				matchedTxnData.setAuxId(matchedDim.getAuxiliaryId() + "");
				transData[i] = matchedTxnData;

			}
		}

		log.debug("In convertTransactionMatchListToStruct method................end ");

		return transData;
	}

}
