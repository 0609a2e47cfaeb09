/*
 * Dashboard is a secured top-level record. It names a dashboard, ties it to a DataSet and an
 * owning ACUser, keeps creation and last-modified dates, and holds a List of DashboardPanel
 * entries that getPanelById resolves by string id. Being a SecuredObject, it carries the four
 * permission names below.
 */
package com.dorsavik.expensemap.dashboard.model;

import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.model.SecuredObject;
import com.dorsavik.expensemap.model3.DataSet;

import java.util.Date;
import java.util.List;

public interface Dashboard extends SecuredObject {
	/**
	 * Interface fields are implicitly public static final, so these strings are compile-time
	 * constants inlined into callers, and changing one means rebuilding those callers.
	 */
	public String PERM_EDIT = "Edit";
	public String PERM_DELETE = "Delete";
	public String PERM_VIEW = "View";
	public String PERM_MODIFYPERMISSIONS = "ModifyPermissions";

	/**
	 * ALL_PERMS gathers the four permission names in one array. Any new PERM_ constant must also
	 * be added here if it should appear wherever every permission is listed.
	 */
	public String[] ALL_PERMS = new String[] { PERM_EDIT, PERM_DELETE,
			PERM_VIEW, PERM_MODIFYPERMISSIONS };

	public abstract String getId();

	public abstract void setId(String id);

	public abstract String getName();

	public abstract void setName(String name);

	public abstract String getDescription();

	public abstract void setDescription(String description);

	public abstract DataSet getDataSet();

	public abstract void setDataSet(DataSet dataSet);

	public abstract ACUser getAcUser();

	public abstract void setAcUser(ACUser acUser);

	public abstract Date getDateCreated();

	public abstract void setDateCreated(Date dateCreated);

	public abstract Date getDateLastModified();

	public abstract void setDateLastModified(Date dateLastModified);

	public abstract List<DashboardPanel> getPanels();

	public abstract void setPanels(List<DashboardPanel> panels);

	public abstract boolean isShowContext();

	public abstract void setShowContext(boolean showContext);

	public DashboardPanel getPanelById(String panelId);

}
