/*
 * Fills and handles the permission-editor form. `process` only marks the form as a search when the
 * triggered action is the filter action. `populateFromModel` loads the `PermissionEditorModel`
 * class named in the request parameters and fills the form's filters and four context lists from
 * it. It then stores the object tree as XML and the roles as a string. The contexts cascade: each
 * list is given a default selection before its first selected value feeds the next model call, so
 * super comes before main, and both come before sub and range.
 */
package com.dorsavik.acl.web;

import com.dorsavik.acl.model.ACRole;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.util.ACUtil;
import com.dorsavik.acl.util.PermissionEditorModel;
import com.dorsavik.web.ActionResult;
import com.dorsavik.web.CollectionPropertyValue;
import com.dorsavik.web.FormContext;
import com.dorsavik.web.FormProcessor;
import com.dorsavik.web.FormUtil;
import com.dorsavik.web.ListItem;

import java.util.Collection;

public class PermissionEditorFormProcessor implements FormProcessor {
	public static final String ITEM_SHARED = "shared";

	
	/**
	 * Returns null in every case; its only effect is the search flag, which `populateFromModel`
	 * later passes to `getRoles` through `getIsSearchVal`.
	 */
	public ActionResult process(FormContext context) throws Exception {
		PermissionEditorForm form = (PermissionEditorForm)context.getForm();
		if (form.getTriggeredAction().equals(form.getFilterAction())) {
			form.setIsSearch(true);
		}
		return null;
	}

	public void populateFromModel(FormContext context) throws Exception {
		PermissionEditorForm f = (PermissionEditorForm)context.getForm();
		ParamsPermissionEditor params = (ParamsPermissionEditor)context.getParameters();
		
		f.setPermissionEditorModelClass(params.getPermissionEditorModelClass());
		
		// Loads the class with this processor's class loader without running its static
		// initialisation, rejects it with a `ClassCastException` if it is not a
		// `PermissionEditorModel`, and creates it through its no-argument constructor.
		PermissionEditorModel model = Class.forName(params.getPermissionEditorModelClass(), false,
				PermissionEditorFormProcessor.class.getClassLoader())
				.asSubclass(PermissionEditorModel.class).newInstance();
		
		String acObjectID = params.getACObjectID();
		
		ACUser user = ACUtil.getUser(context);
				
		// Every filter option is appended to the form's filter list; only the ones marked selected
		// are passed on to `getRoles` below.
		ListItem filters[] = model.getFilterOptions(user, context.getLocale());
		for(int index = 0; index < filters.length; index++) {
			f.getFilters().add(filters[index]);
		}
		
		CollectionPropertyValue superContext = f.getSuperContext();
		CollectionPropertyValue mainContext = f.getMainContext();
		CollectionPropertyValue subContext = f.getSubContext();
		CollectionPropertyValue rangeContext = f.getRangeContext();
		
		superContext.set(model.getSuperContext(user, context.getLocale()));
		// Selecting a default here ensures `findFirstSelected` has a value to give the main, sub
		// and range lookups that follow.
		FormUtil.defaultSelect(superContext);
		
		mainContext.set(model.getMainContext(user, superContext.findFirstSelected(), acObjectID));
		FormUtil.defaultSelect(mainContext);
		
		subContext.set(model.getSubContext(user, 
							superContext.findFirstSelected(), 
							mainContext.findFirstSelected(),
							context.getLocale()));
		FormUtil.defaultSelect(subContext);
		
		rangeContext.set(model.getRangeContext(user, superContext.findFirstSelected(), mainContext.findFirstSelected()));
		FormUtil.defaultSelect(rangeContext);
		
		String nodesXML = ACUtil.aCObjectTreeNodetoString(
				model.getACObjectTree(user, superContext.findFirstSelected(), 
								mainContext.findFirstSelected(), subContext.findFirstSelected()));
	
	
		Collection filterItems = f.getFilters().findItemsBySelection(true);
		// The array is sized to the selected items so `toArray` fills it in place.
		ListItem[] filtersSelected = new ListItem[filterItems.size()];
		filterItems.toArray(filtersSelected);
		// Roles are narrowed by all four selected contexts, the selected filters, the search text
		// and the search flag, then serialised for the page.
		ACRole[] roles = model.getRoles(user, superContext.findFirstSelected(), 
							mainContext.findFirstSelected(), subContext.findFirstSelected(),
							rangeContext.findFirstSelected(), filtersSelected, f.getSearchBy(), f.getIsSearchVal());	
		String rolesStr = ACUtil.rolesToString(roles);
		
		f.setNodesXML(nodesXML);
		
		f.setRolesStr(rolesStr);
	}
}
