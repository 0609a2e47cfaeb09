package com.melnenix.analytics.topn.controllers.actionforms;

import com.melnenix.analytics.controllers.actionforms.AttributeHolder;
import com.melnenix.analytics.controllers.actionforms.CreateNewAnalyticForm;
import com.dorsavik.expensemap.analytic.ReportType;

import java.util.List;

import org.apache.struts.util.LabelValueBean;

/**
 * Form of the top-N analytic wizard: besides the conditions of any analytic, the measure or count
 * the members are ranked by, the level ranked, and how many (or what percent) are kept from the top
 * or the bottom.
 */
public class CreateTopnAnalyticForm extends CreateNewAnalyticForm {

    private static final long serialVersionUID = 1L;

    /** Name of the measure or dimension count the report ranks by. */
    private String sortBy;

    /**
     * The choices offered for sortBy.
     */
    private List<AttributeHolder> sortByList;

    private String selectedLevel;

    /**
     * Levels of the chosen sort measure. TopnAnalyticAction fills this on the getLevel request,
     * from the current condition's level list.
     */
    private List<LabelValueBean> levelList;

    /** "TOP" or "BOTTOM". */
    private String topNLimitClause;

    /**
     * The choices offered for topNLimitClause. They are set when the wizard opens on getCategory.
     */
    private List<LabelValueBean> topNLimitClauseList;

    /**
     * Kept as the entered text. It is a number of members, or a percent when
     * reportOnPercentMeasure is true.
     */
    private String topNLimitValue;

    /** Whether the limit value is a percent of the measure's total rather than a number of members. */
    private boolean reportOnPercentMeasure;

    private boolean selectAdditionalFilter;

    /**
     * The report type is fixed when the form is built, so every new form starts as a top-N report.
     */
    public CreateTopnAnalyticForm() {
        setReportType(ReportType.TOPN);
    }

    public String getSortBy() {
        return sortBy;
    }

    public void setSortBy(String sortBy) {
        this.sortBy = sortBy;
    }

    public List<AttributeHolder> getSortByList() {
        return sortByList;
    }

    public void setSortByList(List<AttributeHolder> sortByList) {
        this.sortByList = sortByList;
    }

    public String getSelectedLevel() {
        return selectedLevel;
    }

    public void setSelectedLevel(String selectedLevel) {
        this.selectedLevel = selectedLevel;
    }

    public List<LabelValueBean> getLevelList() {
        return levelList;
    }

    public void setLevelList(List<LabelValueBean> levelList) {
        this.levelList = levelList;
    }

    public String getTopNLimitClause() {
        return topNLimitClause;
    }

    public void setTopNLimitClause(String topNLimitClause) {
        this.topNLimitClause = topNLimitClause;
    }

    public List<LabelValueBean> getTopNLimitClauseList() {
        return topNLimitClauseList;
    }

    public void setTopNLimitClauseList(List<LabelValueBean> topNLimitClauseList) {
        this.topNLimitClauseList = topNLimitClauseList;
    }

    public String getTopNLimitValue() {
        return topNLimitValue;
    }

    public void setTopNLimitValue(String topNLimitValue) {
        this.topNLimitValue = topNLimitValue;
    }

    public boolean isReportOnPercentMeasure() {
        return reportOnPercentMeasure;
    }

    public void setReportOnPercentMeasure(boolean reportOnPercentMeasure) {
        this.reportOnPercentMeasure = reportOnPercentMeasure;
    }

    public boolean isSelectAdditionalFilter() {
        return selectAdditionalFilter;
    }

    public void setSelectAdditionalFilter(boolean selectAdditionalFilter) {
        this.selectAdditionalFilter = selectAdditionalFilter;
    }
}
