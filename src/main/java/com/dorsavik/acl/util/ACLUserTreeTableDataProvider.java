/*
 * Supplies cells for a user-by-role tree table, taking the role from the row 0 node of each column
 * and the user from the column 0 node of each row. Each data cell becomes a FormPropertyHolder
 * that wraps a selection item for that user-role pair. The same item state is appended to both the
 * form's object selection and its previous selection, so the form can later tell which memberships
 * changed.
 */
package com.dorsavik.acl.util;

import com.dorsavik.acl.model.ACRole;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.web.UserRoleForm;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.util.EncodeUtil;
import com.dorsavik.web.CollectionPropertyValue;
import com.dorsavik.web.DefaultListItem;
import com.dorsavik.web.FormProperty;
import com.dorsavik.web.ListItem;
import com.dorsavik.web.table.DefaultWebTableCell;
import com.dorsavik.web.table.DefaultWebTreeNodeModel;
import com.dorsavik.web.table.WebTableCell;
import com.dorsavik.web.table.WebTreeTableDataModel;
import com.dorsavik.web.table.WebTreeTableDataProvider;

class ACLUserTreeTableDataProvider implements WebTreeTableDataProvider {

	private static final ClassLogger LOGGER = ClassLogger
			.getInstance(ACLUserTreeTableDataProvider.class);
	/**
	 * Form that receives the selection items; it is set once in the constructor and shared by
	 * every getData call.
	 */
	private UserRoleForm ivForm;

	public ACLUserTreeTableDataProvider(UserRoleForm form) {
		ivForm = form;
	}

	public WebTableCell getData(int row, int column, WebTreeTableDataModel model) {
		Object cellVal = null;
		int rowdatastart = model.getColumnHeaderSize();
		int columndatastart = model.getRowHeaderSize();
		String cellType = null;
		// Only the top-left corner, where both header regions overlap, is blank with no cell type;
		// every other cell reads its row and column header nodes.
		if (row < rowdatastart && column < columndatastart) {
			cellVal = "";
		} else {
			DefaultWebTreeNodeModel colVal = (DefaultWebTreeNodeModel) model
					.getData(0, column).getData();
			DefaultWebTreeNodeModel rowVal = (DefaultWebTreeNodeModel) model
					.getData(row, 0).getData();
			ACRole role = (ACRole) colVal.getData();
			boolean hasRole = false;
			Object it = rowVal.getData();
			String key = null;
			String displayName = null;
			boolean showIt = true;
			if (it instanceof ACUser) {
				LOGGER.info("Inspecting user " + ((ACUser) it).getName());
				if (role != null) {
					ACUser userObject = (ACUser) it;
					hasRole = role.hasUser(userObject);
					LOGGER.info("User " + userObject.getName() + ", has role "
							+ role.getName() + "?" + hasRole);
					// The key joins both ids, so user id 7 and role id 3 give 7-3; both names are
					// HTML-encoded for display.
					key = userObject.getId() + "-" + role.getId();
					displayName = EncodeUtil.htmlEncode(userObject.getName())
							+ "->" + EncodeUtil.htmlEncode(role.getName());
				} else {
					// A user row under a column with no role gets no holder, which leaves the cell
					// value null.
					showIt = false;
				}
			}
			cellType = FormPropertyHolder.class.getName();
			// Each shown cell appends to both collections with the same key and initial checked
			// state; nothing here clears them, so repeated calls add further items.
			if (showIt) {
				CollectionPropertyValue col = ivForm.getObjectSelection();
				FormProperty prop = ivForm.getProperty(ivForm
						.getObjectSelectionMeta().getName());
				ListItem item = new DefaultListItem(key, "", hasRole);
				col.add(item);
				cellVal = new FormPropertyHolder(prop, item, displayName);
				CollectionPropertyValue colPre = ivForm.getPreviousSelection();
				ListItem currentState = new DefaultListItem(key, "", hasRole);
				colPre.add(currentState);
			}
		}
		return new DefaultWebTableCell(1, 1, row, column, cellVal, cellType);
	}

}
