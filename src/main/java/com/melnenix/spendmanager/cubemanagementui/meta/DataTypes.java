package com.melnenix.spendmanager.cubemanagementui.meta;

import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.FieldDataType;

/**
 * Data types a field can take in the import wizard. The type is the value stored in the cmdd
 * (see {@link FieldDataType}); the key names the type's label in the sdmMessages bundle.
 */
public enum DataTypes {

    STRING(FieldDataType.STRING),
    NUMERIC(FieldDataType.NUMERIC),
    DATETIME(FieldDataType.DATETIME),
    BOOLEAN(FieldDataType.BOOLEAN);

    private final String type;

    private DataTypes(String type) {
        this.type = type;
    }

    /**
     * @return the data type as stored on cmdd fields, e.g. "numeric"
     */
    public String getType() {
        return type;
    }

    /**
     * @return the message key of the type's label
     */
    public String getKey() {
        // The key is built from the constant's name, e.g. NUMERIC gives
        // "ui.import.wizard.DataType.NUMERIC", so renaming a constant changes its key.
        return "ui.import.wizard.DataType." + name();
    }
}
