package com.melnenix.spendmanager.components.cube.cmdd.entities;

import com.melnenix.spendmanager.components.cube.cmdd.dbviews.DbValueProvider;
import com.melnenix.spendmanager.components.cube.cmdd.dbviews.MsSqlDbValueProvider;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Field;

/**
 * Properties shared by dataset fields and data file fields. The JDBC type and the data type's
 * default value come from the views' value provider, keyed by the data type.
 */
public abstract class FieldImpl implements Field {

    /**
     * Default value that the database evaluates rather than stores as given.
     */
    private static final String CURRENT_TIMESTAMP_EXPRESSION = "current_timestamp";

    /**
     * All fields share this one provider, so type lookups always use the MsSqlDbValueProvider
     * table.
     */
    private static DbValueProvider dbValueProvider = new MsSqlDbValueProvider();

    private String id;
    private String name;
    private String dataType;
    /**
     * Size and scale default to 0 when unset.
     */
    private int size;
    private int scale;
    private String pattern;
    private boolean nullable;
    private String defaultValue;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    /**
     * An unknown data type gives VARCHAR.
     */
    public int getJdbcDataType() {
        // Lookup is case-sensitive: "int" gives Types.INTEGER, while "Int" gives VARCHAR.
        return dbValueProvider.getJdbcType(dataType);
    }

    /**
     * Null for an unknown data type.
     */
    public String getDataTypeDefaultValue() {
        return dbValueProvider.getSqlDefaultValue(dataType);
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public boolean isNullable() {
        return nullable;
    }

    public void setNullable(boolean nullable) {
        this.nullable = nullable;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public boolean isDefaultValueDefinedByExpression() {
        // Trimmed and case-insensitive, so " CURRENT_TIMESTAMP " counts. A null default is never
        // an expression.
        return defaultValue != null && CURRENT_TIMESTAMP_EXPRESSION.equalsIgnoreCase(defaultValue.trim());
    }

    /**
     * Shallow copy: a dataset field's copy refers to the same dataset.
     */
    public Field clone() {
        try {
            return (Field) super.clone();
        }
        catch (CloneNotSupportedException e) {
            // Field extends Cloneable, so this can't happen.
            throw new RuntimeException("Failed to clone field: " + name, e);
        }
    }
}
