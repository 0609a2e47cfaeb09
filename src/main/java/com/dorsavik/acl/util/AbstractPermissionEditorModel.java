/*
 * Base for permission-editor models that handles the filter list and leaves the role lookup to
 * subclasses. getRoles reduces the selected filter items to two flags by checking whether each
 * known filter name is present, then calls the abstract overload. Only the self-roles filter is
 * offered by getFilterOptions here, although getRoles also recognizes the unused-roles name.
 */
package com.dorsavik.acl.util;

import com.dorsavik.acl.model.ACRole;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.expensemap.il8n.EmLocalizationManager;
import com.dorsavik.expensemap.il8n.EmResourceBundle;
import com.dorsavik.web.DefaultListItem;
import com.dorsavik.web.ListItem;

import java.util.Locale;

public abstract class AbstractPermissionEditorModel implements PermissionEditorModel
{
	public static final String FILTER_SELF_ROLES = "selfroles";
	public static final String FILTER_UNUSED_ROLES = "unusedRoles";

	public ListItem[] getFilterOptions(ACUser user, Locale locale)
	{
		EmResourceBundle bundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle",locale);
		ListItem [] res = { new DefaultListItem(FILTER_SELF_ROLES, bundle.getValue("ui.label.Include.Self.Roles"))};
		return res;
	}

	/**
	 * Linear search by exact item name. Returns the first match, or null when none matches.
	 */
	public static ListItem find(ListItem[] options, String name)
	{
		for (int index = 0;index < options.length;index++)
		{
			if (options[index].getName().equals(name))
			{
				return options[index];
			}
		}
		return null;
	}

	public ACRole[] getRoles(ACUser user, ListItem superContext, ListItem mainContext, ListItem subContext, ListItem rangeContext, ListItem[] filters, String searchBy, boolean isSearch)
	{
		// A filter counts as on just because an item with its name is in the array. The item's
		// value is not read.
		boolean showAllSelfRoles = find(filters, FILTER_SELF_ROLES) != null;
		boolean showAllUnusedRoles = find(filters, FILTER_UNUSED_ROLES) != null;
		return getRoles(user, superContext, mainContext, subContext, rangeContext, showAllSelfRoles, showAllUnusedRoles, searchBy, isSearch);
	}

	public abstract ACRole[] getRoles(ACUser user, ListItem superContext, ListItem mainContext, ListItem subContext, ListItem rangeContext, boolean showAllSelfRoles, boolean showAllUnusedRoles, String searchBy, boolean isSearch);
}
