/*
 * Holds one configuration property as a row of form fields (name, display name, value,
 * description, mode, encrypted flag, restart and editable flags) for the system properties screen.
 * Every field is stored as a String in the inherited property store, keyed by its PROP_ constant,
 * so each getter casts back to String and each setter writes under the same key. For each field
 * there is an error adder, a getter, a setter and a metadata accessor. The restart and editable
 * flags also have boolean overloads that store "true" or "false" and readers that turn the string
 * back into a boolean. SystemPropertiesFormProcessor duplicates a template of this form per
 * property when populating, and reads name and value back when saving.
 */
package com.dorsavik.properties.web;

import com.dorsavik.web.DefaultForm;
import com.dorsavik.web.FormPropertyMetadata;
import com.dorsavik.web.TypeConvertException;

public class PropertyForm extends DefaultForm
{

    /**
     * Key under which the form factory hands out the template that the processor duplicates for
     * each property row.
     */
    public static final String FORM_NAME = "com.dorsavik.properties.web.PropertyForm";

    // property name constants

    public static final String PROP_displayname = "displayname";

    /**
     * The editable setting itself: filled from the config reader or the property file when
     * populating, and written back on save.
     */
    public static final String PROP_value = "value";

    public static final String PROP_filename = "filename";

    public static final String PROP_description = "description";

    /**
     * Property key; on save it is matched against PropertyMeta names and used as the configuration
     * key, so it must equal the meta's name exactly.
     */
    public static final String PROP_name = "name";

    /**
     * Holds the meta's encrypted flag as text, built by string concatenation, so it reads "true"
     * or "false".
     */
    public static final String PROP_encrypted = "encrypted";

    /**
     * Copied from the meta's mode; "application" selects the configuration service instead of the
     * property file.
     */
    public static final String PROP_mode = "mode";

    public static final String PROP_restartRequired = "restartRequired";

    public static final String PROP_editable = "editable";

    // validation methods

    public void addDisplaynameError(String message)
    {
        // Errors are attached per property key, so they show against the matching field only.
        addPropertyError(PROP_displayname, message);
    }

    // property methods
    public String getDisplayname()
    {
        // Values are kept as strings, so this cast holds as long as every setter for this key
        // passes a String.
        return (String) getPropertyValue(PROP_displayname);
    }

    public void setDisplayname(String val)
    {
        setPropertyValue(PROP_displayname, val);
    }

    public FormPropertyMetadata getDisplaynameMeta()
    {
        return getMetadata().getPropertyMeta(PROP_displayname);
    }

    // validation methods
    public void addValueError(String message)
    {
        addPropertyError(PROP_value, message);
    }

    // property methods
    public String getValue()
    {
        return (String) getPropertyValue(PROP_value);
    }

    public void setValue(String val)
    {
        setPropertyValue(PROP_value, val);
    }

    public FormPropertyMetadata getValueMeta()
    {
        // Per-field metadata the processor changes to make the value read-only or to override how
        // it renders.
        return getMetadata().getPropertyMeta(PROP_value);
    }

    // validation methods
    public void addFilenameError(String message)
    {
        addPropertyError(PROP_filename, message);
    }

    // property methods
    public String getFilename()
    {
        return (String) getPropertyValue(PROP_filename);
    }

    public void setFilename(String val)
    {
        setPropertyValue(PROP_filename, val);
    }

    public FormPropertyMetadata getFilenameMeta()
    {
        return getMetadata().getPropertyMeta(PROP_filename);
    }

    // validation methods
    public void addDescriptionError(String message)
    {
        addPropertyError(PROP_description, message);
    }

    // property methods
    public String getDescription()
    {
        return (String) getPropertyValue(PROP_description);
    }

    public void setDescription(String val)
    {
        setPropertyValue(PROP_description, val);
    }

    public FormPropertyMetadata getDescriptionMeta()
    {
        return getMetadata().getPropertyMeta(PROP_description);
    }

    // validation methods
    public void addNameError(String message)
    {
        addPropertyError(PROP_name, message);
    }

    // property methods
    public String getName()
    {
        return (String) getPropertyValue(PROP_name);
    }

    public void setName(String val)
    {
        setPropertyValue(PROP_name, val);
    }

    public FormPropertyMetadata getNameMeta()
    {
        return getMetadata().getPropertyMeta(PROP_name);
    }

    // validation methods
    public void addEncryptedError(String message)
    {
        addPropertyError(PROP_encrypted, message);
    }

    // property methods
    public String getEncrypted()
    {
        return (String) getPropertyValue(PROP_encrypted);
    }

    public void setEncrypted(String val)
    {
        setPropertyValue(PROP_encrypted, val);
    }

    public FormPropertyMetadata getEncryptedMeta()
    {
        return getMetadata().getPropertyMeta(PROP_encrypted);
    }

    // validation methods
    public void addModeError(String message)
    {
        addPropertyError(PROP_mode, message);
    }

    // property methods
    public String getMode()
    {
        return (String) getPropertyValue(PROP_mode);
    }

    public void setMode(String val)
    {
        setPropertyValue(PROP_mode, val);
    }

    public FormPropertyMetadata getModeMeta()
    {
        return getMetadata().getPropertyMeta(PROP_mode);
    }

    // validation methods
    public void addRestartRequiredError(String message)
    {
        addPropertyError(PROP_restartRequired, message);
    }

    // property methods
    public String getRestartRequired()
    {
        return (String) getPropertyValue(PROP_restartRequired);
    }

    public void setRestartRequired(String val)
    {
        setPropertyValue(PROP_restartRequired, val);
    }

    public FormPropertyMetadata getRestartRequiredMeta()
    {
        return getMetadata().getPropertyMeta(PROP_restartRequired);
    }

    public void setRestartRequired(boolean valIn)
        throws TypeConvertException
    {
        // Concatenation gives "true" or "false", the same text that getRestartRequiredVal tests
        // for.
        String val = "" + valIn;
        setPropertyValue(PROP_restartRequired, val);
    }

    public boolean getRestartRequiredVal()
        throws TypeConvertException
    {
        String strVal = (String) getPropertyValue(PROP_restartRequired);
        // Case-sensitive and null-safe: null, "TRUE" or "yes" all read as false.
        return "true".equals(strVal);
    }

    // validation methods
    public void addEditableError(String message)
    {
        addPropertyError(PROP_editable, message);
    }

    // property methods
    public String getEditable()
    {
        return (String) getPropertyValue(PROP_editable);
    }

    public void setEditable(String val)
    {
        setPropertyValue(PROP_editable, val);
    }

    public FormPropertyMetadata getEditableMeta()
    {
        return getMetadata().getPropertyMeta(PROP_editable);
    }

    public void setEditable(boolean valIn)
        throws TypeConvertException
    {
        // Same string encoding as the restart flag, so getEditableVal reads it back the same way.
        String val = "" + valIn;
        setPropertyValue(PROP_editable, val);
    }

    public boolean getEditableVal()
        throws TypeConvertException
    {
        String strVal = (String) getPropertyValue(PROP_editable);
        // Anything except the exact string "true", including null, reads as not editable.
        return "true".equals(strVal);
    }

}
