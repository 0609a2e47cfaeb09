/*
 * Handles the user admin page's actions and rebuilds its items from the model, like the role page
 * but with a name filter and a company choice. process switches the form between list and single
 * mode, marks a search, deletes ticked users, or saves the one edited user. A save either creates
 * the user through ACUtil.createACUser, after turning the chosen company id into its name, or
 * copies the form onto the loaded user; it then sets the password when one was typed and saves.
 * populateFromModel uses the form's mode, selected id and search string to build either one item
 * with the company list or one item per matching user.
 */
package com.dorsavik.acl.web;

import com.dorsavik.acl.model.ACManagerSession;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.model.ModelUtil;
import com.dorsavik.acl.util.ACUtil;
import com.dorsavik.web.ActionResult;
import com.dorsavik.web.FormCollection;
import com.dorsavik.web.FormContext;
import com.dorsavik.web.FormProcessor;
import com.dorsavik.web.FormUtil;
import com.dorsavik.web.ListItem;

/**
 * Form processor that backs the MainUserForm (jsp/acl/admin/main_user.jsp): the list of users, or, when formSelected
 * is "editForm", one UserItemForm to create a user or edit the selected one.
 */
public class MainUserFormProcessor implements FormProcessor {

	public ActionResult process(FormContext context) throws Exception {
		MainUserForm mainForm = (MainUserForm) context.getForm();
		ACManagerSession acManagerSession = ModelUtil.getACManagerSession();

		// Only the first branch whose action equals the triggered one runs; any other action
		// changes nothing.
		if (mainForm.getCreateAction().equals(mainForm.getTriggeredAction())) {
			mainForm.setFormSelected(ACLWebUtil.SINGLE_MODE);
			mainForm.setIdSelected(null);
		} else if (mainForm.getEditAction().equals(mainForm.getTriggeredAction())) {
			// findSelected returns the first ticked row; with none ticked, the mode and id stay as
			// they were.
			UserItemForm itemForm = findSelected(mainForm.getUserItems());
			if (itemForm != null) {
				mainForm.setFormSelected(ACLWebUtil.SINGLE_MODE);
				mainForm.setIdSelected(itemForm.getId());
			}
		} else if (mainForm.getCancelAction().equals(mainForm.getTriggeredAction())) {
			mainForm.setFormSelected(ACLWebUtil.LIST_MODE);
		} else if (mainForm.getFilterAction().equals(mainForm.getTriggeredAction())) {
			// Filter only sets the flag; the list is narrowed in populateFromModel through the
			// form's search string.
			mainForm.setIsSearch(true);
		} else if (mainForm.getDeleteAction().equals(mainForm.getTriggeredAction())) {
			// Delete acts on every ticked row and keeps list mode, so the rebuilt list no longer
			// shows the deleted users.
			FormCollection col = mainForm.getUserItems();
			for (int index = 0; index < col.size(); index++) {
				UserItemForm itemForm = (UserItemForm) col.getAt(index);
				if (itemForm.getSelectedVal()) {
					acManagerSession.deleteUser(acManagerSession.getUserById(itemForm.getId()));
				}
			}
		} else if (mainForm.getSaveAction().equals(mainForm.getTriggeredAction())) {
			// Single mode puts exactly one item in userItems, so index 0 is the user being created
			// or edited.
			UserItemForm itemForm = (UserItemForm) mainForm.getUserItems().getAt(0);
			ACUser user;
			if (mainForm.getIdSelected() == null) {
				// a new user: ACUtil's checks (a name, an existing company, a name not taken) and its self role
				ListItem company = itemForm.getACCompanyID().findFirstSelected();
				String companyName = company == null ? null : acManagerSession.getCompanyById(company.getName()).getName();
				// Any failure of createACUser becomes a name error on the item and the method
				// returns at once, so nothing is saved and the form stays in single mode.
				try {
					user = ACUtil.createACUser(itemForm.getName(), itemForm.getDisplayName(), companyName, null, null,
							itemForm.getEmail());
				} catch (Exception e) {
					itemForm.addNameError(e.getMessage());
					return null;
				}
			} else {
				// Only the item's properties tagged TAG_save are copied onto the loaded user.
				user = acManagerSession.getUserById(mainForm.getIdSelected());
				FormUtil.getUtil().updateObjectFromForm(user, itemForm,
						FormUtil.getPropertiesWithTag(itemForm, UserItemForm.TAG_save));
			}
			// Applies to new and existing users alike; a null password is not passed on.
			if (itemForm.getPassword() != null) {
				user.setPasswordAndEncrypt(itemForm.getPassword());
			}
			acManagerSession.saveUser(user);
			mainForm.setFormSelected(ACLWebUtil.LIST_MODE);
		}
		return null;
	}

	/**
	 * Populates the main form: the users whose name matches the search string, or the one user being created or
	 * edited with the companies to choose from.
	 */
	public void populateFromModel(FormContext context) throws Exception {
		MainUserForm mainForm = (MainUserForm) context.getForm();
		ACManagerSession acManagerSession = ModelUtil.getACManagerSession();
		mainForm.getUserItems().clear();

		UserItemForm template = (UserItemForm) ACFormUtil.getUtil().getFormFactory().getForm(UserItemForm.FORM_NAME);

		if (ACLWebUtil.SINGLE_MODE.equals(mainForm.getFormSelected())) {
			FormUtil.setVisibleOnly(template, UserItemForm.TAG_single);
			// The companies are listed before the user's values are loaded, so the user's own
			// company can then be ticked among them.
			FormUtil.addItems(template.getACCompanyID(), acManagerSession.getAllCompanies(), "Id", "Name");
			if (mainForm.getIdSelected() != null) {
				ACUser user = acManagerSession.getUserById(mainForm.getIdSelected());
				FormUtil.getUtil().updateFormFromObject(template, user,
						FormUtil.getPropertiesWithTag(template, UserItemForm.TAG_load), context);
				// Ticked only when the user has a company and that company's id is among the
				// listed items.
				if (user.getCompany() != null && template.getACCompanyID().get(user.getCompany().getId()) != null) {
					template.getACCompanyID().get(user.getCompany().getId()).setSelected(true);
				}
			}
			FormUtil.defaultSelect(template.getACCompanyID());
			mainForm.getUserItems().add(template);
		} else {
			mainForm.setIdSelected(null);
			FormUtil.setVisibleOnly(template, UserItemForm.TAG_list);
			// One item per user returned for the form's search string, each a copy of the template
			// filled from the TAG_load properties.
			for (ACUser user : acManagerSession.getACUsers(mainForm.getSearchString())) {
				UserItemForm itemForm = (UserItemForm) template.duplicate();
				FormUtil.getUtil().updateFormFromObject(itemForm, user,
						FormUtil.getPropertiesWithTag(itemForm, UserItemForm.TAG_load), context);
				mainForm.getUserItems().add(itemForm);
			}
		}
	}

	/**
	 * Scans in collection order and returns the first ticked item, or null when none is ticked or
	 * the collection is empty.
	 */
	private static UserItemForm findSelected(FormCollection col) throws Exception {
		for (int index = 0; index < col.size(); index++) {
			UserItemForm itemForm = (UserItemForm) col.getAt(index);
			if (itemForm.getSelectedVal()) {
				return itemForm;
			}
		}
		return null;
	}
}
