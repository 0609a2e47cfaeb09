package com.melnenix.spendmanager.components.dataenrichment.services.spi;

import com.fendano.Utility.Exception.EPASSApplicationException;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.CloseReviewInfoVO;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.GetReviewInfoVO;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.MatchedListData;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.ReviewDimensionStruct;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.ReviewTransactionStruct;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.SaveReviewInfoVO;

import java.rmi.RemoteException;

/**
 * Review operations for classification results: saving and closing a review, fetching best and
 * alternative matches, counting matches, and turning match lists into review structs.
 * ClassificationReviewProvider picks the implementation by job type.
 */
public interface ClassificationReviewServiceInterface
{
	public  void saveReview(SaveReviewInfoVO info)
	    throws RemoteException, EPASSApplicationException;

	public void closeReview(CloseReviewInfoVO info)
	    throws RemoteException, EPASSApplicationException;

	public MatchedListData getBestMatchesForReview(GetReviewInfoVO info)
	    throws RemoteException, EPASSApplicationException;

	public MatchedListData getOtherBestMatchesForReview(GetReviewInfoVO info)
	    throws RemoteException, EPASSApplicationException;
	
	/**
	 * Takes the same GetReviewInfoVO as the two match-fetching methods.
	 */
	public int getBestMatchesForReviewSize(GetReviewInfoVO info)
	    throws RemoteException, EPASSApplicationException;
	
	/**
	 * The two converters declare no checked exceptions, unlike the operations above.
	 * DataEnrichmentReviewSupportService declares the same two signatures.
	 */
	public ReviewDimensionStruct[] convertMachedDimensionObjectToStruct(MatchedListData matchedList);

	public ReviewTransactionStruct[] convertTransactionMatchListToStruct(MatchedListData matchedList);
}
