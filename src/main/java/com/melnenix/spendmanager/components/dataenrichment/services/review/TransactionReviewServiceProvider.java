/*
 * Adapts the review provider to transaction reviews by loading extra input set metadata into the
 * request before delegating. The best match methods look up the input set's fact table name, and
 * the other best match method also reads the job's target dimension and that dimension's name and
 * description column names. closeReview always uses a TransactionReviewDataProvider instead of the
 * job type lookup, and after the close it triggers a rollup for the target dimension and, when
 * given, the foreign key dimension. getDataSource, saveReview and the convert methods come
 * unchanged from ClassificationReviewServiceProvider.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.review;

import com.fendano.ApplicationServices.SessionService;
import com.fendano.Framework.Grid.dataenrichment.dataaccess.DEClassificationDBHelper;
import com.fendano.Utility.Exception.EPASSApplicationException;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DataEnrichmentDaoHelper;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.CloseReviewInfoVO;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.GetReviewInfoVO;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.MatchedListData;

import java.rmi.RemoteException;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

/**
 * Review service provider for transaction classification reviews.
 */

public class TransactionReviewServiceProvider extends ClassificationReviewServiceProvider
{

	/** The Constant log. */
	private static final Logger log = Logger.getLogger(TransactionReviewServiceProvider.class);

	public static final String FACTTABLE_PREFIX = "FACT_";

	/**
	 * The closeReview service is to perform the closure of a review closeReview.
	 * 
	 * @param closeReviewInfoVO the review to close
	 * 
	 * @throws EPASSApplicationException
	 * @throws RemoteException
	 */
	@Override
	public void closeReview(CloseReviewInfoVO closeReviewInfoVO) throws RemoteException, EPASSApplicationException
	{
		log.debug("TransactionReviewServiceProvidercloseReview() start");

		SessionService sessionService = closeReviewInfoVO.getSessionService();
		Integer inputSetId = closeReviewInfoVO.getInputSetId();
		String targetDimensionName = closeReviewInfoVO.getTargetDimensionName();
		String factTableName = closeReviewInfoVO.getFactTableName();
		String fkDimensionName = closeReviewInfoVO.getFkDimensionName();

		// The DataSource must be on the request before the provider closes the review.
		DataSource dataSource = getDataSource(sessionService, inputSetId);
		closeReviewInfoVO.setDataSource(dataSource);
		// Created directly rather than through getInstance, so transaction closure does not depend
		// on the request's job type.
		TransactionReviewDataProvider transactionDataProvider = new TransactionReviewDataProvider();
		transactionDataProvider.closeReview(closeReviewInfoVO);
		// Runs only after closeReview returns without throwing, so a failed close never triggers
		// the rollups.
		makeRollupDirty(sessionService, targetDimensionName, factTableName, fkDimensionName, inputSetId);

		log.debug("TransactionReviewServiceProvidercloseReview() end");
	}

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
	@Override
	public MatchedListData getBestMatchesForReview(GetReviewInfoVO getReviewInfoVO) throws RemoteException,
			EPASSApplicationException
	{
		Integer inputsetId = getReviewInfoVO.getCubeId();
		getReviewInfoVO.getSpend();
		SessionService sessionService = getReviewInfoVO.getSessionService();
		// The fact table name is looked up from the input set id as a string and stored on the
		// request for the provider to use.
		String factTableName = DataEnrichmentDaoHelper.getFactTableName(inputsetId + "");
		getReviewInfoVO.setFactTableName(factTableName);
		DataSource dataSource = getDataSource(sessionService, inputsetId);
		getReviewInfoVO.setDataSource(dataSource);
		// Once the fact table name and DataSource are set, delegation follows the base class.
		ClassificationReviewDataProvider dataProvider = ClassificationReviewDataProvider.getInstance(getReviewInfoVO.getJobType());
		return dataProvider.getBestMatchesForReview(getReviewInfoVO);
	}

