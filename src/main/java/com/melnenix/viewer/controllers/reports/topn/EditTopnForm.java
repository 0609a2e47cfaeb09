package com.melnenix.viewer.controllers.reports.topn;

import com.melnenix.viewer.reports.Category;
import com.melnenix.viewer.reports.TopnReportMeta;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * Struts form bean of the top-n reports screen (ManageTopnReportAction): the categories with
 * reports, two to a row, the reports of each category by category name, the category images,
 * the user's report permissions, and the report exported to HTML or Excel (chart id, type,
 * name, its meta and category).
 */
public class EditTopnForm extends ActionForm {

	private static final long serialVersionUID = 1L;

	private String operation;

	/**
	 * Each array is one display row of one or two categories, filled by listTopn; it stays null
	 * until set, and again after reset.
	 */
	private List<Category[]> categories;

	/**
	 * The reference is kept as given, so this is the action's shared static map; a change made
	 * through the form would reach every request.
	 */
	private Map<String, String> imageMap;

	private boolean canCreateTopReports;

	private boolean canCreateAnalyticsReports;

	private boolean canViewAnalyticsReports;

	private boolean canViewDashboardTopReports;

	private boolean hideOwnerIcon;

	/**
	 * Zero after reset; the export actions read it as the id of the chart to export.
	 */
	private int exportChartId;

	private String exportChartType;

	private String exportReportName;

	private TopnReportMeta exportChartMeta;

	private Category exportCategoryMeta;

	/**
	 * Starts non-null, so a lookup never fails on the map itself; keys are category names.
	 */
	private Map<String, List<TopnReportMeta>> topNReports = new HashMap<String, List<TopnReportMeta>>();

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public List<Category[]> getCategories() {
		return categories;
	}

	public void setCategories(List<Category[]> categories) {
		this.categories = categories;
	}

	public Map<String, String> getImageMap() {
		return imageMap;
	}

	public void setImageMap(Map<String, String> imageMap) {
		this.imageMap = imageMap;
	}

	public boolean isCanCreateTopReports() {
		return canCreateTopReports;
	}

	public void setCanCreateTopReports(boolean canCreateTopReports) {
		this.canCreateTopReports = canCreateTopReports;
	}

	public boolean isCanCreateAnalyticsReports() {
		return canCreateAnalyticsReports;
	}

	public void setCanCreateAnalyticsReports(boolean canCreateAnalyticsReports) {
		this.canCreateAnalyticsReports = canCreateAnalyticsReports;
	}

	public boolean isCanViewAnalyticsReports() {
		return canViewAnalyticsReports;
	}

	public void setCanViewAnalyticsReports(boolean canViewAnalyticsReports) {
		this.canViewAnalyticsReports = canViewAnalyticsReports;
	}

	public boolean isCanViewDashboardTopReports() {
		return canViewDashboardTopReports;
	}

	public void setCanViewDashboardTopReports(boolean canViewDashboardTopReports) {
		this.canViewDashboardTopReports = canViewDashboardTopReports;
	}

	public boolean isHideOwnerIcon() {
		return hideOwnerIcon;
	}

	public void setHideOwnerIcon(boolean hideOwnerIcon) {
		this.hideOwnerIcon = hideOwnerIcon;
	}

	public int getExportChartId() {
		return exportChartId;
	}

	public void setExportChartId(int exportChartId) {
		this.exportChartId = exportChartId;
	}

	public String getExportChartType() {
		return exportChartType;
	}

	public void setExportChartType(String exportChartType) {
		this.exportChartType = exportChartType;
	}

	public String getExportReportName() {
		return exportReportName;
	}

	public void setExportReportName(String exportReportName) {
		this.exportReportName = exportReportName;
	}

	public TopnReportMeta getExportChartMeta() {
		return exportChartMeta;
	}

	public void setExportChartMeta(TopnReportMeta exportChartMeta) {
		this.exportChartMeta = exportChartMeta;
	}

	public Category getExportCategoryMeta() {
		return exportCategoryMeta;
	}

	public void setExportCategoryMeta(Category exportCategoryMeta) {
		this.exportCategoryMeta = exportCategoryMeta;
	}

	/**
	 * @param categoryName the name of a category
	 * @return the reports of the category, or null if it has none
	 */
	public List<TopnReportMeta> getTopNReports(String categoryName) {
		return topNReports.get(categoryName);
	}

	/**
	 * @param categoryName the name of a category
	 * @param reports the reports of the category
	 */
	public void setTopNReports(String categoryName, List<TopnReportMeta> reports) {
		// A second list for the same name replaces the first, so categories that share a name
		// share one entry.
		topNReports.put(categoryName, reports);
	}

	/**
	 * Clears the categories, reports, permissions and the exported report.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Struts calls reset before filling the form from a request; the action also calls it when
		// a permission check fails, so no data from earlier is left for the page.
		operation = null;
		categories = null;
		imageMap = null;
		// Replaced rather than set to null, so getTopNReports still works after reset.
		topNReports = new HashMap<String, List<TopnReportMeta>>();
		canCreateTopReports = false;
		canCreateAnalyticsReports = false;
		canViewAnalyticsReports = false;
		canViewDashboardTopReports = false;
		hideOwnerIcon = false;
		exportChartId = 0;
		exportChartType = null;
		exportReportName = null;
		exportChartMeta = null;
		exportCategoryMeta = null;
	}
}
