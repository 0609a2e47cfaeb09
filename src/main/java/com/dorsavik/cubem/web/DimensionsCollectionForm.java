package com.dorsavik.cubem.web;

import com.dorsavik.web.Action;
import com.dorsavik.web.DefaultForm;
import com.dorsavik.web.FormCollection;
import com.dorsavik.web.FormPropertyMetadata;

/**
 * Collection form that switches between a list of dimensions and one edit form, based on
 * formSelected.
 */
public class DimensionsCollectionForm extends DefaultForm
{
	public static final String FORM_NAME = "com.dorsavik.cubem.web.DimensionsCollectionForm";
	
	//tags for indicating what tags should be updated/loaded from
	public static final String TAG_single					= "single";
	public static final String TAG_list						= "list";
	
	//properties
	public static final String PROP_dimensionItems			= "dimensionItems";
	/**
	 * Holds "listForm" or "editForm"; the processor reads it to decide which view to build.
	 */
	public static final String PROP_formSelected			= "formSelected";
	/**
	 * Id of the dimension chosen for edit or update; the processor looks the dimension up by this
	 * value.
	 */
	public static final String PROP_IdSelected				= "IdSelected";
	/**
	 * The processor compares the stored value with the incoming one to detect a cube change.
	 */
	public static final String PROP_cubeMetaID				= "cubeMetaID";
	public static final String PROP_ContainerACObjectID		= "ContainerACObjectID";
	public static final String PROP_ContainerCP				= "ContainerCP";
	
	//actions
	public static final String ACTION_edit	= "edit";
	public static final String ACTION_create= "create";
	public static final String ACTION_delete= "delete";
	public static final String ACTION_update= "update";
	public static final String ACTION_cancel= "cancel";

	/**
	 * Constructor for DimensionsCollectionForm
	 */
	public DimensionsCollectionForm()
	{
	}
	
	


	/**
	 * Mutator for the error message of property dimensionItems
	 *
	 * @param message The change in metadata message
	 */
	public void addDimensionItemsError(String message)
	{
		addPropertyError(PROP_dimensionItems,message);
	}
	
	/**
	 * Accessor for property dimensionItems
	 *
	 * @return The dimensionItems
	 */
	public FormCollection getDimensionItems()
	{
		// Items are DimensionsForm instances; in edit mode exactly one is added, at index 0.
		return (FormCollection) getPropertyValue(PROP_dimensionItems);
	}
	
	/**
	 * Mutator for property dimensionItems
	 *
	 * @param val The new value for dimensionItems
	 */
	public void setDimensionItems(FormCollection val)
	{
		setPropertyValue(PROP_dimensionItems,val);
	}

	public FormPropertyMetadata getDimensionItemsMeta()
	{
		return getMetadata().getPropertyMeta(PROP_dimensionItems);
	}

	/**
	 * Mutator for the error message of property formSelected
	 *
	 * @param message The change in metadata message
	 */
	public void addFormSelectedError(String message)
	{
		addPropertyError(PROP_formSelected,message);
	}
	
	/**
	 * Accessor for property formSelected
	 *
	 * @return The formSelected
	 */
	public String getFormSelected()
	{
		return (String) getPropertyValue(PROP_formSelected);
	}
	
	/**
	 * Mutator for property formSelected
	 *
	 * @param val The new value for formSelected
	 */
	public void setFormSelected(String val)
	{
		setPropertyValue(PROP_formSelected,val);
	}

	public FormPropertyMetadata getFormSelectedMeta()
	{
		return getMetadata().getPropertyMeta(PROP_formSelected);
	}

	/**
	 * Mutator for the error message of property IdSelected
	 *
	 * @param message The change in metadata message
	 */
	public void addIdSelectedError(String message)
	{
		addPropertyError(PROP_IdSelected,message);
	}
	
	/**
	 * Accessor for property IdSelected
	 *
	 * @return The IdSelected
	 */
	public String getIdSelected()
	{
		return (String) getPropertyValue(PROP_IdSelected);
	}
	
