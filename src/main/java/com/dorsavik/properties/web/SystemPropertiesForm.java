package com.dorsavik.properties.web;

import com.dorsavik.web.Action;
import com.dorsavik.web.CollectionPropertyValue;
import com.dorsavik.web.DefaultForm;
import com.dorsavik.web.FormCollection;
import com.dorsavik.web.FormPropertyMetadata;

/**
 * The system properties page. It holds a list of property files, one PropertyForm row per viewable
 * property, and the location of the selected file.
 */
public class SystemPropertiesForm extends DefaultForm {

    /** Name of the class of this form, which is its unique identifier */
    public static final String FORM_NAME = "com.dorsavik.properties.web.SystemPropertiesForm";

    // Names of the properties in this form
    public static final String PROP_moduleList = "moduleList";
    /**
     * Holds PropertyForm rows. The processor casts each entry, clears the collection on populate
     * and writes the rows in order on save.
     */
    public static final String PROP_properties = "properties";
    /**
     * The URL of the selected property file, as text.
     */
    public static final String PROP_fileLocation = "fileLocation";

    // Names of the actions in this form
    public static final String ACTION_save = "save";
    /**
     * The action getters use the literal names "save" and "refresh", so renaming one means
     * changing both places.
     */
    public static final String ACTION_refresh = "refresh";

    // ////////////////////////////////////////////////////////////////////
    // Property methods
    // ////////////////////////////////////////////////////////////////////
    // ////////////////////////////////////////////////////////////////////

    /**
     * Adds an error to the <code>moduleList</code> property.
     */
    public void addModuleListError(String message) {
        addPropertyError(SystemPropertiesForm.PROP_moduleList, message);
    }

    /**
     * Retrieves the value of the <code>moduleList</code> property.
     * 
     * @return value
     */
    public CollectionPropertyValue getModuleList() {
        // The processor adds items straight into this value, so it must be non-null before the
        // form is populated.
        return (CollectionPropertyValue) getPropertyValue(SystemPropertiesForm.PROP_moduleList);
    }

    /**
     * Sets the value of the <code>moduleList</code> property.
     */
    public void setModuleList(CollectionPropertyValue val) {
        setPropertyValue(SystemPropertiesForm.PROP_moduleList, val);
    }

    /**
     * Retrieves the {@link FormPropertyMetadata} of the <code>moduleList</code> property.
     */
    public FormPropertyMetadata getModuleListMeta() {
        return getMetadata().getPropertyMeta("moduleList");
    }

    /**
     * Adds an error to the <code>properties</code> property.
     */
    public void addPropertiesError(String message) {
        addPropertyError(SystemPropertiesForm.PROP_properties, message);
    }

    /**
     * Retrieves the value of the <code>properties</code> property.
     * 
     * @return value
     */
    public FormCollection getProperties() {
        return (FormCollection) getPropertyValue(SystemPropertiesForm.PROP_properties);
    }

    /**
     * Sets the value of the <code>properties</code> property.
     */
    public void setProperties(FormCollection val) {
        setPropertyValue(SystemPropertiesForm.PROP_properties, val);
    }

    /**
     * Retrieves the {@link FormPropertyMetadata} of the <code>properties</code> property.
     */
    public FormPropertyMetadata getPropertiesMeta() {
        return getMetadata().getPropertyMeta("properties");
    }

    /**
     * Adds an error to the <code>fileLocation</code> property.
     */
    public void addFileLocationError(String message) {
        addPropertyError(SystemPropertiesForm.PROP_fileLocation, message);
    }

    /**
     * Retrieves the value of the <code>fileLocation</code> property.
     * 
     * @return value
     */
    public String getFileLocation() {
        return (String) getPropertyValue(SystemPropertiesForm.PROP_fileLocation);
    }

    /**
     * Sets the value of the <code>fileLocation</code> property.
     */
    public void setFileLocation(String val) {
        setPropertyValue(SystemPropertiesForm.PROP_fileLocation, val);
    }

    /**
     * Retrieves the {@link FormPropertyMetadata} of the <code>fileLocation</code> property.
     */
    public FormPropertyMetadata getFileLocationMeta() {
        return getMetadata().getPropertyMeta("fileLocation");
    }

    // ////////////////////////////////////////////////////////////////////
    // Action methods
    // ////////////////////////////////////////////////////////////////////
    // ////////////////////////////////////////////////////////////////////

    /**
     * Retrieves the {@link com.dorsavik.web.Action} with name <code>save</code>.<br>
     * 
     * Saves module level information
     * 
     * @return action
     */
    public Action getSaveAction() {
        // The processor compares the triggered action with this one using equals to decide whether
        // to save, and hides it when the file is read-only.
        return getMetadata().getAction("save");
    }

    /**
     * Retrieves the {@link com.dorsavik.web.Action} with name <code>refresh</code>.<br>
     * 
     * Refreshes module level information screen
     * 
     * @return action
     */
    public Action getRefreshAction() {
        // Hidden together with save when the file is read-only. The processor does nothing when
        // this action is triggered.
        return getMetadata().getAction("refresh");
    }
}
