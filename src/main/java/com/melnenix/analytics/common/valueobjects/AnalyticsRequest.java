package com.melnenix.analytics.common.valueobjects;

import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.dorsavik.expensemap.analytic.AnalyticCondition;
import com.dorsavik.expensemap.analytic.ReportType;
import com.dorsavik.expensemap.analytic.TopnAnalyticCondition;
import com.dorsavik.expensemap.analytic.TrendAnalyticCondition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A request for an analytic report, sent to the reporting engine as XML (see XStreamHelper).
 * Fields marked XStreamOmitField are used only on this side, to build the request, and stay out
 * of the XML. The three filter lists start empty and can be added to.
 */
public class AnalyticsRequest {

	/**
	 * XStream writes fields by name, so renaming a field not marked XStreamOmitField can change
	 * the XML the reporting engine receives. id is an Integer and stays null until set, while
	 * priority and category start at 0.
	 */
	private Integer id;
	private String reportName;
	private String description;
	private String userId;
	/**
	 * Only userId goes into the XML; the login name stays on this side.
	 */
	@XStreamOmitField
	private String userName;
	private int priority;
	private String dateSubmitted;
	private String expirationDate;
	private String connectionString;
	private ReportType reportType;
	/**
	 * The int default 0 means an ordinary report, so category needs setting only for a top report.
	 */
	private int category;

	private List<MeasureVO> defaultMeasures;
	/**
	 * There is no getter, but XStream reads fields directly, so the map still goes into the XML.
	 * For example, a dimension with three levels maps its name to 3.
	 */
	private Map<String, Integer> defaultDimension; // dimension name, levels

	private List<AnalyticCondition> analyticConditions;
	private TrendAnalyticCondition trendAnalyticCondition;
	private TopnAnalyticCondition topnAnalyticCondition;

	/**
	 * The three filter lists start empty so filters can be added without a null check. A setter
	 * replaces the list, and passing null brings back null.
	 */
	private List<DimensionFilter> dimSecurityFilters = new ArrayList<DimensionFilter>();
	private List<DimensionFilter> dimSessionFilters = new ArrayList<DimensionFilter>();
	private List<DimensionFilter> dimContextFilters = new ArrayList<DimensionFilter>();

	/**
	 * These four fields never reach the engine. The flags and templateId only decide which filters
	 * are put into the lists above while the request is built.
	 */
	@XStreamOmitField
	private boolean includeContextFilters;
	@XStreamOmitField
	private boolean includeSessionFilters;
	@XStreamOmitField
	private boolean includeTemplateFilters;
	@XStreamOmitField
	private String templateId;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getReportName() {
		return reportName;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the id of the requesting user
	 */
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * @return the login name of the requesting user
	 */
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public String getDateSubmitted() {
		return dateSubmitted;
	}

	public void setDateSubmitted(String dateSubmitted) {
		this.dateSubmitted = dateSubmitted;
	}

	public String getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(String expirationDate) {
		this.expirationDate = expirationDate;
	}

	/**
	 * @return the JDBC URL of the reporting engine's database
	 */
	public String getConnectionString() {
		return connectionString;
	}

	public void setConnectionString(String connectionString) {
		this.connectionString = connectionString;
	}

	public ReportType getReportType() {
		return reportType;
	}

	public void setReportType(ReportType reportType) {
		this.reportType = reportType;
	}

	/**
	 * @return the top report category, 0 for an ordinary report
	 */
	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public List<MeasureVO> getDefaultMeasures() {
		return defaultMeasures;
	}

	public void setDefaultMeasures(List<MeasureVO> defaultMeasures) {
		this.defaultMeasures = defaultMeasures;
	}

	public void setDefaultDimension(Map<String, Integer> defaultDimension) {
		this.defaultDimension = defaultDimension;
	}

	public List<AnalyticCondition> getAnalyticConditions() {
		return analyticConditions;
	}

	public void setAnalyticConditions(List<AnalyticCondition> analyticConditions) {
		this.analyticConditions = analyticConditions;
	}

	public TrendAnalyticCondition getTrendAnalyticCondition() {
		return trendAnalyticCondition;
	}

	public void setTrendAnalyticCondition(TrendAnalyticCondition trendAnalyticCondition) {
		this.trendAnalyticCondition = trendAnalyticCondition;
	}

	public TopnAnalyticCondition getTopnAnalyticCondition() {
		return topnAnalyticCondition;
	}

	public void setTopnAnalyticCondition(TopnAnalyticCondition topnAnalyticCondition) {
		this.topnAnalyticCondition = topnAnalyticCondition;
	}

	public List<DimensionFilter> getDimSecurityFilters() {
		return dimSecurityFilters;
	}

	public void setDimSecurityFilters(List<DimensionFilter> dimSecurityFilters) {
		this.dimSecurityFilters = dimSecurityFilters;
	}

	public List<DimensionFilter> getDimSessionFilters() {
		return dimSessionFilters;
	}

	public void setDimSessionFilters(List<DimensionFilter> dimSessionFilters) {
		this.dimSessionFilters = dimSessionFilters;
	}

	public List<DimensionFilter> getDimContextFilters() {
		return dimContextFilters;
	}

	public void setDimContextFilters(List<DimensionFilter> dimContextFilters) {
		this.dimContextFilters = dimContextFilters;
	}

	/**
	 * @return whether the user's context filters are added to the request
	 */
	public boolean isIncludeContextFilters() {
		return includeContextFilters;
	}

	public void setIncludeContextFilters(boolean includeContextFilters) {
		this.includeContextFilters = includeContextFilters;
	}

	/**
	 * @return whether the user's session filters are added to the request
	 */
	public boolean isIncludeSessionFilters() {
		return includeSessionFilters;
	}

	public void setIncludeSessionFilters(boolean includeSessionFilters) {
		this.includeSessionFilters = includeSessionFilters;
	}

	/**
	 * @return whether the filters stored with the template (getTemplateId) are added to the request
	 */
	public boolean isIncludeTemplateFilters() {
		return includeTemplateFilters;
	}

	public void setIncludeTemplateFilters(boolean includeTemplateFilters) {
		this.includeTemplateFilters = includeTemplateFilters;
	}

	/**
	 * @return the id of the template the request was made from
	 */
	public String getTemplateId() {
		return templateId;
	}

	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}
}
