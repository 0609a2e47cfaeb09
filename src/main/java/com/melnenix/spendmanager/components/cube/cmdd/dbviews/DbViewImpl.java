/*
 * Base for table views that turn a set of cube dataset fields into database column descriptors.
 * Fields are stored by name in insertion order. getColumn builds a fresh column from one field on
 * each call, and the role lookups and getColumns call getColumn, so subclass overrides apply to
 * them too. Column names are formatted through a single static DbValueProvider shared by all
 * views.
 */
package com.melnenix.spendmanager.components.cube.cmdd.dbviews;

import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.DbColumn;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.DbView;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddModel;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CubeDatasetField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class DbViewImpl implements DbView {
	
	/**
	 * Keyed by field name. A repeated name replaces the earlier field but keeps its original
	 * position, so getColumns yields one column for each distinct name.
	 */
	protected Map<String, CubeDatasetField> attributes = new LinkedHashMap<String, CubeDatasetField>();
	protected String dbViewName;
	protected String tableName;
	protected CmddModel cmddModel;
	
	/**
	 * Static, so every view instance shares it, and replacing it affects all views at once.
	 */
	protected static DbValueProvider dbValueProvider = new MsSqlDbValueProvider();

	
	
	public DbViewImpl() {
		
	}
	public DbViewImpl(CmddModel cmddModel, String dbViewName, String tableName, List<CubeDatasetField> supportedAttributes) {
		this.cmddModel = cmddModel;
		this.dbViewName = dbViewName;
		this.tableName = tableName;

		for(CubeDatasetField attribute : supportedAttributes)
			attributes.put(attribute.getName(), attribute);
		
	}
	
	protected CmddModel getCmddModel() {
		return cmddModel;
	}

	public String getDbViewName() {
		return dbViewName;
	}
	
	public String getTableName() {
		return tableName;
	}
	
	public List<DbColumn> getColumns() {
		
		
		List<DbColumn> columns = new ArrayList<DbColumn>();
		for(String name : attributes.keySet()) {
			DbColumn c = getColumn(name);
			columns.add(c);
		}
		
		return columns;
	}
	
	/**
	 * Searches by field id in insertion order and returns the first match's name, or null. fieldId
	 * must be non-null because equals is called on it.
	 */
	protected String findFieldNameByFieldId(String fieldId) {
		String fieldName = null;
		for(CubeDatasetField f : attributes.values()) {
			if (fieldId.equals(f.getId())) {
				fieldName = f.getName();
				break;
			}
		}
		
		return fieldName;
	}
	
	/**
	 * Returns a new column on each call, or null for an unknown name. A non-nullable field with no
	 * explicit default takes its data type's default; a nullable field keeps a null default.
	 */
	public DbColumn getColumn(String attributeName) {
		CubeDatasetField field = attributes.get(attributeName);
		DbColumnImpl dbColumn = null;
		if (field != null) {
			dbColumn = new DbColumnImpl();
			String columnName = dbValueProvider.formatEntityForSql(field.getName());
			dbColumn.setColumnName(columnName);
			
			int jdbcDataType = field.getJdbcDataType();
			dbColumn.setJdbcDataType(jdbcDataType);
			
			String sqlDefaultValue = field.getDefaultValue();
			
			if (sqlDefaultValue == null && !field.isNullable())
				sqlDefaultValue = field.getDataTypeDefaultValue();
			
			dbColumn.setDefaultValue(sqlDefaultValue);
			
			dbColumn.setNullable(field.isNullable());

		}
		
		return dbColumn;
	}

	/**
	 * Returns the first field in insertion order whose role equals the given role, ignoring case;
	 * any later field with the same role is never reached.
	 */
	public DbColumn getColumnByAttributeRole(String attributeRoleName) {
		
		DbColumn dbColumn = null;
		
		Collection<CubeDatasetField> attrs = attributes.values();
		
		for(CubeDatasetField attr : attrs) {
			String attrRole = attr.getRole();
			if (attributeRoleName.equalsIgnoreCase(attrRole)) {
				CubeDatasetField matchedAttr = attr;
				dbColumn = getColumn(matchedAttr.getName());
				break;
			}
		}
		return dbColumn;
	}

	
	public String getColumnName(String attributeName) {
		DbColumn dbColumn = getColumn(attributeName);
		return dbColumn != null ? dbColumn.getColumnName() : null;
	}
	
	public String getColumnNameByAttributeRole(String attributeRoleName) {
		DbColumn dbColumn = getColumnByAttributeRole(attributeRoleName);
		return dbColumn != null ? dbColumn.getColumnName() : null;
	}
	
	public boolean isTable() {
		return true;
	}
}
