/*
 * Holds the settings and job details for a clustering run as a mutable bean. All fields are boxed
 * or reference types, so each one stays null until its setter runs. Four fields are declared near
 * the end of the class, but the getters and setters that come before them use them, which Java
 * allows inside method bodies. Date getters and setters pass the stored Date object itself, with
 * no copy.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects;

import java.util.Date;

public class ClusteringInfoStruct {

	/**
	 * A Boolean object rather than a primitive, so null means not set. Unboxing it in a condition
	 * throws NullPointerException when it is null.
	 */
	private Boolean allowMultiLevelClustering;
	private String clusteringNode;
	private String clusteringNodeName;
	private String userId;
	private String description;
	private Integer inputSetId;
	/**
	 * A mutable java.util.Date. The reference is stored and returned as is, so changing the object
	 * outside this class changes what the getter returns.
	 */
	private Date   jobExpirationDate;
	private Integer jobId;
	private String jobName;
	private Integer jobType;
	private Boolean maintainCurrentMaxDepth;
	/**
	 * Kept as a String, unlike the double minMatchScore in ClusteringParamVo, so moving the value
	 * between the two needs a parse.
	 */
	private String minmatchscore;
	private Date nodeCreationDate;
	private String nodeLevel;
	/**
	 * Held as a String, so a caller must convert it before doing any arithmetic or comparison with
	 * it.
	 */
	private String noOfChildren;
	private Boolean preserveExistingStructure;
	private Boolean ruleBasedMapping;
	private Integer uncategorizedDimNodeSysId;
	/**
	 * A String here, while the similar flag in ClusteringParamVo is a boolean, so a conversion is
	 * needed between them.
	 */
	private String venodrSemantics;
	private Date scheduledStartDate;
	
	public Boolean getAllowMultiLevelClustering() {
		return allowMultiLevelClustering;
	}
	public void setAllowMultiLevelClustering(Boolean allowMultiLevelClustering) {
		this.allowMultiLevelClustering = allowMultiLevelClustering;
	}
	/**
	 * Reads a field that is declared further down among the trailing declarations; the order of
	 * members has no effect in Java.
	 */
	public String getClusteringLegacyIdPrefix() {
		return clusteringLegacyIdPrefix;
	}
	public void setClusteringLegacyIdPrefix(String clusteringLegacyIdPrefix) {
		this.clusteringLegacyIdPrefix = clusteringLegacyIdPrefix;
	}
	public String getClusteringNode() {
		return clusteringNode;
	}
	public void setClusteringNode(String clusteringNode) {
		this.clusteringNode = clusteringNode;
	}
	public String getClusteringNodeName() {
		return clusteringNodeName;
	}
	public void setClusteringNodeName(String clusteringNodeName) {
		this.clusteringNodeName = clusteringNodeName;
	}
	/**
	 * Also backed by one of the fields declared after the getters.
	 */
	public String getCreateDateColumn() {
		return createDateColumn;
	}
	public void setCreateDateColumn(String createDateColumn) {
		this.createDateColumn = createDateColumn;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getDimensionToEnrich() {
		return dimensionToEnrich;
	}
	public void setDimensionToEnrich(String dimensionToEnrich) {
		this.dimensionToEnrich = dimensionToEnrich;
	}
	public Integer getInputSetId() {
		return inputSetId;
	}
	public void setInputSetId(Integer inputSetId) {
		this.inputSetId = inputSetId;
	}
	public Date getJobExpirationDate() {
		return jobExpirationDate;
	}
	public void setJobExpirationDate(Date jobExpirationDate) {
		this.jobExpirationDate = jobExpirationDate;
	}
	public Integer getJobId() {
		return jobId;
	}
	public void setJobId(Integer jobId) {
		this.jobId = jobId;
	}
	public String getJobName() {
		return jobName;
	}
	public void setJobName(String jobName) {
		this.jobName = jobName;
	}
	public Integer getJobType() {
		return jobType;
	}
	public void setJobType(Integer jobType) {
		this.jobType = jobType;
	}
	/**
	 * Returns the stored Date reference or null; no copy is made.
	 */
	public Date getLastReviewedDate() {
		return lastReviewedDate;
	}
	public void setLastReviewedDate(Date lastReviewedDate) {
		this.lastReviewedDate = lastReviewedDate;
	}
	public Boolean getMaintainCurrentMaxDepth() {
		return maintainCurrentMaxDepth;
	}
	public void setMaintainCurrentMaxDepth(Boolean maintainCurrentMaxDepth) {
		this.maintainCurrentMaxDepth = maintainCurrentMaxDepth;
	}
	public String getMinmatchscore() {
		return minmatchscore;
	}
	public void setMinmatchscore(String minmatchscore) {
		this.minmatchscore = minmatchscore;
	}
	public Date getNodeCreationDate() {
		return nodeCreationDate;
	}
	public void setNodeCreationDate(Date nodeCreationDate) {
		this.nodeCreationDate = nodeCreationDate;
	}
	public String getNodeLevel() {
		return nodeLevel;
	}
	public void setNodeLevel(String nodeLevel) {
		this.nodeLevel = nodeLevel;
	}
	public String getNoOfChildren() {
		return noOfChildren;
	}
	public void setNoOfChildren(String noOfChildren) {
		this.noOfChildren = noOfChildren;
	}
	public Boolean getPreserveExistingStructure() {
		return preserveExistingStructure;
	}
	public void setPreserveExistingStructure(Boolean preserveExistingStructure) {
		this.preserveExistingStructure = preserveExistingStructure;
	}
	public Boolean getRuleBasedMapping() {
		return ruleBasedMapping;
	}
	public void setRuleBasedMapping(Boolean ruleBasedMapping) {
		this.ruleBasedMapping = ruleBasedMapping;
	}
	/**
	 * Declared after the methods that use them. Moving them changes nothing at runtime, but it
	 * keeps them apart from the other fields listed at the top.
	 */
	private Date  lastReviewedDate;
	private String clusteringLegacyIdPrefix;
	private String dimensionToEnrich;
	private String createDateColumn;
	/**
	 * An Integer id that is null until set, so unboxing it without a check throws
	 * NullPointerException.
	 */
	public Integer getUncategorizedDimNodeSysId() {
		return uncategorizedDimNodeSysId;
	}
	public void setUncategorizedDimNodeSysId(Integer uncategorizedDimNodeSysId) {
		this.uncategorizedDimNodeSysId = uncategorizedDimNodeSysId;
	}
	public String getVenodrSemantics() {
		return venodrSemantics;
	}
	public void setVenodrSemantics(String venodrSemantics) {
		this.venodrSemantics = venodrSemantics;
	}
	public Date getScheduledStartDate() {
		return scheduledStartDate;
	}
	public void setScheduledStartDate(Date scheduledStartDate) {
		this.scheduledStartDate = scheduledStartDate;
	}
	
}
