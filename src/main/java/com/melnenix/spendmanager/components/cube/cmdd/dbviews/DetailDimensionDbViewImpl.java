/*
 * Describes a detail table for a dimension, reusing the basic dimension role getters but renaming
 * columns by role. The Dimension constructor builds the table name by prefixing detail_ to the
 * SQL-formatted dimension name and loads the attributes from the dimension's fields; the other
 * constructor leaves dimension null. getColumn layers the detail renames on the inherited column,
 * and getColumns and every role getter pass through it.
 */
package com.melnenix.spendmanager.components.cube.cmdd.dbviews;

import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.DbColumn;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.DetailDimensionDbView;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.DetailDimensionDbViewHelper;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddModel;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CubeDatasetField;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Dimension;
import com.melnenix.spendmanager.utility.SqlUtils;

import java.util.ArrayList;
import java.util.List;

public class DetailDimensionDbViewImpl extends BasicDimensionDbViewImpl implements DetailDimensionDbView {

	protected Dimension dimension;
	
	public DetailDimensionDbViewImpl(CmddModel cmddModel, String dbViewName, String tableName, List<CubeDatasetField> supportedAttributes) {
		super(cmddModel, dbViewName, tableName, supportedAttributes);
	}
	
	/**
	 * This runs the no-argument superclass constructors, so the fields are assigned directly here.
	 */
	public DetailDimensionDbViewImpl(Dimension dimension) {
		this.dimension = dimension;
		this.cmddModel = dimension.getCmddModel();
		dbViewName = "DETAIL_DIMENSION_VIEW";
		tableName = SqlUtils.formatEntityForSQL(dimension.getDimensionName());
		tableName = "detail_" + tableName;
		for(CubeDatasetField attribute : dimension.getFields())
			attributes.put(attribute.getName(), attribute);
			
	}
	
	public DbColumn getColumn(String attributeName) {
		DbColumn dbColumn = super.getColumn(attributeName);
		if (dbColumn != null) {
			// Applying DetailDimension specific modification to column here
			CubeDatasetField field = attributes.get(attributeName);
			dbColumn.setFieldName(field.getName());
			dbColumn.setDataType(field.getDataType());
			// In a detail dimension, only the SYS_ID role marks the primary key.
			dbColumn.setPrimaryKeyColumn("SYS_ID".equals(field.getRole()));			
			dbColumn.setTableColumn(true);

			dbColumn.setSize(field.getSize());
			dbColumn.setScale(field.getScale());

			
			
			if ("name".equals(field.getRole())) 
				// Changing the name of name field to the detail name column
				dbColumn.setColumnName(DetailDimensionDbViewHelper.getNameColumnName()); 
			
			
			if (dbColumn.isPrimaryKeyColumn()) {
				// Changing the name of SYS_ID field to the detail sys id column name
				String columnName = 
						dbValueProvider.formatEntityForSql(DetailDimensionDbViewHelper.getSysIdColumnNameFromBasicSysIdColumnName(field.getName()));
				dbColumn.setColumnName(columnName);

			}
			
			// The parent link column takes the helper's name without formatEntityForSql and is the
			// only column this view marks as indexed.
			if ("PARENT_SYS_ID".equals(field.getRole())) {
				dbColumn.setColumnName(DetailDimensionDbViewHelper.getParentSysIdColumnName());
				dbColumn.setIndexColumn(true);
			}
			

		}
		
		return dbColumn;
	}

	public List<DbColumn> getColumns() {

		
		List<DbColumn> columns = new ArrayList<DbColumn>();
		for(String name : attributes.keySet()) {
			DbColumn c = getColumn(name);
			columns.add(c);
		}
		
		return columns;
	}
}
