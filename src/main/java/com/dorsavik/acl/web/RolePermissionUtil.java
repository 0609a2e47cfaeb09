/*
 * Shows and applies a grid of object permissions against roles. `render` builds a row tree of AC
 * objects, each carrying its class's permissions, and a column tree of roles. It wraps both in a
 * tree-table model whose cells come from `ACLTreeTableDataProvider`, then writes scrollable HTML
 * into the JSP. Expand/collapse and viewport state are restored and saved under the instance name
 * "first". `processAction`, on the update action, compares the form's previous selection with the
 * user's: items now cleared are revoked, and items newly checked are granted. Affected roles then
 * trigger listener notifications that depend on the form's context.
 */
package com.dorsavik.acl.web;

import com.dorsavik.acl.model.ACObject;
import com.dorsavik.acl.model.ACPermission;
import com.dorsavik.acl.model.ACRole;
import com.dorsavik.acl.model.ModelUtil;
import com.dorsavik.acl.model.impl.ACPermissionImpl;
import com.dorsavik.acl.util.ACObjectTreeNode;
import com.dorsavik.acl.util.ACUtil;
import com.dorsavik.expensemap.framework.collection.GenericComparator;
import com.dorsavik.expensemap.framework.listener.EmObservable;
import com.dorsavik.expensemap.framework.listener.EmObserver;
import com.dorsavik.expensemap.framework.listener.ListenerRegistry;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.il8n.EmLocalizationManager;
import com.dorsavik.expensemap.il8n.EmResourceBundle;
import com.dorsavik.util.EncodeUtil;
import com.dorsavik.util.Util;
import com.dorsavik.util.WebUtil;
import com.dorsavik.web.CollectionPropertyValue;
import com.dorsavik.web.DefaultCollectionPropertyValue;
import com.dorsavik.web.ListItem;
import com.dorsavik.web.table.DefaultWebColor;
import com.dorsavik.web.table.DefaultWebTableGeneratorEnv;
import com.dorsavik.web.table.DefaultWebTableView;
import com.dorsavik.web.table.DefaultWebTableViewGenerator;
import com.dorsavik.web.table.DefaultWebTreeModel;
import com.dorsavik.web.table.DefaultWebTreeNodeModel;
import com.dorsavik.web.table.DefaultWebTreeTableDataModel;
import com.dorsavik.web.table.WebScrollBarController;
import com.dorsavik.web.table.WebScrollBarModel;
import com.dorsavik.web.table.WebTableGeneratorEnv;
import com.dorsavik.web.table.WebTableScrollBarModel;
import com.dorsavik.web.table.WebTableView;
import com.dorsavik.web.table.WebTreeModel;
import com.dorsavik.web.table.WebTreeNodeCellViewGenerator;
import com.dorsavik.web.table.WebTreeNodeModel;
import com.dorsavik.web.table.WebTreeTableController;
import com.dorsavik.web.table.WebTreeTableDataModel;
import com.dorsavik.web.table.WebTreeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

public class RolePermissionUtil
{
	private static final ClassLogger logger = ClassLogger.getInstance(RolePermissionUtil.class);

	/**
	 * Adds one column node per role, keyed by the role id and captioned with the encoded role
	 * name. For the sub-contexts Details, Dimensions or Measures (any case), a checkbox calling
	 * `selectColumn` with the role id is appended to the caption.
	 */
	private static void buildRoleTree(ACRole[] roles,
			DefaultWebTreeNodeModel root, String subContext)
	{
		for (int index = 0; index < roles.length; index++)
		{
			ACRole role = roles[index];
			StringBuffer sb = new StringBuffer();
			sb.append("<br/><input type=\"checkbox\" onClick=\"selectColumn('")
					.append(role.getId())
					.append("', this)\" id='root-")
					.append(role.getId()).append("' />");
			// The null test comes first so `equalsIgnoreCase` is never called on a null
			// sub-context.
			if (subContext == null)
				root.add(new DefaultWebTreeNodeModel(EncodeUtil.encodeInput(role.getName()),
						role, role.getId()));
			else if (subContext.equalsIgnoreCase("Details")
				|| subContext.equalsIgnoreCase("Dimensions")
				|| subContext.equalsIgnoreCase("Measures"))
			{
				root.add(new DefaultWebTreeNodeModel(EncodeUtil.encodeInput(role.getName()) +
						sb.toString(), role, role.getId()));
			} else
				root.add(new DefaultWebTreeNodeModel(EncodeUtil.encodeInput(role.getName()),
						role, role.getId()));
		}
	}

