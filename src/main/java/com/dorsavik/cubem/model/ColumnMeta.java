/*
 * Describes one column as a SecuredObject: its name, table, field name, display name, size,
 * numeric type code and its visible, indexed and editable flags, with links to a DimensionMeta and
 * a FactMeta. DimensionNode.getAtributeValue uses getName to find the stored attribute and getType
 * to decide whether to reformat that value as a date. The permission and property constants give
 * the string names used for access checks and for properties.
 */
package com.dorsavik.cubem.model;

import com.dorsavik.acl.model.SecuredObject;

import javax.persistence.Transient;

public interface ColumnMeta extends SecuredObject {

	public static final String PERM_EDIT = "Edit";
	public static final String PERM_DELETE = "Delete";
	public static final String PERM_VIEW = "View";
	public static final String PERM_VIEWDATA = "ViewData";
	public static final String PERM_MODIFYPERMISSIONS = "ModifyPermissions";
	
	/**
	 * Five entries, one per permission constant above; ViewData is the one that ACCompany and
	 * ACRole do not declare.
	 */
	public static final String[] ALL_PERMS = {
        PERM_EDIT,
        PERM_DELETE,
        PERM_VIEW,
        PERM_VIEWDATA,
        PERM_MODIFYPERMISSIONS
	};
	
	// Column type codes returned by getType()
	public static final int TYPE_DECIMAL		= 1;
	public static final int TYPE_NUMBER			= 2;
	/**
	 * DimensionNode treats this code and TYPE_DATETIME alike: either one makes it parse the stored
	 * value as yyyy-MM-dd and reformat it.
	 */
	public static final int TYPE_DATE			= 3;
	public static final int TYPE_STRING			= 4;
	public static final int TYPE_INT			= 5;
	public static final int TYPE_DATETIME		= 6;
	
	public static final String PROP_Id = "Id";
	public static final String PROP_DisplayName = "DisplayName";
	public static final String PROP_Name = "Name";

	public abstract String getId();

	public abstract void setId(String id);

	public abstract String getName();

	public abstract void setName(String name);

	public abstract String getTableName();

	public abstract void setTableName(String tableName);

	public abstract String getDisplayName();

	public abstract void setDisplayName(String displayName);

	public abstract String getColumnMetaType();

	public abstract void setColumnMetaType(String columnMetaType);

	public abstract int getSize();

	public abstract void setSize(int size);

	public abstract String getFieldName();

	public abstract void setFieldName(String fieldName);

	public abstract int getType();

	public abstract void setType(int type);

	public abstract boolean isVisible();

	public abstract void setVisible(boolean visible);

	public abstract boolean isIndexed();

	public abstract void setIndexed(boolean indexed);

	public abstract boolean isEditable();

	public abstract void setEditable(boolean editable);

	/**
	 * @return the dimensionMeta
	 */
	public abstract DimensionMeta getDimensionMeta();

	/**
	 * @param dimensionMeta
	 *            the dimensionMeta to set
	 */
	public abstract void setDimensionMeta(DimensionMeta dimensionMeta);

	/**
	 * @return the factMeta
	 */
	public abstract FactMeta getFactMeta();

	/**
	 * @param factMeta
	 *            the factMeta to set
	 */
	public abstract void setFactMeta(FactMeta factMeta);
	
	@Transient
	public abstract String getFullDisplayName();


}
