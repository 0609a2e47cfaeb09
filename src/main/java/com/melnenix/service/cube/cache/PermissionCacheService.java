/*
 * Declares permission checks for a user, either against the application object by
 * GlobalPermissions or against any ACObject by permission name, plus removal of all cached answers
 * for one user.
 */
package com.melnenix.service.cube.cache;

import com.dorsavik.acl.model.ACObject;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.model.GlobalPermissions;

public interface PermissionCacheService {
	public abstract boolean hasApplicationPermission(ACUser user, GlobalPermissions permission);
	public abstract boolean hasApplicationPermissions(ACUser user, boolean all, GlobalPermissions...permissions);
	public abstract boolean hasPermission(ACUser user, ACObject acObject, boolean all, String... permNames);
	public abstract void clearUserCache(ACUser user);
		
}
