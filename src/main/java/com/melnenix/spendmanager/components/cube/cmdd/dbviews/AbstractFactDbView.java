/*
 * Maps a cube fact's dataset fields to database columns for a fact table, renaming and flagging
 * each column by its field's role. Fields live in the inherited attribute map keyed by name.
 * getColumn builds a base column through DbViewImpl and then overrides its name, type and key and
 * index flags; getColumns and every role lookup go through that override. The dimension lookups
 * walk from the model to the cube, the fact, the fact's dimension link, a field id, a field name
 * and finally a column, and return null at the first missing step. Subclasses must fill cmddModel
 * and attributes before any lookup.
 */
package com.melnenix.spendmanager.components.cube.cmdd.dbviews;

import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.DbColumn;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.DetailDimensionDbViewHelper;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddModel;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Cube;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CubeDatasetField;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Dimension;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Fact;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Measure;
import com.melnenix.spendmanager.components.cube.spi.cmdd.links.DimensionLink;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractFactDbView extends DbViewImpl {
	/**
	 * Set by subclasses; the dimension lookups below read the fact from the model's cube instead,
	 * through a local variable of the same name.
	 */
	protected Fact fact;
	/**
	 * Prefix added to measure field names to form their column names; a field named Amount becomes
	 * MEASURE_Amount before SQL formatting.
	 */
	protected static final String SA_MEASURE_FIELD_PREFIX = "MEASURE_";
	protected static final String SA_TRANSACTION_ID_COLUMN_NAME = "TRANSACTION_ID";
		
	public static String toSAMeasureName(String name) {
		return SA_MEASURE_FIELD_PREFIX + name;
	}
	
	/**
	 * Returns the first attribute whose role matches FACT_SYS_ID, ignoring case, or null if there
	 * is none.
	 */
	public DbColumn getFactSysIdColumn() {
		return getColumnByAttributeRole("FACT_SYS_ID");
	}
	
	/**
	 * Null when the model, cube or default measure is missing.
	 */
	public DbColumn getDefaultMeasureColumn() {		
		CmddModel cmddModel = getCmddModel();
		if (cmddModel == null)
			return null;
		
		Cube cube = cmddModel.getCube();
		if (cube == null)
			return null;
		
		Measure m = cube.findDefaultMeasure();
		if (m == null)
			return null;
		// The measure name is used directly as the attribute key, so it must equal the field name
		// under which the measure was stored.
		return getColumn(m.getMeasureName());
	}
	
	/**
	 * Resolves the fact column that holds a dimension's business id: the fact's link to the
	 * dimension names the owner-side id field, whose id is mapped back to a field name and then to
	 * a column. The dimension must exist in the cube, although only its link is read after that
	 * check.
	 */
	public DbColumn getDimensionIdColumn(String dimensionId) {		
		CmddModel cmddModel = getCmddModel();
		if (cmddModel == null)
			return null;
		
		Cube cube = cmddModel.getCube();
		if (cube == null)
			return null;
		
		Fact fact = cube.getFact();
		if (fact == null)
			return null;
		
		Dimension dim = cube.findDimensionById(dimensionId);
		if (dim == null)
			return null;
		
		String dimensionIdFieldId = null;
		
		DimensionLink dimensionLink = fact.findDimensionLink(dimensionId);
		if (dimensionLink != null)
			dimensionIdFieldId = dimensionLink.getIdFieldForLinkOwner();

		if (dimensionIdFieldId == null)
			return null;
		
		// Null when no stored field carries this id; the null name is then passed to getColumn as
		// is.
		String fieldName = findFieldNameByFieldId(dimensionIdFieldId);

		DbColumn dbColumn = getColumn(fieldName);
		return dbColumn;		
	}
	
	/**
	 * Follows the same chain as getDimensionIdColumn but ends at the link's sys id field;
	 * getColumn renames the result when its role is DIMENSION_SYS_ID.
	 */
	public DbColumn getDimensionSysIdColumn(String dimensionId) {		
		CmddModel cmddModel = getCmddModel();
		if (cmddModel == null)
			return null;
		
		Cube cube = cmddModel.getCube();
		if (cube == null)
			return null;
		
		Fact fact = cube.getFact();
		if (fact == null)
			return null;
		
		Dimension dim = cube.findDimensionById(dimensionId);
		if (dim == null)
			return null;
		
		String dimensionSysIdFieldId = null;
		
		DimensionLink dimensionLink = fact.findDimensionLink(dimensionId);
		if (dimensionLink != null)
			dimensionSysIdFieldId = dimensionLink.getSysIdFieldForLinkOwner();

		DbColumn dbColumn = null;
		if (dimensionSysIdFieldId != null) {
			String fieldName = findFieldNameByFieldId(dimensionSysIdFieldId);

			dbColumn = getColumn(fieldName);
		}
		
		return dbColumn;		
	}
	
	public DbColumn getCreatedDateColumn() {
		return getColumnByAttributeRole("CREATED_DATE");
	}
	
	public DbColumn getTransactionDateColumn() {
		return getColumnByAttributeRole("TD");
	}
	
	public String getCreatedDateColumnName() {
		return getColumnNameByAttributeRole("CREATED_DATE");
	}
	
	public String getDefaultMeasureColumnName() {
		DbColumn dbColumn = getDefaultMeasureColumn();
		return dbColumn != null ? dbColumn.getColumnName() : null;
	}
	
	public String getDimensionIdColumnName(String dimensionId) {
		DbColumn dbColumn = getDimensionIdColumn(dimensionId);
		return dbColumn != null ? dbColumn.getColumnName() : null;
	}
	
	public String getDimensionSysIdColumnName(String dimensionId) {
		DbColumn dbColumn = getDimensionSysIdColumn(dimensionId);
		return dbColumn != null ? dbColumn.getColumnName() : null;
	}
		
	public String getFactSysIdColumnName() {
		return getColumnNameByAttributeRole("FACT_SYS_ID");
	}
	
	public String getTransactionDateColumnName() {
		return getColumnNameByAttributeRole("TD");
	}
	
	/**
	 * The generic sys id of a fact is its FACT_SYS_ID column.
	 */
	public DbColumn getSysIdColumn() {
		return getFactSysIdColumn();
	}
	
	public String getSysIdColumnName() {
		return getFactSysIdColumnName();
	}

	public DbColumn getIdColumn() {
		return getColumnByAttributeRole("PK");
	}

	public String getIdColumnName() {
		return getColumnNameByAttributeRole("PK");
	}
	
	/**
	 * Starts from the DbViewImpl column (formatted field name, JDBC type, default value,
	 * nullability) and layers fact-specific settings on top. Role comparisons here are
	 * case-sensitive, while getColumnByAttributeRole matches roles ignoring case.
	 */
	public DbColumn getColumn(String attributeName) {
		DbColumn dbColumn = super.getColumn(attributeName);
		if (dbColumn != null) {
			CubeDatasetField field = attributes.get(attributeName);
			dbColumn.setFieldName(field.getName());
			dbColumn.setDataType(field.getDataType());
			dbColumn.setMeasureColumn(field.isMeasure());
			dbColumn.setFkColumn("DIMENSION_SYS_ID".equals(field.getRole()));
			dbColumn.setPrimaryKeyColumn("FACT_SYS_ID".equals(field.getRole()));
			// Indexed when the role is DIMENSION_SYS_ID, PK, TD or CREATED_DATE. The two key flags
			// come from different roles, so a foreign key column is never also the primary key
			// here.
			dbColumn.setIndexColumn((dbColumn.isFkColumn() && !dbColumn.isPrimaryKeyColumn()) || "PK".equals(field.getRole()) || "TD".equals(field.getRole()) || "CREATED_DATE".equals(field.getRole()));
			dbColumn.setTableColumn(true);
			
			dbColumn.setSize(field.getSize());
			dbColumn.setScale(field.getScale());


			// This literal name does not pass through formatEntityForSql, unlike the measure and
			// foreign key names below.
			if ("PK".equals(field.getRole())) 
				// Changing the name of PK field to TRANSACTION_ID
				dbColumn.setColumnName("TRANSACTION_ID"); 
			
			// The renames run in order, so a field that is both a measure and DIMENSION_SYS_ID
			// ends up with the foreign key name. A measure named Amount gets the formatted form of
			// MEASURE_Amount and is typed double whatever its field type.
			if (field.isMeasure()) {
				String columnName = dbValueProvider.formatEntityForSql(toSAMeasureName(field.getName()));
				dbColumn.setColumnName(columnName);
				dbColumn.setDataType("double");			
			} 
			
			// A foreign key takes the detail sys id column name that the helper derives from the
			// field name, formatted for SQL.
			if (dbColumn.isFkColumn()) {
				String columnName = 
						dbValueProvider.formatEntityForSql(DetailDimensionDbViewHelper.getSysIdColumnNameFromBasicSysIdColumnName(field.getName()));
				dbColumn.setColumnName(columnName);				
			} 
			

		}
		
		return dbColumn;
	}

	/**
	 * Each key comes from attributes, so every entry resolves to a column through the override
	 * above.
	 */
	public List<DbColumn> getColumns() {

		
		List<DbColumn> columns = new ArrayList<DbColumn>();
		for(String name : attributes.keySet()) {
			DbColumn c = getColumn(name);
			columns.add(c);
		}
		
		return columns;
	}
	

}
