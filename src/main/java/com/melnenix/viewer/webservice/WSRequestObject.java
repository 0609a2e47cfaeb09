/*
 * Mutable request bean naming which view to build and for whom: user, application id, domain,
 * locale, view type and view id, dataset, optional security and context filter id lists, a check
 * flag and a virtual currency. The view type is held as a string, and the ViewType overload of
 * setViewType stores the enum's number in that string. toString condenses the fields into one line
 * for logging.
 */
package com.melnenix.viewer.webservice;

import java.util.List;

public class WSRequestObject {
    private String user;
    private String appid;
    private List<String> secFilterList;
    private List<String> conFilterList;
    private String domain;
    private String locale;
    /**
     * Kept as text, so any string is accepted through the String setter; only the ViewType
     * overload limits it to the numbers 1 to 9.
     */
    private String viewType;
    private String viewid;
    private String dataset;
    private boolean doCheck;
    private String virtualCurrency;

    /**
     * Assigning false here matches the default that the seven-argument constructor also leaves in
     * place.
     */
    public WSRequestObject() {
        doCheck = false;
    }

    /**
     * The filter lists, doCheck and virtualCurrency are not set here, so the lists and the
     * currency stay null until their setters are called.
     */
    public WSRequestObject(String user, String appid, String domain, String locale, String viewType, String viewid, String dataset) {
        this.user = user;
        this.appid = appid;
        this.domain = domain;
        this.locale = locale;
        this.viewType = viewType;
        this.viewid = viewid;
        this.dataset = dataset;
    }

    public final String getAppid() {
        return appid;
    }

    public final void setAppid(String appid) {
        this.appid = appid;
    }

    public final String getUser() {
        return user;
    }

    public final void setUser(String user) {
        this.user = user;
    }

    public final String getDomain() {
        return domain;
    }

    public final void setDomain(String domain) {
        this.domain = domain;
    }

    public final String getLocale() {
        return locale;
    }

    public final void setLocale(String locale) {
        this.locale = locale;
    }

    public final String getViewid() {
        return viewid;
    }

    public final void setViewid(String viewid) {
        this.viewid = viewid;
    }

    public final String getViewType() {
        return viewType;
    }

    public final void setViewType(String viewType) {
        this.viewType = viewType;
    }

    /**
     * Use this in case ViewType enum value is available
     * @param viewType view type ViewType enum value
     */
    public final void setViewType(ViewType viewType) {
        // Stores the enum's number as text, e.g. ViewType.CROSSTABS becomes "5". A null argument
        // throws NullPointerException when getViewTypeAsInt is called on it.
        this.viewType = String.valueOf(viewType.getViewTypeAsInt());
    }

    public final String getDataset() {
        return dataset;
    }

    public final void setDataset(String dataset) {
        this.dataset = dataset;
    }

    public final boolean isDoCheck() {
        return doCheck;
    }

    public final void setDoCheck(boolean doCheck) {
        this.doCheck = doCheck;
    }

    public final List<String> getSecFilterList() {
        return secFilterList;
    }

    /**
     * The list is kept by reference, so the caller's later additions or removals show up in this
     * request.
     */
    public final void setSecFilterList(List<String> filterList) {
        this.secFilterList = filterList;
    }

    public final List<String> getConFilterList() {
        return conFilterList;
    }

    public final void setConFilterList(List<String> conFilterList) {
        this.conFilterList = conFilterList;
    }

    /**
     * The method returns string containing the values of request object.
     */
    @Override
    public String toString() {
        // doCheck and virtualCurrency are not written into this summary.
        StringBuilder strValues = new StringBuilder("WSRequestObject[");
        strValues.append(" App ID : ").append(getAppid()).append(", ");
        strValues.append(" Dataset id : ").append(getDataset()).append(", ");
        strValues.append(" Domain name : ").append(getDomain()).append(", ");
        strValues.append(" Locale : ").append(getLocale()).append(", ");
        strValues.append(" User Name : ").append(getUser()).append(", ");
        strValues.append(" View ID : ").append(getViewid()).append(", ");
        strValues.append(" View Type : ").append(getViewType());

        // A filter section is appended only when its list is non-null. An unset list leaves no
        // label at all, while an empty list prints its label followed by "[]".
        List<String> conList = this.getConFilterList();
        if (conList != null) {
            strValues.append(", Context Filters IDs : ").append(conList.toString());
        }
        List<String> secList = this.getSecFilterList();
        if (secList != null) {
            strValues.append(", Security Filters IDs : ").append(secList.toString());
        }
        strValues.append("]");

        return strValues.toString();
    }

    public final String getVirtualCurrency() {
        return virtualCurrency;
    }

    public final void setVirtualCurrency(String virtualCurrency) {
        this.virtualCurrency = virtualCurrency;
    }
}
