package com.melnenix.analytics.common.valueobjects;

import com.dorsavik.expensemap.analytic.AnalyticCondition;
import com.dorsavik.expensemap.analytic.ReportType;
import com.dorsavik.expensemap.analytic.TopnAnalyticCondition;
import com.dorsavik.expensemap.analytic.TrendAnalyticCondition;

import java.util.List;

/**
 * A saved analytic template: its header, its conditions and the context and session filters
 * stored with it.
 */
public class AnalyticTemplateVO {

	/**
	 * Unlike AnalyticRequestContext, this class is not Serializable, so storing it in a
	 * non-transient field of that context would make the context's serialization fail.
	 */
	private String templateName;
	private String templateDesc;
	private String creator;
	private ReportType reportType;
	/**
	 * Null until set. The getters and setters pass the lists themselves, so changes a caller makes
	 * reach this template.
	 */
	private List<AnalyticCondition> conditions;
	/**
	 * Context and session filters share this one list, whereas AnalyticRequestContext and
	 * AnalyticsRequest keep them in separate lists.
	 */
	private List<DimensionFilter> templateFilters;
	private TrendAnalyticCondition trendAnalyticCondition;
	private TopnAnalyticCondition topnAnalyticCondition;

	/**
	 * @return the templateName
	 */
	public String getTemplateName() {
		return templateName;
	}

	/**
	 * @param templateName the templateName to set
	 */
	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

	/**
	 * @return the templateDesc
	 */
	public String getTemplateDesc() {
		return templateDesc;
	}

	/**
	 * @param templateDesc the templateDesc to set
	 */
	public void setTemplateDesc(String templateDesc) {
		this.templateDesc = templateDesc;
	}

	/**
	 * @return the name of the user who created the template
	 */
	public String getCreator() {
		return creator;
	}

	/**
	 * @param creator the name of the user who created the template
	 */
	public void setCreator(String creator) {
		this.creator = creator;
	}

	/**
	 * @return the reportType
	 */
	public ReportType getReportType() {
		return reportType;
	}

	/**
	 * @param reportType the reportType to set
	 */
	public void setReportType(ReportType reportType) {
		this.reportType = reportType;
	}

	/**
	 * @return the conditions
	 */
	public List<AnalyticCondition> getConditions() {
		return conditions;
	}

	/**
	 * @param conditions the conditions to set
	 */
	public void setConditions(List<AnalyticCondition> conditions) {
		this.conditions = conditions;
	}

	/**
	 * @return the context and session filters of the template
	 */
	public List<DimensionFilter> getTemplateFilters() {
		return templateFilters;
	}

	/**
	 * @param templateFilters the context and session filters of the template
	 */
	public void setTemplateFilters(List<DimensionFilter> templateFilters) {
		this.templateFilters = templateFilters;
	}

	/**
	 * @return the trendAnalyticCondition
	 */
	public TrendAnalyticCondition getTrendAnalyticCondition() {
		return trendAnalyticCondition;
	}

	/**
	 * @param trendAnalyticCondition the trendAnalyticCondition to set
	 */
	public void setTrendAnalyticCondition(TrendAnalyticCondition trendAnalyticCondition) {
		this.trendAnalyticCondition = trendAnalyticCondition;
	}

	/**
	 * @return the topnAnalyticCondition
	 */
	public TopnAnalyticCondition getTopnAnalyticCondition() {
		return topnAnalyticCondition;
	}

	/**
	 * @param topnAnalyticCondition the topnAnalyticCondition to set
	 */
	public void setTopnAnalyticCondition(TopnAnalyticCondition topnAnalyticCondition) {
		this.topnAnalyticCondition = topnAnalyticCondition;
	}
}
