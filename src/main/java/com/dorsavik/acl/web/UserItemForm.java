/*
 * Gives typed access to the fields of a user edit form, each kept in the inherited DefaultForm
 * property map under one of the PROP_ keys below. For every key there is a getter that casts the
 * stored value, a setter, an error adder and a metadata lookup, and all four pass the same key
 * string. Two flags, disabled and selected, also have boolean overloads that write and read the
 * texts "true" and "false". The company property holds a CollectionPropertyValue; all other
 * properties here are strings.
 */
package com.dorsavik.acl.web;

import com.dorsavik.web.CollectionPropertyValue;
import com.dorsavik.web.DefaultForm;
import com.dorsavik.web.FormPropertyMetadata;
import com.dorsavik.web.TypeConvertException;

public class UserItemForm extends DefaultForm
{
    /**
     * Equals this class's fully qualified name, so moving or renaming the class without updating
     * it leaves the two out of step.
     */
    public static final String FORM_NAME = "com.dorsavik.acl.web.UserItemForm";
    public static final String TAG_load = "load";
    /**
     * Key strings are case-sensitive as written: "Id" and "CatalogName" start with capitals while
     * "aCCompanyID" does not. Each key is handed unchanged to getPropertyMeta, so it must match
     * the name the metadata uses.
     */
    public static final String PROP_Id = "Id";
    public static final String TAG_single = "single";
    public static final String TAG_list = "list";
    public static final String TAG_save = "save";
    public static final String PROP_disabled = "disabled";
    public static final String TAG_edit = "edit";
    public static final String PROP_name = "name";
    public static final String PROP_displayName = "displayName";
    public static final String PROP_email = "email";
    public static final String PROP_ssoId = "ssoId";
    public static final String PROP_CatalogName = "CatalogName";
    public static final String PROP_aCCompanyID = "aCCompanyID";
    public static final String PROP_password = "password";
    public static final String PROP_confirmPassword = "confirmPassword";
    public static final String TAG_selectAll = "selectAll";
    public static final String PROP_selected = "selected";

    public void addIdError(String message)
    {
        addPropertyError(PROP_Id, message);
    }

    public String getId()
    {
        // Casts whatever the map holds for the key, so any non-String value stored under "Id"
        // through the generic setPropertyValue would make this throw a ClassCastException.
        return (String)getPropertyValue(PROP_Id);
    }

    public void setId(String val)
    {
        setPropertyValue(PROP_Id, val);
    }

    public FormPropertyMetadata getIdMeta()
    {
        return(getMetadata().getPropertyMeta(PROP_Id));
    }

    public void addDisabledError(String message)
    {
        addPropertyError(PROP_disabled, message);
    }

    public String getDisabled()
    {
        return (String)getPropertyValue(PROP_disabled);
    }

    public void setDisabled(String val)
    {
        setPropertyValue(PROP_disabled, val);
    }

    public FormPropertyMetadata getDisabledMeta()
    {
        return(getMetadata().getPropertyMeta(PROP_disabled));
    }
    /**
     * Converts the flag by string concatenation, so true becomes "true" and false becomes "false".
     * It writes the same key as the String overload, so whichever setter runs last decides the
     * value.
     */
    public void setDisabled(boolean valIn) throws TypeConvertException
    {
        String val = ""+valIn;

        setPropertyValue(PROP_disabled, val);
    }
    public boolean getDisabledVal() throws TypeConvertException
    {
        String strVal = (String)getPropertyValue(PROP_disabled);

        // Only the exact lowercase "true" counts. After setDisabled("True") this returns false,
        // and an unset or null value also gives false, because equals called on a constant does
        // not throw on null.
        return("true".equals(strVal));
    }

    public void addNameError(String message)
    {
        addPropertyError(PROP_name, message);
    }

    public String getName()
    {
        return (String)getPropertyValue(PROP_name);
    }

    public void setName(String val)
    {
        setPropertyValue(PROP_name, val);
    }

    public FormPropertyMetadata getNameMeta()
    {
        return(getMetadata().getPropertyMeta(PROP_name));
    }

    public void addDisplayNameError(String message)
    {
        addPropertyError(PROP_displayName, message);
    }

    public String getDisplayName()
    {
        return (String)getPropertyValue(PROP_displayName);
    }

