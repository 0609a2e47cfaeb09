/*
 * Describes the fact_spend_transaction table as a view whose fields are the fact's id field
 * followed by its system fields. The constructor registers those fields by name in the inherited
 * attribute map. Both column getters take the superclass result and record this table as the
 * original table of each column.
 */
package com.melnenix.spendmanager.components.cube.cmdd.dbviews;

import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.DbColumn;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.RelationFactDbView;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CubeDatasetField;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Fact;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of the relation fact view (<code>fact_spend_transaction</code> table). 
 *  <br><br>
 *  It is expected to use this DB view only by internal mechanisms, such as generation of fact table Insert statements, etc.
 *
 */

public class RelationFactDbViewImpl extends AbstractFactDbView implements RelationFactDbView {

    public RelationFactDbViewImpl(Fact fact) {
        this.fact = fact;
        this.cmddModel = fact.getCmddModel();
        this.dbViewName = "RELATION_FACT_VIEW";
        this.tableName = "fact_spend_transaction";

        // getFields reads this.fact, so the fact must be assigned before this loop runs.
        for (CubeDatasetField attribute: getFields()) {
            attributes.put(attribute.getName(), attribute);
        }
    }

    /**
     * A new list is built from the fact on each call, with the id field always first.
     */
    public List<CubeDatasetField> getFields() {
        List<CubeDatasetField> fields = new ArrayList<CubeDatasetField>();
        fields.add(this.fact.getIdField());//fact id
        fields.addAll(this.fact.getSystemFields());
        return fields;
    }

    @Override
    public DbColumn getColumn(String attrName) {
        // A null from the superclass is returned as is; otherwise the column is tagged with
        // fact_spend_transaction as its original table.
        DbColumn dbColumn = super.getColumn(attrName);
        if ( dbColumn!=null ) {
            dbColumn.setOriginalTableName(this.tableName);
        }
        return dbColumn;
    }

    @Override
    public List<DbColumn> getColumns() {
        // Every column in the superclass list is tagged with the same table name before the list
        // is returned.
        List<DbColumn> dbColumns = super.getColumns();
        for ( DbColumn dbColumn : dbColumns ) {
            dbColumn.setOriginalTableName(this.tableName);
        }
        return dbColumns;
    }

}
