/*
 * Converts MatchedListData results into review structs for dimensions, transactions and clusters,
 * and into a DimensionStruct. Two of these signatures repeat ones in
 * ClassificationReviewServiceInterface.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.spi;

import com.melnenix.spendmanager.components.cubemanagement.spi.valueobjects.DimensionStruct;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.MatchedListData;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.ReviewClusteringStruct;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.ReviewDimensionStruct;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.ReviewTransactionStruct;

public interface DataEnrichmentReviewSupportService 
{
	public ReviewDimensionStruct[] convertMachedDimensionObjectToStruct(MatchedListData matchedList);
	
	/**
	 * The alternative-match converters take extra context: dimension names and a predicate name
	 * here, and a single dimension name for the transaction variant.
	 */
	public ReviewDimensionStruct[] convertOtherBestMatchObjectToStruct(MatchedListData matchedList , String[] dimensionNames , String predicateName);

	public ReviewClusteringStruct[] convertClusterDataToStruct(MatchedListData matchedList);

	public ReviewClusteringStruct[] convertClusterDetailsToStruct(MatchedListData matchedList);

	/**
	 * The single-node converters return one struct rather than an array.
	 */
	public ReviewClusteringStruct convertMatchedNodeToStruct(MatchedListData matchedList);
	
	public ReviewTransactionStruct[] convertOtherTransactionBestMatchObjectToStruct(MatchedListData matchedList , String dimensionName);

	public ReviewTransactionStruct[] convertTransactionMatchListToStruct(MatchedListData matchedList);
	
	/**
	 * Returns a cube-management DimensionStruct, not a review struct.
	 */
	public DimensionStruct convertMatchedNodeToDimensionStruct(MatchedListData matchedList);
}
