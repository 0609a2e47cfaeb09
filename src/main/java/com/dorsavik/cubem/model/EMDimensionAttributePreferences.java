/*
 * One attribute column shown for a dimension: it links an EMDimensionPreferences to a ColumnMeta
 * and gives it a display order.
 */
package com.dorsavik.cubem.model;

import java.io.Serializable;

public interface EMDimensionAttributePreferences extends Serializable {
    long getId();

    void setId(long id);

    EMDimensionPreferences getEmDimensionPreferences();

    void setEmDimensionPreferences(EMDimensionPreferences emDimensionPreferences);

    ColumnMeta getColumnMeta();

    void setColumnMeta(ColumnMeta columnMeta);

    int getDisplayOrder();

    void setDisplayOrder(int displayOrder);
}
