package com.dorsavik.cubem.model;

import java.io.Serializable;
import java.util.Set;

/**
 *
 * This is the fact database table specified in the repository that will support the cube model.
 *
 * This class serves as a javabean for the fact table metadata information.
 * It holds the definition of each fact column (name, ID, description).
 *
 */

public interface FactMeta extends Serializable {

    /**
     * The name of the fact table
     */
    public static final String FACT_META_NAME = "FACT_SPEND_TRANSACTION";

    /**
     * FACT_META_NAME holds the name of the fact table, which is fixed as a constant and not read
     * from this property.
     */
    public String getId();

    public void setId(String id);

    public String getName();

    public void setName(String name);

    public String getDescription();

    public void setDescription(String description);

    /**
     * Measures and extra columns are kept in Sets, so they have no fixed order.
     */
    public Set<MeasureMeta> getMeasureMetas();

    public void setMeasureMetas(Set<MeasureMeta> measureMetas);

    public Set<ColumnMeta> getAdditionalColumns();

    public void setAdditionalColumns(Set<ColumnMeta> additionalColumns);

    public CubeMeta getCubeMeta();

    public void setCubeMeta(CubeMeta cubeMeta);

    /**
     * Finds a column by name among the additional columns. What comes back for a missing name
     * depends on the implementation.
     */
    public ColumnMeta getColumnByName(String name);
}
