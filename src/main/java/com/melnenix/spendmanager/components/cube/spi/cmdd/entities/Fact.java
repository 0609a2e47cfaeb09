package com.melnenix.spendmanager.components.cube.spi.cmdd.entities;

import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.BasicFactDbView;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.DbView;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.DetailFactDbView;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.IntegratedFactDbView;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.RelationFactDbView;
import com.melnenix.spendmanager.components.cube.spi.cmdd.links.DimensionLink;

import java.util.List;

/**
 * A Cube Fact
 */
public interface Fact extends CubeDataset {

    /**
     * Prefix used when building fact table identifiers.
     */
    public static final String FACT_TABLE = "fact-table_";

    /**
     * Field roles supported for Fact objects
     */
    public static class FieldRoles {
        /**
         * ID and DIMENSION_ID use the same "PK" and "FK" convention as dimension roles; FK marks
         * the columns added by addForeignKey.
         */
        public static final String ID = "PK";
        /**
         * The fact role for the transaction date column is stored as "TD".
         */
        public static final String DATE = "TD";
        public static final String DIMENSION_ID = "FK";
        public static final String MEASURE = "MEASURE";

        /**
         * System id roles for the fact row and for the dimension references.
         */
        public static final String FACT_SYS_ID = "FACT_SYS_ID";
        public static final String DIMENSION_SYS_ID = "DIMENSION_SYS_ID";

        public static final String CREATED_DATE = "CREATED_DATE";
        public static final String TRANSACTION_ENRICHMENT_ID = "TRANSACTION_ENRICHMENT_ID";
        public static final String UNDEFINED = "UNDEFINED";
    }

    public static class DbViewNames {
        public static final String basicDbViewName = "BASIC_FACT_VIEW";
        /**
         * The integrated view is named EXTENDED_FACT_VIEW, which does not match its constant's
         * name.
         */
        public static final String integratedDbViewName = "EXTENDED_FACT_VIEW";
        public static final String relationDbViewName = "RELATION_FACT_VIEW";
        public static final String detailDbViewName = "DETAIL_FACT_VIEW";
    }

    public static class DbViewTableNames {
        /**
         * Fixed table names for the relation and detail fact views.
         */
        public static final String relationDbViewTableName = "fact_spend_transaction";
        public static final String detailDbViewTableName = "fact_spend_transaction_detail";
    }

    public String getDescription();

    public void setDescription(String description);

    /**
     * The business fact id; getEntityId returns the unique system id instead.
     */
    public String getFactId();

    /**
     * Returns the unique system Fact ID
     *
     * @return
     */
    @Override
    public String getEntityId();

    public void setFactId(String factId);

    public String getFactName();

    public void setFactName(String factName);

    public String getProcessAction();

    public void setProcessAction(String processAction);

    /**
     * Toggles fact optimization during processing.
     */
    public boolean isOptimizefact();

    public void setOptimizefact(boolean optimizefact);

    public BasicFactDbView getBasicFactDbView();

    public IntegratedFactDbView getIntegratedFactDbView();

    public RelationFactDbView getRelationFactDbView();

    public DetailFactDbView getDetailFactDbView();

    /**
     * Returns all the fact's views; the method name is spelled geDbViews.
     */
    public List<DbView> geDbViews();

    /**
     * Generates the Fact ID for specified name
     * @param factName
     * @return
     */
    public String createFactId(String factName);

    /**
     * Remove the specified field from foreign
     *
     * @param fieldName
     */
    public void removeForeignKey(String fieldName);

    /**
     * Add a new foreign key field to this fact
     *
     * @param dimension
     * @param name
     */
    public void addForeignKey(Dimension dimension, String name);

    /**
     * @return the dimension links or an empty list
     */
    public List<DimensionLink> findDimensionLinks();

    /**
     * @return the dimension link for the given dimension id
     */
    public DimensionLink findDimensionLink(String dimensionId);

    /**
     * @return the saved fact field objects of ROLE MEASURE (including system types), or an empty list if no such fields are found
     */
    List<CubeDatasetField> getMeasureFields();

}
