/*
 * Declares accessors for a record that maps a column meta id to a DTO attribute name, keeping an
 * older attribute name alongside it.
 */
package com.dorsavik.cubem.model;

public interface VSMSpendAttributeMapping {

    public Long getId();

    public void setId(Long id);

    public String getColumnMetaId();

    public void setColumnMetaId(String columnMetaId);

    public String getDtoAttribute();

    public void setDtoAttribute(String dtoAttribute);

    public String getDtoAttributeOld();

    public void setDtoAttributeOld(String dtoAttributeOld);
}
