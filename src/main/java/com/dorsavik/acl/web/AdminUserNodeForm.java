/*
 * Typed wrapper over the generic form for the admin navigation node. It stores the chosen node's
 * name and display text. It exposes five navigation actions, which hang off the NodeSelected
 * property's metadata instead of the form's own action list.
 */
package com.dorsavik.acl.web;

import com.dorsavik.web.Action;
import com.dorsavik.web.DefaultForm;
import com.dorsavik.web.FormPropertyMetadata;

//////////////////////////////////////////////////////////////////
// Generated Forms
//////////////////////////////////////////////////////////////////
public class AdminUserNodeForm extends DefaultForm
{
    public static final String FORM_NAME = "com.dorsavik.acl.web.AdminUserNodeForm";

    /**
     * AdminUserNodeFormProcessor sets this to the name of the action that was triggered.
     */
    public static final String PROP_NodeSelected = "NodeSelected";
    /**
     * Holds the localized display text for the triggered action.
     */
    public static final String PROP_SelectedNodeDisplayName = "SelectedNodeDisplayName";

    public static final String TAG_root = "root";

    /**
     * These action names are looked up on the NodeSelected property's metadata.
     */
    public static final String ACTION_companies = "companies";
    public static final String ACTION_users = "users";
    public static final String ACTION_roles = "roles";
    public static final String ACTION_userroleassignment = "userroleassignment";
    public static final String ACTION_permissions = "permissions";

    
    /**
     * Attaches the message to the NodeSelected property rather than to the whole form.
     */
    public void addNodeSelectedError(String message)
    {
        addPropertyError(PROP_NodeSelected,message);
    }

    public String getNodeSelected()
    {
        return (String)getPropertyValue(PROP_NodeSelected);
    }

    public void setNodeSelected(String val)
    {
        setPropertyValue(PROP_NodeSelected,val);
    }

    public FormPropertyMetadata getNodeSelectedMeta()
    {
        return getMetadata().getPropertyMeta(PROP_NodeSelected);
    }
    
    public void addSelectedNodeDisplayNameError(String message)
    {
        addPropertyError(PROP_SelectedNodeDisplayName,message);
    }

    public String getSelectedNodeDisplayName()
    {
        return (String)getPropertyValue(PROP_SelectedNodeDisplayName);
    }

    /**
     * Set by the processor from the message bundle, not from user input.
     */
    public void setSelectedNodeDisplayName(String val)
    {
        setPropertyValue(PROP_SelectedNodeDisplayName,val);
    }

    public FormPropertyMetadata getSelectedNodeDisplayNameMeta()
    {
        return getMetadata().getPropertyMeta(PROP_SelectedNodeDisplayName);
    }
    

    /**
     * Reaches the action through the NodeSelected property metadata, so the action must be defined
     * on that property.
     */
    public Action getCompaniesAction()
    {
        return getMetadata().getPropertyMeta(PROP_NodeSelected).getAction(ACTION_companies);
    }

    public Action getUsersAction()
    {
        return getMetadata().getPropertyMeta(PROP_NodeSelected).getAction(ACTION_users);
    }

    public Action getRolesAction()
    {
        return getMetadata().getPropertyMeta(PROP_NodeSelected).getAction(ACTION_roles);
    }

    public Action getUserroleassignmentAction()
    {
        return getMetadata().getPropertyMeta(PROP_NodeSelected).getAction(ACTION_userroleassignment);
    }

    public Action getPermissionsAction()
    {
        return getMetadata().getPropertyMeta(PROP_NodeSelected).getAction(ACTION_permissions);
    }

}
