/*
 * Declares accessors for an export setting that links a dataset id, a dimension meta id and an int
 * report id with a level and a published-supplier exclusion flag.
 */
package com.dorsavik.cubem.model;

public interface VSMExportStrategy {
    /**
     * The id is a boxed Long, so it can hold null, unlike the primitive report id.
     */
    public Long getId();

    public void setId(Long id);

    public String getDatasetId();

    public void setDatasetId(String datasetId);

    public String getDimensionMetaId();

    public void setDimensionMetaId(String dimensionId);

    public int getReportId();

    public void setReportId(int reportId);

    public boolean isExcludePublisedSupplier();

    public void setExcludePublisedSupplier(boolean excludePublisedSupplier);

    public String getLevel();

    public void setLevel(String level);
}
