package com.dorsavik.properties.web;

import com.dorsavik.web.DefaultForm;
import com.dorsavik.web.FormPropertyMetadata;

/**
 * One row on the system properties page. Each accessor reads or writes a value that DefaultForm
 * holds under one of the PROP_ keys below.
 */
public class PropertyForm extends DefaultForm {

    /** Name of the class of this form, which is its unique identifier */
    public static final String FORM_NAME = "com.dorsavik.properties.web.PropertyForm";

    // Names of the properties in this form
    public static final String PROP_displayname = "displayname";
    /**
     * These keys must match the property names declared for this form, or the getters return
     * values that were never set.
     */
    public static final String PROP_value = "value";
    public static final String PROP_filename = "filename";
    public static final String PROP_description = "description";
    public static final String PROP_name = "name";
    /**
     * The encrypted value is kept as text, "true" or "false", built from PropertyMeta.getEncrypted
     * by the processor.
     */
    public static final String PROP_encrypted = "encrypted";

    /**
     * Adds an error to the <code>displayname</code> property.
     */
    public void addDisplaynameError(String message) {
        addPropertyError(PropertyForm.PROP_displayname, message);
    }

    /**
     * Retrieves the value of the <code>displayname</code> property.
     * 
     * @return value
     */
    public String getDisplayname() {
        // The cast assumes the stored value is a String; any other type throws ClassCastException.
        return (String) getPropertyValue(PropertyForm.PROP_displayname);
    }

    /**
     * Sets the value of the <code>displayname</code> property.
     */
    public void setDisplayname(String val) {
        setPropertyValue(PropertyForm.PROP_displayname, val);
    }

    /**
     * Retrieves the {@link FormPropertyMetadata} of the <code>displayname</code> property.
     */
    public FormPropertyMetadata getDisplaynameMeta() {
        // This uses the literal name rather than PROP_displayname, so renaming a property means
        // changing both. The same holds for every Meta getter here.
        return getMetadata().getPropertyMeta("displayname");
    }

    /**
     * Adds an error to the <code>value</code> property.
     */
    public void addValueError(String message) {
        addPropertyError(PropertyForm.PROP_value, message);
    }

    /**
     * Retrieves the value of the <code>value</code> property.
     * 
     * @return value
     */
    public String getValue() {
        return (String) getPropertyValue(PropertyForm.PROP_value);
    }

    /**
     * Sets the value of the <code>value</code> property.
     */
    public void setValue(String val) {
        setPropertyValue(PropertyForm.PROP_value, val);
    }

    /**
     * Retrieves the {@link FormPropertyMetadata} of the <code>value</code> property.
     */
    public FormPropertyMetadata getValueMeta() {
        // The processor turns editing off on this metadata and sets render hints on it, once per
        // duplicated row.
        return getMetadata().getPropertyMeta("value");
    }

    /**
     * Adds an error to the <code>filename</code> property.
     */
    public void addFilenameError(String message) {
        addPropertyError(PropertyForm.PROP_filename, message);
    }

    /**
     * Retrieves the value of the <code>filename</code> property.
     * 
     * @return value
     */
    public String getFilename() {
        return (String) getPropertyValue(PropertyForm.PROP_filename);
    }

    /**
     * Sets the value of the <code>filename</code> property.
     */
    public void setFilename(String val) {
        setPropertyValue(PropertyForm.PROP_filename, val);
    }

    /**
     * Retrieves the {@link FormPropertyMetadata} of the <code>filename</code> property.
     */
    public FormPropertyMetadata getFilenameMeta() {
        return getMetadata().getPropertyMeta("filename");
    }

    /**
     * Adds an error to the <code>description</code> property.
     */
    public void addDescriptionError(String message) {
        addPropertyError(PropertyForm.PROP_description, message);
    }

    /**
     * Retrieves the value of the <code>description</code> property.
     * 
     * @return value
     */
    public String getDescription() {
        return (String) getPropertyValue(PropertyForm.PROP_description);
    }

    /**
     * Sets the value of the <code>description</code> property.
     */
    public void setDescription(String val) {
        setPropertyValue(PropertyForm.PROP_description, val);
    }

    /**
     * Retrieves the {@link FormPropertyMetadata} of the <code>description</code> property.
     */
    public FormPropertyMetadata getDescriptionMeta() {
        return getMetadata().getPropertyMeta("description");
    }

    /**
     * Adds an error to the <code>name</code> property.
     */
    public void addNameError(String message) {
        addPropertyError(PropertyForm.PROP_name, message);
    }

    /**
     * Retrieves the value of the <code>name</code> property.
     * 
     * @return value
     */
    public String getName() {
        // This is the property key. The processor matches it case-sensitively against PropertyMeta
        // names and uses it as the key written to the file.
        return (String) getPropertyValue(PropertyForm.PROP_name);
    }

    /**
     * Sets the value of the <code>name</code> property.
     */
    public void setName(String val) {
        setPropertyValue(PropertyForm.PROP_name, val);
    }

    /**
     * Retrieves the {@link FormPropertyMetadata} of the <code>name</code> property.
     */
    public FormPropertyMetadata getNameMeta() {
        return getMetadata().getPropertyMeta("name");
    }
    
    public void addEncryptedError(String message) {
        addPropertyError(PropertyForm.PROP_encrypted, message);
    }

    
    /**
     * Returns text, not a Boolean, so callers compare it with "true".
     */
    public String getEncrypted() {
        return (String) getPropertyValue(PropertyForm.PROP_encrypted);
    }
	
    
    public void setEncrypted(String val) {
        setPropertyValue(PropertyForm.PROP_encrypted, val);
    }

    
    public FormPropertyMetadata getEncryptedMeta(){
        return getMetadata().getPropertyMeta("encrypted");
    }    
}
