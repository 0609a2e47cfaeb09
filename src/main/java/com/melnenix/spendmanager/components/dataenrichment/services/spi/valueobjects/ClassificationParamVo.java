/*
 * Carries one set of classification settings as a plain mutable bean, with no logic beyond storing
 * and returning each value. Callers fill it through the setters and read it back through the
 * getters, in any order. Unset String fields read as null, boolean fields as false, and numeric
 * fields as zero, so a reader cannot tell an unset value from one set to false or 0. None of the
 * setters checks or converts its input.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects;

/**
 * Each setter replaces its field and keeps no link to other fields, so related settings must be
 * filled in together by the caller.
 */
public class ClassificationParamVo {

    private String dimensionName;
    private String knownAttributes;
    private boolean rememberStructure;
    /**
     * Held as text rather than a date type, so any format check or parsing falls to whoever reads
     * it.
     */
    private String nodeCreationDate;
    /**
     * Kept as a String even though it reads like a flag, unlike rememberStructure just above,
     * which is a boolean.
     */
    private String shareTrainingSetResults;
    private String trainingSetName;
    private String kbType;
    private String kbVersion;
    private boolean doVenodrSemantics;
    private String auxiliaryTableName;
    /**
     * A primitive double, so it starts at 0.0 when never set and is stored as given, with no range
     * check.
     */
    private double minMatchScore;
    private boolean classifyNodesWrtKB;
    /**
     * Defaults to false like the other boolean fields, so leaving it unset reads the same as
     * turning it off.
     */
    private boolean defaultUNSPSCDimension;
    
    private String targetDimensionName;
    private String dimensionNameColumnName;
    private String sourceKnownAttributes;
    private String targetKnownAttributes;
    private String targetDimensionNameColumnName;
    /**
     * An int with no named constants here, so an unset object reports 0 and any int is accepted.
     */
    private int classificationType;
    private String uncategorizedDimensionNodeId;
    private String createDateColumn;
    private String factTableName;
    private String factFieldToEnrich;
    /**
     * Declared last but read and written through the pair of methods placed among the fact setters
     * further down.
     */
    private String cubeId;

    public String getAuxiliaryTableName() {
        return auxiliaryTableName;
    }

    public int getClassificationType() {
        return classificationType;
    }

    public boolean isClassifyNodesWrtKB() {
        return classifyNodesWrtKB;
    }

    public String getCreateDateColumn() {
        return createDateColumn;
    }

    public boolean isDefaultUNSPSCDimension() {
        return defaultUNSPSCDimension;
    }

    public String getDimensionName() {
        return dimensionName;
    }

    public String getDimensionNameColumnName() {
        return dimensionNameColumnName;
    }

    /**
     * Returns the flag exactly as the matching setter stored it, and false if that setter was
     * never called.
     */
    public boolean isDoVenodrSemantics() {
        return doVenodrSemantics;
    }

    public String getFactFieldToEnrich() {
        return factFieldToEnrich;
    }

    public String getFactTableName() {
        return factTableName;
    }

    public String getKbType() {
        return kbType;
    }

    public String getKbVersion() {
        return kbVersion;
    }

    public String getKnownAttributes() {
        return knownAttributes;
    }

    public double getMinMatchScore() {
        return minMatchScore;
    }

    public String getNodeCreationDate() {
        return nodeCreationDate;
    }

    public boolean isRememberStructure() {
        return rememberStructure;
    }

    public String getShareTrainingSetResults() {
        return shareTrainingSetResults;
    }

    public String getSourceKnownAttributes() {
        return sourceKnownAttributes;
    }

    public String getTargetDimensionName() {
        return targetDimensionName;
    }

    public String getTargetDimensionNameColumnName() {
        return targetDimensionNameColumnName;
    }

    public String getTargetKnownAttributes() {
        return targetKnownAttributes;
    }

    public String getTrainingSetName() {
        return trainingSetName;
    }

    public String getUncategorizedDimensionNodeId() {
        return uncategorizedDimensionNodeId;
    }

    public void setAuxiliaryTableName(String auxiliaryTableName) {
        this.auxiliaryTableName = auxiliaryTableName;
    }

    /**
     * Stores any int, including negative values, and does not check it against a set of known
     * types.
     */
    public void setClassificationType(int classificationType) {
        this.classificationType = classificationType;
    }

    public void setClassifyNodesWrtKB(boolean classifyNodesWrtKB) {
        this.classifyNodesWrtKB = classifyNodesWrtKB;
    }

    public void setCreateDateColumn(String createDateColumn) {
        this.createDateColumn = createDateColumn;
    }

    public void setDefaultUNSPSCDimension(boolean defaultUNSPSCDimension) {
        this.defaultUNSPSCDimension = defaultUNSPSCDimension;
    }

    public void setDimensionName(String dimensionName) {
        this.dimensionName = dimensionName;
    }

    public void setDimensionNameColumnName(String dimensionNameColumnName) {
        this.dimensionNameColumnName = dimensionNameColumnName;
    }

    public void setDoVenodrSemantics(boolean doVenodrSemantics) {
        this.doVenodrSemantics = doVenodrSemantics;
    }

    public void setFactFieldToEnrich(String factFieldToEnrich) {
        this.factFieldToEnrich = factFieldToEnrich;
    }
    public String getCubeId() {
        return cubeId;
    }
    public void setCubeId(String cubeId) {
        this.cubeId = cubeId;
    }

    public void setFactTableName(String factTableName) {
        this.factTableName = factTableName;
    }

    public void setKbType(String kbType) {
        this.kbType = kbType;
    }

    public void setKbVersion(String kbVersion) {
        this.kbVersion = kbVersion;
    }

    public void setKnownAttributes(String knownAttributes) {
        this.knownAttributes = knownAttributes;
    }

    /**
     * Stores the score as given, so NaN, negative or values above any expected upper bound all
     * pass through unchanged.
     */
    public void setMinMatchScore(double minMatchScore) {
        this.minMatchScore = minMatchScore;
    }

    public void setNodeCreationDate(String nodeCreationDate) {
        this.nodeCreationDate = nodeCreationDate;
    }

    public void setRememberStructure(boolean rememberStructure) {
        this.rememberStructure = rememberStructure;
    }

    public void setShareTrainingSetResults(String shareTrainingSetResults) {
        this.shareTrainingSetResults = shareTrainingSetResults;
    }

    public void setSourceKnownAttributes(String sourceKnownAttributes) {
        this.sourceKnownAttributes = sourceKnownAttributes;
    }

    public void setTargetDimensionName(String targetDimensionName) {
        this.targetDimensionName = targetDimensionName;
    }

    /**
     * Takes the column name for the target dimension, kept apart from the source column name set
     * through setDimensionNameColumnName.
     */
    public void setTargetDimensionNameColumnName(
            String targetDimensionNameColumnName) {
        this.targetDimensionNameColumnName = targetDimensionNameColumnName;
    }

    public void setTargetKnownAttributes(String targetKnownAttributes) {
        this.targetKnownAttributes = targetKnownAttributes;
    }

    public void setTrainingSetName(String trainingSetName) {
        this.trainingSetName = trainingSetName;
    }

    /**
     * Stored as a String, so a numeric node id must be turned into text by the caller first.
     */
    public void setUncategorizedDimensionNodeId(String uncategorizedDimensionNodeId) {
        this.uncategorizedDimensionNodeId = uncategorizedDimensionNodeId;
    }

}
