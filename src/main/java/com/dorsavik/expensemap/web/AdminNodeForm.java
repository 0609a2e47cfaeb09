package com.dorsavik.expensemap.web;

import com.dorsavik.web.Action;
import com.dorsavik.web.CollectionPropertyValue;
import com.dorsavik.web.DefaultForm;
import com.dorsavik.web.FormPropertyMetadata;

/**
 * Admin navigation form whose single list property, AdminView, holds the admin sections; the
 * select action belongs to that property.
 */
public class AdminNodeForm extends DefaultForm
{
    /** Registered name for this form */
    public static final String FORM_NAME = "com.dorsavik.expensemap.web.AdminNodeForm";
    
    
    /** property AdminView */
    public static final String PROP_AdminView = "AdminView";
    
    /** <i>(add-only)</i> add a validation error to the AdminView property
     * @param message error message
     */
    public void addAdminViewError(String message)
    {
        addPropertyError(PROP_AdminView, message);
    }       
    
    /** Get the value of the AdminView property */
    public CollectionPropertyValue getAdminView()
    {
        return (CollectionPropertyValue) getPropertyValue(PROP_AdminView);
    }
    
    /** Set the value of the AdminView property */
    public void setAdminView(CollectionPropertyValue val)
    {
        setPropertyValue(PROP_AdminView, val);
    }
    
    /** Get the metadata for this property */
    public com.dorsavik.web.FormPropertyMetadata getAdminViewMeta()
    {
        return getMetadata().getPropertyMeta(PROP_AdminView);
    }
    
    public static final String ACTION_select = "select";
    
    /** get the form action with the specified identifier
     * @return form action for select
     */
    public Action getSelectAction()
    {
        // Looked up through the AdminView property metadata, not the form, so the action exists
        // only if that property declares it.
        return getMetadata().getPropertyMeta(PROP_AdminView).getAction(ACTION_select);
    }        
}
