package com.dorsavik.cubem.model;

import com.dorsavik.acl.model.ACUser;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

/**
 *
 * EMCubePreference defines the Cube preferences. Preferences include default EM settings that the user defined
 * such as which measures to display when a dimension is first selected, the number of rows to display, etc.
 *
 */
public interface EMCubePreferences extends Serializable {
    /**
     * Page keys are plain strings compared with what getViewInitialPage stores. Some contain
     * spaces, so the exact spelling matters.
     */
    public final static String PAGE_DIMENSION = "Dimensions";
    public final static String PAGE_SEARCH = "Search";
    public final static String PAGE_CHART_CROSSTAB = "Chart-XTab";
    public final static String PAGE_ALL_ANALYTICS = "Analytic";
    public final static String PAGE_ALL_NEW_DASHBOARDS = "All New Dashboards";
    public final static String PAGE_NEW_DASHBOARD = "New Dashboard";
    public final static String PAGE_ALL_BOOKMARKS = "All Bookmarks";
    public final static String PAGE_BOOKMARK = "Bookmark";
    public final static String PAGE_ALL_REPORTS = "All Reports";
    public final static String PAGE_REPORT = "Report";
    /**
     * Can be used as a page key when no initial page applies.
     */
    public final static String NOT_APPLICABLE = "NotApplicable";
    public final static String PAGE_TOP_REPORTS = "Top Reports";
    /**
     * Unlike the other page keys, this one is written in camelCase.
     */
    public final static String PAGE_ALL_ALERTS = "alertPage";

    public String getId();

    public void setId(String id);

    public String getViewInitialPage();

    public void setViewInitialPage(String viewInitialPage);

    /**
     * The "Intial" misspelling is part of the property name, so correcting it would change the
     * bean property.
     */
    public String getIntialPageObjectID();

    public void setIntialPageObjectID(String objectID);

    /**
     * The session filter may be held directly, and getSavedSessionFilterID gives the id of the
     * saved filter alongside it.
     */
    public Filter getSessionFilter();

    public void setSessionFilter(Filter sessionFilter);

    public String getSavedSessionFilterID();

    public void setSavedSessionFilterID(String savedSessionFilterID);

    public CubeMeta getCubeMeta();

    public void setCubeMeta(CubeMeta cubeMeta);

    public DimensionMeta getSearchDimension();

    public void setSearchDimension(DimensionMeta searchDimension);

    public ColumnMeta getSearchAttribute();

    public void setSearchAttribute(ColumnMeta searchAttribute);

    public ACUser getAcUser();

    public void setAcUser(ACUser acUser);

    public Set<EMMeasurePreferences> getMeasurePreferences();

    public void addMeasurePreference(EMMeasurePreferences measurePreference);

    public void removeMeasurePreference(EMMeasurePreferences measurePreference);

    /**
     * Finds the preference for one measure. What comes back for a measure with no preference
     * depends on the implementation.
     */
    public EMMeasurePreferences getMeasurePreferenceByMeasure(MeasureMeta measure);

    /**
     * Transaction detail columns are kept in a List, so their order is kept.
     * clearTransactionDetails empties that list.
     */
    public List<ColumnMeta> getTransactionDetails();

    public void setTransactionDetails(List<ColumnMeta> transactionDetails);

    public void addTransactionDetailColumn(ColumnMeta transactionDetailColumn);

    public void clearTransactionDetails();

    /**
     * This list has no setter, and its entries carry their own display order.
     */
    public List<EMTransactionPreferences> getTransactionPreferences();

    public boolean isDefaultDataset();

    public void setDefaultDataset(boolean isDefaultDataset);

    /**
     * Transaction column layout chosen for this cube; null when none is chosen.
     */
    public void setTransactionPrefMaster(EMTransactionPreferencesMaster transactionPrefMaster);

    /**
     * How the user is told that a report or a feedback of this cube has finished: by email and/or
     * in the application.
     */
    public boolean isReportEmailNotification();

    public boolean isReportAppNotification();

    public boolean isFeedbackEmailNotification();

    public boolean isFeedbackAppNotification();
}
