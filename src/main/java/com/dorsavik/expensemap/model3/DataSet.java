/*
 * Describes a dataset as a secured object: it declares the permission names that can be granted on
 * a dataset, and accessors for its descriptive text, feature switches, engine addresses and
 * attached objects. The dataset links to its cube metadata, company, security filters, engine
 * agents and online feedback configuration, while OlapAgent, SecurityFilter and
 * OnlineFeedbackConfiguration each point back through their own getDataSet and setDataSet. Nothing
 * in these declarations keeps the two directions of a link in step, so a caller that attaches or
 * detaches one of these objects has to set both sides itself.
 */
package com.dorsavik.expensemap.model3;

import com.dorsavik.acl.model.ACCompany;
import com.dorsavik.acl.model.SecuredObject;
import com.dorsavik.cubem.model.CubeMeta;

import java.util.List;

public interface DataSet extends SecuredObject {

    /**
     * Each PERM_ constant is the permission string itself, not its Java name; View, Edit, Delete
     * and ModifyPermissions are the same strings SecurityFilter declares, so the string alone does
     * not tell which kind of object a grant was made on.
     */
    String PERM_VIEW_ALERTS = "ViewAlerts";

    String PERM_VIEW_DIMENSIONAL_EXPLORER = "ViewDimensionalExplorer";

    String PERM_VIEW_TABULATIONS = "ViewTabulations";

    String PERM_CREATE_TABULATION = "CreateTabulation";

    String PERM_TABULATIONS_ADMINISTRATION = "TabulationsAdministration";

    String PERM_ENABLE_ONLINE_FEEDBACK = "EnableOnlineFeedback";

    String PERM_VIEWDIMENSIONS = "ViewDimensions";

    String PERM_VIEWBOOKMARKS = "ViewBookmarks";

    String PERM_VIEWATTACHMENTS = "ViewAttachments";

    String PERM_VIEWSEARCH = "ViewSearch";

    String PERM_VIEWFEEDBACK = "ViewFeedback";

    String PERM_VIEWANALYTICS = "ViewAnalytics";

    String PERM_VIEWPREFERENCES = "ViewPreferences";

    String PERM_ADMINBOOKMARKS = "AdminBookmarks";

    String PERM_ADMINATTACHMENTS = "AdminAttachments";

    String PERM_ADMINANALYTICS = "AdminAnalytics";

    String PERM_CREATEBOOKMARK = "CreateBookmark";

    String PERM_CREATEANALYTIC = "CreateAnalytic";

    String PERM_CREATEDIMENSION = "CreateDimension";

    String PERM_CREATEMEASURE = "CreateMeasure";

    String PERM_CREATEFEEDBACK = "CreateFeedback";

    String PERM_CREATEMAPPING = "CreateMapping";

    String PERM_CREATEATTACHMENT = "CreateAttachment";

    String PERM_CREATESECURITYFILTER = "CreateSecurityFilter";

    String PERM_CREATEPGMREQUEST = "CreatePGMRequest";

    String PERM_MANAGEFEEDBACK = "ManageFeedback";

    String PERM_APPROVEFEEDBACK = "ApproveFeedback";

    String PERM_REJECTFEEDBACK = "RejectFeedback";

    String PERM_SUBMITFEEDBACK = "SubmitFeedback";

    String PERM_DELETEFEEDBACK = "DeleteFeedback";

    String PERM_VIEW = "View";

    String PERM_VIEWDATA = "ViewData";

    String PERM_EDIT = "Edit";

    String PERM_DELETE = "Delete";

    String PERM_MODIFYPERMISSIONS = "ModifyPermissions";

    String PERM_CREATENEWDASHBOARD = "CreateNewDashboard";

    String PERM_VIEWNEWDASHBOARD = "ViewNewDashboard";

    String PERM_EXPORTTOPDFFORNEWDASHBOARD = "ExportToPdfForNewDashboard";

    String PERM_VIEWTOPREPORTS = "ViewTopReports";

    String PERM_CREATETOPREPORTS = "CreateTopReports";

    /** View all feedback */
    String PERM_VIEWALLFEEDBACKS = "RestrictedUserViewFeedback";

    /**
     * As with the constant just above it, the stored value differs from the Java name, so
     * comparisons must use the value, for example ViewAdvancedTopReport, rather than the
     * identifier.
     */
    String PERM_VIEWCOGNSREPORT = "ViewAdvancedTopReport";

    /**
     * Holds each of the 42 permission constants above exactly once, in an order that differs from
     * their declaration; nothing builds this array from the declarations, so a new PERM_ constant
     * is not included until it is added here by hand.
     */
    String[] ALL_PERMS = new String[] {PERM_VIEWDIMENSIONS, PERM_VIEWBOOKMARKS, PERM_VIEWATTACHMENTS, PERM_VIEWSEARCH,
            PERM_VIEWFEEDBACK, PERM_VIEWANALYTICS, PERM_VIEWPREFERENCES, PERM_ADMINBOOKMARKS, PERM_ADMINATTACHMENTS,
            PERM_ADMINANALYTICS, PERM_CREATEBOOKMARK, PERM_CREATEANALYTIC, PERM_CREATEDIMENSION, PERM_CREATEMEASURE,
            PERM_CREATEFEEDBACK, PERM_CREATEMAPPING, PERM_CREATEATTACHMENT, PERM_CREATESECURITYFILTER, PERM_MANAGEFEEDBACK,
            PERM_APPROVEFEEDBACK, PERM_REJECTFEEDBACK, PERM_SUBMITFEEDBACK, PERM_DELETEFEEDBACK, PERM_VIEW, PERM_VIEWDATA,
            PERM_EDIT, PERM_DELETE, PERM_MODIFYPERMISSIONS, PERM_CREATENEWDASHBOARD, PERM_VIEWNEWDASHBOARD,
            PERM_EXPORTTOPDFFORNEWDASHBOARD, PERM_ENABLE_ONLINE_FEEDBACK, PERM_TABULATIONS_ADMINISTRATION,
            PERM_CREATETOPREPORTS, PERM_VIEWTOPREPORTS, PERM_VIEWALLFEEDBACKS, PERM_CREATE_TABULATION, PERM_VIEW_TABULATIONS,
            PERM_VIEW_DIMENSIONAL_EXPLORER, PERM_VIEW_ALERTS, PERM_CREATEPGMREQUEST, PERM_VIEWCOGNSREPORT};

