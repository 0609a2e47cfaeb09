/*
 * Describes a company as a SecuredObject with id, name, code and uuid, plus its ACUser members and
 * a combined name-code value, neither of which has a setter. The constants give the permission
 * names used on companies and string names for its properties.
 */
package com.dorsavik.acl.model;

import java.util.Set;

public interface ACCompany extends SecuredObject {

	/**
	 * The literal repeats this interface's fully qualified name, so moving or renaming the
	 * interface means editing this string by hand.
	 */
	public static final String ACCOMPANY_CLASS_NAME = "com.dorsavik.acl.model.ACCompany";
	public static final String PERM_EDIT = "Edit";
	public static final String PERM_DELETE = "Delete";
	public static final String PERM_VIEW = "View";
	public static final String PERM_MODIFYPERMISSIONS = "ModifyPermissions";
	
	/**
	 * Holds the four permission constants above; a new permission must be added here as well for
	 * code that iterates ALL_PERMS to see it.
	 */
	public static final String[] ALL_PERMS = {
        PERM_EDIT,
        PERM_DELETE,
        PERM_VIEW,
        PERM_MODIFYPERMISSIONS
	};
	
	public static final String PROP_Id = "Id";
	public static final String PROP_Name = "Name";
	public static final String PROP_ImageFile = "ImageFile";
    public static final String PROP_ImageFileName = "ImageFileName";
	public static final String PROP_MastheadImageFile = "MastheadImageFile";
    public static final String PROP_MastheadImageFileName = "MastheadImageFileName";
	public abstract String getId();

	public abstract void setId(String id);

	public abstract String getName();

	public abstract void setName(String name);

	public abstract String getCode();

	public abstract void setCode(String code);

	public abstract Set<ACUser> getUsers();

	public abstract String getUuid();

	public abstract void setUuid(String uuid);
	
	public abstract String getCompanyNameCode();


}
