/*
 * Typed wrapper over the generic form for one object row. Constants name its id, name, roles,
 * permission count and role-permission properties. Each accessor reads, writes, flags an error on,
 * or fetches the metadata of that property by name.
 */
package com.dorsavik.acl.web;

import com.dorsavik.web.CollectionPropertyValue;
import com.dorsavik.web.DefaultForm;
import com.dorsavik.web.FormPropertyMetadata;

public class ACPObjectForm extends DefaultForm
{
    public static final String FORM_NAME = "com.dorsavik.acl.web.ACPObjectForm";

    public static final String PROP_id = "id";
    public static final String PROP_name = "name";
    public static final String PROP_roles = "roles";
    /**
     * The permission count is stored and returned as a String.
     */
    public static final String PROP_numPerms = "numPerms";
    /**
     * The property is looked up exactly as written, with its capital R.
     */
    public static final String PROP_RolePermissions = "RolePermissions";

    
    /**
     * Attaches the message to the id property rather than to the form.
     */
    public void addIdError(String message)
    {
        addPropertyError(PROP_id,message);
    }

    /**
     * Casts the stored value, so a value that is not a String fails here with a
     * ClassCastException.
     */
    public String getId()
    {
        return (String)getPropertyValue(PROP_id);
    }

    public void setId(String val)
    {
        setPropertyValue(PROP_id,val);
    }

    /**
     * Reads the property metadata from the form's metadata by name on each call.
     */
    public FormPropertyMetadata getIdMeta()
    {
        return getMetadata().getPropertyMeta(PROP_id);
    }
    
    public void addNameError(String message)
    {
        addPropertyError(PROP_name,message);
    }

    public String getName()
    {
        return (String)getPropertyValue(PROP_name);
    }

    public void setName(String val)
    {
        setPropertyValue(PROP_name,val);
    }

    public FormPropertyMetadata getNameMeta()
    {
        return getMetadata().getPropertyMeta(PROP_name);
    }
    
    public void addRolesError(String message)
    {
        addPropertyError(PROP_roles,message);
    }

    /**
     * The role list items are held in a CollectionPropertyValue, not a plain list.
     */
    public CollectionPropertyValue getRoles()
    {
        return (CollectionPropertyValue)getPropertyValue(PROP_roles);
    }

    public void setRoles(CollectionPropertyValue val)
    {
        setPropertyValue(PROP_roles,val);
    }

    public FormPropertyMetadata getRolesMeta()
    {
        return getMetadata().getPropertyMeta(PROP_roles);
    }
    
    public void addNumPermsError(String message)
    {
        addPropertyError(PROP_numPerms,message);
    }

    public String getNumPerms()
    {
        return (String)getPropertyValue(PROP_numPerms);
    }

    public void setNumPerms(String val)
    {
        setPropertyValue(PROP_numPerms,val);
    }

    public FormPropertyMetadata getNumPermsMeta()
    {
        return getMetadata().getPropertyMeta(PROP_numPerms);
    }
    
    public void addRolePermissionsError(String message)
    {
        addPropertyError(PROP_RolePermissions,message);
    }

    /**
     * The role-permission entries are read back as a CollectionPropertyValue, like the roles.
     */
    public CollectionPropertyValue getRolePermissions()
    {
        return (CollectionPropertyValue)getPropertyValue(PROP_RolePermissions);
    }

    public void setRolePermissions(CollectionPropertyValue val)
    {
        setPropertyValue(PROP_RolePermissions,val);
    }

    public FormPropertyMetadata getRolePermissionsMeta()
    {
        return getMetadata().getPropertyMeta(PROP_RolePermissions);
    }
    
}