	/**
	 * Recursive. A node with an item becomes a row whose children are its class's permissions
	 * first and then its child objects. A node without an item adds no row, and its children
	 * attach straight to `parentNode`, flattening it out of the tree.
	 */
	private static void buildObjectPermissionTree(ACObjectTreeNode obj,
			DefaultWebTreeNodeModel parentNode)
	{
		ACObject item = obj.getItem();
		if (item != null)
		{
			String caption = EncodeUtil.encodeInput(item.getName());
			String acObjID = item.getId();
			DefaultWebTreeNodeModel it = new DefaultWebTreeNodeModel(caption,
					obj, acObjID);
			parentNode.add(it);
			createPermissionTree(obj.getItem(), acObjID, it);
			for (int index = 0; index < obj.size(); index++)
			{
				ACObjectTreeNode childObj = obj.get(index);
				buildObjectPermissionTree(childObj, it);
			}
		} else
		{
			for (int index = 0; index < obj.size(); index++)
			{
				ACObjectTreeNode childObj = obj.get(index);
				buildObjectPermissionTree(childObj, parentNode);
			}
		}
	}

	/**
	 * Throws if the object or its class is null. Permission node ids join the object id and the
	 * permission id with '-', e.g. object 12 and permission 7 give "12-7".
	 */
	private static void createPermissionTree(ACObject obj, String acObjID,
			DefaultWebTreeNodeModel it)
	{
		if (obj == null)
			throw new IllegalArgumentException("obj is null");
		if (obj.getObjectClass() == null)
			throw new RuntimeException("Class is null for object:"
					+ obj.getName());
		Set<ACPermission> permissions = obj.getObjectClass().getPermissions();
		List<ACPermission> permList = new ArrayList<ACPermission>();
		permList.addAll(permissions);
		try
		{
			// Sorts by `getName` through reflection; if that lookup fails with
			// `NoSuchMethodException`, the rows keep the set's iteration order.
			Collections.sort(permList, new GenericComparator(
					ACPermissionImpl.class, "getName", null, true));
		} catch (NoSuchMethodException nsme)
		{
			// leave the permissions unsorted
		}
		for (ACPermission perm : permList)
		{
			String permNodeID = acObjID + "-" + perm.getId();
			it.add(new DefaultWebTreeNodeModel(perm.getName(), perm, permNodeID));
		}
	}

	/**
	 * Adds every permission of the object's class as a separate grant; used to turn a has-all flag
	 * into explicit permissions.
	 */
	private static void grantSeperatePermissions(ACObject obj, ACRole role)
	{
		Set<ACPermission> permissions = obj.getObjectClass().getPermissions();
		for (ACPermission perm : permissions)
		{
			ACUtil.addPermission(obj, role, perm);
		}
	}

	/**
	 * Sets or clears the has-all flag on this object and every descendant, whatever their class.
	 */
	private static void setAllPermissionsRecursive(ACObjectTreeNode obj,
			ACRole role, boolean grant)
	{
		ACUtil.setHasAllPermissions(role, obj.getItem(), grant);
		for (int index = 0; index < obj.size(); index++)
		{
			ACObjectTreeNode child = obj.get(index);
			setAllPermissionsRecursive(child, role, grant);
		}
	}

	/*
	 * Only if the child object belongs to the same class as the parent object,
	 * can the permission be granted or revoked from it
	 */
	private static void changePermissionRecursive(ACObjectTreeNode obj,
			ACRole role, ACPermission perm, boolean grant)
	{

		// Revoking one permission while the role holds has-all first clears the flag and grants
		// each class permission separately, then removes the one. For example, with read, write
		// and delete under has-all, revoking write leaves read and delete.
		if (grant)
		{
			ModelUtil.getACManagerSession().addPermission(obj.getItem(), role.getId(), perm.getId());
		} else
		{
			if (obj.getItem().hasAllPermission(role))
			{
				ModelUtil.getACManagerSession().setHasAllPermissions(role, obj.getItem(), false);
				grantSeperatePermissions(obj.getItem(), role);
			}
			ModelUtil.getACManagerSession().removePermission(obj.getItem(), role.getId(), perm.getId());
		}
		// A child of a different class is skipped together with its whole subtree.
		for (int index = 0; index < obj.size(); index++)
		{
			ACObjectTreeNode child = obj.get(index);
			if (child.getItem().getObjectClass().equals(
					obj.getItem().getObjectClass()))
				changePermissionRecursive(child, role, perm, grant);
		}
	}

