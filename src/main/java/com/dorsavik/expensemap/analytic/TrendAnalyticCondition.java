package com.dorsavik.expensemap.analytic;

import java.io.Serializable;

/**
 * This interface represents the structure of Time Analytic
 */
public interface TrendAnalyticCondition extends Serializable {

    /**
     * Time-based analytic settings. Start and end periods are strings, and their display strings
     * are set separately.
     */
    void setTimeDimension(String timeDimension);

    void setStartPeriod(String startPeriod);

    void setEndPeriod(String endPeriod);

    /*
     * Display String of Hierarchy Node selected for Start Period
     */
    void setStartPeriodHierarchyStr(String startPeriod);

    /*
     * Display String of Hierarchy Node selected for End Period
     */
    void setEndPeriodHierarchyStr(String endPeriod);

    public String getTimeDimension();

    public String getStartPeriod();

    public String getEndPeriod();

    public String getStartPeriodHierarchyStr();

    public String getEndPeriodHierarchyStr();

    /**
     * Its setter is declared further down, after the trend type accessors.
     */
    public String getTimePointLevel();

    public Integer getId();

    public void setId(final Integer id);

    public String getTrendType();

    public void setTrendType(final String trendType);

    public void setTimePointLevel(String timePointLevel);

    public AnalyticMaster getMaster();

    public void setMaster(AnalyticMaster analyticMaster);

    String getTimeDimensionDisplayName();

    void setTimeDimensionDisplayName(String timeDimensionDisplayName);

}
