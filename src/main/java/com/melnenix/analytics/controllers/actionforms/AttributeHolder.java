/*
 * Mutable bean holding one attribute's internal name, display name, column data type, condition
 * type and disabled flag, plus one shared comparator for sorting instances. Fields start as null
 * or false and change only through the setters, which store values without any checks.
 */
package com.melnenix.analytics.controllers.actionforms;

import com.dorsavik.expensemap.analytic.ColumnType;
import com.dorsavik.expensemap.analytic.ConditionType;

import java.util.Comparator;

public class AttributeHolder {
    /**
     * The field name is capitalised, but the getter and setter still expose it as the bean
     * property name.
     */
    private String Name;
    private String displayName;
    private ColumnType dataType;
    private ConditionType type;
    private boolean isDisabled;

    public AttributeHolder() {
    }

    public ColumnType getDataType() {
        return dataType;
    }

    public void setDataType(ColumnType dataType) {
        this.dataType = dataType;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public ConditionType getType() {
        return type;
    }

    public void setType(ConditionType type) {
        this.type = type;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDisabled(boolean isDisabled) {
        this.isDisabled = isDisabled;
    }

    public boolean isDisabled() {
        return isDisabled;
    }

    /**
     * A single comparator instance, created when the class loads and shared by every caller.
     */
    public static final Comparator<AttributeHolder> CASE_INSENSITIVE_ORDER = new AttributeHolderDisplayNameComparator();

}
