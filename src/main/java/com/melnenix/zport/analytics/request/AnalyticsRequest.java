/*
 * Holds one report request: identity and scheduling properties, the measures and dimensions to
 * report on, the conditions that restrict the data, and three arrays of dimension filters. The
 * measure list is split on demand into base measures, which have no formula, and calculated
 * measures, which have one. Dimension objects are built lazily from the name-to-level map and
 * cached. hasPercentOfTotalBasedCondition scans the conditions for a cube-total or drill-point
 * percentage option.
 */
package com.melnenix.zport.analytics.request;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * An Analytics Request is a request for a report. It contains everything needed
 * to produce the report, except static metadata about the cube.
 * 
 */
public class AnalyticsRequest {

	private int id;
	protected String reportName;
	private String description;
	private String userId;
	private int priority;
	private String dateSubmitted;
	private String expirationDate;
	private String connectionString;
	private String reportType;
	
	private List<MeasureInfo> defaultMeasures = null;
	private String defaultAttribute = "full_nm";
	/**
	 * Each entry becomes a Dimension in getBaseDimensions, with the value used as its level count.
	 */
	private Map<String, Integer> defaultDimension; //dimension name, level
	/**
	 * Built on the first getBaseDimensions call and cached; later changes to defaultDimension are
	 * not reflected.
	 */
	private List<Dimension> baseDimensions;
	
	protected List<AnalyticConditionVO> analyticConditions;
	protected TrendAnalyticCondition trendAnalyticCondition;
	protected TopnAnalyticCondition topnAnalyticCondition;

	protected DimensionFilter[] dimSecurityFilters;
	protected DimensionFilter[] dimSessionFilters;
	protected DimensionFilter[] dimContextFilters;

	private int category;

	/**
	 * @return the analyticConditions
	 */
	public List<AnalyticConditionVO> getAnalyticConditions() {
		return analyticConditions;
	}
		
	/**
	 * @param analyticConditions the analyticConditions to set
	 */
	public void setAnalyticConditions(List<AnalyticConditionVO> analyticConditions) {
		this.analyticConditions = analyticConditions;
	}

	
	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}


	public String getDateSubmitted() {
		return dateSubmitted;
	}

	public void setDateSubmitted(String dateSubmitted) {
		this.dateSubmitted = dateSubmitted;
	}

	public String getDefaultAttribute() {
		// XStream runs no field initializer: a request without the element (the web application writes none) reads the default
		return defaultAttribute == null ? "full_nm" : defaultAttribute;
	}

	public void setDefaultAttribute(String defaultAttribute) {
		this.defaultAttribute = defaultAttribute;
	}

	public final List<MeasureInfo> getDefaultMeasures() {
		return defaultMeasures;
	}

	/**
	 * defaultMeasures must be non-null. A new list is returned on each call, in the original
	 * order. With measure A having no formula and B having "x+y", this gives [A] and
	 * getCalculatedMeasures gives [B], so the two split the list between them.
	 */
	public List<MeasureInfo> getBaseMeasures() {
		List<MeasureInfo> baseMeasures = new ArrayList<MeasureInfo>();
		for (MeasureInfo measureInfo : defaultMeasures) {
			if (StringUtils.isEmpty(measureInfo.getFormula()))
				baseMeasures.add(measureInfo);
		}
		return baseMeasures;
	}

	public List<MeasureInfo> getCalculatedMeasures() {
		List<MeasureInfo> calMeasures = new ArrayList<MeasureInfo>();
		for (MeasureInfo measureInfo : defaultMeasures) {
			if (StringUtils.isNotEmpty(measureInfo.getFormula()))
				calMeasures.add(measureInfo);
		}
		return calMeasures;		
	}

	public final void setDefaultMeasures(List<MeasureInfo> defaultMeasures) {
		this.defaultMeasures = defaultMeasures;
	}

	public final List<Dimension> getBaseDimensions() {
		
		// defaultDimension must be non-null on the first call. The list follows the map's key
		// iteration order, and callers get the cached list itself, so changes they make to it
		// persist.
		if(baseDimensions == null){
			baseDimensions = new ArrayList<Dimension>(defaultDimension.size());
			for (String dimKeys : defaultDimension.keySet()) {
				Dimension dim = new Dimension(dimKeys, defaultDimension.get(dimKeys));
				baseDimensions.add(dim);
			}
		}
		
		return baseDimensions;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public DimensionFilter[] getDimContextFilters() {
		return dimContextFilters;
	}

	public void setDimContextFilters(DimensionFilter[] dimContextFilters) {
		this.dimContextFilters = dimContextFilters;
	}

	public DimensionFilter[] getDimSecurityFilters() {
		return dimSecurityFilters;
	}

	public void setDimSecurityFilters(DimensionFilter[] dimSecurityFilters) {
		this.dimSecurityFilters = dimSecurityFilters;
	}

	public DimensionFilter[] getDimSessionFilters() {
		return dimSessionFilters;
	}

	public void setDimSessionFilters(DimensionFilter[] dimSessionFilters) {
		this.dimSessionFilters = dimSessionFilters;
	}

	public String getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(String expirationDate) {
		this.expirationDate = expirationDate;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public String getReportName() {
		return reportName;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getReportType() {
		return reportType;
	}

	public void setReportType(String reportType) {
		this.reportType = reportType;
	}

	public String getConnectionString() {
		return connectionString;
	}

	public void setConnectionString(String connectionString) {
		this.connectionString = connectionString;
	}
	
	/**
	 * analyticConditions must be non-null. Returns true at the first cube-total or drill-point
	 * option; NONE, PERCENT_OF_NODE_TOTAL and a null option do not count.
	 */
	public final boolean hasPercentOfTotalBasedCondition(){
		for(AnalyticConditionVO condition: analyticConditions){
			if(PercentTotalOptions.PERCENT_OF_CUBE_TOTAL.equals(condition.getPercentTotalOption()))
				return true;
			
			if(PercentTotalOptions.PERCENT_OF_DRILL_POINT.equals(condition.getPercentTotalOption()))
				return true;
		}
		return false;
	}
	
	public TrendAnalyticCondition getTrendAnalyticCondition() {
		return trendAnalyticCondition;
	}
	
	public void setTrendAnalyticCondition(TrendAnalyticCondition trendAnalyticCondition) {
		this.trendAnalyticCondition = trendAnalyticCondition;
	}
	
	public TopnAnalyticCondition getTopnAnalyticCondition(){
		return topnAnalyticCondition;
	}
	
	public void setTopnAnalyticCondition(TopnAnalyticCondition topnAnalyticCondition){
		this.topnAnalyticCondition = topnAnalyticCondition;
	}
}