	/**
	 * Mutator for property IdSelected
	 *
	 * @param val The new value for IdSelected
	 */
	public void setIdSelected(String val)
	{
		setPropertyValue(PROP_IdSelected,val);
	}

	public FormPropertyMetadata getIdSelectedMeta()
	{
		return getMetadata().getPropertyMeta(PROP_IdSelected);
	}

	/**
	 * Mutator for the error message of property cubeMetaID
	 *
	 * @param message The change in metadata message
	 */
	public void addCubeMetaIDError(String message)
	{
		addPropertyError(PROP_cubeMetaID,message);
	}
	
	/**
	 * Accessor for property cubeMetaID
	 *
	 * @return The cubeMetaID
	 */
	public String getCubeMetaID()
	{
		return (String) getPropertyValue(PROP_cubeMetaID);
	}
	
	/**
	 * Mutator for property cubeMetaID
	 *
	 * @param val The new value for cubeMetaID
	 */
	public void setCubeMetaID(String val)
	{
		setPropertyValue(PROP_cubeMetaID,val);
	}

	public FormPropertyMetadata getCubeMetaIDMeta()
	{
		return getMetadata().getPropertyMeta(PROP_cubeMetaID);
	}

	/**
	 * Mutator for the error message of property ContainerACObjectID
	 *
	 * @param message The change in metadata message
	 */
	public void addContainerACObjectIDError(String message)
	{
		addPropertyError(PROP_ContainerACObjectID,message);
	}
	
	/**
	 * Accessor for property ContainerACObjectID
	 *
	 * @return The ContainerACObjectID
	 */
	public String getContainerACObjectID()
	{
		return (String) getPropertyValue(PROP_ContainerACObjectID);
	}
	
	/**
	 * Mutator for property ContainerACObjectID
	 *
	 * @param val The new value for ContainerACObjectID
	 */
	public void setContainerACObjectID(String val)
	{
		setPropertyValue(PROP_ContainerACObjectID,val);
	}

	public FormPropertyMetadata getContainerACObjectIDMeta()
	{
		return getMetadata().getPropertyMeta(PROP_ContainerACObjectID);
	}

	/**
	 * Mutator for the error message of property ContainerCP
	 *
	 * @param message The change in metadata message
	 */
	public void addContainerCPError(String message)
	{
		addPropertyError(PROP_ContainerCP,message);
	}
	
	/**
	 * Accessor for property ContainerCP
	 *
	 * @return The ContainerCP
	 */
	public String getContainerCP()
	{
		return (String) getPropertyValue(PROP_ContainerCP);
	}
	
	/**
	 * Mutator for property ContainerCP
	 *
	 * @param val The new value for ContainerCP
	 */
	public void setContainerCP(String val)
	{
		setPropertyValue(PROP_ContainerCP,val);
	}

	public FormPropertyMetadata getContainerCPMeta()
	{
		return getMetadata().getPropertyMeta(PROP_ContainerCP);
	}

	/**
	 * Returns the action "edit"
	 *
	 * @return the requested action
	 */
	public Action getEditAction()
	{
		// Actions are compared with equals against the triggered action to route processing.
		return getMetadata().getAction(ACTION_edit);
	}
	
	/**
	 * Returns the action "create"
	 *
	 * @return the requested action
	 */
	public Action getCreateAction()
	{
		return getMetadata().getAction(ACTION_create);
	}
	
	/**
	 * Returns the action "delete"
	 *
	 * @return the requested action
	 */
	public Action getDeleteAction()
	{
		return getMetadata().getAction(ACTION_delete);
	}
	
	/**
	 * Returns the action "update"
	 *
	 * @return the requested action
	 */
	public Action getUpdateAction()
	{
		return getMetadata().getAction(ACTION_update);
	}
	
	/**
	 * Returns the action "cancel"
	 *
	 * @return the requested action
	 */
	public Action getCancelAction()
	{
		return getMetadata().getAction(ACTION_cancel);
	}

}
