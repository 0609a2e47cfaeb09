/*
 * Creates and persists column metadata from a DetailColumn, attaching it as an additional column
 * to either a dimension or a fact. Both public methods build the object through createColumnMeta,
 * which copies the name and display name and uses populateColumnMetaFields to copy the table name
 * and map the SQL type name to an integer type code.
 */
package com.melnenix.cubem.service.support;

import com.melnenix.service.cube.data.DetailColumn;
import com.dorsavik.cubem.model.ColumnMeta;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.FactMeta;
import com.dorsavik.cubem.model.impl.ColumnMetaImpl;
import com.dorsavik.expensemap.framework.logger.ClassLogger;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Repository("columnMetaUpdateSupport")
@Transactional(propagation = Propagation.SUPPORTS)
public class ColumnMetaUpdateSupportImpl implements ColumnMetaUpdateSupport {

	private static final ClassLogger LOGGER = ClassLogger.getInstance(ColumnMetaUpdateSupportImpl.class);
	
	@PersistenceContext 
	private EntityManager em;
	
	@Override
	public ColumnMeta createDimensionColumnMeta(DimensionMeta dimensionMeta,
			DetailColumn detailColumn) {
		
		// The owner reference is set and the column is added to the owner's collection before
		// persist, so both sides of the link agree in memory.
		ColumnMeta columnMeta = createColumnMeta(detailColumn);
		columnMeta.setDimensionMeta(dimensionMeta);
		
		dimensionMeta.getAdditionalColumns().add(columnMeta);
		em.persist(columnMeta);
		
		return columnMeta;
	}
	
	@Override
	public ColumnMeta createFactColumnMeta(FactMeta fact,
			DetailColumn detailColumn) {
		
		ColumnMeta columnMeta = createColumnMeta(detailColumn);
		columnMeta.setFactMeta(fact);
		
		fact.getAdditionalColumns().add(columnMeta);
		em.persist(columnMeta);

		return columnMeta;
	}

	private ColumnMeta createColumnMeta(DetailColumn detailColumn) {
		
		ColumnMeta columnMeta = new ColumnMetaImpl();
				
		columnMeta.setName(detailColumn.getName());
		columnMeta = populateColumnMetaFields(detailColumn, columnMeta);
		
		// A null, empty or whitespace-only display name falls back to the column name; e.g. name
		// "amt" with display " " gets display "amt".
		if(StringUtils.isBlank(detailColumn.getDisplayName())) {
			columnMeta.setDisplayName(detailColumn.getName());
		} else {
			columnMeta.setDisplayName(detailColumn.getDisplayName());
		}

		return columnMeta;
	}
	
	private static ColumnMeta populateColumnMetaFields(DetailColumn detailColumn, ColumnMeta columnMeta) {
		
		columnMeta.setTableName(detailColumn.getTableName());
		
		// The data type must be non-null because methods are called on it directly; matching
		// ignores case, so "varchar2" and "VARCHAR2" both give 4.
		String type = detailColumn.getDataType();
		int columnMetaType = 0;
		if(type.equalsIgnoreCase("DATE")) {
			columnMetaType = 3;
		} else if(type.equalsIgnoreCase("DATETIME")) {
			columnMetaType = 6;
		} else if(type.equalsIgnoreCase("VARCHAR") || type.equalsIgnoreCase("VARCHAR2") 
				|| type.equalsIgnoreCase("CHAR") || type.equalsIgnoreCase("NVARCHAR")
				|| type.equalsIgnoreCase("TEXT")) {
			columnMetaType = 4;
		} else if(type.equalsIgnoreCase("INT") || type.equalsIgnoreCase("SMALLINT")) {
			columnMetaType = 5;
		} else if(type.equalsIgnoreCase("DECIMAL")) {
			columnMetaType = 1;
		} else {
			// Any unlisted type, such as BIGINT or FLOAT, gets 2.
			columnMetaType = 2;
		}
		columnMeta.setType(columnMetaType);
		
		return columnMeta;
	}
}
