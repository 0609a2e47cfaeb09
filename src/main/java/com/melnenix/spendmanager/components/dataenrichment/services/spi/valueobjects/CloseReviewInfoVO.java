/*
 * Extends BasicReviewInfoVO with the settings used when a review is closed, stored as plain fields
 * behind getters and setters. The fields have no access modifier, so other classes in the same
 * package can read and write them directly, without going through the setters. The input set id
 * pair overrides the parent's methods and works only on this class's own field. No method checks
 * or links values, so callers set each one they need.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects;

public class CloseReviewInfoVO extends BasicReviewInfoVO {

    /**
     * Package-private fields: a write from a class in the same package skips the setter.
     */
    String dimensionName;
    String factTableName;
    String fkDimensionName;
    boolean fullTreePathEnabled;
    /**
     * A field of this class. The overriding accessors below read and write only this field and do
     * not call the parent.
     */
    Integer inputSetId;
    String kbType;
    String kbVersion;
    String targetDimension;
    String targetDimensionName;
    /**
     * A primitive flag, so it is false until set.
     */
    boolean classifyUnclassifiedNodesWrtKb;
	String associationId;
    boolean applyAssociations;
    String dateFilter;
	String factDateColumnName;
    String fieldEntryColumnName;
    
    
    public boolean isApplyAssociations() {
		return applyAssociations;
	}
	public void setApplyAssociations(boolean applyAssociations) {
		this.applyAssociations = applyAssociations;
	}
	public String getAssociationId() {
		return associationId;
	}
	public void setAssociationId(String associationId) {
		this.associationId = associationId;
	}
	public boolean isClassifyUnclassifiedNodesWrtKb() {
        return classifyUnclassifiedNodesWrtKb;
    }
    public void setClassifyUnclassifiedNodesWrtKb(
            boolean classifyUnclassifiedNodesWrtKb) {
        this.classifyUnclassifiedNodesWrtKb = classifyUnclassifiedNodesWrtKb;
    }
    public String getDimensionName() {
        return dimensionName;
    }
    public void setDimensionName(String dimensionName) {
        this.dimensionName = dimensionName;
    }
    public String getFactTableName() {
        return factTableName;
    }
    public void setFactTableName(String factTableName) {
        this.factTableName = factTableName;
    }
    public String getFkDimensionName() {
        return fkDimensionName;
    }
    public void setFkDimensionName(String fkDimensionName) {
        this.fkDimensionName = fkDimensionName;
    }
    public boolean isFullTreePathEnabled() {
        return fullTreePathEnabled;
    }
    public void setFullTreePathEnabled(boolean fullTreePathEnabled) {
        this.fullTreePathEnabled = fullTreePathEnabled;
    }
    /**
     * Overrides the parent getter and returns this class's field, so a value the parent keeps on
     * its own is not seen through this method.
     */
    @Override
    public Integer getInputSetId() {
        return inputSetId;
    }
    /**
     * Overrides the parent setter and never calls super, so only the field declared here changes.
     */
    @Override
    public void setInputSetId(Integer inputSetId) {
        this.inputSetId = inputSetId;
    }
    public String getKbType() {
        return kbType;
    }
    public void setKbType(String kbType) {
        this.kbType = kbType;
    }
    public String getKbVersion() {
        return kbVersion;
    }
    public void setKbVersion(String kbVersion) {
        this.kbVersion = kbVersion;
    }
    public String getTargetDimension() {
        return targetDimension;
    }
    public void setTargetDimension(String targetDimension) {
        this.targetDimension = targetDimension;
    }
    public String getTargetDimensionName() {
        return targetDimensionName;
    }
    public void setTargetDimensionName(String targetDimensionName) {
        this.targetDimensionName = targetDimensionName;
    }
	/**
	 * The filter is kept as text, and nothing here parses or checks it against factDateColumnName.
	 */
	public String getDateFilter() {
		return dateFilter;
	}
	public void setDateFilter(String dateFilter) {
		this.dateFilter = dateFilter;
	}
	public String getFactDateColumnName() {
		return factDateColumnName;
	}
	public void setFactDateColumnName(String factDateColumnName) {
		this.factDateColumnName = factDateColumnName;
	}
	public String getFieldEntryColumnName() {
		return fieldEntryColumnName;
	}
	public void setFieldEntryColumnName(String fieldEntryColumnName) {
		this.fieldEntryColumnName = fieldEntryColumnName;
	}

    
}
