/*
 * Typed view over a generic DefaultForm that lists security filter forms, with each property kept
 * in the base form's property map under its PROP_ string key. Every property has the same four
 * accessors: one records a field error, one reads the value with a cast, one stores a value, and
 * one fetches its FormPropertyMetadata from the form metadata. Action getters look up an Action by
 * its ACTION_ name in that same metadata on every call, so the class holds no state of its own.
 */
package com.dorsavik.expensemap.web;

/**
 *  Model form holding the collection of security filter forms
 */
public class SecurityFilterCollectionForm extends com.dorsavik.web.DefaultForm {

    /**
     * The form name is the class's own fully qualified name.
     */
    public static final String FORM_NAME="com.dorsavik.expensemap.web.SecurityFilterCollectionForm";

    //property names
    public static final String PROP_filterItems = "filterItems";
    /**
     * The selected form, the selected id and the cube metadata id are all held as Strings.
     */
    public static final String PROP_formSelected = "formSelected";
    public static final String PROP_IdSelected = "IdSelected";
    public static final String PROP_cubeMetaID = "cubeMetaID";

    //hidden fields
    public static final String PROP_ContainerACObjectID = "ContainerACObjectID";
    public static final String PROP_ContainerCP = "ContainerCP";
    
    // action and tag names
    public static final String ACTION_edit = "edit";
    public static final String TAG_toolbar = "toolbar";
    public static final String ACTION_exportQry = "exportQry";
    public static final String ACTION_create = "create";
    public static final String ACTION_delete = "delete";
    public static final String TAG_single = "single";
    public static final String ACTION_update = "update";
	public static final String ACTION_cancel = "cancel";
    
    //set/get by property name filterItems
    public void addFilterItemsError(String message) {addPropertyError(PROP_filterItems,message);}
    /**
     * The filter items are a FormCollection of the security filter forms; a value of another type
     * stored under this key makes the cast throw ClassCastException, while a null value passes the
     * cast.
     */
    public com.dorsavik.web.FormCollection getFilterItems() {return (com.dorsavik.web.FormCollection)getPropertyValue(PROP_filterItems);}
    /**
     * Replaces whatever is stored under filterItems; the property map entry, not a field, is the
     * state the getter reads back.
     */
    public void setFilterItems(com.dorsavik.web.FormCollection val) {setPropertyValue(PROP_filterItems,val);}
    /**
     * Metadata is fetched by the same key as the value, so renaming a PROP_ constant changes both
     * the stored value and its metadata lookup.
     */
    public com.dorsavik.web.FormPropertyMetadata getFilterItemsMeta() {return getMetadata().getPropertyMeta(PROP_filterItems);}

    //set/get by property name formSelected
    public void addFormSelectedError(String message) {addPropertyError(PROP_formSelected,message);}
    public String getFormSelected() {return (String)getPropertyValue(PROP_formSelected);}
    public void setFormSelected(String val) {setPropertyValue(PROP_formSelected,val);}
    public com.dorsavik.web.FormPropertyMetadata getFormSelectedMeta() {return getMetadata().getPropertyMeta(PROP_formSelected);}

    //set/get by property name IdSelected
    public void addIdSelectedError(String message) {addPropertyError(PROP_IdSelected,message);}
    public String getIdSelected() {return (String)getPropertyValue(PROP_IdSelected);}
    public void setIdSelected(String val) {setPropertyValue(PROP_IdSelected,val);}
    public com.dorsavik.web.FormPropertyMetadata getIdSelectedMeta() {return getMetadata().getPropertyMeta(PROP_IdSelected);}

    //set/get by property name cubeMetaID
    public void addCubeMetaIDError(String message) {addPropertyError(PROP_cubeMetaID,message);}
    public String getCubeMetaID() {return (String)getPropertyValue(PROP_cubeMetaID);}
    public void setCubeMetaID(String val) {setPropertyValue(PROP_cubeMetaID,val);}
    public com.dorsavik.web.FormPropertyMetadata getCubeMetaIDMeta() {return getMetadata().getPropertyMeta(PROP_cubeMetaID);}

    //set/get by property name ContainerACObjectID
    public void addContainerACObjectIDError(String message) {addPropertyError(PROP_ContainerACObjectID,message);}
    /**
     * The hidden container fields round-trip as Strings like the visible ones, and their accessors
     * differ only in the key.
     */
    public String getContainerACObjectID() {return (String)getPropertyValue(PROP_ContainerACObjectID);}
    public void setContainerACObjectID(String val) {setPropertyValue(PROP_ContainerACObjectID,val);}
    public com.dorsavik.web.FormPropertyMetadata getContainerACObjectIDMeta() {return getMetadata().getPropertyMeta(PROP_ContainerACObjectID);}

    //set/get by property name ContainerCP
    public void addContainerCPError(String message) {addPropertyError(PROP_ContainerCP,message);}
    public String getContainerCP() {return (String)getPropertyValue(PROP_ContainerCP);}
    public void setContainerCP(String val) {setPropertyValue(PROP_ContainerCP,val);}
    public com.dorsavik.web.FormPropertyMetadata getContainerCPMeta() {return getMetadata().getPropertyMeta(PROP_ContainerCP);}

    /**
     * Each action getter passes its ACTION_ constant to getMetadata().getAction, so changing a
     * constant's text changes which action is returned.
     */
    public com.dorsavik.web.Action getEditAction() {return getMetadata().getAction(ACTION_edit);}
    public com.dorsavik.web.Action getExportQryAction() {return getMetadata().getAction(ACTION_exportQry);}
    public com.dorsavik.web.Action getCreateAction() {return getMetadata().getAction(ACTION_create);}
    public com.dorsavik.web.Action getDeleteAction() {return getMetadata().getAction(ACTION_delete);}
    public com.dorsavik.web.Action getUpdateAction() {return getMetadata().getAction(ACTION_update);}
    public com.dorsavik.web.Action getCancelAction() {return getMetadata().getAction(ACTION_cancel);}

}
