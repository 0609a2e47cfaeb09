package com.melnenix.viewer.cubeselect.form;

import com.dorsavik.expensemap.model3.DataSet;

import java.util.List;

import org.apache.struts.action.ActionForm;
import org.apache.struts.util.LabelValueBean;

/**
 * The cube selection page: the companies and the data sets of the chosen company the user may
 * open, the chosen ones, and the summary (measure totals, dimension member counts) of the chosen
 * data set.
 */
public class CubeSelectViewForm extends ActionForm {

    /**
     * Fixed serial version for this serializable form, so serialized instances stay compatible
     * while the fields are unchanged.
     */
    private static final long serialVersionUID = 1L;

    private List<LabelValueBean> companies;

    /**
     * The data set list in selCompaniesDatasets holds the data sets of this company.
     */
    private String selectedCompanyId;

    /** The data sets of the chosen company. */
    private List<LabelValueBean> selCompaniesDatasets;

    /**
     * The data set chosen from selCompaniesDatasets.
     */
    private String selectedDataSetId;

    /**
     * The data set summarised by measures and dimensions.
     */
    private DataSet selectedDataSet;

    /** Measure display names with their totals. */
    private List<LabelValueBean> measures;

    /** Dimension display names with their member counts. */
    private List<LabelValueBean> dimensions;

    public List<LabelValueBean> getCompanies() {
        return companies;
    }

    public void setCompanies(List<LabelValueBean> companies) {
        this.companies = companies;
    }

    public String getSelectedCompanyId() {
        return selectedCompanyId;
    }

    public void setSelectedCompanyId(String selectedCompanyId) {
        this.selectedCompanyId = selectedCompanyId;
    }

    public List<LabelValueBean> getSelCompaniesDatasets() {
        return selCompaniesDatasets;
    }

    public void setSelCompaniesDatasets(List<LabelValueBean> selCompaniesDatasets) {
        this.selCompaniesDatasets = selCompaniesDatasets;
    }

    public String getSelectedDataSetId() {
        return selectedDataSetId;
    }

    public void setSelectedDataSetId(String selectedDataSetId) {
        this.selectedDataSetId = selectedDataSetId;
    }

    public DataSet getSelectedDataSet() {
        return selectedDataSet;
    }

    public void setSelectedDataSet(DataSet selectedDataSet) {
        this.selectedDataSet = selectedDataSet;
    }

    public List<LabelValueBean> getMeasures() {
        return measures;
    }

    public void setMeasures(List<LabelValueBean> measures) {
        this.measures = measures;
    }

    public List<LabelValueBean> getDimensions() {
        return dimensions;
    }

    public void setDimensions(List<LabelValueBean> dimensions) {
        this.dimensions = dimensions;
    }
}
