/*
 * Links one ACRole to one secured ACObject and records what the role may do there: either the
 * allPermissions flag or individual permissions. Permissions are added as ACPermission objects but
 * removed by name, and getAllPermissionIDs returns them as a String array.
 */
package com.dorsavik.acl.model;

import java.io.Serializable;

public interface ACPermissionACRoleRef extends Serializable {

	/**
	 * Number of permission slots available
	 */
	public static final int PERM_SLOTS = 6;

	public abstract String getId();

	public abstract void setId(String id);

	public abstract boolean isAllPermissions();

	public abstract void setAllPermissions(boolean allPermissions);

	public abstract ACRole getRole();

	public abstract void setRole(ACRole role);

	public abstract ACObject getSecuredObject();

	public abstract void setSecuredObject(ACObject securedObject);

	public abstract String[] getAllPermissionIDs();

	public void removePermission(String name);

	public void addPermission(ACPermission permission);
}
