package com.dorsavik.acl.model;

import java.util.Set;

public interface ACRole extends SecuredObject {

	public static final String PERM_EDIT = "Edit";
	public static final String PERM_DELETE = "Delete";
	public static final String PERM_VIEW = "View";
	public static final String PERM_MODIFYPERMISSIONS = "ModifyPermissions";
	
	/**
	 * The permissions a role object can carry; they match those of ACCompany.
	 */
	public static final String[] ALL_PERMS = {
        PERM_EDIT,
        PERM_DELETE,
        PERM_VIEW,
        PERM_MODIFYPERMISSIONS
	};

	public abstract String getId();

	public abstract void setId(String id);

	public abstract String getName();

	public abstract void setName(String name);

	public abstract String getDescription();

	public abstract void setDescription(String description);

	public abstract Set<ACUser> getUsers();

	public void addUser(ACUser user);

	public void removeUser(ACUser user);
	
	/**
	 * Is this a reserved role (user defined role)
	 */
	public boolean isReservedRole();
	
	/**
	 * Is this the Super Admin role
	 */
	public boolean isSuperRole();
	
	/**
	 * Does this role contain the user?
	 */
	public boolean hasUser(ACUser user);
	
	/**
	 * Is this the Self role
	 */
	public boolean isSelfRole();
	
    public int getCountOfActiveUsers();

	public String getUuid();

	public void setUuid(String uuid);
}