    String getId();

    void setId(String id);

    String getName();

    void setName(String name);

    String getDescription();

    void setDescription(String description);

    String getHistoryNotes();

    void setHistoryNotes(String historyNotes);

    String getDisplayName();

    void setDisplayName(String displayName);

    String getFeedbackServer();

    void setFeedbackServer(String feedbackServer);

    boolean isRestrictedUserAllowedFeedback();

    void setRestrictedUserAllowedFeedback(boolean restrictedUserAllowedFeedback);

    String getDisclaimerKey();

    void setDisclaimerKey(String disclaimerKey);

    boolean isEnabled();

    void setEnabled(boolean enabled);

    boolean isFeedbackEnabled();

    void setFeedbackEnabled(boolean feedbackEnabled);

    boolean isOnlineFeedbackEnabled();

    void setOnlineFeedbackEnabled(boolean onlineFeedbackEnabled);

    boolean isRuleTypeEnabled();

    void setRuleTypeEnabled(boolean ruleTypeEnabled);

    boolean isRestrictIncreasingHierarchyDepth();

    void setRestrictIncreasingHierarchyDepth(boolean restrictIncreasingHierarchyDepth);

    boolean isFeedbackWeightEnabled();

    void setFeedbackWeightEnabled(boolean feedbackWeightEnabled);

    boolean isBookmarkEnabled();

    void setBookmarkEnabled(boolean bookmarkEnabled);

    String getFeedBackCustomerEmail();

    void setFeedBackCustomerEmail(String feedBackCustomerEmail);

    String getFeedBackDorsavikEmail();

    void setFeedBackDorsavikEmail(String feedBackDorsavikEmail);

    /**
     * One of several engine addresses kept as separate settings: this JDBC URL, then the
     * analytics, PDF, dashboard PDF and tabulation engine URLs below, each with its own getter and
     * setter.
     */
    String getJdbcURL();

    void setJdbcURL(String jdbcAnalyticsURL);

    String getAnalyticsReportingEngineUrl();

    void setAnalyticsReportingEngineUrl(String analyticsReportingEngineUrl);

    String getAnalyticsReportingEngineJDBCUrl();

    void setAnalyticsReportingEngineJDBCUrl(String analyticsReportingEngineJDBCUrl);

    int getMaxCrossTabNodes();

    void setMaxCrossTabNodes(int maxCrossTabNodes);

    /**
     * The dataset side of the SecurityFilter link; the list held here and each filter's own
     * getDataSet are set independently.
     */
    List<SecurityFilter> getSecurityFilters();

    void setSecurityFilters(List<SecurityFilter> secFilters);

    CubeMeta getCubeMeta();

    void setCubeMeta(CubeMeta cubexmlfile);

    ACCompany getAcCompany();

    void setAcCompany(ACCompany company);

    String getPdfReportingEngineJDBCUrl();

    void setPdfReportingEngineJDBCUrl(String pdfReportingEngineJDBCUrl);

    String getDashboardPdfReportingEngineUrl();

    void setDashboardPdfReportingEngineUrl(String dashboardPdfReportingEngineUrl);

    void setOnlineFeedbackConfiguration(OnlineFeedbackConfiguration onlineFeedbackConfiguration);

    OnlineFeedbackConfiguration getOnlineFeedbackConfiguration();

    String getVersion();

    void setVersion(String serverVersion);

    /**
     * No setter is declared, so this value can only be read through this interface, unlike the
     * display name and version, which have setters.
     */
    String getDisplayNameWithVersion();

    String getTabulationReportingEngineUrl();

    void setTabulationReportingEngineUrl(String tabulationReportingEngineUrl);

    String getTabulationReportingEngineJdbcUrl();

    void setTabulationReportingEngineJdbcUrl(String tabulationReportingEngineJdbcUrl);

    /**
     * Engine agents for this dataset; each OlapAgent also carries its own DataSet reference, which
     * is set separately.
     */
    List<OlapAgent> getOlapAgents();

    void setOlapAgents(List<OlapAgent> olapAgents);

    int getJobId();

    void setJobId(int jobId);

    /**
     * The status is a free String rather than the ReportStatus enum, so any text can be stored,
     * and nothing here ties it to the job id above.
     */
    String getStatus();

    void setStatus(String status);

    int getDataExpiryPeriod();

    void setDataExpiryPeriod(int dataExpiryPeriod);

    /**
     * The flag and the notification message below are set independently; switching the flag does
     * not clear or set the message.
     */
    boolean isMaintenanceModeActivated();

    void setMaintenanceModeActivated(boolean maintenanceModeActivated);

    void setMaintenanceModeNotificationMessage(String maintenanceModeNotificationMessage);

    String getMaintenanceModeNotificationMessage();

    /**
     * Nothing in these declarations limits how many datasets can have this flag set.
     */
    void setDefaultDataset(boolean defaultDataset);

    boolean isDefaultDataset();
}
