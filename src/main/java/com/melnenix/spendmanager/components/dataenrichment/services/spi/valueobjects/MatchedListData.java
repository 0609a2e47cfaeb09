package com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Holds list of dimension/KB matches split by DimensionID, and transaction matches
 * split by transaction ID.
 */
public class MatchedListData implements Serializable
{
    /**
     * The maps are declared as HashMap but built as LinkedHashMap, so iteration follows the order
     * in which keys were first added.
     */
    private static final int INIT_SIZE = 10;

    // Dimension matched list. The key in the map is a String representation of DimensionID
    private HashMap matchedDimensionMap = new LinkedHashMap(INIT_SIZE);

    // KB matched list. The key in the map is a String representation of DimensionID
    private HashMap matchedKBMap = new LinkedHashMap(INIT_SIZE);

    // key is a string representation of transaction id
    private HashMap matchedTransactionMap = new LinkedHashMap(INIT_SIZE);

    // The input set name
    private String dimensionName;

    // The Job type Id
    private int jobTypeId;

    // Input set id
    private int inputsetId;

    // ArrayList of DimensionID's. Holds the DimensionID's for the matched results in
    // both matchDimension list and matchedKB list
    private ArrayList dimensionIds = new ArrayList(INIT_SIZE);

    // ArrayList of transaction Id's for the matched transaction list
    private ArrayList transactionIds = new ArrayList(INIT_SIZE);

    private List<MatchedDimension> transactionList = new ArrayList();

    public List<MatchedDimension> getTransactionList() {
        return transactionList;
    }

    public void setTransactionList(List<MatchedDimension> txnMatches) {
        this.transactionList = txnMatches;
    }

    public ArrayList getDimensionIds() {
	return dimensionIds;
    }

    /**
     * @param inputsetId
     */
    public void setInputsetId(int inputsetId)
    {
	this.inputsetId = inputsetId;
    }

    public int getInputsetId()
    {
	return inputsetId;
    }

    public void setJobTypeId(int jobTypeId)
    {
	this.jobTypeId = jobTypeId;
    }

    public int getJobTypeId()
    {
	return jobTypeId;
    }

    public void setDimensionName(String name)
    {
	this.dimensionName = name;
    }

    public String getDimensionName()
    {
	return dimensionName;
    }

    /**
     * add a match to matchedDimension HashMap
     *
     * @param matchedDimension
     * @param dimensionID : The input dimension ID
     */
    public void addToMatchedDimensionList(MatchedDimension matchedDimension, String dimensionID)
    {
        // The first match for an ID creates that ID's list and records the ID. Later matches
        // append in arrival order, and duplicates are kept.
        ArrayList dimensionList = (ArrayList) matchedDimensionMap.get(dimensionID);
        if(  dimensionList == null ) {
            ArrayList dimensionMap = new ArrayList( INIT_SIZE );
            dimensionIds.add( dimensionID );
            dimensionMap.add(matchedDimension);
            matchedDimensionMap.put( dimensionID, dimensionMap );
        } else {
            ((ArrayList) matchedDimensionMap.get(dimensionID)).add(matchedDimension);
        }
    }

    /**
     * returns matchedDimensionMap
     *
     * @return HashMap
     */
    public HashMap getMatchedDimensionMap()
    {
        return matchedDimensionMap;
    }

    /**
     * returns matched Dimension List for a given dimensionID
     *
     * @param dimensionID : The input dimension ID
     * @return ArrayList : List of matched dimensions to input dimension
     */
    public ArrayList getMatchedDimensionList(String dimensionID)
    {
        return (ArrayList) matchedDimensionMap.get(dimensionID);
    }

    /**
     * sets matched Dimension List for a given dimensionID
     *
     * @param matchedDimensionList : List of matched dimensions to input dimension
     * @param dimensionID
     */
    public void setMatchedDimensionList(ArrayList matchedDimensionList, String dimensionID )
    {
        // The remove is needed so that put re-inserts the key at the end of the LinkedHashMap
        // order, because a plain put would keep the old position. The given list is stored by
        // reference, and a null list may be stored.
        if( matchedDimensionMap.containsKey( dimensionID ) ) {
            matchedDimensionMap.remove( dimensionID );
        }
        matchedDimensionMap.put( dimensionID, matchedDimensionList );
    }

    /**
     * add a match to matchedKB HashMap
     *
     * @param matchedDimension
     * @param dimensionID : The input dimension ID
     */
    public void addToMatchedKBList(MatchedDimension matchedDimension, String dimensionID)
    {
	// Same pattern as the dimension map, but it records the ID in dimensionIds too.
	ArrayList dimensionList = (ArrayList) matchedKBMap.get(dimensionID);
	if( dimensionList == null ) {
	    ArrayList dimensionMap = new ArrayList( INIT_SIZE );
	    dimensionIds.add( dimensionID );
	    dimensionMap.add(matchedDimension);
	    matchedKBMap.put( dimensionID, dimensionMap );
	} else {
	    ((ArrayList) matchedKBMap.get(dimensionID)).add(matchedDimension);
	}
    }

    /**
     * returns matchedKB HashMap
     *
     * @return HashMap
     */
    public HashMap getMatchedKBMap()
    {
	return matchedKBMap;
    }

    /**
     * returns matched KB List for a given dimensionID
     *
     * @param dimensionID : The input dimension ID
     * @return ArrayList : List of matched KB's to input dimension
     */
    public ArrayList getMatchedKBList(String dimensionID)
    {
	return (ArrayList) matchedKBMap.get(dimensionID);
    }

    /**
     * add a match to matchedTransaction list
     *
     * @param matchedTransaction
     * @param transactionID : The input transaction ID
     */
    public void addToMatchedTransactionList(MatchedTransaction matchedTransaction, String transactionID)
    {
	// Value lists hold MatchedTransaction objects, unlike the other two maps, which hold
	// MatchedDimension objects.
	if( !matchedTransactionMap.containsKey( transactionID ) ) {
	    ArrayList transactionMap = new ArrayList( INIT_SIZE );
	    transactionIds.add( transactionID );
	    transactionMap.add(matchedTransaction);
	    matchedTransactionMap.put( transactionID, transactionMap );
	} else {
	    ((ArrayList) matchedTransactionMap.get(transactionID)).add(matchedTransaction);
	}
    }

    /**
     * returns matchedTransactionMap HashMap
     *
     * @return HashMap
     */
    public HashMap getMatchedTransactionMap()
    {
	return matchedTransactionMap;
    }

    /**
     * returns matched Transaction List for a given txnID
     *
     * @param txnID : The input txn ID
     * @return ArrayList : List of matched transactions to input txn
     */
    public ArrayList getMatchedTransactionList(String txnID)
    {
	return (ArrayList) matchedTransactionMap.get(txnID);
    }
}
