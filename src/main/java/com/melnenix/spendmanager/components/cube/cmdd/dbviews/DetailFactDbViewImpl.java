/*
 * Describes the detail fact table fact_spend_transaction_detail for a fact. It inherits the
 * role-based renaming of AbstractFactDbView and stamps each column with this table as its original
 * table. The constructor builds the attributes from getFields, so the fact must be set before that
 * loop.
 */
package com.melnenix.spendmanager.components.cube.cmdd.dbviews;

import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.DbColumn;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.DetailFactDbView;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CubeDatasetField;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Fact;

import java.util.ArrayList;
import java.util.List;

public class DetailFactDbViewImpl extends AbstractFactDbView implements DetailFactDbView {

	
	public DetailFactDbViewImpl(Fact fact) {
		this.fact = fact;
		this.cmddModel = fact.getCmddModel();
		dbViewName = "DETAIL_FACT_VIEW";
		tableName ="fact_spend_transaction_detail";
		
		for(CubeDatasetField attribute : getFields())
			attributes.put(attribute.getName(), attribute);
			
	}
	
	/**
	 * The order is id field, sys id field, measures, then data fields except the one sharing the
	 * id field's id. Entries that share a name collapse into one attribute in the map.
	 */
	public List<CubeDatasetField> getFields() {
		List<CubeDatasetField> fields = new ArrayList<CubeDatasetField>();
		
		CubeDatasetField idField = fact.getIdField();
		fields.add(idField);
		
		CubeDatasetField sysIdField = fact.getSysIdField();
		fields.add(sysIdField);
		
		fields.addAll(fact.getMeasureFields());
			
		for (CubeDatasetField temp : fact.getDataFields()) {
			if (!temp.getId().equals(idField.getId()))
				fields.add(temp);
		}
		
		return fields;
	}
	
	public DbColumn getColumn(String attributeName) {
		DbColumn dbColumn = super.getColumn(attributeName);
		if (dbColumn != null) {
			// Applying DetailFact specific modification to the column here
			dbColumn.setOriginalTableName(this.tableName);
		}
		
		return dbColumn;
	}

	public List<DbColumn> getColumns() {		
		
		List<DbColumn> dbColumns = super.getColumns();
		
		for (DbColumn dbColumn : dbColumns) {
			dbColumn.setOriginalTableName(this.tableName);
		}
		return dbColumns;
	}
}