	// key format: <aCObjectId>-<aCRoleId>[-<aCPermissionId>]
	private static void processChange(String key, boolean grant,
			ACObjectTreeNode root, String context,
			Set<ACRole> affectedRoles) throws Exception
	{
		// Example: "12-3-7" gives object 12, role 3 and permission 7 and changes that single
		// permission; "12-3" has no permission part and changes the has-all flag instead.
		String tokens[] = Util.parse(key, "-");
		String objectID = tokens[0];
		String roleID = null;
		if (tokens.length > 1)
			roleID = tokens[1];
		String permID = null;
		if (tokens.length > 2)
			permID = tokens[2];
		// Finds the object's subtree so the recursive calls below reach its descendants.
		ACObjectTreeNode obj = root.find(objectID);
		ACRole role = ModelUtil.getACManagerSession().getRoleById(roleID);

		// super roles are never changed
		if (role.isSuperRole())
			return;

		if (permID != null)
		{
			// specific permission: grant or revoke it recursively
			ACPermission perm = ModelUtil.getACManagerSession().getACPermissionById(permID);
			logger.info((grant ? "Granting " : "Removing") + " perm:"
					+ perm.getName() + " on role:" + role.getName()
					+ " obj:" + obj.getItem().getName());
			changePermissionRecursive(obj, role, perm, grant);
		} else
		{
			// otherwise set or clear the hasAllPermissions flag
			logger.info((grant ? "Granting " : "Removing")
					+ " hasAll on role:" + role.getName() + " obj:"
					+ obj.getItem().getName());
			setAllPermissionsRecursive(obj, role, grant);
		}
		// Only roles that were actually changed are recorded; super roles have already returned
		// above.
		affectedRoles.add(role);
	}

	/*
	 * A particular(user may be collapsing a node) object could have permission
	 * to all the children, in which case, only the PermissionTree root node
	 * would be available in the userList, all the subsequent children would not
	 * be in the user list and yet the should not be identified as deleted
	 * items. For such cases to be handled, the previous items with the same
	 * object and role are unselected.
	 * 
	 * Format of ItemName for all items = objectID-roleID-permissionID
	 * Format of ItemName for "all perms" = objectID-roleID
	 */
	private static CollectionPropertyValue modifyPreviousState(
			CollectionPropertyValue previousState,
			String itemName)
	{
		// Clears the selection, in place, of every previous item with the same object and role as
		// the has-all key. Because the items are changed in the given collection itself, the
		// caller's later loops see them as unselected. Every item name must have at least two '-'
		// separated parts.
		String tokens[] = Util.parse(itemName, "-");
		String objectID = tokens[0];
		String roleID = tokens[1];
		ListItem previousItem;
		CollectionPropertyValue newPreviousState = new DefaultCollectionPropertyValue();
		String tokens1[] = null;
		String objectID1 = null;
		String roleID1 = null;
		for (int index = 0; index < previousState.size(); index++)
		{
			previousItem = previousState.get(index);
			tokens1 = Util.parse(previousItem.getName(), "-");
			objectID1 = tokens1[0];
			roleID1 = tokens1[1];
			// Example: for "12-3", an earlier "12-3-7" is cleared, so it is not revoked on its
			// own. If the user still has "12-3-7" checked, the grant loop re-adds it.
			if (objectID.equals(objectID1) && roleID.equals(roleID1))
			{
				previousItem.setSelected(false);
			}
			newPreviousState.add(previousItem);
		}
		return previousState;
	}

