/*
 * Handles the role admin page's actions and then rebuilds its items from the model. process reads
 * the triggered action and either switches the form's mode and selected id, deletes ticked roles,
 * or creates or updates the one edited role. populateFromModel reads that same mode and id to fill
 * roleItems with one item (blank or loaded) or with one item per role. The form's formSelected and
 * idSelected are the only state the two methods share, so a change made in process shows when
 * populateFromModel next builds the items.
 */
package com.dorsavik.acl.web;

import com.dorsavik.acl.model.ACManagerSession;
import com.dorsavik.acl.model.ACRole;
import com.dorsavik.acl.model.ModelUtil;
import com.dorsavik.web.ActionResult;
import com.dorsavik.web.FormCollection;
import com.dorsavik.web.FormContext;
import com.dorsavik.web.FormProcessor;
import com.dorsavik.web.FormUtil;

/**
 * Form processor that backs the MainRoleForm (jsp/acl/admin/main_role.jsp): the list of roles (self roles left
 * out), or, when formSelected is "editForm", one RoleItemForm to create a role or edit the selected one.
 */
public class MainRoleFormProcessor implements FormProcessor {

	public ActionResult process(FormContext context) throws Exception {
		MainRoleForm mainForm = (MainRoleForm) context.getForm();
		ACManagerSession acManagerSession = ModelUtil.getACManagerSession();

		// Only the first branch whose action equals the triggered one runs; any other action
		// changes nothing.
		if (mainForm.getCreateAction().equals(mainForm.getTriggeredAction())) {
			mainForm.setFormSelected(ACLWebUtil.SINGLE_MODE);
			// With no id, populateFromModel shows a blank item and a later save creates a role
			// instead of updating one.
			mainForm.setIdSelected(null);
		} else if (mainForm.getEditAction().equals(mainForm.getTriggeredAction())) {
			FormCollection col = mainForm.getRoleItems();
			// Edit takes only the first ticked row: with rows 2 and 4 ticked, row 2 is edited.
			// With none ticked, the mode stays as it was.
			for (int index = 0; index < col.size(); index++) {
				RoleItemForm itemForm = (RoleItemForm) col.getAt(index);
				if (itemForm.getSelectedVal()) {
					mainForm.setFormSelected(ACLWebUtil.SINGLE_MODE);
					mainForm.setIdSelected(itemForm.getId());
					break;
				}
			}
		} else if (mainForm.getCancelAction().equals(mainForm.getTriggeredAction())) {
			mainForm.setFormSelected(ACLWebUtil.LIST_MODE);
		} else if (mainForm.getDeleteAction().equals(mainForm.getTriggeredAction())) {
			FormCollection col = mainForm.getRoleItems();
			// Unlike edit, delete acts on every ticked row and keeps the mode, so the list is
			// rebuilt without the deleted roles.
			for (int index = 0; index < col.size(); index++) {
				RoleItemForm itemForm = (RoleItemForm) col.getAt(index);
				if (itemForm.getSelectedVal()) {
					acManagerSession.deleteRole(acManagerSession.getRoleById(itemForm.getId()));
				}
			}
		} else if (mainForm.getSaveAction().equals(mainForm.getTriggeredAction())) {
			// In single mode populateFromModel puts exactly one item in roleItems, so index 0 is
			// the role being created or edited.
			RoleItemForm itemForm = (RoleItemForm) mainForm.getRoleItems().getAt(0);
			if (mainForm.getIdSelected() == null) {
				// ACManagerSessionImpl.createRole takes the role's name and its description
				acManagerSession.createRole(itemForm.getName(), itemForm.getDescription());
			} else {
				ACRole role = acManagerSession.getRoleById(mainForm.getIdSelected());
				// Only the item's properties tagged TAG_save are copied onto the loaded role
				// before it is saved.
				FormUtil.getUtil().updateObjectFromForm(role, itemForm,
						FormUtil.getPropertiesWithTag(itemForm, RoleItemForm.TAG_save));
				acManagerSession.saveRole(role);
			}
			mainForm.setFormSelected(ACLWebUtil.LIST_MODE);
		}
		return null;
	}

	/**
	 * Populates the main form: every role but the users' self roles, or the one role being created or edited.
	 */
	public void populateFromModel(FormContext context) throws Exception {
		MainRoleForm mainForm = (MainRoleForm) context.getForm();
		ACManagerSession acManagerSession = ModelUtil.getACManagerSession();
		// Cleared first so items from the previous request do not sit beside the rebuilt ones.
		mainForm.getRoleItems().clear();

		// In list mode every row is a duplicate of this template, so the visibility set on it once
		// applies to all rows.
		RoleItemForm template = (RoleItemForm) ACFormUtil.getUtil().getFormFactory().getForm(RoleItemForm.FORM_NAME);

		if (ACLWebUtil.SINGLE_MODE.equals(mainForm.getFormSelected())) {
			FormUtil.setVisibleOnly(template, RoleItemForm.TAG_single);
			// Without a selected id the template stays blank, for a new role.
			if (mainForm.getIdSelected() != null) {
				FormUtil.getUtil().updateFormFromObject(template, acManagerSession.getRoleById(mainForm.getIdSelected()),
						FormUtil.getPropertiesWithTag(template, RoleItemForm.TAG_load), context);
			}
			mainForm.getRoleItems().add(template);
		} else {
			// Back in the list, the selection is dropped so the next create or edit starts from
			// nothing.
			mainForm.setIdSelected(null);
			FormUtil.setVisibleOnly(template, RoleItemForm.TAG_list);
			// Each returned role gets its own copy of the template, filled from the properties
			// tagged TAG_load.
			for (ACRole role : acManagerSession.getACRoles(null, false)) {
				RoleItemForm itemForm = (RoleItemForm) template.duplicate();
				FormUtil.getUtil().updateFormFromObject(itemForm, role,
						FormUtil.getPropertiesWithTag(itemForm, RoleItemForm.TAG_load), context);
				mainForm.getRoleItems().add(itemForm);
			}
		}
	}
}