	@Override
	public int getBestMatchesForReviewSize(GetReviewInfoVO getReviewInfoVO) throws RemoteException,
			EPASSApplicationException
	{
		Integer inputsetId = getReviewInfoVO.getCubeId();
		SessionService sessionService = getReviewInfoVO.getSessionService();
		// Same fact table and DataSource setup as getBestMatchesForReview, so the count is taken
		// against the same table as the matches.
		String factTableName = DataEnrichmentDaoHelper.getFactTableName(inputsetId + "");
		getReviewInfoVO.setFactTableName(factTableName);
		DataSource dataSource = getDataSource(sessionService, inputsetId);
		getReviewInfoVO.setDataSource(dataSource);
		ClassificationReviewDataProvider dataProvider = ClassificationReviewDataProvider.getInstance(getReviewInfoVO.getJobType());
		return dataProvider.getBestMatchesForReviewSize(getReviewInfoVO);
	}

	/**
	 * getOtherBestMatchesForReview service to fetch the other best matches for the job's target dimension.
	 * 
	 * @param getReviewInfoVO the review request
	 * 
	 * @return the other best matches for review
	 * 
	 * @throws EPASSApplicationException the e pass application exception
	 * @throws RemoteException the remote exception
	 */
	@Override
	public MatchedListData getOtherBestMatchesForReview(GetReviewInfoVO getReviewInfoVO) throws RemoteException,
			EPASSApplicationException
	{
		MatchedListData returnList = null;
		SessionService sessionService = getReviewInfoVO.getSessionService();
		int jobType = getReviewInfoVO.getJobType();

		ClassificationReviewHelper reviewHelper = new ClassificationReviewHelper();
		Integer inputsetId = getReviewInfoVO.getCubeId();
		int jobId = getReviewInfoVO.getJobId();
		// The job's attributes must hold a non-null "targetDimensionName" entry, because toString
		// is called on it directly; the request's own dimension name is not used for this lookup.
		String targetDimName = ((reviewHelper.getJobAttributes(sessionService, jobId)).get("targetDimensionName")).toString();
		String factTableName = DataEnrichmentDaoHelper.getFactTableName(inputsetId + "");
		// Both column names are resolved for the target dimension within this input set, so they
		// follow the job's dimension rather than any dimension already on the request.
		String dimensionColumnName = DataEnrichmentDaoHelper.getDimensionNameColumnName(inputsetId + "", targetDimName);
		String descriptionColumnName = DataEnrichmentDaoHelper.getDimensionDescriptionColumnName(inputsetId + "", targetDimName);
		DataSource dataSource = getDataSource(sessionService, inputsetId);
		getReviewInfoVO.setDimensionNameCol(dimensionColumnName);
		getReviewInfoVO.setDescriptionNameCol(descriptionColumnName);
		getReviewInfoVO.setFactTableName(factTableName);
		getReviewInfoVO.setDataSource(dataSource);
		// Replaces any dimension name already on the request with the job's target dimension
		// before delegating.
		getReviewInfoVO.setDimensionName(targetDimName);
		ClassificationReviewDataProvider dataProvider = ClassificationReviewDataProvider.getInstance(getReviewInfoVO.getJobType());
		returnList = dataProvider.getOtherBestMatchesForReview(getReviewInfoVO);
		return returnList;
	}

	/**
	 * Calls rollup on a fresh DEClassificationDBHelper for the target dimension, then, when a
	 * foreign key dimension is present, again on a new helper for that dimension.
	 */
	private void makeRollupDirty(SessionService sessionService, String targetDimensionName, String factTableName, String fkDimensionName, Integer inputSetId)
			throws EPASSApplicationException, RemoteException
	{
		log.debug("In makeRollupDirty's closeTransClassificationReview method ... start");
		DEClassificationDBHelper dbHelper = new DEClassificationDBHelper();
		dbHelper.rollup(inputSetId, targetDimensionName);
		// A null foreign key dimension means only the target dimension is rolled up.
		if (fkDimensionName != null)
		{
			dbHelper = new DEClassificationDBHelper();
			dbHelper.rollup(inputSetId, fkDimensionName);
		}

		log.debug("In makeRollupDirty's closeTransClassificationReview method ... end");

	}

}