	private static void processChanges(ACPForm f, ACObjectTreeNode root)
			throws Exception
	{
		CollectionPropertyValue userSelection = f.getObjectSelection();
		CollectionPropertyValue previousState = f.getPreviousSelection();
		ListItem previousItem, userItem, userSelected, prevItem;
		int index;
		String tokens[];
		String context = f.getContext();

		Set<ACRole> rolesAffected = new HashSet<ACRole>();
		// Revoke pass: an item is revoked when it was selected before and is now missing or
		// unchecked. All revokes run before any grant, so grants see the state the revokes leave.
		for (index = 0; index < previousState.size(); index++)
		{
			previousItem = previousState.get(index);
			userSelected = userSelection.get(previousItem.getName());
			if (previousItem.getSelected()
					&& ((userSelected == null) || (!userSelected.getSelected())))
			{
				processChange(previousItem.getName(), false, root, context,
						rolesAffected);
				tokens = Util.parse(previousItem.getName(), "-");
				// Two parts mark a has-all key, whose related items must be cleared as explained
				// above.
				if (tokens.length == 2)
					previousState = modifyPreviousState(previousState,
							previousItem.getName());
			}
		}
		// Grant pass: an item is granted when it is checked now and was missing or unselected in
		// the previous state. That state may have been altered by the revoke pass.
		for (index = 0; index < userSelection.size(); index++)
		{
			userItem = userSelection.get(index);
			prevItem = previousState.get(userItem.getName());
			if (userItem.getSelected() && ((prevItem == null)
					|| (!prevItem.getSelected())))
			{
				processChange(userItem.getName(), true, root, context,
						rolesAffected);
			}
		}
		// Notifications go out only when at least one role changed. In the securityFilters
		// context, each role sends a map with its role id and the form's dataset to two
		// observables, each with its observer attached just before `notify`. Any other context
		// sends one empty map to "delete.all.view".
		if (rolesAffected.size() > 0)
		{
			if ("securityFilters".equalsIgnoreCase(context))
			{
				for (ACRole role: rolesAffected)
				{
					System.out.println("Affected role " + role.getName());
					EmObservable obsrvb = ListenerRegistry.getInstance()
					.getObservable(
							"crosstab.securityfilter",
							true);
					EmObserver observer = ListenerRegistry
							.getInstance()
							.getObserver(
									"crosstab");
					obsrvb.addObserver(observer);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("roleId", role.getId());
					map.put("datasetId", f.getDataset());
					obsrvb.notify(map);
					
					EmObservable summaryObsrvb = ListenerRegistry
					.getInstance()
					.getObservable(
							"permission.changes.security.filter",
							true);
					EmObserver summaryObserver = ListenerRegistry
							.getInstance()
							.getObserver(
									"summary");
					summaryObsrvb.addObserver(summaryObserver);
					summaryObsrvb.notify(map);
				}
			}
			else
			{
				EmObservable obsrvb = ListenerRegistry.getInstance()
						.getObservable("delete.all.view", true);
				EmObserver dimensionViewObserver = ListenerRegistry
						.getInstance().getObserver(
								"dimensionView");
				HashMap<String, String> hm = new HashMap<String, String>();
				obsrvb.addObserver(dimensionViewObserver);
				obsrvb.notify(hm);
			}
		}
	}

	/**
	 * Rows come from the object tree and its permissions; columns come from the roles, with the
	 * sub-context deciding whether their captions carry checkboxes.
	 */
	private static void createTableModel(ACObjectTreeNode rootACObject,
			ACRole[] roles, DefaultWebTreeNodeModel rowRoot,
			DefaultWebTreeNodeModel columnRoot, boolean isDefault,
			String subContext)
	{
		buildObjectPermissionTree(rootACObject, rowRoot);
		buildRoleTree(roles, columnRoot, subContext);
	}

	/**
	 * Changes are applied only when the update action was triggered; any other action leaves
	 * permissions untouched.
	 */
	public static void processAction(ACPForm f, ACObjectTreeNode rootNode)
			throws Exception
	{
		if (f.getUpdateAction().equals(f.getTriggeredAction()))
		{
			processChanges(f, rootNode);
		}
	}

