/*
 * Stores one column shown in a dimension's popup view, as a JPA entity linking a preferences
 * record to a ColumnMeta with a display order. EMDimensionPreferencesImpl creates these rows, sets
 * all three fields, and reads them back sorted by displayOrder through its popup list, which is
 * mapped by this class's emDimensionPreferences property.
 */
package com.dorsavik.cubem.model.impl;

import com.dorsavik.cubem.model.ColumnMeta;
import com.dorsavik.cubem.model.EMDimensionPreferences;
import com.dorsavik.cubem.model.EMDimensionSnapshotAttributePreferences;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "dim_prefs_row_snapshot_attr")
public class EMDimensionSnapshotAttributePreferencesImpl implements EMDimensionSnapshotAttributePreferences {

    private static final long serialVersionUID = -9024549735586537484L;

    private long id;

    private EMDimensionPreferences emDimensionPreferences;

    private ColumnMeta columnMeta;

    private int displayOrder;

    /**
     * Generated by the persistence provider with its default strategy; the field is a primitive
     * long, so an unsaved row reads 0.
     */
    @Id
    @Column(
            name = "DIM_PREFS_ROW_SNAPSHOT_ATTR"
    )
    @GeneratedValue
    public long getId() {
        return id;
    }

    public void setId(final long id) {
        this.id = id;
    }

    /**
     * Owning side of the link, holding the EM_DIM_PREFS_ID foreign key; a row left without it is
     * saved without a parent.
     */
    @ManyToOne(
            targetEntity = EMDimensionPreferencesImpl.class
    )
    @JoinColumn(
            name = "EM_DIM_PREFS_ID",
            referencedColumnName = "EM_DIM_PREFS_ID"
    )
    public EMDimensionPreferences getEmDimensionPreferences() {
        return emDimensionPreferences;
    }

    public void setEmDimensionPreferences(final EMDimensionPreferences emDimensionPreferences) {
        this.emDimensionPreferences = emDimensionPreferences;
    }

    @ManyToOne(
            targetEntity = ColumnMetaImpl.class
    )
    @JoinColumn(
            name = "COLUMN_META_ID",
            referencedColumnName = "COLUMN_META_ID"
    )
    public ColumnMeta getColumnMeta() {
        return columnMeta;
    }

    public void setColumnMeta(final ColumnMeta columnMeta) {
        this.columnMeta = columnMeta;
    }

    @Column(
            name = "DISPLAY_ORDER"
    )
    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(final int displayOrder) {
        this.displayOrder = displayOrder;
    }
}
