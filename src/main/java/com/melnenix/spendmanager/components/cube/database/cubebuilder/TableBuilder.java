/*
 * Converts a cube Fact or Dimension into DdlUtils Table definitions, one table per database view.
 * Both createTables overloads walk the view's columns and build each Column through createColumn.
 * They add a single-column index when the column is flagged for one, then override the required
 * and default settings by rules specific to facts or dimensions. createColumn maps the model data
 * type through the converter and turns oversized VARCHARs into LONGVARCHAR. The converter instance
 * is the only state kept between calls.
 */
package com.melnenix.spendmanager.components.cube.database.cubebuilder;

import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.DbColumn;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.DbView;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.DetailDimensionDbViewHelper;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Dimension;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Fact;
import com.melnenix.spendmanager.components.cube.spi.cmdd.links.DimensionLink;

import java.util.ArrayList;
import java.util.List;

import org.apache.ddlutils.model.Column;
import org.apache.ddlutils.model.Index;
import org.apache.ddlutils.model.IndexColumn;
import org.apache.ddlutils.model.NonUniqueIndex;
import org.apache.ddlutils.model.Table;
import org.apache.ddlutils.model.UniqueIndex;
import org.apache.log4j.Logger;

public class TableBuilder {
    private static final Logger logger = Logger.getLogger(TableBuilder.class);
    /**
     * Maps model data types to SQL type names; only createColumn reads it.
     */
    private FieldDataTypeToSqlTypeConverter fieldDataTypeConverter = new FieldDataTypeToSqlTypeConverter();
    
    
    
    // Create table from the supplied Fact
    public List<Table> createTables(Fact fact) {
        List<Table> tables = new ArrayList<Table>();
        
        // Collects FK column names for dimension links whose owner side has no id field. Names are
        // converted to the sys-id column naming the views use, so the exact, case-sensitive
        // contains() check below can match them against column names.
        List<String> noNaturalFK = new ArrayList<String>();
    	for (DimensionLink link: fact.findDimensionLinks()) {

    		if (link.getIdFieldForLinkOwner() == null) {
    		    noNaturalFK.add(DetailDimensionDbViewHelper.getSysIdColumnNameFromBasicSysIdColumnName(link.getSysIdFieldForLinkOwner()));
    		}
    	}
    	
        
        // A fact can expose several views; each becomes its own Table, and the returned list keeps
        // the views' order.
        for (DbView dbView: fact.geDbViews()) {
            Table table = new Table();
            table.setName(dbView.getTableName());
            
            // Matched case-insensitively below. A matching column is forced to required even if
            // the model marks it nullable.
            String factIdColumn = dbView.getIdColumnName();
            
            for (DbColumn dbColumn: dbView.getColumns()) {
                Column column = createColumn(dbColumn);
                
                if (dbColumn.isIndexColumn()) {
                    // The index is built from the finished Column, so it takes the column's final
                    // name.
                    table.addIndex(createIndex(column, dbColumn.isUniqueColumn()));
                }
                
                
                // Overrides any default that createColumn copied from the model. For example, a
                // link whose owner id field is null gets its FK column default "0", while FK
                // columns of links that have an id field keep their model default.
                if (dbColumn.isFkColumn() && noNaturalFK.contains(column.getName())) {
    			    column.setDefaultValue("0"); // for fks w/o nf set default to 0
    		    }
                
               
                if (dbColumn.getColumnName().equalsIgnoreCase(factIdColumn)) {
                    column.setRequired(true);
                }
               
                table.addColumn(column);
            }
            
            tables.add(table);
        }
        
        return tables;
    }
    
    
    // Create table from the supplied Dimension
    public List<Table> createTables(Dimension dimension) {
        List<Table> tables = new ArrayList<Table>();
        
        // A dimension yields only its detail view, so the returned list always holds exactly one
        // table.
        DbView dbView = dimension.getDetailDimensionDbView();
        String dimensionLegacyIdColumnName = dbView.getIdColumnName();
    	
        Table table = new Table();
        table.setName(dbView.getTableName());
        
        for (DbColumn dbColumn: dbView.getColumns()) {
            Column column = createColumn(dbColumn);
            
            if (dbColumn.isIndexColumn()) {
                table.addIndex(createIndex(column, dbColumn.isUniqueColumn()));
            }
            
            // FULL_NM is made required in every dimension table, whatever its nullable flag says,
            // including when createColumn cleared it for a LONGVARCHAR column.
            if (dbColumn.getColumnName().equalsIgnoreCase("FULL_NM")) {
                column.setRequired(true);
            }
            
           
            if (dbColumn.getColumnName().equalsIgnoreCase(dimensionLegacyIdColumnName)) {
                column.setRequired(true);
            }
           
            table.addColumn(column);
        }
        
        tables.add(table);

        
        return tables;
    }
    
    
    
    
    /**
     * Builds a one-column index named after the column. For example, column VENDOR_ID gives
     * VENDOR_ID_INDEX, created as a UniqueIndex when unique is true and a NonUniqueIndex
     * otherwise.
     */
    private Index createIndex(Column column, boolean unique) {
        
        IndexColumn indexColumn = new IndexColumn();
        
        indexColumn.setColumn(column);
        
        Index index = unique ? new UniqueIndex() : new NonUniqueIndex();
        
        index.setName(column.getName() + "_INDEX");
        index.addColumn(indexColumn);
        
        return index;
    }
    
    private Column createColumn(DbColumn dbColumn) {
        Column c = new Column();
        
        c.setName(dbColumn.getColumnName());

        String sqlType = fieldDataTypeConverter.toSqlType(dbColumn.getDataType());
        
        // The apache ddl utils seems to view a size of 255 as the max size for VARCHAR,
        // i.e. UP TO and INCLUDING 255.
        
        boolean isTextColumn = false;
        
        // Example: a VARCHAR of size 300 becomes LONGVARCHAR and is treated as a text column
        // below, while size 255 stays VARCHAR.
        if ("VARCHAR".equals(sqlType) && dbColumn.getSize() > 255) {
            sqlType = "LONGVARCHAR";
            isTextColumn = true;
        }
        
        c.setType(sqlType);
        c.setPrimaryKey(dbColumn.isPrimaryKeyColumn());
        // Every primary key column is also auto-increment; no other column is.
        c.setAutoIncrement(dbColumn.isPrimaryKeyColumn());
        
        // If the column is a text column there is an implicit not null constraint placed. We don't want that.
        if (isTextColumn ) {
            c.setRequired(false);
        }
        else {
            // For non-text columns the required flag is the inverse of the model's nullable flag.
            c.setRequired(!dbColumn.isNullable());
        }
        
        
        // The size is passed as a string for every type, including types where DdlUtils may ignore
        // it.
        c.setSize(String.valueOf(dbColumn.getSize()));
        
        c.setScale(dbColumn.getScale());
        
        //**************************************
        // Some sql types can't have a default value
        //**************************************
        if ( !dbColumn.isPrimaryKeyColumn() && !isTextColumn ) {
            c.setDefaultValue(dbColumn.getDefaultValue());
        }       
        
        return c;
    }
}
