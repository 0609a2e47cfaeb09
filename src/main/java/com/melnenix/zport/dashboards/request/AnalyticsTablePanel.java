package com.melnenix.zport.dashboards.request;

import com.melnenix.zport.dashboards.analytics.render.AnalyticCondition;
import com.melnenix.zport.dashboards.analytics.render.ColumnVO;
import com.melnenix.zport.dashboards.analytics.render.MeasureVO;
import java.util.List;

/**
 * An analytics report panel shown as a table: the report (its type and the id of the tables the
 * report server wrote), the columns, conditions and measures shown.
 */
public class AnalyticsTablePanel extends DashboardPanel {

	private String reportId;
	private String eriId;
	/**
	 * Stored as given, with no check against the four names listed in the getter.
	 */
	private String reportType;
	private String baseDimension;
	/**
	 * The setters keep the caller's list objects, so later changes to those lists show through the
	 * getters.
	 */
	private List<ColumnVO> columns;
	private List<AnalyticCondition> conditions;
	private List<MeasureVO> measures;
	/**
	 * Set independently of the conditions list; nothing here keeps the two in step.
	 */
	private String conditionString;

	public void setReportId(String reportId) {
		this.reportId = reportId;
	}

	/**
	 * @return the report server's id of the report, the suffix of its analytics_* tables
	 */
	public String getEriId() {
		return eriId;
	}

	public void setEriId(String eriId) {
		this.eriId = eriId;
	}

	/**
	 * @return DIMENSION, TRANSACTION, TREND or TOPN
	 */
	public String getReportType() {
		return reportType;
	}

	public void setReportType(String reportType) {
		this.reportType = reportType;
	}

	public String getBaseDimension() {
		return baseDimension;
	}

	public void setBaseDimension(String baseDimension) {
		this.baseDimension = baseDimension;
	}

	public List<ColumnVO> getColumns() {
		return columns;
	}

	public void setColumns(List<ColumnVO> columns) {
		this.columns = columns;
	}

	public List<AnalyticCondition> getConditions() {
		return conditions;
	}

	public void setConditions(List<AnalyticCondition> conditions) {
		this.conditions = conditions;
	}

	public List<MeasureVO> getMeasures() {
		return measures;
	}

	public void setMeasures(List<MeasureVO> measures) {
		this.measures = measures;
	}

	/**
	 * @return the report's criteria as text
	 */
	public String getConditionString() {
		return conditionString;
	}

	public void setConditionString(String conditionString) {
		this.conditionString = conditionString;
	}
}
