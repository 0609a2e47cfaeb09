package com.melnenix.viewer.crosstab.forms;

import com.dorsavik.expensemap.util.ExpenseMapAppProperties;

import java.util.List;

import org.apache.struts.util.LabelValueBean;
import org.apache.struts.validator.ValidatorForm;

/**
 * Form of the Create Crosstab panel: the row and column dimensions chosen (one slot each up to
 * the configured maximum, with the level and number of rows shown of each when the dimension
 * preferences are overridden), the measures, the crosstab type (1 tabulation, 2 top report with its
 * category) and the view (table or chart, with the chart type as the ordinal of its ChartType).
 */
public class CreateCrosstabForm extends ValidatorForm {

	/**
	 * Fixed so a serialized form stays readable after the class is recompiled.
	 */
	private static final long serialVersionUID = 1L;

	private String name;
	/** Content mode: rows only, no column dimension. */
	private boolean contentType;
	private int crosstabType;
	private boolean displayChart;
	private int graphType;
	private boolean overridePreferences;
	private boolean showAsPercent;
	private boolean canCreateTopReport;
	private String topReportCategory;
	private String selectedMeasure;
	/**
	 * Null until set, unlike the dimension arrays, which the constructor always creates.
	 */
	private String[] selectedMeasures;
	private String[] selectedRowDimension;
	private String[] selectedRowDimensionLevel;
	private String[] selectedRowDimensionVal;
	private String[] selectedColumnDimension;
	private String[] selectedColumnDimensionLevel;
	private String[] selectedColumnDimensionVal;
	/**
	 * The option lists are null until filled by whoever prepares the panel; the form never builds
	 * them.
	 */
	private List<LabelValueBean> dimensions;
	private List<LabelValueBean> displayMeasures;
	private List<LabelValueBean> graphTypes;
	private List<LabelValueBean> topReportCategoriesList;

	/**
	 * The row dimension slots start empty, one for each row dimension a crosstab may have, so the
	 * panel can put its default row dimension into the first.
	 */
	public CreateCrosstabForm() {
		// The slot count is read once per form, so a property change affects only forms created
		// later; a negative maximum throws NegativeArraySizeException and zero gives no slots.
		int maxNoOfRow = getMaxNoOfRow();
		// Index i of the dimension, level and value arrays describes the same slot.
		selectedRowDimension = new String[maxNoOfRow];
		selectedRowDimensionLevel = new String[maxNoOfRow];
		selectedRowDimensionVal = new String[maxNoOfRow];
		int maxNoOfColumn = getMaxNoOfColumn();
		selectedColumnDimension = new String[maxNoOfColumn];
		selectedColumnDimensionLevel = new String[maxNoOfColumn];
		selectedColumnDimensionVal = new String[maxNoOfColumn];
	}

	/**
	 * @return the number of row dimensions a crosstab may have
	 */
	public int getMaxNoOfRow() {
		// Read from the application properties on every call, not cached by the form.
		return ExpenseMapAppProperties.getCrosstabMaxnoOfRows();
	}

	/**
	 * @return the number of column dimensions a crosstab may have
	 */
	public int getMaxNoOfColumn() {
		return ExpenseMapAppProperties.getCrosstabMaxnoOfColumns();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The get prefix still makes contentType a bean property that Struts can read and fill.
	 */
	public boolean getContentType() {
		return contentType;
	}

	public void setContentType(boolean contentType) {
		this.contentType = contentType;
	}

	public int getCrosstabType() {
		return crosstabType;
	}

	public void setCrosstabType(int crosstabType) {
		this.crosstabType = crosstabType;
	}

	public boolean isDisplayChart() {
		return displayChart;
	}

	public void setDisplayChart(boolean displayChart) {
		this.displayChart = displayChart;
	}

	public int getGraphType() {
		return graphType;
	}

	public void setGraphType(int graphType) {
		this.graphType = graphType;
	}

	public boolean isOverridePreferences() {
		return overridePreferences;
	}

	public void setOverridePreferences(boolean overridePreferences) {
		this.overridePreferences = overridePreferences;
	}

	public boolean isShowAsPercent() {
		return showAsPercent;
	}

	public void setShowAsPercent(boolean showAsPercent) {
		this.showAsPercent = showAsPercent;
	}

	public boolean isCanCreateTopReport() {
		return canCreateTopReport;
	}

	public void setCanCreateTopReport(boolean canCreateTopReport) {
		this.canCreateTopReport = canCreateTopReport;
	}

	public String getTopReportCategory() {
		return topReportCategory;
	}

	public void setTopReportCategory(String topReportCategory) {
		this.topReportCategory = topReportCategory;
	}

	public String getSelectedMeasure() {
		return selectedMeasure;
	}

	public void setSelectedMeasure(String selectedMeasure) {
		this.selectedMeasure = selectedMeasure;
	}

	public String[] getSelectedMeasures() {
		return selectedMeasures;
	}

	public void setSelectedMeasures(String[] selectedMeasures) {
		this.selectedMeasures = selectedMeasures;
	}

	public String[] getSelectedRowDimension() {
		// Returns the array itself, so writing into an element changes the form.
		return selectedRowDimension;
	}

	public void setSelectedRowDimension(String[] selectedRowDimension) {
		// Replaces the array whole, so its length may then differ from getMaxNoOfRow.
		this.selectedRowDimension = selectedRowDimension;
	}

	public String[] getSelectedRowDimensionLevel() {
		return selectedRowDimensionLevel;
	}

	public void setSelectedRowDimensionLevel(String[] selectedRowDimensionLevel) {
		this.selectedRowDimensionLevel = selectedRowDimensionLevel;
	}

	public String[] getSelectedRowDimensionVal() {
		return selectedRowDimensionVal;
	}

	public void setSelectedRowDimensionVal(String[] selectedRowDimensionVal) {
		this.selectedRowDimensionVal = selectedRowDimensionVal;
	}

	public String[] getSelectedColumnDimension() {
		return selectedColumnDimension;
	}

	public void setSelectedColumnDimension(String[] selectedColumnDimension) {
		this.selectedColumnDimension = selectedColumnDimension;
	}

	public String[] getSelectedColumnDimensionLevel() {
		return selectedColumnDimensionLevel;
	}

	public void setSelectedColumnDimensionLevel(String[] selectedColumnDimensionLevel) {
		this.selectedColumnDimensionLevel = selectedColumnDimensionLevel;
	}

	public String[] getSelectedColumnDimensionVal() {
		return selectedColumnDimensionVal;
	}

	public void setSelectedColumnDimensionVal(String[] selectedColumnDimensionVal) {
		this.selectedColumnDimensionVal = selectedColumnDimensionVal;
	}

	public List<LabelValueBean> getDimensions() {
		return dimensions;
	}

	public void setDimensions(List<LabelValueBean> dimensions) {
		this.dimensions = dimensions;
	}

	public List<LabelValueBean> getDisplayMeasures() {
		return displayMeasures;
	}

	public void setDisplayMeasures(List<LabelValueBean> displayMeasures) {
		this.displayMeasures = displayMeasures;
	}

	public List<LabelValueBean> getGraphTypes() {
		return graphTypes;
	}

	public void setGraphTypes(List<LabelValueBean> graphTypes) {
		this.graphTypes = graphTypes;
	}

	public List<LabelValueBean> getTopReportCategoriesList() {
		return topReportCategoriesList;
	}

	public void setTopReportCategoriesList(List<LabelValueBean> topReportCategoriesList) {
		this.topReportCategoriesList = topReportCategoriesList;
	}
}
