package com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects;

import java.util.Collection;

import javax.sql.DataSource;

/**
 * Holds the inputs for one classification run: table names, the cube and knowledge base data
 * sources, the entries to classify and the match settings.
 */
public class ClassificationInfoVO {

	String conceptTableName; 
	String instanceTableName;
	
	/**
	 * Database connection summary 
	 */
	DataSource cubeDataSource;
	DataSource kbDataSource;
	String kbVersion;
	String kbType;
	
	/**
	 * The raw Collection types leave element types unchecked, so callers must agree on what the
	 * entries are.
	 */
	Collection dimensionEntryList; 
	Collection transactionEntryList;
	
	MatchedListData matchedListVO;
	
	/**
	 * Primitive fields default to 0 or false when not set, so an unset minMatchScore is 0.0.
	 */
	double minMatchScore;
	
	String knownAttributes;
	String targetKnownAttributes;
	
	String targetDimensionName;
	String targetDimensionColumnName;
	
	/**
	 * startIndex and endIndex both default to 0; how the range is bounded, inclusive or exclusive,
	 * is left to the code that uses them.
	 */
	int startIndex;
	int endIndex;
	
	boolean isDefaultUNSPSCDimension;
	/**
	 * The field is spelled doVenodrSemantics, matching the parameter key used in
	 * ClassificationInfoStruct.
	 */
	boolean doVenodrSemantics;

	/**
	 * @return the conceptTableName
	 */
	public String getConceptTableName() {
		return conceptTableName;
	}

	/**
	 * @param conceptTableName the conceptTableName to set
	 */
	public void setConceptTableName(String conceptTableName) {
		this.conceptTableName = conceptTableName;
	}

	/**
	 * @return the dimensionEntryList
	 */
	public Collection getDimensionEntryList() {
		return dimensionEntryList;
	}

	/**
	 * @param dimensionEntryList the dimensionEntryList to set
	 */
	public void setDimensionEntryList(Collection dimensionEntryList) {
		this.dimensionEntryList = dimensionEntryList;
	}

	/**
	 * @return the endIndex
	 */
	public int getEndIndex() {
		return endIndex;
	}

	/**
	 * @param endIndex the endIndex to set
	 */
	public void setEndIndex(int endIndex) {
		this.endIndex = endIndex;
	}

	/**
	 * @return the instanceTableName
	 */
	public String getInstanceTableName() {
		return instanceTableName;
	}

	/**
	 * @param instanceTableName the instanceTableName to set
	 */
	public void setInstanceTableName(String instanceTableName) {
		this.instanceTableName = instanceTableName;
	}

	/**
	 * @return the kbVersion
	 */
	public String getKbVersion() {
		return kbVersion;
	}

	/**
	 * @param kbVersion the kbVersion to set
	 */
	public void setKbVersion(String kbVersion) {
		this.kbVersion = kbVersion;
	}

	/**
	 * @return the knownAttributes
	 */
	public String getKnownAttributes() {
		return knownAttributes;
	}

	/**
	 * @param knownAttributes the knownAttributes to set
	 */
	public void setKnownAttributes(String knownAttributes) {
		this.knownAttributes = knownAttributes;
	}

	/**
	 * @return the matchedListVO
	 */
	public MatchedListData getMatchedListVO() {
		return matchedListVO;
	}

	/**
	 * @param matchedListVO the matchedListVO to set
	 */
	public void setMatchedListVO(MatchedListData matchedListVO) {
		this.matchedListVO = matchedListVO;
	}

	/**
	 * @return the minMatchScore
	 */
	public double getMinMatchScore() {
		return minMatchScore;
	}

	/**
	 * @param minMatchScore the minMatchScore to set
	 */
	public void setMinMatchScore(double minMatchScore) {
		this.minMatchScore = minMatchScore;
	}

	/**
	 * @return the startIndex
	 */
	public int getStartIndex() {
		return startIndex;
	}

	/**
	 * @param startIndex the startIndex to set
	 */
	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	/**
	 * @return the targetDimensionColumnName
	 */
	public String getTargetDimensionColumnName() {
		return targetDimensionColumnName;
	}

	/**
	 * @param targetDimensionColumnName the targetDimensionColumnName to set
	 */
	public void setTargetDimensionColumnName(String targetDimensionColumnName) {
		this.targetDimensionColumnName = targetDimensionColumnName;
	}

	/**
	 * @return the targetDimensionName
	 */
	public String getTargetDimensionName() {
		return targetDimensionName;
	}

	/**
	 * @param targetDimensionName the targetDimensionName to set
	 */
	public void setTargetDimensionName(String targetDimensionName) {
		this.targetDimensionName = targetDimensionName;
	}

	/**
	 * @return the transactionEntryList
	 */
	public Collection getTransactionEntryList() {
		return transactionEntryList;
	}

	/**
	 * @param transactionEntryList the transactionEntryList to set
	 */
	public void setTransactionEntryList(Collection transactionEntryList) {
		this.transactionEntryList = transactionEntryList;
	}

	/**
	 * @return the cubeDataSource
	 */
	public DataSource getCubeDataSource() {
		return cubeDataSource;
	}

	/**
	 * @param cubeDataSource the cubeDataSource to set
	 */
	public void setCubeDataSource(DataSource cubeDataSource) {
		this.cubeDataSource = cubeDataSource;
	}

	/**
	 * @return the kbType
	 */
	public String getKbType() {
		return kbType;
	}

	/**
	 * @param kbType the kbType to set
	 */
	public void setKbType(String kbType) {
		this.kbType = kbType;
	}

	/**
	 * @return the kbDataSource
	 */
	public DataSource getKbDataSource() {
		return kbDataSource;
	}

	/**
	 * @param kbDataSource the kbDataSource to set
	 */
	public void setKbDataSource(DataSource kbDataSource) {
		this.kbDataSource = kbDataSource;
	}

	/**
	 * @return the targetKnownAttributes
	 */
	public String getTargetKnownAttributes() {
		return targetKnownAttributes;
	}

	/**
	 * @param targetKnownAttributes the targetKnownAttributes to set
	 */
	public void setTargetKnownAttributes(String targetKnownAttributes) {
		this.targetKnownAttributes = targetKnownAttributes;
	}

	/**
	 * @return the isDefaultUNSPSCDimension
	 */
	public boolean isDefaultUNSPSCDimension() {
		return isDefaultUNSPSCDimension;
	}

	/**
	 * @param isDefaultUNSPSCDimension the isDefaultUNSPSCDimension to set
	 */
	public void setDefaultUNSPSCDimension(boolean isDefaultUNSPSCDimension) {
		this.isDefaultUNSPSCDimension = isDefaultUNSPSCDimension;
	}

	/**
	 * @return the doVenodrSemantics
	 */
	public boolean isDoVenodrSemantics() {
		return doVenodrSemantics;
	}

	/**
	 * @param doVenodrSemantics the doVenodrSemantics to set
	 */
	public void setDoVenodrSemantics(boolean doVenodrSemantics) {
		this.doVenodrSemantics = doVenodrSemantics;
	}

}
