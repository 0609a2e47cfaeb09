/*
 * Bundles the inputs of a review lookup into one mutable bean, on top of whatever
 * BasicReviewInfoVO holds. It carries paging, search criteria, dimension, cube and transaction
 * identifiers, table and column names, and score or spend thresholds. Every accessor only reads or
 * writes its own field, and nothing is validated, converted or defaulted. Each field therefore
 * stays null until its setter runs.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects;

public class GetReviewInfoVO extends BasicReviewInfoVO {
	/**
	 * The fields have package access, so classes in this package can read and write them directly
	 * without going through the setters. Thresholds such as this one, spend and minMatchScore are
	 * kept as text and none is parsed here, so a value such as "0.8" or "abc" is stored unchanged.
	 */
	String scoresGreaterThan;
	Integer status;

	Integer tabValue;

	String spend;

	/**
	 * The setter stores and the getter returns this same array reference, so later changes to the
	 * caller's array show through this object.
	 */
	String[] knownAttr;

	String dimensionName;

	String transId;
	Integer cubeId;

	String minMatchScore;

	/**
	 * This is a Boolean wrapper, so it has three states, and null means it was never set.
	 */
	Boolean classifyNodesWRTED;

	String factTableName;
	String spendColumnName;

	String dimensionId;

	String descriptionNameCol;

	String dimensionNameCol;

	String targetDimName;
	ClassificationReviewSearchCriteriaVO searchCriteria;

	PageInfoVO pageInfo;

	public PageInfoVO getPageInfo() {
		return pageInfo;
	}

	public void setPageInfo(PageInfoVO pageInfo) {
		this.pageInfo = pageInfo;
	}

	public ClassificationReviewSearchCriteriaVO getSearchCriteria() {
		return searchCriteria;
	}

	public void setSearchCriteria(
			ClassificationReviewSearchCriteriaVO searchCriteria) {
		this.searchCriteria = searchCriteria;
	}

	public String getTargetDimName() {
		return targetDimName;
	}

	public void setTargetDimName(String targetDimName) {
		this.targetDimName = targetDimName;
	}

	public String getDimensionId() {
		return dimensionId;
	}

	public void setDimensionId(String dimensionId) {
		this.dimensionId = dimensionId;
	}

	public String getFactTableName() {
		return factTableName;
	}

	public void setFactTableName(String factTableName) {
		this.factTableName = factTableName;
	}

	public String getSpendColumnName() {
		return spendColumnName;
	}

	public void setSpendColumnName(String spendColumnName) {
		this.spendColumnName = spendColumnName;
	}

	/**
	 * Returns the wrapper as is. Using the result directly in an if or with ! unboxes it, which
	 * throws NullPointerException while the field is still null.
	 */
	public Boolean isClassifyNodesWRTED() {
		return classifyNodesWRTED;
	}

	public void setClassifyNodesWRTED(Boolean classifyNodesWRTED) {
		this.classifyNodesWRTED = classifyNodesWRTED;
	}

	public String getMinMatchScore() {
		return minMatchScore;
	}

	public void setMinMatchScore(String minMatchScore) {
		this.minMatchScore = minMatchScore;
	}

	public String getDimensionName() {
		return dimensionName;
	}

	public void setDimensionName(String dimensionName) {
		this.dimensionName = dimensionName;
	}

	public String[] getKnownAttr() {
		return knownAttr;
	}

	public void setKnownAttr(String[] knownAttr) {
		this.knownAttr = knownAttr;
	}

	public String getScoresGreaterThan() {
		return scoresGreaterThan;
	}

	public void setScoresGreaterThan(String scoresGreaterThan) {
		this.scoresGreaterThan = scoresGreaterThan;
	}

	public String getSpend() {
		return spend;
	}

	public void setSpend(String spend) {
		this.spend = spend;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getTabValue() {
		return tabValue;
	}

	public void setTabValue(Integer tabValue) {
		this.tabValue = tabValue;
	}

	public String getTransId() {
		return transId;
	}

	public void setTransId(String transId) {
		this.transId = transId;
	}

	public Integer getCubeId() {
		return cubeId;
	}

	public void setCubeId(Integer cubeId) {
		this.cubeId = cubeId;
	}

	public String getDescriptionNameCol() {
		return descriptionNameCol;
	}

	public void setDescriptionNameCol(String descriptionNameCol) {
		this.descriptionNameCol = descriptionNameCol;
	}

	public String getDimensionNameCol() {
		return dimensionNameCol;
	}

	public void setDimensionNameCol(String dimensionNameCol) {
		this.dimensionNameCol = dimensionNameCol;
	}
}
