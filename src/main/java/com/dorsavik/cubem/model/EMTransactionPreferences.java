package com.dorsavik.cubem.model;

import java.io.Serializable;

public interface EMTransactionPreferences extends Serializable {
    /**
     * The id is a primitive long, so an unset value reads as 0.
     */
    long getId();

    void setId(long id);

    EMCubePreferences getEmCubePreferences();

    void setEmCubePreferences(EMCubePreferences emCubePreferences);

    ColumnMeta getColumnMeta();

    void setColumnMeta(ColumnMeta columnMeta);

    /**
     * The display order sets where the column appears among the transaction detail columns.
     */
    int getDisplayOrder();

    void setDisplayOrder(int displayOrder);

    /**
     * The named column layout this column belongs to, when it is not held by cube preferences.
     */
    void setEmTransactionPreferencesMaster(EMTransactionPreferencesMaster emTransactionPreferencesMaster);
}
