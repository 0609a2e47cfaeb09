package com.dorsavik.acl.web;

import com.dorsavik.web.ActionResult;
import com.dorsavik.web.FormContext;
import com.dorsavik.web.FormProcessor;

/**
 * Form processor that backs the UserRoleForm (jsp/acl/admin/user_rolegeneral.jsp). Its actions are handled where
 * the page draws the user-role grid, in UserManagementUtil.processUserRoleTree (filter: search; refresh: save the
 * ticked assignments), which reads the self roles flag as text: it is "false" until set.
 */
public class UserRoleFormProcessor implements FormProcessor {

	public ActionResult process(FormContext context) throws Exception {
		return null;
	}

	public void populateFromModel(FormContext context) throws Exception {
		UserRoleForm form = (UserRoleForm) context.getForm();
		// Only a missing flag is defaulted. A value already set, even "true", is kept.
		if (form.getDisplaySelfRoles() == null) {
			form.setDisplaySelfRoles(false);
		}
	}
}
