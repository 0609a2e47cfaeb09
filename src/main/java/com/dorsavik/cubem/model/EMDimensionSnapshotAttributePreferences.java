/*
 * Entry type returned by EMDimensionPreferences.getPopupViewAttributeColumnMetas; it pairs a
 * ColumnMeta with a display order for one dimension preference.
 */
package com.dorsavik.cubem.model;

import java.io.Serializable;

public interface EMDimensionSnapshotAttributePreferences extends Serializable {
    long getId();

    void setId(long id);

    EMDimensionPreferences getEmDimensionPreferences();

    void setEmDimensionPreferences(EMDimensionPreferences emDimensionPreferences);

    ColumnMeta getColumnMeta();

    void setColumnMeta(ColumnMeta columnMeta);

    int getDisplayOrder();

    void setDisplayOrder(int displayOrder);
}
