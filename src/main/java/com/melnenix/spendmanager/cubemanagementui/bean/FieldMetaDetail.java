/*
 * Plain serializable bean for one preview row: each getter returns what was last set, and unset
 * fields read as null, 0 or false. FileImportForm creates instances through the public no-argument
 * constructor when Struts posts fieldMetaDetail[i] properties, so that constructor must stay.
 * FactFileImportAction reads the name of each row to check it against the cube's measures.
 */
package com.melnenix.spendmanager.cubemanagementui.bean;

import java.io.Serializable;

/**
 * One field of a data file as the import wizard's preview shows and edits it: the file field, the
 * dataset field it is read into (none for a new file field) and the field's settings.
 */
public class FieldMetaDetail implements Serializable {

    /**
     * Fixed so that a serialized instance can still be read after compatible changes to the class.
     */
    private static final long serialVersionUID = 2870370905315426414L;

    /** id of the dataset field, null for a new file field */
    private String cubeDatasetFieldId;

    private String fileFieldId;

    private String fileFieldName;

    /**
     * FactFileImportAction compares this case-insensitively with every measure name; a name such
     * as "amount" against a measure "Amount" makes checkFactFieldWithMeasureName put an error on
     * the request and return true. A null name matches no measure.
     */
    private String name;

    private String dataType;

    /**
     * Primitive int, so a row posted without a size reads as 0 rather than null.
     */
    private int size;

    private boolean nullable;

    private String role;

    /**
     * Set independently of the names that getSystemDefinedColumns collects; the bean does not
     * derive it from the name.
     */
    private boolean system;

    private boolean olap;

    private String defaultValue;

    /** the date order the field's date pattern is built from */
    private String pattern;

    /**
     * Kept apart from dateDelimiter; the bean does not combine the two into pattern itself.
     */
    private String dateOrder;

    private String dateDelimiter;

    /**
     * Stored as its own flag; the bean does not set it from whether cubeDatasetFieldId is null.
     */
    private boolean newFileField;

    /** whether the field was in the cube when it was last processed */
    private boolean processedField;

    /**
     * Primitive boolean, so a row posted without this property reads as not modifiable.
     */
    private boolean modifiable;

    public String getCubeDatasetFieldId() {
        return cubeDatasetFieldId;
    }

    public void setCubeDatasetFieldId(String cubeDatasetFieldId) {
        this.cubeDatasetFieldId = cubeDatasetFieldId;
    }

    public String getFileFieldId() {
        return fileFieldId;
    }

    public void setFileFieldId(String fileFieldId) {
        this.fileFieldId = fileFieldId;
    }

    public String getFileFieldName() {
        return fileFieldName;
    }

    public void setFileFieldName(String fileFieldName) {
        this.fileFieldName = fileFieldName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public int getSize() {
        return size;
    }

    /**
     * No range check: any int, including a negative one, is stored.
     */
    public void setSize(int size) {
        this.size = size;
    }

    public boolean isNullable() {
        return nullable;
    }

    public void setNullable(boolean nullable) {
        this.nullable = nullable;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public boolean isSystem() {
        return system;
    }

    public void setSystem(boolean system) {
        this.system = system;
    }

    public boolean isOlap() {
        return olap;
    }

    public void setOlap(boolean olap) {
        this.olap = olap;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public String getDateOrder() {
        return dateOrder;
    }

    public void setDateOrder(String dateOrder) {
        this.dateOrder = dateOrder;
    }

    public String getDateDelimiter() {
        return dateDelimiter;
    }

    public void setDateDelimiter(String dateDelimiter) {
        this.dateDelimiter = dateDelimiter;
    }

    public boolean isNewFileField() {
        return newFileField;
    }

    public void setNewFileField(boolean newFileField) {
        this.newFileField = newFileField;
    }

    public boolean isProcessedField() {
        return processedField;
    }

    public void setProcessedField(boolean processedField) {
        this.processedField = processedField;
    }

    public boolean isModifiable() {
        return modifiable;
    }

    /**
     * Stored as given; the bean does not derive modifiable from system or processedField.
     */
    public void setModifiable(boolean modifiable) {
        this.modifiable = modifiable;
    }
}
