/*
 * Mutable holder for one field's description (name, type, format, size and whether it may be
 * null), filled through setters and read back through getters, with no checks or derived values.
 */
package com.fendano.BusinessLogic.Helper.Publisher;

public class FieldData {
    /**
     * Stays false until setNullable is called, so a new instance reads as non-nullable.
     */
    private boolean isNullable;
    private String filedFormat;
    private String fieldType;
    /**
     * Stays 0 until setSize is called; nothing rejects zero or negative sizes.
     */
    private int size;
    private String fieldName;

    public void setNullable(boolean nullable) {
        isNullable = nullable;
    }

    public void setFiledFormat(String filedFormat) {
        this.filedFormat = filedFormat;
    }

    public boolean isNullable() {
        return (isNullable);
    }

    public String getFiledFormat() {
        return filedFormat;
    }

    public String getFieldType() {
        return fieldType;
    }

    public int getSize() {
        return size;
    }

    public String getFieldName()
    {
        return fieldName;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }
}