	public static void render(PageContext pageContext, ACPForm f,
			ACObjectTreeNode rootNode, ACRole[] roles, String subContext)
			throws Exception
	{
		EmResourceBundle bundle = EmLocalizationManager.getBundle(
				"ExpensemapMessagesBundle",
				WebUtil.getAppLocale(pageContext));
		// Both selection lists are emptied before the grid is rebuilt, so selections from the
		// request just handled do not carry over into this render.
		f.getObjectSelection().clear();
		f.getPreviousSelection().clear();
		String instanceName = "first";
		DefaultWebTreeNodeModel rowRoot = new DefaultWebTreeNodeModel("RowRoot");
		DefaultWebTreeNodeModel columnRoot = new DefaultWebTreeNodeModel(
				"ColRoot");
		createTableModel(rootNode, roles, rowRoot, columnRoot, false,
				subContext);
		WebTreeModel rowTree = new DefaultWebTreeModel(rowRoot);
		WebTreeModel columnTree = new DefaultWebTreeModel(columnRoot);
		// The row tree uses linear mode and the column tree aggregate mode; non-header cells come
		// from a provider built on this form.
		DefaultWebTreeTableDataModel model = new DefaultWebTreeTableDataModel(
				rowTree, WebTreeTableDataModel.TREE_MODE_LINEAR, columnTree, WebTreeTableDataModel.TREE_MODE_AGGREGATE);
		ACLTreeTableDataProvider dataProvider = new ACLTreeTableDataProvider(f);
		model.setNonHeaderDataProvider(dataProvider);
		// The grid is drawn only with at least one object row and one role column; otherwise a
		// localised "no records match" message is written instead.
		if (rowRoot.getChildCount() > 0 && columnRoot.getChildCount() > 0)
		{
			int preferedWidth = 1000;
			int preferedHeight = 1000;
			WebTableView view = new DefaultWebTableView(null);
			WebScrollBarModel rowScrollModel = new WebTableScrollBarModel(
					model, view, WebTableScrollBarModel.SCROLL_ROWS);
			WebScrollBarModel colScrollModel = new WebTableScrollBarModel(
					model, view, WebTableScrollBarModel.SCROLL_COLUMNS);
			DefaultWebTableViewGenerator viewGen = new DefaultWebTableViewGenerator();
			WebTreeNodeCellViewGenerator treeNodeRender = new WebTreeNodeCellViewGenerator(
					true);
			treeNodeRender.setBackgroundColor(new DefaultWebColor("#E9EEF2"));
			int width = 300;
			// Integer division, so 3 roles give 33 and 7 roles give 14.
			if (columnRoot.getChildCount() != 0)
				width = 100 / columnRoot.getChildCount();
			treeNodeRender.setWidth(width);
			treeNodeRender.setStyle("TREENODE");
			String treeNodeType = WebTreeNodeModel.class.getName();
			// Tree-node cells are registered twice with different position arguments: once with
			// the width and background set, once with the style only. Form-property cells are
			// drawn as checkboxes.
			viewGen.addCellViewGenerator(treeNodeType, 0, -1, treeNodeRender);
			treeNodeRender = new WebTreeNodeCellViewGenerator(true);
			treeNodeRender.setStyle("TREENODE");
			viewGen.addCellViewGenerator(treeNodeType, -1, 0, treeNodeRender);
			viewGen.addCellViewGenerator(
					FormPropertyHolder.class.getName(), new CheckBoxRenderer());
			viewGen.setEvenRowColor(new DefaultWebColor("#DEE3EF"));
			viewGen.setOddRowColor(new DefaultWebColor("#E9EEF2"));
			viewGen.setBorderSize(2);
			viewGen.setCellPadding(1);
			viewGen.setCellSpacing(1);
			String appRoot = ((HttpServletRequest) pageContext.getRequest())
					.getContextPath();
			WebTableGeneratorEnv env = new DefaultWebTableGeneratorEnv(
					WebTableGeneratorEnv.FORMAT_HTML, null, null, false, instanceName,
					appRoot, 1, "#ced7e7", 0, 2);
			WebTreeTableController tableController = new WebTreeTableController(
					viewGen, env, model, view);
			WebScrollBarController rowScrollBarController = new WebScrollBarController(
					rowScrollModel, "rowscroll");
			WebScrollBarController colScrollBarController = new WebScrollBarController(
					colScrollModel, "colscroll");
			// Order matters here. Saved expand state and viewport are restored, scroll and table
			// input from the request is applied, and the viewport is sized. Only then is output
			// written and the state saved again, so the next request under "first" resumes from
			// this view.
			WebTreeUtil.restoreExpandCollapseState(model, pageContext,
					instanceName);
			WebTreeUtil.restoreViewPort(view, pageContext, instanceName);
			rowScrollBarController.processInput(pageContext);
			colScrollBarController.processInput(pageContext);
			tableController.processInput(pageContext);
			WebTreeUtil.processViewportSizing(preferedWidth, preferedHeight,
					view, model);
			JspWriter out = pageContext.getOut();
			// The layout puts the column scroll bar across the top row, the row scroll bar on the
			// left and the table on the right.
			out.println("<TABLE><TR><TD colspan=2 align=left>");
			colScrollBarController.generateOutput(pageContext);
			out.println("</TD></TR><TR><TD valign=top>");
			rowScrollBarController.generateOutput(pageContext);
			out.println("</TD><TD>");
			tableController.generateOutput(pageContext);
			out.println("</TD></TR></TABLE>");
			WebTreeUtil.saveExpandCollapseState(model, pageContext,
					instanceName);
			WebTreeUtil.saveViewPort(view, pageContext, instanceName);
		} else
		{
			JspWriter out = pageContext.getOut();
			out.print("<span class=\"error\">");
			out.print(bundle.getValue("errorkey.No.records.match.that.filter.criteria.Please.revise.your.search.criteria.or.enter.to.retrieve.all.records"));
			out.println("</span>");
		}
	}
}
