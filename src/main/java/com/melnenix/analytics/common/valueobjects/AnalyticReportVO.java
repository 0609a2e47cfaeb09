/*
 * Serializable result of a report run. It holds the table rows, the default sort column, and chart
 * data with its measure and column. getSize reports zero rows when no data has been set.
 */
package com.melnenix.analytics.common.valueobjects;

import com.dorsavik.cubem.model.MeasureMeta;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class AnalyticReportVO implements Serializable{
    
    private static final long serialVersionUID = 899539277425819814L;
    /**
     * Each row is a list of cells in column order. FormatUtil replaces these cells in place, so
     * the row lists must be mutable.
     */
    private List<List<Object>>              data = null;
    private int defaultSortColumn;
    private Map<String, Map<String, List<String>>> chartData = null;
    private MeasureMeta chartMeasure;
    private ColumnVO columnForChart;
    
    /**
     * Returns 0 rather than throwing while data is still null.
     */
    public int getSize()
    {
    	if(data == null)
    		return 0;
    	else
    		return data.size();
    }
    
    public List<List<Object>> getData() {
        return data;
    }
    public void setData(List<List<Object>> data) {
        this.data = data;
    }
    public int getDefaultSortColumn() {
        return defaultSortColumn;
    }
    public void setDefaultSortColumn(int defaultSortColumn) {
        this.defaultSortColumn = defaultSortColumn;
    }

    public Map<String, Map<String, List<String>>> getChartData() {
        return chartData;
    }

    public void setChartData(Map<String, Map<String, List<String>>> chartData) {
        this.chartData = chartData;
    }

    public MeasureMeta getChartMeasure() {
        return chartMeasure;
    }

    public void setChartMeasure(MeasureMeta chartMeasure) {
        this.chartMeasure = chartMeasure;
    }

    public ColumnVO getColumnForChart() {
        return columnForChart;
    }

    public void setColumnForChart(ColumnVO columnForChart) {
        this.columnForChart = columnForChart;
    }
}
