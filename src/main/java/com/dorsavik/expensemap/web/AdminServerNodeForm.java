package com.dorsavik.expensemap.web;

import com.dorsavik.web.Action;
import com.dorsavik.web.DefaultForm;
import com.dorsavik.web.FormPropertyMetadata;

/**
 * Server admin tree form; every node action hangs off the NodeSelected property, and the processor
 * stores which node fired plus its label.
 */
public class AdminServerNodeForm extends DefaultForm
{
    /**
     * Registered name for this form
     */
    public static final String FORM_NAME = "com.dorsavik.expensemap.web.AdminServerNodeForm";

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
        // Holds the triggered action's name as set by the processor; null until an action has
        // fired.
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
        // Holds a localized label resolved from the action's display name used as a bundle key.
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
     * Tag for the tree root; not referenced by any accessor here.
     */
    public static final String TAG_root = "root";
    public static final String ACTION_serverProperties = "serverProperties";

    /**
     * get the form action with the specified identifier
     *
     * @return form action for serverProperties
     */
    public Action getServerPropertiesAction()
    {
        // Each node action is found through NodeSelected metadata, so an action is reachable only
        // if that property declares it.
        return getMetadata().getPropertyMeta(PROP_NodeSelected).getAction(ACTION_serverProperties);
    }

    public static final String ACTION_adminUsers = "adminUsers";

    /**
     * get the form action with the specified identifier
     *
     * @return form action for adminUsers
     */
    public Action getAdminUsersAction()
    {
        return getMetadata().getPropertyMeta(PROP_NodeSelected).getAction(ACTION_adminUsers);
    }

    public static final String ACTION_systemTest = "systemTest";

    /**
     * get the form action with the specified identifier
     *
     * @return form action for systemTest
     */
    public Action getSystemTestAction()
    {
        return getMetadata().getPropertyMeta(PROP_NodeSelected).getAction(ACTION_systemTest);
    }

    public static final String ACTION_conCheck = "conCheck";

    /**
     * get the form action with the specified identifier
     *
     * @return form action for conCheck
     */
    public Action getConCheckAction()
    {
        return getMetadata().getPropertyMeta(PROP_NodeSelected).getAction(ACTION_conCheck);
    }

}
