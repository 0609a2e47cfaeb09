package com.melnenix.spendmanager.cubemanagementui.forms;

import org.apache.struts.action.ActionForm;

/**
 * Form bean of the import wizard's fact table step: the data file of the fact, its type, the fact
 * description and whether the fact's column lengths are optimised from fact_meta.csv.
 */
public class FactTableDefinitionForm extends ActionForm {

    /**
     * Kept fixed so a serialized form stays readable after compatible changes to the fields.
     */
    private static final long serialVersionUID = -1829517361457014946L;

    private String description;

    private String fileName;

    private String fileType;

    /**
     * Starts false; an unchecked box posts no value and this form has no reset, so a true from an
     * earlier post to the same instance stays.
     */
    private boolean optimizeFactColumnLength;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public boolean isOptimizeFactColumnLength() {
        return optimizeFactColumnLength;
    }

    public void setOptimizeFactColumnLength(boolean optimizeFactColumnLength) {
        this.optimizeFactColumnLength = optimizeFactColumnLength;
    }
}
