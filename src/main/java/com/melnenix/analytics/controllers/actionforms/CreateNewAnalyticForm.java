package com.melnenix.analytics.controllers.actionforms;

import com.melnenix.analytics.common.valueobjects.DimensionVO;
import com.dorsavik.expensemap.analytic.ReportType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.struts.util.LabelValueBean;
import org.apache.struts.validator.ValidatorForm;

/**
 * Form of the analytics wizard: the report's name and type, the dimensions it may use, the condition
 * being edited and the conditions already added.
 */
public class CreateNewAnalyticForm extends ValidatorForm {

    /**
     * The form is held across requests of the wizard, so its fields must stay serializable.
     */
    private static final long serialVersionUID = 1L;

    private ReportType reportType;

    private String reportName;

    private String desc;

    /** Dimensions the user may build conditions on, by name. */
    private Map<String, DimensionVO> dimensions;

    /**
     * A new form starts with an empty current condition and no saved conditions, so the count is
     * 0, not an error.
     */
    private ConditionHolder currentCondition = new ConditionHolder();

    private List<ConditionHolder> savedConditions = new ArrayList<ConditionHolder>();

    /**
     * Both include flags start false.
     */
    private boolean includeContextFilters;

    private boolean includeSessionFilters;

    /** The user's context filters, formatted for display. */
    private String contextFilters;

    /** The user's session filters, formatted for display. */
    private String sessionFilters;

    /** Id of the template the report is built from or saved as; empty when there is none. */
    private String templateId;

    /**
     * Starts false until set.
     */
    private boolean templateUpdateAllowed;

    private boolean topReport;

    private String topReportCategory;

    private boolean canCreateTopReports;

    private List<LabelValueBean> topReportCategoriesList;

    public CreateNewAnalyticForm() {
    }

    /**
     * Measures of the chosen dimension are offered as condition attributes except in transaction
     * reports, whose conditions are on single transactions.
     *
     * @return true if measures are offered
     */
    public boolean includeMeasuresForAttributeSelection() {
        // The constant is compared first, so a null report type counts as non-transaction and
        // measures are offered.
        return !ReportType.TRANSACTION.equals(reportType);
    }

    /**
     * Counts of the other dimensions are offered as condition attributes except in transaction
     * reports.
     *
     * @return true if dimension counts are offered
     */
    public boolean includeDimCountForAttributeSelection() {
        // Same rule as for measures.
        return !ReportType.TRANSACTION.equals(reportType);
    }

    /**
     * @return true if the report is built from a template (a template id is set)
     */
    public boolean isDefinedAsTemplate() {
        // An id of only spaces counts as none. For example, "  " gives false and "12" gives true.
        return templateId != null && templateId.trim().length() > 0;
    }

    /**
     * @return the number of conditions added so far
     */
    public int getConditionCount() {
        return savedConditions.size();
    }

    public ReportType getReportType() {
        return reportType;
    }

    public void setReportType(ReportType reportType) {
        this.reportType = reportType;
    }

    public String getReportName() {
        return reportName;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Map<String, DimensionVO> getDimensions() {
        return dimensions;
    }

    public void setDimensions(Map<String, DimensionVO> dimensions) {
        this.dimensions = dimensions;
    }

    public ConditionHolder getCurrentCondition() {
        return currentCondition;
    }

    public void setCurrentCondition(ConditionHolder currentCondition) {
        this.currentCondition = currentCondition;
    }

    public List<ConditionHolder> getSavedConditions() {
        return savedConditions;
    }

    public void setSavedConditions(List<ConditionHolder> savedConditions) {
        this.savedConditions = savedConditions;
    }

    public boolean isIncludeContextFilters() {
        return includeContextFilters;
    }

    public void setIncludeContextFilters(boolean includeContextFilters) {
        this.includeContextFilters = includeContextFilters;
    }

    public boolean isIncludeSessionFilters() {
        return includeSessionFilters;
    }

    public void setIncludeSessionFilters(boolean includeSessionFilters) {
        this.includeSessionFilters = includeSessionFilters;
    }

    public String getContextFilters() {
        return contextFilters;
    }

    public void setContextFilters(String contextFilters) {
        this.contextFilters = contextFilters;
    }

    public String getSessionFilters() {
        return sessionFilters;
    }

    public void setSessionFilters(String sessionFilters) {
        this.sessionFilters = sessionFilters;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public boolean isTemplateUpdateAllowed() {
        return templateUpdateAllowed;
    }

    public void setTemplateUpdateAllowed(boolean templateUpdateAllowed) {
        this.templateUpdateAllowed = templateUpdateAllowed;
    }

    public boolean isTopReport() {
        return topReport;
    }

    public void setTopReport(boolean topReport) {
        this.topReport = topReport;
    }

    public String getTopReportCategory() {
        return topReportCategory;
    }

    public void setTopReportCategory(String topReportCategory) {
        this.topReportCategory = topReportCategory;
    }

    public boolean isCanCreateTopReports() {
        return canCreateTopReports;
    }

    public void setCanCreateTopReports(boolean canCreateTopReports) {
        this.canCreateTopReports = canCreateTopReports;
    }

    public List<LabelValueBean> getTopReportCategoriesList() {
        return topReportCategoriesList;
    }

    public void setTopReportCategoriesList(List<LabelValueBean> topReportCategoriesList) {
        this.topReportCategoriesList = topReportCategoriesList;
    }
}
