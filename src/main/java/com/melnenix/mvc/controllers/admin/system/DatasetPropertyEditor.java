/*
 * Lets Spring data binding turn a dataset id from a form into the DataSet that DatasetService
 * returns for it, and turn a bound dataset back into its id.
 */
package com.melnenix.mvc.controllers.admin.system;

import com.melnenix.cubem.service.DatasetService;
import com.dorsavik.expensemap.model3.DataSet;

import java.beans.PropertyEditorSupport;

import org.apache.commons.lang.StringUtils;

/**
 * Binds a dataset by its id; a blank id gives none.
 */
public class DatasetPropertyEditor extends PropertyEditorSupport {

    private final DatasetService datasetService;

    public DatasetPropertyEditor(DatasetService datasetService) {
        this.datasetService = datasetService;
    }

    @Override
    public void setAsText(String text) {
        // Blank text binds null with no lookup; other text is trimmed first, so " 7 " fetches "7".
        setValue(StringUtils.isBlank(text) ? null : datasetService.getDataSetById(text.trim()));
    }

    @Override
    public String getAsText() {
        DataSet dataSet = (DataSet) getValue();
        return (dataSet == null) ? "" : dataSet.getId();
    }
}
