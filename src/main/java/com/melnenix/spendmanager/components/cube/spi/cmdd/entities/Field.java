/*
 * Common contract for data file and cube dataset fields: id, name, a data type string with size,
 * scale and pattern, nullability and a default value, plus a typed copy.
 */
package com.melnenix.spendmanager.components.cube.spi.cmdd.entities;

/**
 * The clone() method returns Field, so callers need no cast.
 */
public interface Field extends Cloneable {

    public String getId();

    public void setId(String id);

    public String getName();

    public void setName(String name);

    /**
     * Type strings come from FieldDataType; DataFileFieldUtils creates fields as "string" with
     * size 255 and marks them nullable.
     */
    public String getDataType();

    public void setDataType(String dataType);

    public int getJdbcDataType();

    public String getDataTypeDefaultValue();

    /**
     * FieldDataType declares a maximum size of 38 for numeric fields and 4000 for string fields.
     */
    public int getSize();

    public void setSize(int size);

    public int getScale();

    public void setScale(int scale);

    public String getPattern();

    public void setPattern(String pattern);

    public boolean isNullable();

    public void setNullable(boolean nullable);

    public String getDefaultValue();

    public void setDefaultValue(String defaultValue);

    public boolean isDefaultValueDefinedByExpression();

    /**
     * Returns a copy of this Field instance
     * @return
     */
    public Field clone();
}