    public void setDisplayName(String val)
    {
        setPropertyValue(PROP_displayName, val);
    }

    public FormPropertyMetadata getDisplayNameMeta()
    {
        return(getMetadata().getPropertyMeta(PROP_displayName));
    }

    public void addEmailError(String message)
    {
        addPropertyError(PROP_email, message);
    }

    public String getEmail()
    {
        return (String)getPropertyValue(PROP_email);
    }

    public void setEmail(String val)
    {
        setPropertyValue(PROP_email, val);
    }

    public FormPropertyMetadata getEmailMeta()
    {
        return(getMetadata().getPropertyMeta(PROP_email));
    }

    public void addSsoIdError(String message)
    {
        addPropertyError(PROP_ssoId, message);
    }

    public String getSsoId()
    {
        return (String)getPropertyValue(PROP_ssoId);
    }

    public void setSsoId(String val)
    {
        setPropertyValue(PROP_ssoId, val);
    }

    public FormPropertyMetadata getSsoIdMeta()
    {
        return(getMetadata().getPropertyMeta(PROP_ssoId));
    }

    public void addCatalogNameError(String message)
    {
        addPropertyError(PROP_CatalogName, message);
    }

    public String getCatalogName()
    {
        return (String)getPropertyValue(PROP_CatalogName);
    }

    public void setCatalogName(String val)
    {
        setPropertyValue(PROP_CatalogName, val);
    }

    public FormPropertyMetadata getCatalogNameMeta()
    {
        return(getMetadata().getPropertyMeta(PROP_CatalogName));
    }

    public void addACCompanyIDError(String message)
    {
        addPropertyError(PROP_aCCompanyID, message);
    }

    public CollectionPropertyValue getACCompanyID()
    {
        // This property is a collection rather than text, so the cast expects a
        // CollectionPropertyValue under the key, and a string stored there by other code would
        // fail here.
        return (CollectionPropertyValue)getPropertyValue(PROP_aCCompanyID);
    }

    public void setACCompanyID(CollectionPropertyValue val)
    {
        setPropertyValue(PROP_aCCompanyID, val);
    }

    public FormPropertyMetadata getACCompanyIDMeta()
    {
        return(getMetadata().getPropertyMeta(PROP_aCCompanyID));
    }

    public void addPasswordError(String message)
    {
        addPropertyError(PROP_password, message);
    }

    /**
     * Password and its confirmation are plain String properties like the rest, and these accessors
     * do not compare the two.
     */
    public String getPassword()
    {
        return (String)getPropertyValue(PROP_password);
    }

    public void setPassword(String val)
    {
        setPropertyValue(PROP_password, val);
    }

    public FormPropertyMetadata getPasswordMeta()
    {
        return(getMetadata().getPropertyMeta(PROP_password));
    }

    public void addConfirmPasswordError(String message)
    {
        addPropertyError(PROP_confirmPassword, message);
    }

    public String getConfirmPassword()
    {
        return (String)getPropertyValue(PROP_confirmPassword);
    }

    public void setConfirmPassword(String val)
    {
        setPropertyValue(PROP_confirmPassword, val);
    }

    public FormPropertyMetadata getConfirmPasswordMeta()
    {
        return(getMetadata().getPropertyMeta(PROP_confirmPassword));
    }

    public void addSelectedError(String message)
    {
        addPropertyError(PROP_selected, message);
    }

    public String getSelected()
    {
        return (String)getPropertyValue(PROP_selected);
    }

    public void setSelected(String val)
    {
        setPropertyValue(PROP_selected, val);
    }

    public FormPropertyMetadata getSelectedMeta()
    {
        return(getMetadata().getPropertyMeta(PROP_selected));
    }
    /**
     * Same conversion as setDisabled(boolean): setSelected(false) stores "false", which
     * getSelectedVal reads back as false.
     */
    public void setSelected(boolean valIn) throws TypeConvertException
    {
        String val = ""+valIn;

        setPropertyValue(PROP_selected, val);
    }
    public boolean getSelectedVal() throws TypeConvertException
    {
        String strVal = (String)getPropertyValue(PROP_selected);

        // Same case-sensitive test as getDisabledVal, so a missing value yields false instead of
        // an exception.
        return("true".equals(strVal));
    }
}
