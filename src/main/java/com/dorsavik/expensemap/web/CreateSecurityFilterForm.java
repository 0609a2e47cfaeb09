package com.dorsavik.expensemap.web;

import com.dorsavik.web.Action;
import com.dorsavik.web.CollectionPropertyValue;
import com.dorsavik.web.DefaultForm;
import com.dorsavik.web.FormPropertyMetadata;

/**
 * form for creating a security filter
 */
public class CreateSecurityFilterForm extends DefaultForm
{
    /** Registered name for this form */
    public static final String FORM_NAME = "com.dorsavik.expensemap.web.CreateSecurityFilterForm";
    
    /** property Id */
    public static final String PROP_Id = "Id";
    
    /** <i>(add-only)</i> add a validation error to the Id property
     * @param message error message
     */
    public void addIdError(String message)
    {
        addPropertyError(PROP_Id, message);
    }
    
        /** Get the value of the Id property */
    public String getId()
    {
            return (String) getPropertyValue(PROP_Id);
    }
    
        /** Set the value of the Id property */
    public void setId(String val)
    {
            setPropertyValue(PROP_Id, val);
    }
    
        /** Get the metadata for this property */
    public com.dorsavik.web.FormPropertyMetadata getIdMeta()
    {
            return getMetadata().getPropertyMeta(PROP_Id);
    }
    
    /** property cubeMetaID */
    
        public static final String PROP_cubeMetaID = "cubeMetaID";
    
        /** <i>(add-only)</i> add a validation error to the cubeMetaID property
         * @param message error message
         */
        public void addCubeMetaIDError(String message)
        {
            addPropertyError(PROP_cubeMetaID, message);
        }
    
            /** Get the value of the cubeMetaID property */
        public String getCubeMetaID()
        {
                return (String) getPropertyValue(PROP_cubeMetaID);
        }
    
            /** Set the value of the cubeMetaID property */
        public void setCubeMetaID(String val)
        {
                setPropertyValue(PROP_cubeMetaID, val);
        }
    
            /** Get the metadata for this property */
        public com.dorsavik.web.FormPropertyMetadata getCubeMetaIDMeta()
        {
                return getMetadata().getPropertyMeta(PROP_cubeMetaID);
        }
    public static final String TAG_single    = "single";
    
    /** property name */
    public static final String PROP_name = "name";
    
    /** <i>(add-only)</i> add a validation error to the name property
     * @param message error message
     */
    public void addNameError(String message)
    {
        addPropertyError(PROP_name, message);
    }
    
        /** Get the value of the name property */    
        public String getName()
        {
             return (String) getPropertyValue(PROP_name);
        }
    
        /** Set the value of the name property */
        public void setName(String val)
        {
            setPropertyValue(PROP_name, val);
        }
    
        /** Get the metadata for this property */
            public com.dorsavik.web.FormPropertyMetadata getNameMeta()
                {
                    return getMetadata().getPropertyMeta(PROP_name);
                }

            /** property items */
    public static final String PROP_items = "items";
    
    /** <i>(add-only)</i> add a validation error to the items property
     * @param message error message
     */
    public void addItemsError(String message)
    {
        addPropertyError(PROP_items, message);
    }
    
        /** Get the value of the items property */
    public CollectionPropertyValue getItems()
    {
        return (CollectionPropertyValue) getPropertyValue(PROP_items);
    }
    
        /** Set the value of the items property */
    public void setItems(CollectionPropertyValue val)
    {
        setPropertyValue(PROP_items, val);
    }
    
        /** Get the metadata for this property */
    public com.dorsavik.web.FormPropertyMetadata getItemsMeta()
    {
        return getMetadata().getPropertyMeta(PROP_items);
    }
    
    /** identifies the Create() action */
    public static final String ACTION_create = "create";

    /** get the form action with the specified identifier
     * @return form action for Create()
     */
    public Action getCreateAction()
    {
        return getMetadata().getAction(ACTION_create);
    }
    
    /** identifies the Cancel() action */
    public static final String ACTION_cancel = "cancel";

    /** get the form action with the specified identifier
     * @return form action for Cancel()
     */
    public Action getCancelAction() {
        return getMetadata().getAction(ACTION_cancel);
    }

}
