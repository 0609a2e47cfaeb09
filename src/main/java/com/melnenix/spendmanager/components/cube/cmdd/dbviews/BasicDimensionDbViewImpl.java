/*
 * Exposes a basic dimension table's columns by role. Each getter returns the first field whose
 * role matches its fixed role string, ignoring case, through DbViewImpl. The name variants return
 * only the formatted column name, or null when no field has the role.
 */
package com.melnenix.spendmanager.components.cube.cmdd.dbviews;

import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.BasicDimensionDbView;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.DbColumn;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddModel;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CubeDatasetField;

import java.util.List;

public class BasicDimensionDbViewImpl extends DbViewImpl implements BasicDimensionDbView {
	
	/**
	 * Leaves the attribute map empty, so every lookup returns null until a subclass fills it.
	 */
	public BasicDimensionDbViewImpl() {		
	}
	
	public BasicDimensionDbViewImpl(CmddModel cmddModel, String dbViewName, String tableName, List<CubeDatasetField> supportedAttributes) {
		super(cmddModel, dbViewName, tableName, supportedAttributes);
	}
	
	public DbColumn getIdColumn() {
		return getColumnByAttributeRole("PK");
	}
	
	public DbColumn getNameColumn() {
		// The role strings differ in case (name, Description, pid), but matching ignores case, so
		// a field with the role NAME also matches.
		return getColumnByAttributeRole("name");
	}
	
	public DbColumn getDescriptionColumn() {
		return getColumnByAttributeRole("Description");
	}
	
	public DbColumn getParentIdColumn() {
		return getColumnByAttributeRole("pid");
	}
	
	public DbColumn getSysIdColumn() {
		return getColumnByAttributeRole("SYS_ID");
	}
	
	public DbColumn getParentSysIdColumn() {
		return getColumnByAttributeRole("PARENT_SYS_ID");
	}	
	
	public DbColumn getCreatedDateColumn() {
		return getColumnByAttributeRole("CREATED_DATE");
	}

	public String getDescriptionColumnName() {
		return getColumnNameByAttributeRole("Description");
	}
	
	public String getIdColumnName() {
		return getColumnNameByAttributeRole("PK");
	}
	
	public String getNameColumnName() {
		return getColumnNameByAttributeRole("name");
	}
	
	public String getParentIdColumnName() {
		return getColumnNameByAttributeRole("pid");
	}
	
	public String getParentSysIdColumnName() {
		return getColumnNameByAttributeRole("PARENT_SYS_ID");
	}
	
	public String getSysIdColumnName() {
		return getColumnNameByAttributeRole("SYS_ID");
	}	
	
	public String getCreatedDateColumnName() {
		return getColumnNameByAttributeRole("CREATED_DATE");
	}	
}
