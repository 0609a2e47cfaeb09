package com.dorsavik.expensemap.web;

import com.dorsavik.web.Action;
import com.dorsavik.web.DefaultForm;
import com.dorsavik.web.FormPropertyMetadata;

/**
 * System admin tree form; like the server tree, each node is an action on NodeSelected and the
 * processor stores the fired node and its localized label.
 */
public class AdminSystemNodeForm extends DefaultForm
{
    /**
     * Registered name for this form
     */
    public static final String FORM_NAME = "com.dorsavik.expensemap.web.AdminSystemNodeForm";

    /**
     * property NodeSelected
     */
    public static final String PROP_NodeSelected = "NodeSelected";

    /**
     * <i>(add-only)</i> add a validation error to the NodeSelected property
     *
     * @param message error message
     */
    public void addNodeSelectedError(String message)
    {
        addPropertyError(PROP_NodeSelected, message);
    }

    /**
     * Get the value of the NodeSelected property
     */
    public String getNodeSelected()
    {
        // Set by the processor to the triggered action's name; null before any node fires.
        return (String) getPropertyValue(PROP_NodeSelected);
    }

    /**
     * Set the value of the NodeSelected property
     */
    public void setNodeSelected(String val)
    {
        setPropertyValue(PROP_NodeSelected, val);
    }

    /**
     * Get the metadata for this property
     */
    public com.dorsavik.web.FormPropertyMetadata getNodeSelectedMeta()
    {
        return getMetadata().getPropertyMeta(PROP_NodeSelected);
    }

    public static final String PROP_SelectedNodeDisplayName = "SelectedNodeDisplayName";

    /** <i>(add-only)</i> add a validation error to the SelectedNodeDisplayName property
     * @param message error message
     */
    public void addSelectedNodeDisplayNameError(String message)
    {
        addPropertyError(PROP_SelectedNodeDisplayName, message);
    }

    /** Get the value of the SelectedNodeDisplayName property */
    public String getSelectedNodeDisplayName()
    {
        // Localized label taken from the action display name as a bundle key.
        return (String) getPropertyValue(PROP_SelectedNodeDisplayName);
    }

    /** Set the value of the SelectedNodeDisplayName property */
    public void setSelectedNodeDisplayName(String val)
    {
        setPropertyValue(PROP_SelectedNodeDisplayName, val);
    }

    /** Get the metadata for this property */
    public com.dorsavik.web.FormPropertyMetadata getSelectedNodeDisplayNameMeta()
    {
        return getMetadata().getPropertyMeta(PROP_SelectedNodeDisplayName);
    }

    /**
     * Root tag; unused by the accessors in this class.
     */
    public static final String TAG_root = "root";
    public static final String ACTION_cubeMain = "cubeMain";
    /**
     * TAG_cubeMain shares its string with ACTION_cubeMain, so the tag and the action match by
     * equal value.
     */
    public static final String TAG_cubeMain = "cubeMain";
    public static final String ACTION_dimension = "dimension";
    public static final String ACTION_measure = "measure";
    public static final String ACTION_attributes = "attributes";
    /**
     * The misspelled identifier must match the declared action name exactly, so it cannot be
     * corrected here alone.
     */
    public static final String ACTION_topReportcategoery = "topReportcategoery";
    public static final String ACTION_secFilters = "secFilters";
    public static final String ACTION_report = "report";
    public static final String ACTION_preferenceManagement = "preferenceManagement";
    public static final String ACTION_plinthOSNodeConfigList = "plinthOSNodeConfigList";
    public static final String ACTION_maintenanceMode = "maintenanceMode";

    /**
     * get the form action with the specified identifier
     *
     * @return form action for cubeMain
     */
    public Action getCubeMainAction()
    {
        // Every getter in this class resolves through NodeSelected metadata and returns whatever
        // that metadata maps to the identifier.
        return getMetadata().getPropertyMeta(PROP_NodeSelected).getAction(ACTION_cubeMain);
    }

    /**
     * get the form action with the specified identifier
     *
     * @return form action for dimension
     */
    public Action getDimensionAction()
    {
        return getMetadata().getPropertyMeta(PROP_NodeSelected).getAction(ACTION_dimension);
    }

    /**
     * get the form action with the specified identifier
     *
     * @return form action for measure
     */
    public Action getMeasureAction()
    {
        return getMetadata().getPropertyMeta(PROP_NodeSelected).getAction(ACTION_measure);
    }

    /**
     * get the form action with the specified identifier
     *
     * @return form action for attributes
     */
    public Action getAttributesAction()
    {
        return getMetadata().getPropertyMeta(PROP_NodeSelected).getAction(ACTION_attributes);
    }

    /**
     * get the form action with the specified identifier
     *
     * @return form action for topReportcategoery
     */
    public Action getTopReportcategoeryAction()
    {
        return getMetadata().getPropertyMeta(PROP_NodeSelected).getAction(ACTION_topReportcategoery);
    }

    /**
     * get the form action with the specified identifier
     *
     * @return form action for secFilters
     */
    public Action getSecFiltersAction()
    {
        return getMetadata().getPropertyMeta(PROP_NodeSelected).getAction(ACTION_secFilters);
    }

    /**
     * get the form action with the specified identifier
     *
     * @return form action for report
     */
    public Action getReportAction()
    {
        return getMetadata().getPropertyMeta(PROP_NodeSelected).getAction(ACTION_report);
    }

    /**
     * get the form action with the specified identifier
     *
     * @return form action for preferenceManagement
     */
    public Action getPreferenceManagementAction()
    {
        return getMetadata().getPropertyMeta(PROP_NodeSelected).getAction(ACTION_preferenceManagement);
    }

    /**
     * get the form action with the specified identifier
     *
     * @return form action for plinthOSNodeConfigList
     */
    public Action getPlinthOSNodeConfigListAction()
    {
        return getMetadata().getPropertyMeta(PROP_NodeSelected).getAction(ACTION_plinthOSNodeConfigList);
    }

    /**
     * get the form action with the specified identifier
     *
     * @return form action for maintenanceMode
     */
    public Action getMaintenanceModeAction()
    {
        return getMetadata().getPropertyMeta(PROP_NodeSelected).getAction(ACTION_maintenanceMode);
    }

}
