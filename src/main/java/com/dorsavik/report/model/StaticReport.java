package com.dorsavik.report.model;

import com.dorsavik.acl.model.SecuredObject;
import com.dorsavik.expensemap.model3.DataSet;

import java.util.Date;

/**
 * A static report (attachment): a stored file of a data set, shown under its display name and
 * secured by the permission names declared below.
 */
public interface StaticReport extends SecuredObject {
	/**
	 * These strings are stored as ACL permission names, so renaming one changes what is registered
	 * and checked.
	 */
	public String PERM_EDIT = "Edit";
	public String PERM_DELETE = "Delete";
	public String PERM_VIEW = "View";
	public String PERM_MODIFYPERMISSIONS = "ModifyPermissions";

	/**
	 * ReportACLUtil registers exactly this array, so a new PERM_ constant takes effect only once
	 * it is listed here too.
	 */
	public String[] ALL_PERMS = new String[] { PERM_EDIT, PERM_DELETE,
			PERM_VIEW, PERM_MODIFYPERMISSIONS };

	/**
	 * Null until the report is persisted; the implementation generates it on insert.
	 */
	public abstract String getId();

	public abstract String getName();

	public abstract void setName(String name);

	public abstract String getDisplayName();

	public abstract void setDisplayName(String displayName);

	public abstract String getDescription();

	public abstract void setDescription(String description);

	/**
	 * The file name the report is downloaded under.
	 */
	public abstract String getFileName();

	public abstract void setFileName(String fileName);

	/**
	 * The content type the report is streamed with; ReportUtil reads a null or empty value as
	 * "PDF".
	 */
	public abstract String getOutputFormat();

	public abstract void setOutputFormat(String outputFormat);

	/**
	 * The stored report bytes.
	 */
	public abstract byte[] getReportFile();

	public abstract void setReportFile(byte[] reportFile);

	public abstract Date getCreatedDate();

	public abstract void setCreatedDate(Date createdDate);

	public abstract Date getLastModifiedDate();

	public abstract void setLastModifiedDate(Date lastModifiedDate);

	public abstract DataSet getDataSet();

	public abstract void setDataSet(DataSet dataSet);

}
