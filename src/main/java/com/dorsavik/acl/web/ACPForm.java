/*
 * Typed wrapper over the generic form for the role-permission screen. Each constant names a
 * property or an action. Each accessor reads, writes, adds an error to, or fetches the metadata of
 * its property by name. Getters cast the stored value, so a value of another type fails with a
 * ClassCastException.
 */
package com.dorsavik.acl.web;

import com.dorsavik.web.Action;
import com.dorsavik.web.CollectionPropertyValue;
import com.dorsavik.web.DefaultForm;
import com.dorsavik.web.FormCollection;
import com.dorsavik.web.FormPropertyMetadata;

//////////////////////////////////////////////////////////////////
// Generated Forms
//////////////////////////////////////////////////////////////////
public class ACPForm extends DefaultForm
{
    /**
     * Fully qualified name under which this form is known.
     */
    public static final String FORM_NAME = "com.dorsavik.acl.web.ACPForm";

    public static final String PROP_objects = "objects";
    /**
     * Set by ACPFormProcessor from the dataset id in the parameters.
     */
    public static final String PROP_dataset = "dataset";
    /**
     * Filled by ACLTreeTableDataProvider with one checkbox item per shown grid cell, keyed
     * objectId-roleId or objectId-roleId-permissionId.
     */
    public static final String PROP_objectSelection = "objectSelection";
    /**
     * Receives a separate item for each shown cell, carrying the state the grid was drawn with.
     */
    public static final String PROP_previousSelection = "previousSelection";
    /**
     * Holds the object tree as XML with escaped angle brackets; ACPFormProcessor unescapes and
     * parses it on submit.
     */
    public static final String PROP_AcObjectTreeIDXML = "AcObjectTreeIDXML";
    /**
     * Set from the subcontext in the parameters.
     */
    public static final String PROP_context = "context";

    /**
     * Action names are looked up on the form metadata, not on a property.
     */
    public static final String ACTION_refresh = "refresh";
    public static final String ACTION_update = "update";

    
    /**
     * Records the message against the objects property rather than against the whole form.
     */
    public void addObjectsError(String message)
    {
        addPropertyError(PROP_objects,message);
    }

    /**
     * Returns the nested forms held by the objects property.
     */
    public FormCollection getObjects()
    {
        return (FormCollection)getPropertyValue(PROP_objects);
    }

    public void setObjects(FormCollection val)
    {
        setPropertyValue(PROP_objects,val);
    }

    public FormPropertyMetadata getObjectsMeta()
    {
        return getMetadata().getPropertyMeta(PROP_objects);
    }
    
    public void addDatasetError(String message)
    {
        addPropertyError(PROP_dataset,message);
    }

    public String getDataset()
    {
        return (String)getPropertyValue(PROP_dataset);
    }

    public void setDataset(String val)
    {
        setPropertyValue(PROP_dataset,val);
    }

    public FormPropertyMetadata getDatasetMeta()
    {
        return getMetadata().getPropertyMeta(PROP_dataset);
    }
    
    public void addObjectSelectionError(String message)
    {
        addPropertyError(PROP_objectSelection,message);
    }

    public CollectionPropertyValue getObjectSelection()
    {
        return (CollectionPropertyValue)getPropertyValue(PROP_objectSelection);
    }

    public void setObjectSelection(CollectionPropertyValue val)
    {
        setPropertyValue(PROP_objectSelection,val);
    }

    public FormPropertyMetadata getObjectSelectionMeta()
    {
        return getMetadata().getPropertyMeta(PROP_objectSelection);
    }
    
    public void addPreviousSelectionError(String message)
    {
        addPropertyError(PROP_previousSelection,message);
    }

    public CollectionPropertyValue getPreviousSelection()
    {
        return (CollectionPropertyValue)getPropertyValue(PROP_previousSelection);
    }

    public void setPreviousSelection(CollectionPropertyValue val)
    {
        setPropertyValue(PROP_previousSelection,val);
    }

    public FormPropertyMetadata getPreviousSelectionMeta()
    {
        return getMetadata().getPropertyMeta(PROP_previousSelection);
    }
    
    public void addAcObjectTreeIDXMLError(String message)
    {
        addPropertyError(PROP_AcObjectTreeIDXML,message);
    }

    /**
     * Returns the tree XML as stored, still escaped; ACPFormProcessor does the unescaping.
     */
    public String getAcObjectTreeIDXML()
    {
        return (String)getPropertyValue(PROP_AcObjectTreeIDXML);
    }

    public void setAcObjectTreeIDXML(String val)
    {
        setPropertyValue(PROP_AcObjectTreeIDXML,val);
    }

    public FormPropertyMetadata getAcObjectTreeIDXMLMeta()
    {
        return getMetadata().getPropertyMeta(PROP_AcObjectTreeIDXML);
    }
    
    public void addContextError(String message)
    {
        addPropertyError(PROP_context,message);
    }

    public String getContext()
    {
        return (String)getPropertyValue(PROP_context);
    }

    public void setContext(String val)
    {
        setPropertyValue(PROP_context,val);
    }

    public FormPropertyMetadata getContextMeta()
    {
        return getMetadata().getPropertyMeta(PROP_context);
    }
    
    /**
     * Looks the action up by name in the form metadata on each call.
     */
    public Action getRefreshAction()
    {
        return getMetadata().getAction(ACTION_refresh);
    }

    public Action getUpdateAction()
    {
        return getMetadata().getAction(ACTION_update);
    }
}
