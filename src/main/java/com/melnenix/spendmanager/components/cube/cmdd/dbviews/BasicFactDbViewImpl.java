/*
 * Exposes a fact table's columns by role and resolves, for each dimension, the fact columns
 * holding its id and sys id. Every column comes straight from DbViewImpl.getColumn, so column
 * names are the SQL-formatted field names with no measure prefix and no role-based renaming. The
 * dimension lookups read the fact from the model's cube and follow its dimension link to a field
 * id, then a field name, then a column.
 */
package com.melnenix.spendmanager.components.cube.cmdd.dbviews;

import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.BasicFactDbView;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.DbColumn;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddModel;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Cube;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CubeDatasetField;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Dimension;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Fact;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Measure;
import com.melnenix.spendmanager.components.cube.spi.cmdd.links.DimensionLink;

import java.util.List;

public class BasicFactDbViewImpl extends DbViewImpl implements BasicFactDbView {

	public BasicFactDbViewImpl(CmddModel cmddModel, String dbViewName, String tableName, List<CubeDatasetField> supportedAttributes) {
		super(cmddModel, dbViewName, tableName, supportedAttributes);
	}
	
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
		// The default measure's name is used directly as the attribute key; the result is null if
		// no field is stored under that name.
		return getColumn(m.getMeasureName());
	}
	
	/**
	 * Returns null when the model, cube, fact or dimension is missing, when the fact has no link
	 * to the dimension, or when the link names no owner-side id field. The dimension is looked up
	 * only to check that it exists in the cube.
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
		
		// Null if no stored field has this id; getColumn then receives null.
		String fieldName = findFieldNameByFieldId(dimensionIdFieldId);

		DbColumn dbColumn = getColumn(fieldName);
		return dbColumn;		
	}
	
	/**
	 * Follows the same chain as getDimensionIdColumn but ends at the link's sys id field; a link
	 * without one yields null.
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
	 * The generic sys id of a fact is its FACT_SYS_ID column, so both sys id accessors share that
	 * lookup.
	 */
	public DbColumn getSysIdColumn() {
		return getFactSysIdColumn();
	}
	
	public String getSysIdColumnName() {
		return getFactSysIdColumnName();
	}

	public DbColumn getIdColumn() {
		// Unlike in AbstractFactDbView, the PK column keeps the formatted field name here and is
		// not renamed.
		return getColumnByAttributeRole("PK");
	}

	public String getIdColumnName() {
		return getColumnNameByAttributeRole("PK");
	}	
}
