package com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects;

/**
 * Unlike MatchedDimension, rid is an int here, and this class is not Serializable. As a result, a
 * MatchedListData holding these cannot be serialized.
 */
public class MatchedTransaction
{
    private int transactionId;

    private int auxiliaryId;

    private int rid;

    private double score;

    // Full tree path of the matched node
    private String fullTreePath;

    // Full tree path ids
    private String fullTreePathIds;

    private int status;

    // field value matched with enriched field
    private String enrichFieldValue;

    /**
     * Default constructor
     */
    public MatchedTransaction ()
    {
    }

    /**
     * Constructor
     *
     * @param transactionId
     * @param rid
     * @param score
     * @param fullTreePath
     * @param status
     */
    public MatchedTransaction (int transactionId,
                               int rid,
                               double score,
                               String fullTreePath,
                               String fullTreePathIds,
                               int status,
                               String enrichFieldValue)
    {
        this.transactionId = transactionId;
        this.rid = rid;
        this.score = score;
        this.fullTreePath = fullTreePath;
        this.fullTreePathIds = fullTreePathIds;
        this.status = status;
        this.enrichFieldValue = enrichFieldValue;
    }

    /**
     * @return Returns the enrichFieldValue.
     */
    public String getEnrichFieldValue() {
        return enrichFieldValue;
    }

    /**
     * @param enrichFieldValue The enrichFieldValue to set.
     */
    public void setEnrichFieldValue(String enrichFieldValue) {
        this.enrichFieldValue = enrichFieldValue;
    }
    
    
    /**
     * @return Returns the fullTreePath.
     */
    public String getFullTreePath()
    {
        return fullTreePath;
    }

    /**
     * @param fullTreePath The fullTreePath to set.
     */
    public void setFullTreePath(String fullTreePath)
    {
        this.fullTreePath = fullTreePath;
    }

    /**
     * @return Returns the fullTreePathIds.
     */
    public String getFullTreePathIds()
    {
        return fullTreePathIds;
    }

    /**
     * @param fullTreePathIds The fullTreePathIds to set.
     */
    public void setFullTreePathIds(String fullTreePathIds)
    {
        this.fullTreePathIds = fullTreePathIds;
    }

    /**
     * @return Returns the transactionId.
     */
    public int getTransactionId()
    {
        return transactionId;
    }

    /**
     * @param transactionId The transactionId to set.
     */
    public void setTransactionId(int transactionId)
    {
        this.transactionId = transactionId;
    }

    /**
     * @return Returns the auxiliaryId.
     */
    public int getAuxiliaryId()
    {
        return auxiliaryId;
    }

    /**
     * @param auxiliaryId The auxiliaryId to set.
     */
    public void setAuxiliaryId(int auxiliaryId)
    {
        this.auxiliaryId = auxiliaryId;
    }

    /**
     * @return Returns the rid.
     */
    public int getRid()
    {
        return rid;
    }

    /**
     * @param rid The rid to set.
     */
    public void setRid(int rid)
    {
        this.rid = rid;
    }

    /**
     * @return Returns the score.
     */
    public double getScore()
    {
        return score;
    }

    /**
     * @param score The score to set.
     */
    public void setScore(double score)
    {
        this.score = score;
    }

    /**
     * @return Returns the status.
     */
    public int getStatus()
    {
        return status;
    }

    /**
     * @param status The status to set.
     */
    public void setStatus(int status)
    {
        this.status = status;
    }
 }
