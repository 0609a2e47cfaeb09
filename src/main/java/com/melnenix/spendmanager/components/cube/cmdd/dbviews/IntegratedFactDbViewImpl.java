/*
 * Builds one fact view out of two views of the same fact: the relation view and the detail view.
 * The constructor merges the fields of both views by name into the inherited attribute map. Column
 * lookups ask the relation view first and the detail view second. Every column returned is marked
 * as a non-table column of this view, using the formatted fact name as its view name.
 */
package com.melnenix.spendmanager.components.cube.cmdd.dbviews;

import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.DbColumn;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.DetailFactDbView;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.IntegratedFactDbView;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.RelationFactDbView;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CubeDatasetField;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Fact;
import com.melnenix.spendmanager.utility.SqlUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Database view implementation that integrates functionality of internal views Detail_Fact_View and Relation_Fact_View. 
 * <br><br>
 * It is recommended to use it for queries that involve both types of fields (detail and relation).<br>
 * Only thing to remember is that internal Fact_View is not actual table so there will be slow down. 
 *
 */
public class IntegratedFactDbViewImpl extends AbstractFactDbView implements IntegratedFactDbView {

    /**
     * Both views are built from the same fact in the constructor. Lookups try the relation view
     * before the detail view.
     */
    private RelationFactDbView relationFactDbView;
    private DetailFactDbView detailFactDbView;

    public IntegratedFactDbViewImpl(Fact fact) {
        this.fact = fact;
        this.cmddModel = fact.getCmddModel();
        this.dbViewName = "EXTENDED_FACT_VIEW";
        this.tableName = SqlUtils.formatEntityForSQL(fact.getFactName());

        relationFactDbView = new RelationFactDbViewImpl(fact);
        detailFactDbView = new DetailFactDbViewImpl(fact);

        // Relation fields are put first and detail fields second, so if both views have a field
        // with the same name, the detail field is the one kept in the map.
        for ( CubeDatasetField attribute : relationFactDbView.getFields() ) {
            attributes.put(attribute.getName(), attribute);
        }
        for ( CubeDatasetField attribute : detailFactDbView.getFields() ) {
            attributes.put(attribute.getName(), attribute);
        }
    }

    public List<CubeDatasetField> getFields() {
        return new ArrayList<CubeDatasetField>(attributes.values());
    }

    public DbColumn getColumn(String attributeName) {
        // The relation view wins here, the reverse of the field merge: the detail view is asked
        // only when the relation view returns null.
        DbColumn dbColumn = relationFactDbView.getColumn(attributeName);
        if ( dbColumn==null ) {
            dbColumn = detailFactDbView.getColumn(attributeName);
        }
        // Null passes through unchanged. Any column found is restamped as belonging to this view
        // rather than to its source table.
        if ( dbColumn != null ) {
            dbColumn.setTableColumn(false);
            dbColumn.setViewName(tableName);
        }
        return dbColumn;
    }

    public List<DbColumn> getColumns() {
        List<DbColumn> dbColumns = new ArrayList<DbColumn>();
        Map<String, DbColumn> map = new HashMap<String, DbColumn>();

        // Columns are keyed by column name, with relation columns first. A detail column is added
        // only when no relation column of that name exists. The HashMap gives no defined order to
        // the result.
        for ( DbColumn dbColumn : relationFactDbView.getColumns() ) {
            map.put(dbColumn.getColumnName(), dbColumn);
        }
        for ( DbColumn dbColumn : detailFactDbView.getColumns() ) {
            if ( map.get(dbColumn.getColumnName())==null ) {
                map.put(dbColumn.getColumnName(), dbColumn);
            }
        }
        dbColumns.addAll( map.values() );
        // The stamping is applied to the columns the two inner views returned.
        for ( DbColumn dbColumn : dbColumns ) {
            dbColumn.setTableColumn(false);
            dbColumn.setViewName(tableName);
        }
        return dbColumns;
    }

    /**
     * Returns <code>false</code>.
     *  
     * @return false
     * 
     * @see DbView
     */
    public boolean isTable() {
        return false;
    }

}
