/*
 * Struts form bean that carries the cube preference screen's values between the request and the
 * action. Struts calls reset before it copies request parameters in, so each field that reset
 * clears reads as an empty string unless the request supplies it. The two dataset fields are left
 * out of reset and keep whatever they held before.
 */
package com.melnenix.viewer.preferences.actionforms;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class CubePreferencesForm extends ActionForm {

    private static final long serialVersionUID = 3152446306321324265L;
    private String  operation;
    private String  sessionFilter;
    private String  currentSessionFilterName;
    private String  currentSessionFilterDesc;
    private String  searchDimension;
    private String  searchAttribute;
    private String  initialPageType;
    private String  initialPageView;
    private boolean defaultDataset;
    private String datasetDisplayName;
    
    public CubePreferencesForm() {
        super();
    }

    /**
     * Sets the eight string fields to "" rather than null, so readers of the form can call string
     * methods on them without a null check. defaultDataset and datasetDisplayName are not touched,
     * so a value set on an earlier request survives on a reused form instance.
     */
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        currentSessionFilterDesc = "";
        currentSessionFilterName = "";
        sessionFilter = "";
        operation = "";
        initialPageView = "";
        initialPageType = "";
        searchAttribute = "";
        searchDimension = "";
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getSessionFilter() {
        return sessionFilter;
    }

    public void setSessionFilter(String sessionFilter) {
        this.sessionFilter = sessionFilter;
    }

    public String getCurrentSessionFilterName() {
        return currentSessionFilterName;
    }

    public void setCurrentSessionFilterName(String currentSessionFilterName) {
        this.currentSessionFilterName = currentSessionFilterName;
    }

    public String getCurrentSessionFilterDesc() {
        return currentSessionFilterDesc;
    }

    public void setCurrentSessionFilterDesc(String currentSessionFilterDesc) {
        this.currentSessionFilterDesc = currentSessionFilterDesc;
    }

    public String getSearchDimension() {
        return searchDimension;
    }

    public void setSearchDimension(String searchDimension) {
        this.searchDimension = searchDimension;
    }

    public String getSearchAttribute() {
        return searchAttribute;
    }

    public void setSearchAttribute(String searchAttribute) {
        this.searchAttribute = searchAttribute;
    }

    public String getInitialPageType() {
        return initialPageType;
    }

    public void setInitialPageType(String initialPageType) {
        this.initialPageType = initialPageType;
    }

    public String getInitialPageView() {
        return initialPageView;
    }

    public void setInitialPageView(String initialPageView) {
        this.initialPageView = initialPageView;
    }

    /**
     * The boolean getter uses the get prefix rather than is, so bean property access resolves
     * defaultDataset through this method.
     */
    public boolean getDefaultDataset() {
        return defaultDataset;
    }

    /**
     * The parameter is a boolean flag despite its name; it only sets whether the dataset is the
     * default.
     */
    public void setDefaultDataset(boolean defaultDatasetId) {
        this.defaultDataset = defaultDatasetId;
    }

    public String getDatasetDisplayName() {
        return datasetDisplayName;
    }

    public void setDatasetDisplayName(String datasetDisplayName) {
        this.datasetDisplayName = datasetDisplayName;
    }
}
