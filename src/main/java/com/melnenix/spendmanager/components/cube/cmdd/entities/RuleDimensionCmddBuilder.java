/*
 * Builds a rule dimension for a source dimension through the model's entity factory. It derives
 * the rule dimension's name, id and description from the source name, turns off rule-based
 * mapping, classification and clustering, and adds a fixed set of string columns. The role strings
 * given to the first four columns, together with the attribute names set afterwards, tell the
 * dimension which columns hold its id, parent, name and description.
 */
package com.melnenix.spendmanager.components.cube.cmdd.entities;

import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddModel;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CubeDatasetField;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Dimension;

/**
 * Rule dimensions have a set of pre-defined fields. This builder
 * creates a rule dimension with those fields.
 */
class RuleDimensionCmddBuilder {
    // Rule dimension field names
    private static final String PK_COL = "PK";
    private static final String PARENT_COL = "Parent";
    private static final String NAME_COL = "Name";
    private static final String DESC_COL = "Description";
    private static final String REQUEST_COL = "Requestor";
    private static final String SUBTIME_COL = "Submission_Time";
    private static final String WEIGHT_COL = "Weight";
    private static final String DESTINATION_COL = "Destination";
    private static final String PLACEMENT_ID_COL = "placement_id";
    private static final int PLACEMENT_ID_COL_SIZE = 18;
    private static final String PLACEMENT_ID_COL_DEFAULT = "1";

    private static final int COLUMN_SIZE = 255;

    private static final String RULEDIM_EXT = "_Rules";
    private static final String RULE_DIM_DESC = " rule dimension";

    /**
     * Supplies the entity factory used to create the dimension and every field.
     */
    private CmddModel cmddModel;

    RuleDimensionCmddBuilder(CmddModel cmddModel) {
        this.cmddModel = cmddModel;
    }

    /**
     * For a source named Vendor, the result is named Vendor_Rules and described as Vendor rule
     * dimension, and its id comes from createDimensionId on that name. Columns are added in a
     * fixed order: PK, Parent, Name, Description, Requestor, Submission_Time, Weight, Destination.
     */
    public Dimension createRuleDimensionCmdd(String sourceDimensionName) {
        Dimension ruleDim = cmddModel.getCmddEntityFactory().createDimension();
        String ruleDimensionName = sourceDimensionName + RULEDIM_EXT;
        ruleDim.setDimensionId(ruleDim.createDimensionId(ruleDimensionName));
        ruleDim.setDimensionName(ruleDimensionName);
        ruleDim.setDescription(sourceDimensionName + RULE_DIM_DESC);
        ruleDim.setRuleBasedMappingEnabled(false);
        ruleDim.setClassificationEnabled(false);
        ruleDim.setClusteringEnabled(false);
        ruleDim.addField(createRuleDimensionField(PK_COL, "PK"));
        ruleDim.addField(createRuleDimensionField(PARENT_COL, "pid"));
        ruleDim.addField(createRuleDimensionField(NAME_COL, "name"));
        ruleDim.addField(createRuleDimensionField(DESC_COL, DESC_COL));
        // The last four columns are given a null role.
        ruleDim.addField(createRuleDimensionField(REQUEST_COL, null));
        ruleDim.addField(createRuleDimensionField(SUBTIME_COL, null));
        ruleDim.addField(createRuleDimensionField(WEIGHT_COL, null));
        ruleDim.addField(createRuleDimensionField(DESTINATION_COL, null));

        // Each attribute name matches a column added above, linking the dimension's id, parent,
        // name and description to those columns.
        ruleDim.setIdAttributeName(PK_COL); // "PK"
        ruleDim.setParentIdAttributeName("Parent");
        ruleDim.setNameAttributeName("Name");
        ruleDim.setDescriptionAttributeName("Description");
        return ruleDim;
    }

    private CubeDatasetField createRuleDimensionField(String fieldName, String role) {
        // Every rule column is a nullable OLAP string of size 255 whose id and name are both
        // fieldName; no default value is set.
        CubeDatasetField field = cmddModel.getCmddEntityFactory().createCubeDatasetField();
        field.setId(fieldName);
        field.setName(fieldName);
        field.setNullable(true);
        field.setOlap(true);
        field.setDataType("string");
        field.setSize(COLUMN_SIZE);
        field.setRole(role);
        return field;
    }

    @SuppressWarnings("unused")
    private CubeDatasetField createNumericField(String fieldName, String role, int size, String defaultValue) {
        CubeDatasetField field = cmddModel.getCmddEntityFactory().createCubeDatasetField();
        field.setId(fieldName);
        field.setName(fieldName);
        field.setNullable(true);
        field.setOlap(true);
        field.setDataType("numeric");
        field.setSize(size);
        field.setRole(role);
        field.setDefaultValue(defaultValue);
        return field;
    }
}
