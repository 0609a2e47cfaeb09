/*
 * Declares the operations of an access-control manager session. It covers finding, saving and
 * deleting companies, users, roles and groups, and finding classes and permissions. It also covers
 * creating secured objects, granting, revoking and checking the permissions of roles on those
 * objects, and assigning roles to users. ModelUtil.getACManagerSession hands out the
 * implementation as the bean named acManagerSession. Several entities can be looked up by id, by
 * name or by uuid, and some user queries return lists because a name or email may match several
 * users.
 */
package com.dorsavik.acl.model;

import java.util.List;
import java.util.Set;

public interface ACManagerSession
{
	public final static String GLOBAL_CLASSNAME = "GLOBAL";


	public ACObject createAcObject(String objectId, String objectClassName);

	public ACObject getAcObjectById(String objectId);

	public ACCompany getCompanyById(String fId);

	public ACCompany getCompanyByName(String fName);

	public List<ACCompany> getAllCompanies();

	public ACCompany saveCompany(ACCompany bo);
    public ACRole saveRole(ACRole role);
	public boolean deleteCompany(ACCompany bo);


	public ACUser getUserById(String fId);
	
	/**
	 * Returns a single ACUser, whereas getUserByUserName below returns a List for a user name.
	 */
	public ACUser getUserByName(String userName);

	public List<ACUser> getUserByUserName(String userName);

	public List<ACUser> getUsersByEmail(String email);

	public ACUser getUserBySSOId(String ssoID);
	

	public ACRole getRoleById(String fId);

	public ACRole getRoleByName(String fName);

	public List<ACRole> getACRoles(String companyId, boolean isRoot);

	public void deleteRole(ACRole role);

	public ACRole createRole(String companyName, String roleName);
	
	public boolean isRootUser(String username);


	public ACClass getACClassByName(String className);


	public ACPermission getACPermissionByName(String permName);

	public ACPermission getACPermissionById(String id);


	public boolean hasPermission(ACRole pRole, String permissionName, ACObject securedObject);


	/**
	 * Accepts any number of permission names as varargs, plus a flag telling whether the user is a
	 * super user; how the names combine is left to the implementation.
	 */
	public boolean checkPermission(ACUser user, ACObject securedObj, boolean isSuperUser,
			String... permissionNames);

	public void setHasAllPermissions(ACRole role, ACObject acObject, boolean allPerm);

	public void addPermission(ACObject owningObject, String roleId, String objectClassName);

	/**
	 * Takes GlobalPermissions constants rather than strings, so only the application-wide names
	 * declared in that enum can be passed here.
	 */
	public void addApplicationPermission(ACRole role, GlobalPermissions... permissions);

	public void removePermission(ACObject owningObject, String string, String perm);


	public void ensureACLMeta(String className, String[] permNames);


	public void assignRole(String userName, String roleName);

	public void revokeRole(String userName, String roleName);


	public void deleteUser(ACUser user);


	public List<ACUser> getACUsers(String filterData);

	/**
	 * This overload takes a boxed Boolean, which admits null, unlike the primitive flag of
	 * getACRoles.
	 */
	public List<ACUser> getACUsers(String companyId, Boolean isAllUsers);


	public ACUser ensureUser(String userName, String emailId, String[] companies);
	public Set<ACUser> getUsersHavingPermissions(ACObject acObject, String permissionName);

    public ACObject getApplicationObject();
 
	public ACUser saveUser(ACUser user);


	public void ensureRolesToUser(ACUser user, String... roleNames);

	public void ensureRolesToUser(ACUser user, Set<ACRole> newRoles);


	public List<ACPermissionACRoleRef> getACPermissionACRoleRef(ACPermission permission,String fClassName);


	public ACCompany getCompanyByUUID(String uuid);


	public ACRole getRoleByUUID(String uuid);


	public ACRole getRoleByRoleID(String roleUUID);

	public List<Group> getAllGroups();

	public Group getGroupById(String id);

	public boolean deleteGroup(Group group);

	public Group saveGroup(Group group);

	public Group getGroupByName(String name);
}
