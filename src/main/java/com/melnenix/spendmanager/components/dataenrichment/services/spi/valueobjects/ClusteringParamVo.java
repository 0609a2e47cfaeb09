/*
 * Carries clustering settings as a plain mutable bean: column and dimension names, a match score,
 * and several behaviour flags. The fields have no access modifier, so code in the same package can
 * change them without calling the setters. Unset booleans read false, minMatchScore reads 0.0, and
 * unset Strings read null. No method checks a value or relates one field to another.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects;

public class ClusteringParamVo {
	
    String dimensionName;
	String dimensionNameColumnName;
	/**
	 * A primitive double, so it cannot be null and starts at 0.0; the setter stores any value
	 * without a range check.
	 */
	double minMatchScore;
	String createDateColumn;
	String nodeCreationDate;
	/**
	 * The parent id and id column names are separate fields, and the caller sets both; nothing
	 * here checks that they differ.
	 */
	String dimensionParentIdColumnName;
	String dimensionIdColumnName;
	/**
	 * Primitive flags start at false, so they cannot tell "not set" from "off", unlike the Boolean
	 * fields in ClusteringInfoStruct.
	 */
	boolean doMultiLevelClustering;
	boolean doVendorSemantics;
	boolean preserveExistingStructure;
	boolean maintainCurrentMaxDepth;
	/**
	 * Stored as a String, so any count must be parsed by the reader.
	 */
	String noOfChildren;
	String clusteringNode;
	String nodeLevel;
	/**
	 * Stored as given, with no check for null or format.
	 */
	String legacyIdPrefix;
	
	public String getLegacyIdPrefix() {
		return legacyIdPrefix;
	}
	public void setLegacyIdPrefix(String legacyIdPrefix) {
		this.legacyIdPrefix = legacyIdPrefix;
	}
	public String getClusteringNode() {
		return clusteringNode;
	}
	public String getCreateDateColumn() {
		return createDateColumn;
	}
	public String getDimensionIdColumnName() {
		return dimensionIdColumnName;
	}
	public String getDimensionNameColumnName() {
		return dimensionNameColumnName;
	}
	public String getDimensionName() {
		return dimensionName;
	}
	public String getDimensionParentIdColumnName() {
		return dimensionParentIdColumnName;
	}
	public boolean isDoMultiLevelClustering() {
		return doMultiLevelClustering;
	}
	public boolean isDoVendorSemantics() {
		return doVendorSemantics;
	}
	public boolean isMaintainCurrentMaxDepth() {
		return maintainCurrentMaxDepth;
	}
	public double getMinMatchScore() {
		return minMatchScore;
	}
	public String getNodeCreationDate() {
		return nodeCreationDate;
	}
	public String getNoOfChildren() {
		return noOfChildren;
	}
	public boolean isPreserveExistingStructure() {
		return preserveExistingStructure;
	}
	public void setClusteringNode(String clusteringNode) {
		this.clusteringNode = clusteringNode;
	}
	public void setCreateDateColumn(String createDateColumn) {
		this.createDateColumn = createDateColumn;
	}
	public void setDimensionIdColumnName(String dimensionIdColumnName) {
		this.dimensionIdColumnName = dimensionIdColumnName;
	}
	public void setDimensionNameColumnName(String dimensionNameColumnName) {
		this.dimensionNameColumnName = dimensionNameColumnName;
	}
	public void setDimensionName(String dimensionName) {
		this.dimensionName = dimensionName;
	}
	public void setDimensionParentIdColumnName(String dimensionParentIdColumnName) {
		this.dimensionParentIdColumnName = dimensionParentIdColumnName;
	}
	public void setDoMultiLevelClustering(boolean doMultiLevelClustering) {
		this.doMultiLevelClustering = doMultiLevelClustering;
	}
	public void setDoVendorSemantics(boolean doVendorSemantics) {
		this.doVendorSemantics = doVendorSemantics;
	}
	public void setMaintainCurrentMaxDepth(boolean maintainCurrentMaxDepth) {
		this.maintainCurrentMaxDepth = maintainCurrentMaxDepth;
	}
	public void setMinMatchScore(double minMatchScore) {
		this.minMatchScore = minMatchScore;
	}
	public void setNodeCreationDate(String nodeCreationDate) {
		this.nodeCreationDate = nodeCreationDate;
	}
	public void setNoOfChildren(String noOfChildren) {
		this.noOfChildren = noOfChildren;
	}
	public void setPreserveExistingStructure(boolean preserveExistingStructure) {
		this.preserveExistingStructure = preserveExistingStructure;
	}
	public String getNodeLevel() {
		return nodeLevel;
	}
	public void setNodeLevel(String nodeLevel) {
		this.nodeLevel = nodeLevel;
	}
	
}
