/*
 * Declares the lookups behind a permission editor as a chain of context levels. Each level takes
 * the user and the items picked at the earlier levels: super, main, sub and range. The chosen
 * contexts then feed the access-object tree and the role search.
 */
package com.dorsavik.acl.util;

import com.dorsavik.acl.model.ACRole;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.web.ListItem;

import java.util.Locale;

public abstract interface PermissionEditorModel {

	public abstract ListItem[] getSuperContext(ACUser user,
			Locale locale);

	public abstract ListItem[] getMainContext(ACUser user,
			ListItem superContext, String option);

	public abstract ListItem[] getSubContext(ACUser user,
			ListItem superContext, ListItem mainContext, Locale locale);

	public abstract ListItem[] getRangeContext(ACUser user,
			ListItem superContext, ListItem mainContext);

	public abstract ACObjectTreeNode getACObjectTree(ACUser user,
			ListItem superContext, ListItem mainContext,
			ListItem subContext);

	/**
	 * Takes every selected context, filter items and search text; the meaning of the flag is left
	 * to implementations.
	 */
	public abstract ACRole[] getRoles(ACUser user,
			ListItem superContext, ListItem mainContext,
			ListItem subContext, ListItem rangeContext,
			ListItem[] filterItems, String searchText,
			boolean flag);

	public abstract ListItem[] getFilterOptions(ACUser user,
			Locale locale);
}
