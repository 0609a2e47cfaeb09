package com.dorsavik.expensemap.web;

import com.dorsavik.web.Action;
import com.dorsavik.web.CollectionPropertyValue;
import com.dorsavik.web.DefaultForm;
import com.dorsavik.web.FormPropertyMetadata;

/**
 * Typed accessors over the generic form property store for the admin context form, registered
 * under FORM_NAME; the currentDataSetID and currentAnalyzerID properties hold list values and are
 * read and written through string keys.
 */
public class AdminContextForm extends DefaultForm
{

    /**
     * Registered name for this form
     */
    public static final String FORM_NAME = "com.dorsavik.expensemap.web.AdminContextForm";

    /**
     * Current DataSet form property
     */
    public static final String PROP_currentDataSetID = "currentDataSetID";

    /**
     * <i>(add-only)</i> add a validation error to the currentDataSetID property
     * @param message error message
     */
    public void addCurrentDataSetIDError(String message)
    {
        // Errors are keyed by the property name, so they attach to whatever field the form binds
        // to that key.
        addPropertyError(PROP_currentDataSetID, message);
    }

        /** Get the value of the currentDataSetID property */
        public CollectionPropertyValue getCurrentDataSetID()
        {
            // The cast assumes the property was set up as a collection value; any other stored
            // type makes this throw ClassCastException.
            return (CollectionPropertyValue) getPropertyValue(PROP_currentDataSetID);
        }
        
    
        /** Set the value of the currentDataSetID property */
        public void setCurrentDataSetID(CollectionPropertyValue val)
        {
            setPropertyValue(PROP_currentDataSetID, val);
        }
    
        /** Get the metadata for this property */
    public com.dorsavik.web.FormPropertyMetadata getCurrentDataSetIDMeta()
    {
        // Metadata is looked up by the same key, so renaming the constant without renaming the
        // property leaves this lookup pointing at a key with no entry.
        return getMetadata().getPropertyMeta(PROP_currentDataSetID);
    }
    
    
    /**
     * Current Analyzer form property
     */
    public static final String PROP_currentAnalyzerID = "currentAnalyzerID";
    
    /**
     * <i>(add-only)</i> add a validation error to the currentAnalyzerID property
     * @param message error message
     */
    public void addCurrentAnalyzerIDError(String message)
    {
        addPropertyError(PROP_currentAnalyzerID, message);
    }
    
        /** Get the value of the currentAnalyzerID property */
        public CollectionPropertyValue getCurrentAnalyzerID()
        {
            // Same cast rule as the data set property: the stored value must be a
            // CollectionPropertyValue.
            return (CollectionPropertyValue) getPropertyValue(PROP_currentAnalyzerID);
        }
        
        /** Set the value of the currentAnalyzerID property */
        public void setCurrentAnalyzerID(CollectionPropertyValue val)
        {
            setPropertyValue(PROP_currentAnalyzerID, val);
        }
    
        /** Get the metadata for this property */
        public com.dorsavik.web.FormPropertyMetadata getCurrentAnalyzerIDMeta()
        {
            return getMetadata().getPropertyMeta(PROP_currentAnalyzerID);
        }
    
        
        /** identifies the Submit() action */
    public static final String ACTION_submit = "submit";

    /** get the form action with the specified identifier
     * @return form action for Submit()
     */
    public Action getSubmitAction()
    {
        // Form-level action, looked up on the form metadata rather than on a property's metadata.
        return getMetadata().getAction(ACTION_submit);
    }

    
    /** identifies the SubmitAnalyzer() action */
    public static final String ACTION_submitAnalyzer = "submitAnalyzer";
    
    /** get the form action with the specified identifier
     * @return form action for SubmitAnalyzer()
     */
    public Action getSubmitAnalyzerAction() {
        return getMetadata().getAction(ACTION_submitAnalyzer);
    }

}
