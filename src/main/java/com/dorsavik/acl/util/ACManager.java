/*
 * Answers and enforces access-control questions from one shared instance. The hasPermission
 * overloads narrow their input step by step, from form context, application session or page
 * context to an ACSession, then to its user, and finally ask PermissionCacheImpl; allPerms is
 * passed through and defaults to false. The checkPermission variants call the same chain and turn
 * a false answer into an EmSystemException. A separate overload reads an object's role grants
 * directly instead of using the cache.
 */
package com.dorsavik.acl.util;

import com.melnenix.service.cube.cache.PermissionCacheImpl;
import com.dorsavik.acl.model.ACObject;
import com.dorsavik.acl.model.ACPermissionACRoleRef;
import com.dorsavik.acl.model.ACSession;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.model.ModelUtil;
import com.dorsavik.expensemap.framework.exception.EmSystemException;
import com.dorsavik.util.NestedRuntimeException;
import com.dorsavik.web.ApplicationSession;
import com.dorsavik.web.FormContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

import javax.servlet.jsp.PageContext;

import org.apache.struts.util.LabelValueBean;

public class ACManager {

	/**
	 * Created eagerly at class load; getManager always returns this one instance.
	 */
	private static ACManager ivInst = new ACManager();

	public static ACManager getManager() {
		return ivInst;
	}

	public boolean hasPermission(FormContext context, String[] permission, ACObject acObject) {
		ApplicationSession appSession = context.getAppSession();
		return hasPermission(appSession, permission, acObject);
	}

	public boolean hasPermission(FormContext context, String permission, ACObject acObject) {
		return hasPermission(context, new String[] { permission }, acObject);
	}

	public boolean hasPermission(ACUser user, String permission, ACObject obj) {
		return hasPermission(user, new String[] { permission }, obj, false);
	}

	public boolean hasPermission(ACUser user, String[] permissionNames,
			ACObject obj) {
		return hasPermission(user, permissionNames, obj, false);
	}

	public boolean hasPermission(ACUser user, String[] permissionNames,
			ACObject obj, boolean allPerms) {
		return PermissionCacheImpl.getInstance().hasPermission(user, obj,
				allPerms, permissionNames);
	}

	public boolean hasPermission(ApplicationSession context, String[] permissions, ACObject obj) {
		return hasPermission(context, permissions, obj, false);
	}

	/**
	 * Any failure while reading the session is rethrown unchecked, but a missing ACSession is not
	 * an error and yields false further down.
	 */
	public boolean hasPermission(ApplicationSession context, String[] permissions, ACObject obj,
			boolean allPerms) {
		try {
			ACSession session = ACSessionUtil.getFromSession(context);
			return hasPermission(session, permissions, obj, allPerms);
		} catch (Exception e) {
			throw new NestedRuntimeException("Failed to check security", e);
		}
	}

	public boolean hasPermission(ACSession session, String[] permissions, ACObject obj,
			boolean allPerms) {
		// Having no session or no logged-in user means no permission rather than an exception.
		if (session == null) {
			return false;
		}
		ACUser user = session.getUser();
		if (user == null) {
			return false;
		} else {
			return hasPermission(user, permissions, obj, allPerms);
		}
	}

	/**
	 * Unlike the ApplicationSession path, this lookup creates and stores a new ACSession when none
	 * exists before checking it.
	 */
	private boolean hasPermission(PageContext context, String[] permissionNames,
			ACObject obj, boolean allPerms) {
		try {
			ACSession session = ACSessionUtil.getFromSession(context);
			return hasPermission(session, permissionNames, obj, allPerms);
		} catch (Exception e) {
			throw new NestedRuntimeException("Failed to check security", e);
		}
	}

	public void checkPermission(PageContext context, String[] permissions,
			String acObjectID) throws SecurityException, Exception {
		// A null id is rejected before any lookup is attempted.
		if (acObjectID == null){
			throw new IllegalArgumentException("acObjectID is null");
		}
		ACObject acObj = ModelUtil.getACManagerSession().getAcObjectById(acObjectID);
		checkPermission(context, permissions, acObj);
	}

	public void checkPermission(PageContext context, String[] permissions,
			ACObject obj) throws SecurityException, Exception {
		checkPermission(context, permissions, obj, false);
	}

	public void checkPermission(PageContext context, String[] permissions,
			ACObject obj, boolean allPerms) throws SecurityException, Exception {
		// A denial is reported with the message key security.noaccess and a nested
		// SecurityException as its cause.
		if (!hasPermission(context, permissions, obj, allPerms)) {
			throw new EmSystemException("security.noaccess",
					"You are not authorized to use this feature",
					new SecurityException(
							"You are not authorized to use this feature"));
		}
	}

	public void checkPermission(ApplicationSession context, String[] permissions,
			ACObject obj, boolean allPerms) throws SecurityException, Exception {
		if (!hasPermission(context, permissions, obj, allPerms)) {
			throw new EmSystemException("security.noaccess",
					"You are not authorized to use this feature",
					new SecurityException(
							"You are not authorized to use this feature"));
		}
	}

	public void checkPermission(ApplicationSession context, String[] permissions,
			ACObject obj) throws SecurityException, Exception {
		checkPermission(context, permissions, obj, false);
	}

	public void checkPermission(ApplicationSession context, String[] permissions,
			String acObjectID) throws SecurityException, Exception {
		if (acObjectID == null){
			throw new IllegalArgumentException("acObjectID is null");
		}
		ACObject acObj = ModelUtil.getACManagerSession().getAcObjectById(acObjectID);
		checkPermission(context, permissions, acObj);
	}

	/**
	 * Gets User having 'permissions' for acObjectId. Empty list if none.
	 */
	public Collection<LabelValueBean> getUserWithPermission(String acObjectId,
			String[] permissions) throws Exception {
		// Each user listed by the manager session is tested with any-of semantics, because the
		// three-argument overload passes allPerms as false; each match becomes a bean with the
		// display name as label and the user id as value.
		ACObject acObj = ModelUtil.getACManagerSession().getAcObjectById(
				acObjectId);
		Collection<LabelValueBean> acUserColl = new ArrayList<LabelValueBean>();
		for (ACUser acUser : ModelUtil.getACManagerSession().getACUsers("")) {
			if (hasPermission(acUser, permissions, acObj)) {
				LabelValueBean bean = new LabelValueBean();
				bean.setLabel(acUser.getDisplayName());
				bean.setValue(acUser.getId());
				acUserColl.add(bean);
			}
		}
		return acUserColl;
	}

	/**
	 * Checks stored grants directly, bypassing the cache, and returns true when a grant for roleID
	 * either allows all permissions or lists permID. For example, a grant for role r1 listing p1
	 * and p2 matches (obj, r1, p2) but not (obj, r2, p2).
	 */
	public boolean hasPermission(ACObject obj, String roleID, String permID) {
		Set<ACPermissionACRoleRef> permRoles = obj.getRolesAllowed();
		for (ACPermissionACRoleRef permRole : permRoles) {
			if (permRole.getRole().getId().equals(roleID) &&
					(permRole.isAllPermissions() ||
					contains(permRole.getAllPermissionIDs(), permID))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A linear scan that calls equals on each item, so target may be null but items must not
	 * contain null.
	 */
	private boolean contains(String[] items, String target) {
		for (int index = 0; index < items.length; index++) {
			if (items[index].equals(target)) {
				return true;
			}
		}
		return false;
	}
}
