package com.melnenix.spendmanager.components.cube.spi.cmdd.entities;

import java.util.Map;

/**
 * Maps the fields of a derived dimension to the source fields they are populated from.
 */
public interface DerivedDimensionFieldMapping {
    /**
     * Specifies the name of the source data file field to be used as the name
     * of the derived dimension.
     * 
     * @param fieldName
     */
    public void setDataSourceFieldForName(String fieldName);

    /**
     * Specifies the name of the source data file field to be used as the ID of
     * the derived dimension.
     * 
     * @param fieldName
     */
    public void setDataSourceFieldForID(String fieldName);

    /**
     * Specifies the name of the source data file field to be used as the parent
     * ID of the derived dimension.
     * 
     * @param fieldName
     */
    public void setDataSourceFieldForPID(String fieldName);

    /**
     * Specifies the name of the source data file field to be used as the
     * description of the derived dimension.
     * 
     * @param fieldName
     */
    public void setDataSourceFieldForDescription(String fieldName);

    /**
     * The keys are derived field names and the values are source field names.
     */
    public Map<String, String> getDerivedToSourceFieldMap();

    /**
     * The keys are derived field names and the values are roles, using the Dimension.FieldRoles
     * constants.
     */
    public Map<String, String> getDerivedFieldToRoleMap();

    /**
     * Records the mapping together with a role for the derived field.
     */
    public void addFieldMapping(String sourceFieldName, String derivedFieldName, String role);

    /**
     * Records the mapping with no role entry.
     */
    public void addFieldMapping(String sourceFieldName, String derivedFieldName);
}
