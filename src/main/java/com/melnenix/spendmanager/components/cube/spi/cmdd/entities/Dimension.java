/*
 * Defines a cube dimension as a CubeDataset and adds string constants for field roles,
 * derived-field names, dimension types and database view names. It also adds accessors for
 * identity, behaviour flags, attribute-name properties, the three dimension views and the allowed
 * rule configurations. Field roles set through CubeDataset.setFieldRole and read through
 * findFieldByRole use the strings declared here.
 */
package com.melnenix.spendmanager.components.cube.spi.cmdd.entities;

import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.BasicDimensionDbView;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.DetailDimensionDbView;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.ExtendedDimensionDbView;

import java.util.List;

/**
 * A Cube Dimension
 */
public interface Dimension extends CubeDataset {

    /*
     * Delimiter embedded in the field names for some dimensions, e.g. <DIM_NAME>_imputedTA
     */
    public static final String DIMENSIONID_DELIMITER = "_";

    /**
     * Field roles supported for Dimension objects
     */
    public static class FieldRoles {

        /**
         * ID shares the value "PK" with Fact.FieldRoles.ID, so the same role string marks the
         * primary key in both kinds of dataset.
         */
        public static final String ID = "PK";
        public static final String NAME = "name";
        public static final String DESCRIPTION = "Description";
        public static final String PARENT_ID = "pid";
        /**
         * CubeDataset.getSysIdField is documented to return the field holding the system id role.
         */
        public static final String SYS_ID = "SYS_ID";
        public static final String PARENT_SYS_ID = "PARENT_SYS_ID";
        public static final String UNDEFINED = "UNDEFINED";
        public static final String DATA_ENRICHMENT = "DATA_ENRICHMENT";
        public static final String CREATED_DATE = "CREATED_DATE";
    }

    /**
     * Default field names for derived dimensions, one for each of the four
     * DerivedDimensionFieldMapping setters (name, ID, parent ID, description). NAME and PID have
     * the same values as FieldRoles.NAME and FieldRoles.PARENT_ID. ID ("id" against "PK") and
     * DESCRIPTION ("description" against "Description") differ, so a field name cannot stand in
     * for a role string.
     */
    public static class DerivedDimensionFieldNames {
        public static final String NAME = "name";
        public static final String ID = "id";
        public static final String PID = "pid";
        public static final String DESCRIPTION = "description";
    }

    /**
     * Dimension type strings; FILE_DERIVED has the value "simple", which is not a form of its own
     * name, so compare against the constant rather than a literal.
     */
    public static class DimensionType {
        public static final String FILE_DERIVED = "simple";
        public static final String SINGLE_COLUMN_DERIVED = "singlecolumnderived";
        public static final String MULTI_COLUMN_DERIVED = "multicolumnderived";
        public static final String RULE_DERIVED = "rule";
        public static final String TIME_DERIVED = "time";
        public static final String KB_DERIVED = "kbderived";

    }

    /**
     * View names for the basic, extended and detail views that getBasicDimensionDbView,
     * getExtendedDimensionDbView and getDetailDimensionDbView return.
     */
    public static class DbViewNames {
        public static final String basicDbViewName = "BASIC_DIMENSION_VIEW";
        public static final String extendedDbViewName = "EXTENDED_DIMENSION_VIEW";
        public static final String detailDbViewName = "DETAIL_DIMENSION_VIEW";
    }

    public static class DbViewTableNames {
        /**
         * Dimension gives only a prefix here, whereas Fact.DbViewTableNames gives complete table
         * names.
         */
        public static final String detailDbViewTableNamePrefix = "detail_";
    }

    /**
     * Returns list of rule configurations that the Dimension supports.
     * 
     * @return empty (but not null) list of no configurations are applicable for the Dimension type.
     */
    public List<RuleConfiguration> getAllowedRuleConfigurations();

    /**
     * Add a <code>RuleConfiguration</code> that is allowed for the Dimension.
     * 
     * @param rule
     */
    public void addAllowedRuleConfiguration(RuleConfiguration rule);

    /**
     * Remove all allowed <code>RuleConfiguration</code>.
     */
    public void removeAllAllowedRuleConfigurations();

    /**
     * Each dimension exposes three separately typed views, one for each name in DbViewNames.
     */
    public BasicDimensionDbView getBasicDimensionDbView();

    public ExtendedDimensionDbView getExtendedDimensionDbView();

    public DetailDimensionDbView getDetailDimensionDbView();

    public boolean isClassificationEnabled();

    public void setClassificationEnabled(boolean classificationEnabled);

    public boolean isClusteringEnabled();

    public void setClusteringEnabled(boolean clusteringEnabled);

    public String getDescription();

    public void setDescription(String description);

    /**
     * Id and name are stored separately. createDimensionId derives an id from a name, and
     * Cube.CUBE_ID_PREFIX is documented as the prefix for dataset ids within a cube.
     */
    public String getDimensionId();

    public void setDimensionId(String dimensionId);

    public String getDimensionName();

    public void setDimensionName(String dimensionName);

    public boolean isEditable();

    public void setEditable(boolean editable);

    public String getProcessAction();

    public void setProcessAction(String processAction);

    public boolean isRuleBasedMappingEnabled();

    public void setRuleBasedMappingEnabled(boolean ruleBasedMappingEnabled);

    public boolean isDefaultDimension();

    public void setDefaultDimension(boolean defaultDimension);

    public String getDimensionType();

    /**
     * The minimum match score is held as a String rather than a numeric type.
     */
    public String getMinMatchScore();

    public void setMinMatchScore(String minMatchScore);

    /**
     * Generates the Dimension Id for the specified name
     * @param dimensionName
     * @return
     */
    public String createDimensionId(String dimensionName);

    /**
     * Each of these five properties holds an attribute name as a string, one for each part:
     * description, foreign key, id, name and parent id.
     */
    public String getDescriptionAttributeName();

    public void setDescriptionAttributeName(String descriptionAttributeName);

    public String getForeignKeyAttributeName();

    public void setForeignKeyAttributeName(String foreignKeyAttributeName);

    public String getIdAttributeName();

    public void setIdAttributeName(String idAttributeName);

    public String getNameAttributeName();

    public void setNameAttributeName(String nameAttributeName);

    public String getParentIdAttributeName();

    public void setParentIdAttributeName(String parentIdAttributeName);

    /**
     * These kind checks correspond to the separate lists Cube keeps for kb-derived, file-derived,
     * dataset-derived, rule and time dimensions.
     */
    public boolean isDerivedFromKb();

    public boolean isDerivedFromFile();

    public boolean isDerivedFromDataset();

    public boolean isRuleDimension();

    public boolean isTimeDimension();

    public boolean isFkFromFactExists();

    /**
     * Returns the names of the fields that can be used as references.
     * @return
     */
    public List<String> getFieldNamesThatCanBeReferences();
}
