/*
 * Holds the trend wizard's state between requests: the conditions it inherits, plus the chosen
 * time dimension, its start and end points, and the option lists shown for each. Both the
 * constructor and resetForm set the report type to TREND. resetForm returns a reused form to a
 * blank wizard, and it keeps the current condition object, clearing it in place. The other members
 * only get and set fields.
 */
package com.melnenix.analytics.trends.controllers.actionforms;

import com.melnenix.analytics.common.valueobjects.DimensionVO;
import com.melnenix.analytics.controllers.actionforms.ConditionHolder;
import com.melnenix.analytics.controllers.actionforms.CreateNewAnalyticForm;
import com.melnenix.analytics.model.AnalyticsViewBean;
import com.melnenix.service.cube.data.DimensionNode;
import com.dorsavik.expensemap.analytic.ReportType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.struts.util.LabelValueBean;

/**
 * Form of the trend analytic wizard: besides the conditions of any analytic, the time dimension the
 * trend runs along and its start and end points.
 */
public class CreateTrendAnalyticForm extends CreateNewAnalyticForm {

    private static final long serialVersionUID = 1L;

    private String timeDimension;

    /** The time dimensions of the cube, by name. */
    private Map<String, DimensionVO> timeDimensions;

    /**
     * Options of the time dimension choice, as label and value pairs.
     */
    private List<LabelValueBean> timeDimensionList;

    /** Node id of the start point, or an "all periods" key of the time dimension. */
    private String startPeriod;

    /** Node id of the end point; empty for an "all periods" start. */
    private String endPeriod;

    /**
     * Start point options, each with a disabled flag so that a point can be shown but not chosen.
     */
    private List<AnalyticsViewBean> startPeriodList;

    /**
     * End point options, built the same way as the start point options.
     */
    private List<AnalyticsViewBean> endPeriodList;

    /** All nodes of the time dimension, in sort order. */
    private List<DimensionNode> timePeriodVoList;

    /** The "all periods" keys of each time dimension, with the level each stands for. */
    private Map<String, Map<String, String>> allTimePeriodMap;

    /**
     * Both flags start false and are cleared again by resetForm.
     */
    private boolean trendConditionAdded;

    /**
     * The spelling stays as it is because the getter and setter names form the bean property name
     * that binding goes by.
     */
    private boolean increasedByOrDecresedByAdded;

    public CreateTrendAnalyticForm() {
        // A new form already reports TREND before any wizard step runs.
        setReportType(ReportType.TREND);
    }

    /**
     * Clears what was entered in an earlier run of the wizard. The current condition object is kept,
     * with its rule and option lists cleared.
     */
    public void resetForm() {
        setReportType(ReportType.TREND);
        setReportName(null);
        setDesc(null);
        setDimensions(null);
        // An empty list, not null, so that code which clears or adds to the saved conditions keeps
        // working after a reset.
        setSavedConditions(new ArrayList<ConditionHolder>());
        setIncludeContextFilters(false);
        setIncludeSessionFilters(false);
        setContextFilters(null);
        setSessionFilters(null);
        setTemplateId(null);
        setTemplateUpdateAllowed(false);
        setTopReport(false);
        setTopReportCategory(null);
        setCanCreateTopReports(false);
        setTopReportCategoriesList(null);
        ConditionHolder condition = getCurrentCondition();
        // The condition may never have been set, so it is reset only when present.
        if (condition != null) {
            // After reset() the setters clear the condition's display names, type and option
            // lists. Category is enabled again so it can be chosen, while cumulative and percent
            // start off.
            condition.reset();
            condition.setCategoryDisplayName(null);
            condition.setAttributeDisplayName(null);
            condition.setSelectedAttributeType(null);
            condition.setHiddenRule(false);
            condition.setDimensionList(null);
            condition.setAttributeList(null);
            condition.setOperatorList(null);
            condition.setLevelList(null);
            condition.setCategoryEnabled(true);
            condition.setCumulativeEnabled(false);
            condition.setPercentEnabled(false);
        }
        // The trend fields belong to this class and are cleared directly. They come last, after
        // the inherited state and the condition.
        timeDimension = null;
        timeDimensions = null;
        timeDimensionList = null;
        startPeriod = null;
        endPeriod = null;
        startPeriodList = null;
        endPeriodList = null;
        timePeriodVoList = null;
        allTimePeriodMap = null;
        trendConditionAdded = false;
        increasedByOrDecresedByAdded = false;
    }

    public String getTimeDimension() {
        return timeDimension;
    }

    public void setTimeDimension(String timeDimension) {
        this.timeDimension = timeDimension;
    }

    public Map<String, DimensionVO> getTimeDimensions() {
        return timeDimensions;
    }

    public void setTimeDimensions(Map<String, DimensionVO> timeDimensions) {
        this.timeDimensions = timeDimensions;
    }

    public List<LabelValueBean> getTimeDimensionList() {
        return timeDimensionList;
    }

    public void setTimeDimensionList(List<LabelValueBean> timeDimensionList) {
        this.timeDimensionList = timeDimensionList;
    }

    public String getStartPeriod() {
        return startPeriod;
    }

    public void setStartPeriod(String startPeriod) {
        this.startPeriod = startPeriod;
    }

    public String getEndPeriod() {
        return endPeriod;
    }

    public void setEndPeriod(String endPeriod) {
        this.endPeriod = endPeriod;
    }

    public List<AnalyticsViewBean> getStartPeriodList() {
        return startPeriodList;
    }

    public void setStartPeriodList(List<AnalyticsViewBean> startPeriodList) {
        this.startPeriodList = startPeriodList;
    }

    public List<AnalyticsViewBean> getEndPeriodList() {
        return endPeriodList;
    }

    public void setEndPeriodList(List<AnalyticsViewBean> endPeriodList) {
        this.endPeriodList = endPeriodList;
    }

    public List<DimensionNode> getTimePeriodVoList() {
        return timePeriodVoList;
    }

    public void setTimePeriodVoList(List<DimensionNode> timePeriodVoList) {
        this.timePeriodVoList = timePeriodVoList;
    }

    public Map<String, Map<String, String>> getAllTimePeriodMap() {
        return allTimePeriodMap;
    }

    public void setAllTimePeriodMap(Map<String, Map<String, String>> allTimePeriodMap) {
        this.allTimePeriodMap = allTimePeriodMap;
    }

    public boolean isTrendConditionAdded() {
        return trendConditionAdded;
    }

    public void setTrendConditionAdded(boolean trendConditionAdded) {
        this.trendConditionAdded = trendConditionAdded;
    }

    public boolean isIncreasedByOrDecresedByAdded() {
        return increasedByOrDecresedByAdded;
    }

    public void setIncreasedByOrDecresedByAdded(boolean increasedByOrDecresedByAdded) {
        this.increasedByOrDecresedByAdded = increasedByOrDecresedByAdded;
    }
}
