/*
 * Serializable saved settings for a cross-tab chart: chart type, report view type, size,
 * percentage mode, override flag, category id and measures. Row and column axes are ordered lists
 * of EMCrossTabDimensionDetails, each of which points back to this state.
 */
package com.dorsavik.cubem.model;

import com.melnenix.charts.ChartType;
import com.melnenix.viewer.ReportViewType;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

/**
 * Saved settings for a Cross tab chart. The property values are used to set values on the Cross tab chart.
 */
public interface EMChartState extends Serializable {

    public String getId();

    public void setId(String id);

    public String getChartName();

    public void setChartName(String chartName);

    public boolean isAsPercentage();

    public void setAsPercentage(boolean asPercentage);

    public CrosstabChartSize getChartSize();

    public void setChartSize(CrosstabChartSize chartSize);

    public boolean isOverride();

    public void setOverride(boolean override);

    public int getCategoryId();

    public void setCategoryId(int categoryId);

    public Set<MeasureMeta> getMeasures();

    public void setMeasures(Set<MeasureMeta> measures);

    public ReportViewType getViewType();

    public void setViewType(ReportViewType viewType);

    public ChartType getChartType();

    public void setChartType(ChartType chartType);

    public List<EMCrossTabDimensionDetails> getRowDimensions();

    public void setRowDimensions(List<EMCrossTabDimensionDetails> rowDimensions);

    public List<EMCrossTabDimensionDetails> getColumnDimensions();

    public void setColumnDimensions(List<EMCrossTabDimensionDetails> columnDimensions);

    /**
     * Dimension metas and names have no setters here.
     */
    public List<DimensionMeta> getDimensionMetas();

    public List<String> getDimensionNames();

    public boolean isLegacyCrossTab();

    public void setLegacyCrossTab(boolean isLegacyCrossTab);

    /**
     * measuresToDisplay is a String array held alongside the Set of MeasureMeta, and the two are
     * set independently.
     */
    public String[] getMeasuresToDisplay();

    public void setMeasuresToDisplay(String[] measures);
}
