/*
 * Represents one secured object of an ACClass and holds its grants as ACPermissionACRoleRef
 * entries, each pairing a role with permissions. addPermission and removePermission address a
 * grant by role name and permission name rather than by object.
 */
package com.dorsavik.acl.model;

import java.io.Serializable;
import java.util.Set;

public interface ACObject extends Serializable {
    public abstract String getId();

    public abstract void setId(String id);

    public abstract String getName();

    public abstract void setName(String name);

    public abstract ACClass getObjectClass();

    public abstract void setObjectClass(ACClass objectClass);

    public abstract Set<ACPermissionACRoleRef> getRolesAllowed();

    public abstract void setRolesAllowed(Set<ACPermissionACRoleRef> rolesAllowed);

    public void addPermission(String rolename, String permission);

    public void removePermission(String rolename, String permission);
	
	/**
	 * Does the given role have all permissions on this object
	 * 
	 * @param role not null
	 * */
	public boolean hasAllPermission(ACRole role);
}
