package com.dorsavik.expensemap.analytic;

/**
 * Top-N settings for an analytic, tied to its AnalyticMaster. The limit clause and limit value are
 * kept as strings.
 */
public interface TopnAnalyticCondition {

    String getTopNLimitClause();

    void setTopNLimitClause(String topNLimitClause);

    String getTopNLimitValue();

    void setTopNLimitValue(String topNLimitValue);

    void setId(Integer id);

    Integer getId();

    void setMaster(AnalyticMaster master);

    AnalyticMaster getMaster();

    /**
     * @return the sortByOrder
     */
    String getSortByOrder();

    /**
     * @return the SQL limit clause
     */
    String getSQLLimitClause();

    /**
     * @return the sortBy
     */
    String getSortBy();

    /**
     * @param sortBy the sortBy to set
     */
    void setSortBy(String sortBy);

    /**
     * @return the sortByDisplayName
     */
    String getSortByDisplayName();

    /**
     * @param sortByDisplayName the sortByDisplayName to set
     */
    void setSortByDisplayName(String sortByDisplayName);

    String getSelectedLevel();

    void setSelectedLevel(String selectedLevel);

    /**
     * The parameter is named percentPlotRequired but sets the flag read by
     * isReportOnPercentMeasure.
     */
    void setReportOnPercentMeasure(boolean percentPlotRequired);

    boolean isReportOnPercentMeasure();

}
