/*
 * Holds one match result: identifiers, the matched node's name, score, tree paths, status, spend
 * and cluster data. Each of the nine argument-taking constructors fills a different subset of
 * fields. Every field a constructor skips keeps the Java default (0, 0.0, false or null), so
 * readers must know which constructor or setters built an instance. All fields are primitives or
 * Strings, so default Java serialization covers the whole object, and two fields are reachable
 * through two accessor pairs each.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects;

import java.io.Serializable;

public class MatchedDimension implements Serializable
{
    private int auxiliaryId;        // Id in auxiliary matching table

    private String nodeName;        // Name of the dimension node matched or name of the Matched Dimension in Data Cleansing

    private String rid;             // Hierarchy ID of the matched dimension node

    private double score;                  // Matching score

    private String fullTreePath;    // Full path of the matched dimension node

    private String fullTreePathIds; // Full path as hierarchy IDs of the matched dimension node

    /**
     * This one field also receives reviewStatus or classification_status, depending on which
     * constructor builds the object.
     */
    private int status;             // Matched dimension row's status

    private boolean previouslyAcceptedMatch; // flag either match is accepted previously or not.

    private String knownAttributesValues; // known attributes and their values

    private String dimensionFullTreePath;  // Full path of the dimension in which known attributes is configured

    private double transactionSpend;

    private int transactionCount;

    private int dimensionSYSID;

    /**
     * purge and isCluster are Strings, not booleans. They are set only by the constructor that
     * takes isCluster and purge, or by their setters, and their text is stored unchanged.
     */
    private String purge;

    private String isCluster;

    private int clusterPid;

    private String description;

    private int dimensionPARENTSYSID;

    /**
     * fieldEntry is set only by the constructor that takes classification_status, or by its
     * setter.
     */
    private String fieldEntry;
    private String entryMatched;

    private int transactionId;
    
    /**
     * No constructor sets this, so it stays 0.0 until setClusterTransactionSpend is called.
     */
    private double clusterTransactionSpend;

    /**
     * Default constructor
     */
    public MatchedDimension ()
    {
    }

    /**
     * Keyed by dimensionSYSID. auxiliaryId, transaction spend and count, and the cluster fields
     * keep their defaults of 0 or null. Note the argument order: nodeName comes before rid.
     */
    public MatchedDimension (int dimensionSYSID,
    						 String nodeName,
    					 	 String rid,
    					 	 double score,
    					 	 String fullTreePath,
    					 	 String fullTreePathIds,
                             int status,
                             boolean previouslyAcceptedMatch)
    {
        this.dimensionSYSID = dimensionSYSID;
        this.nodeName = nodeName;
        this.rid = rid;
        this.score = score;
        this.fullTreePath = fullTreePath;
        this.fullTreePathIds = fullTreePathIds;
        this.status = status;
        this.previouslyAcceptedMatch = previouslyAcceptedMatch;
    }

    /**
     * Sets no nodeName, rid or fullTreePathIds, so getNodeName and getRid return null for rows
     * built this way. Besides the id, score, status and spend are the only numbers it sets.
     */
    public MatchedDimension (int dimension_SYS_ID,
                             double score,
                             String fullTreePath,
                             int status,
                             String dimensionFullTreePath,
                             double transactionSpend)
    {
        this.dimensionSYSID = dimension_SYS_ID;
        this.score = score;
        this.fullTreePath = fullTreePath;
        this.status = status;
        this.dimensionFullTreePath = dimensionFullTreePath;
        this.transactionSpend = transactionSpend;
    }

    /**
     * Keyed by auxiliaryId, with dimensionSYSID left at 0, and the only constructor that sets
     * knownAttributesValues. It takes no status, so getStatus returns 0 unless setStatus is called
     * afterwards.
     */
    public MatchedDimension (int auxiliaryId,
    						 String nodeName,
    					 	 String rid,
    					 	 double score,
    					 	 String fullTreePath,
    					 	 String fullTreePathIds,
                             boolean previouslyAcceptedMatch,
                             String knownAttributesValues,
                             String dimensionFullTreePath,
                             double transactionSpend,
                             int transactionCount)
    {
        this.auxiliaryId = auxiliaryId;
        this.nodeName = nodeName;
        this.rid = rid;
        this.score = score;
        this.fullTreePath = fullTreePath;
        this.fullTreePathIds = fullTreePathIds;
        this.previouslyAcceptedMatch = previouslyAcceptedMatch;
        this.knownAttributesValues = knownAttributesValues;
        this.dimensionFullTreePath = dimensionFullTreePath;
        this.transactionSpend = transactionSpend;
        this.transactionCount = transactionCount;
    }

    /**
     * Takes rid before nodeName, the reverse of the constructor that starts with an int
     * dimensionSYSID. Both are Strings, so swapped arguments compile and silently land in the
     * wrong fields. dimensionSYSID and auxiliaryId stay 0.
     */
    public MatchedDimension (String rid,
		 String nodeName,
		 double score,
                          String fullTreePath,
		 String fullTreePathIds,
		 int status,
                          boolean previouslyAcceptedMatch)
    {
        this.rid = rid;
        this.nodeName = nodeName;
        this.score = score;
        this.fullTreePath = fullTreePath;
        this.fullTreePathIds = fullTreePathIds;
        this.status = status;
        this.previouslyAcceptedMatch = previouslyAcceptedMatch;
    }

    /**
     * Four String parameters in a row (fullTreePath, isCluster, nodeName, purge) make it easy to
     * get the argument order wrong without a compile error. cid is stored as clusterPid and
     * reviewStatus as status. score is not set and stays 0.0.
     */
    public MatchedDimension (int dimension_SYS_ID,
                             String fullTreePath,
                             String isCluster,
                             String nodeName,
                             String purge,
                             int reviewStatus,
                             int cid,
                             int dimensionPARENTSYSID)
    {
        this.dimensionSYSID = dimension_SYS_ID;
        this.nodeName = nodeName;
        this.fullTreePath = fullTreePath;
        this.isCluster = isCluster;
        this.purge = purge;
        this.clusterPid = cid;
        this.status = reviewStatus;
        this.dimensionPARENTSYSID = dimensionPARENTSYSID;
    }

    /**
     * Maps dimensionName to nodeName and dimensionDesc to description. The three trailing ints go
     * to clusterPid, dimensionSYSID and dimensionPARENTSYSID, in that order, and swapping them
     * still compiles. No status or tree path is set, so status is 0 and fullTreePath is null.
     */
    public MatchedDimension(String dimensionName,
                             String dimensionDesc,
                             double transactionSpend,
                             int transactionCount,
                             double score,
                             int clusterPid,
                             int dimensionSysId,
                             int parentSysId)
    {
        this.nodeName = dimensionName;
        this.description = dimensionDesc;
        this.transactionSpend = transactionSpend;
        this.transactionCount = transactionCount;
        this.score = score;
        this.clusterPid = clusterPid;
        this.dimensionSYSID = dimensionSysId;
        this.dimensionPARENTSYSID = parentSysId;
    }

    /**
     * name goes to nodeName and description to description, the reverse of the parameter order.
     * dimensionSYSID stays 0, while rid and fullTreePathIds stay null.
     */
    public MatchedDimension (int auxiliaryId,
                             String name,
                             String description,
                             String fullTreePath,
                             double score,
                             int status,
                             String entryMatched,
                             int transactionId,
                             double transactionSpend,
                             int transactionCount)
    {
        this.auxiliaryId = auxiliaryId;
        this.description = description;
        this.nodeName = name;
        this.fullTreePath = fullTreePath;
        this.score = score;
        this.status = status;
        this.entryMatched = entryMatched;
        this.transactionSpend = transactionSpend;
        this.transactionId = transactionId;
        this.transactionCount = transactionCount;
    }

    /**
     * The two leading ints are dimensionSysId and then transactionId, and swapping them compiles.
     * classification_status is stored in the shared status field, and nodeName stays null.
     */
    public MatchedDimension (int dimensionSysId, 
                             int transactionId, 
                             double score, 
                             String fullTreePath, 
                             int classification_status, 
                             String fieldEntry,
                             String entryMatched,
                             double transactionSpend)
    {
        this.dimensionSYSID = dimensionSysId;
        this.transactionId = transactionId;
        this.score = score;
        this.fullTreePath = fullTreePath;
        this.status = classification_status;
        this.fieldEntry = fieldEntry;
        this.entryMatched = entryMatched;
        this.transactionSpend = transactionSpend;
    }

    /**
     * Sets only the name and description. Every other field keeps its default, for example score
     * 0.0 and status 0.
     */
    public MatchedDimension(String dimensionName, String dimensionDesc)
    {
        this.nodeName = dimensionName;
        this.description = dimensionDesc;
    }

    /**
     * Returns 0.0 for rows from constructors that take no spend, such as the one taking isCluster
     * and purge. That 0.0 cannot be told apart from a real zero spend.
     */
    public double getTransactionSpend()
    {
        return transactionSpend;
    }

    public void setTransactionSpend(double transactionSpend)
    {
        this.transactionSpend = transactionSpend;
    }

    public int getTransactionCount()
    {
        return transactionCount;
    }

    public void setTransactionCount(int transactionCount)
    {
        this.transactionCount = transactionCount;
    }

    public String getDimensionFullTreePath() {
        return dimensionFullTreePath;
    }

    public void setDimensionFullTreePath(String dimensionFullTreePath) {
        this.dimensionFullTreePath = dimensionFullTreePath;
    }

    /**
     * This accessor pair is named KnownAttributeValues, with a singular Attribute, while the field
     * is knownAttributesValues. Bean tools that derive property names from accessors therefore see
     * knownAttributeValues.
     */
    public void setKnownAttributeValues(String knownAttrs)
    {
        this.knownAttributesValues = knownAttrs;
    }

    public String getKnownAttributeValues()
    {
        return this.knownAttributesValues;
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
     * @return Returns the nodeName.
     */
    public String getNodeName()
    {
        return nodeName;
    }

    /**
     * @param nodeName The nodeName to set.
     */
    public void setNodeName(String nodeName)
    {
        this.nodeName = nodeName;
    }

    /**
     * @return Returns the previouslyAcceptedMatch.
     */
    public boolean getPreviouslyAcceptedMatch()
    {
        return previouslyAcceptedMatch;
    }

    /**
     * @param previouslyAcceptedMatch The previouslyAcceptedMatch to set.
     */
    public void setPreviouslyAcceptedMatch(boolean previouslyAcceptedMatch)
    {
        this.previouslyAcceptedMatch = previouslyAcceptedMatch;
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
    public String getRid()
    {
        return rid;
    }

    /**
     * @param rid The rid to set.
     */
    public void setRid(String rid)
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

    public int getDimensionSYSID() {
        return dimensionSYSID;
    }

    public void setDimensionSYSID(int dimensionSYSID)
    {
        this.dimensionSYSID = dimensionSYSID;
    }

    public String getPurge() {
        return purge;
    }

    public void setPurge(String purge) {
        this.purge = purge;
    }

    public int getClusterPid() {
        return clusterPid;
    }
    
    public void setClusterPid(int clusterPid) {
        this.clusterPid = clusterPid;
    }

    /**
     * getCluster/setCluster and getIsCluster/setIsCluster both read and write the same isCluster
     * field. A value set through either pair is visible through the other.
     */
    public String getCluster() {
        return isCluster;
    }

    public void setCluster(String isCluster) {
        this.isCluster = isCluster;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Uses the same field as getDimensionPARENTSYSID and setDimensionPARENTSYSID further down, so
     * the two pairs are interchangeable.
     */
    public int getDimensionParentSysID() {
        return dimensionPARENTSYSID;
    }

    public void setDimensionParentSysID(int dimensionPARENTSYSID) {
        this.dimensionPARENTSYSID = dimensionPARENTSYSID;
    }

    public String getFieldEntry() {
        return fieldEntry;
    }

    public void setFieldEntry(String fieldEntry) {
        this.fieldEntry = fieldEntry;
    }

    public String getEntryMatched() {
        return entryMatched;
    }

    public void setEntryMatched(String entryMatched) {
        this.entryMatched = entryMatched;
    }

    public int getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(int transactionId) {
        this.transactionId = transactionId;
    }
    
    public double getClusterTransactionSpend() {
        return clusterTransactionSpend;
    }
    
    public void setClusterTransactionSpend(double clusterTransactionSpend) {
        this.clusterTransactionSpend = clusterTransactionSpend;
    }

    public int getDimensionPARENTSYSID()
    {
        return dimensionPARENTSYSID;
    }

    public void setDimensionPARENTSYSID(int dimensionPARENTSYSID)
    {
        this.dimensionPARENTSYSID = dimensionPARENTSYSID;
    }
    
    public String getIsCluster()
    {
        return isCluster;
    }
    
    public void setIsCluster(String isCluster)
    {
        this.isCluster = isCluster;
    }
}
