/*
 * Holds the settings for one knowledge base service run: the source directory and concept,
 * instance and attribute file names, target version, type, tag and description, root concept,
 * training table, cube and dimension names, index file path and legacy id column. Every member is
 * a plain getter or setter with no checks, so any field may be null until set, except batchSize,
 * which starts at 1000. No order of calls is required.
 */
package com.melnenix.spendmanager.components.knowledgebase.spi.valueobjects;

public class KnowledgeBaseServiceVO {
	private String sourceDirectoryPath;
	private String sourceConceptFileName;
	private String sourceInstanceFileName;
	private String sourceAttributetFileName;
	/**
	 * A boxed Double, so it stays null when never set, and unboxing it to a primitive then throws
	 * a NullPointerException.
	 */
	private Double targetKnowledgeBaseVersion;
	private String knowledgeBaseType;
	/**
	 * The setter stores the caller's reference, so later changes to that ConceptDataVO show
	 * through getRootConcept.
	 */
	private ConceptDataVO rootConcept;
	private String trainingTableName;
	/**
	 * Defaults to 1000 when setBatchSize is never called.
	 */
	private int batchSize = 1000;
	private String knowledgeBaseTag;
	private String cubeId;
	private String cubeName;
	private String knowledgeBaseDescription;
	private String targetDimensionName;
	private String indexFilePath;
	private String legacyIdColumnName;
	
	
	public String getLegacyIdColumnName() {
		return legacyIdColumnName;
	}
	public void setLegacyIdColumnName(String legacyIdColumnName) {
		this.legacyIdColumnName = legacyIdColumnName;
	}
	public String getIndexFilePath() {
		return indexFilePath;
	}
	public void setIndexFilePath(String indexFilePath) {
		this.indexFilePath = indexFilePath;
	}
	public String getTargetDimensionName() {
		return targetDimensionName;
	}
	public void setTargetDimensionName(String targetDimensionName) {
		this.targetDimensionName = targetDimensionName;
	}
	public String getKnowledgeBaseDescription() {
		return knowledgeBaseDescription;
	}
	public void setKnowledgeBaseDescription(String knowledgeBaseDescription) {
		this.knowledgeBaseDescription = knowledgeBaseDescription;
	}
	public String getCubeId() {
		return cubeId;
	}
	public void setCubeId(String cubeId) {
		this.cubeId = cubeId;
	}
	public String getCubeName() {
		return cubeName;
	}
	public void setCubeName(String cubeName) {
		this.cubeName = cubeName;
	}
	public String getKnowledgeBaseTag() {
		return knowledgeBaseTag;
	}
	public void setKnowledgeBaseTag(String knowledgeBaseTag) {
		this.knowledgeBaseTag = knowledgeBaseTag;
	}
	public int getBatchSize() {
		return batchSize;
	}
	/**
	 * Takes any int as given, including zero or a negative value, with no range check.
	 */
	public void setBatchSize(int batchSize) {
		this.batchSize = batchSize;
	}
	public String getKnowledgeBaseType() {
		return knowledgeBaseType;
	}
	public void setKnowledgeBaseType(String knowledgeBaseType) {
		this.knowledgeBaseType = knowledgeBaseType;
	}
	public String getSourceAttributetFileName() {
		return sourceAttributetFileName;
	}
	public void setSourceAttributetFileName(String sourceAttributetFileName) {
		this.sourceAttributetFileName = sourceAttributetFileName;
	}
	public String getSourceConceptFileName() {
		return sourceConceptFileName;
	}
	public void setSourceConceptFileName(String sourceConceptFileName) {
		this.sourceConceptFileName = sourceConceptFileName;
	}
	public String getSourceDirectoryPath() {
		return sourceDirectoryPath;
	}
	public void setSourceDirectoryPath(String sourceDirectoryPath) {
		this.sourceDirectoryPath = sourceDirectoryPath;
	}
	public String getSourceInstanceFileName() {
		return sourceInstanceFileName;
	}
	public void setSourceInstanceFileName(String sourceInstanceFileName) {
		this.sourceInstanceFileName = sourceInstanceFileName;
	}
	public Double getTargetKnowledgeBaseVersion() {
		return targetKnowledgeBaseVersion;
	}
	/**
	 * Stored as passed, with no rounding or scale applied, and null is accepted.
	 */
	public void setTargetKnowledgeBaseVersion(Double targetKnowledgeBaseVersion) {
		this.targetKnowledgeBaseVersion = targetKnowledgeBaseVersion;
	}
	public ConceptDataVO getRootConcept() {
		return rootConcept;
	}
	/**
	 * Null is accepted and simply clears the root concept.
	 */
	public void setRootConcept(ConceptDataVO rootConcept) {
		this.rootConcept = rootConcept;
	}
	public String getTrainingTableName() {
		return trainingTableName;
	}
	public void setTrainingTableName(String trainingTableName) {
		this.trainingTableName = trainingTableName;
	}
	
	

}
