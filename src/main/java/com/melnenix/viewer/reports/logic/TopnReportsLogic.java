/*
 * Serves top-N reports: plain DAO pass-throughs for create, update, delete and id lookups;
 * permission checks gated by an application property; and building TopnReportMeta lists from DAO
 * beans for crosstab, analytic, bookmark and dashboard reports. Crosstab and analytic lists get
 * their statuses refreshed by bulk remote calls, and engine states are then mapped to top-report
 * status codes. getTopnByCategory is the main read path: for each kind it fetches beans, drops
 * private rows the user may not view, parses them, and appends the results in a fixed order.
 * Category reads and writes use a locale-specific column name, and regeneration resubmits every
 * crosstab report of a dataset.
 */
package com.melnenix.viewer.reports.logic;

import com.melnenix.analytics.model.helpers.AnalyticRequestDispatcher;
import com.melnenix.service.cube.cache.PermissionCacheImpl;
import com.melnenix.service.olap.exception.OlapException;
import com.melnenix.service.zport.RemoteTaskState;
import com.melnenix.util.ApplicationContextLocator;
import com.melnenix.viewer.bookmark.service.BookmarkServiceFactory;
import com.melnenix.viewer.reports.Category;
import com.melnenix.viewer.reports.TopnReportMeta;
import com.melnenix.viewer.reports.bean.TopReportMetaBean;
import com.melnenix.viewer.reports.dao.TopReportsDao;
import com.dorsavik.acl.model.ACManagerSession;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.cubem.model.EMBookmark;
import com.dorsavik.expensemap.analytic.Analytic;
import com.dorsavik.expensemap.analytic.AnalyticMaster;
import com.dorsavik.expensemap.analytic.ReportStatus;
import com.dorsavik.expensemap.crosstab.util.CrosstabService;
import com.dorsavik.expensemap.dashboard.model.Dashboard;
import com.dorsavik.expensemap.dashboard.model.DashboardPanel;
import com.dorsavik.expensemap.dashboard.service.impl.DashboardServiceImpl;
import com.dorsavik.expensemap.framework.collection.CollectionOperations;
import com.dorsavik.expensemap.framework.exception.EmSystemException;
import com.dorsavik.expensemap.framework.exception.ObjectNotFoundException;
import com.dorsavik.expensemap.framework.exception.ZPortConnectionException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.il8n.EmLocalizationManager;
import com.dorsavik.expensemap.il8n.EmResourceBundle;
import com.dorsavik.expensemap.model3.CrossTab;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.model3.Model3Util;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;
import com.dorsavik.expensemap.view.BookMarkUtil;
import com.dorsavik.expensemap.view.ChartCrossTabUtil;
import com.dorsavik.expensemap.view.CubeUtil;
import com.dorsavik.expensemap.view2.ZSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts.util.LabelValueBean;

/**
 * Holds a TopReportsDao and an ACManagerSession, both injected through setters, plus a category
 * map field that getReportCategoryMap replaces on each call.
 */
public class TopnReportsLogic {
    /**
     * General logger; error and debug output from the status and submission paths goes here.
     */
    private static ClassLogger LOGGER = ClassLogger
            .getInstance(TopnReportsLogic.class);

    /**
     * Named logger used only by the regeneration methods, so each submission and failure is also
     * recorded in the data-refresh log.
     */
    private static final Logger dataRefreshLogger = Logger
            .getLogger("DataRefreshLogger");

    /**
     * Prefix of the localized display-name column; the locale's country code is appended, so a
     * locale with country "DE" gives "DISPLAY_NAME_DE". Only the country is used, so two languages
     * sharing a country share one column.
     */
    private static final String displayNameCol = "DISPLAY_NAME_";
    /**
     * Backs every DAO pass-through below with no null check, so it must be injected before any of
     * them is called.
     */
    private TopReportsDao topReportsDao;
    private ACManagerSession acManagerSession;

    /* report categories of the last lookup */
    private Map<String, Category> _categories = null;

    /**
     * Fetches the bean registered as "topReportsService" from the application context instead of
     * constructing one, so callers get the instance with its DAO already injected.
     */
    public static TopnReportsLogic getInstance() {
        return ApplicationContextLocator.getBean(
                "topReportsService", TopnReportsLogic.class);
    }

    public final ACManagerSession getAcManagerSession() {
        return acManagerSession;
    }

    public final void setAcManagerSession(ACManagerSession acManagerSession) {
        this.acManagerSession = acManagerSession;
    }

    public final TopReportsDao getTopReportsDao() {
        return topReportsDao;
    }

    /**
     * Setter used for injection; see the field note on why it must run before use.
     */
    public final void setTopReportsDao(TopReportsDao topReportsDao) {
        this.topReportsDao = topReportsDao;
    }

    public void moveReportToNewCategory(int reportId, int categoryId) {
        topReportsDao.moveReportToNewCategory(reportId, categoryId);
    }

    public void updateReport(int reportId, int categoryId, String name) {
        topReportsDao.updateReport(reportId, categoryId, name);
    }

    public void setPrivateField(int reportId, boolean isPrivate) {
        topReportsDao.setPrivateField(reportId, isPrivate);
    }

    /**
     * The DAO receives the column name built from the locale's country, so category names come
     * back in that country's column.
     */
    public List<Category> getCategoriesWithReports(String datasetId,
            Locale locale) {
        return topReportsDao.getCategoriesWithReports(datasetId, displayNameCol
                + locale.getCountry());
    }

    public TopnReportMeta getTopReports(String bmid) {
        return topReportsDao.getTopReports(bmid);
    }

    public TopnReportMeta getAnalyticsTopReport(Integer analyticsId) {
        return topReportsDao.getAnalyticsTopReport(analyticsId);
    }

    /**
     * Both permission checks consult this first, so with the property off they return false no
     * matter what the ACL grants.
     */
    private boolean isTopnReportEnabled() {
        return ExpenseMapAppProperties.isEnableTopnReports();
    }

    /**
     * checks the user permission pertaining to current dataset.
     * 
     * @param zs
     * @return
     */
    public boolean canViewTopReports(ZSession zs) {
        // Returns before touching the session, so the permission cache is never queried while the
        // feature is off.
        if (!isTopnReportEnabled())
            return false;

        // Checks the dataset's ACL object with both the view and the create permission names; how
        // the names combine is decided inside PermissionCacheImpl.
        return PermissionCacheImpl.getInstance().hasPermission(zs.getUser(),
                zs.getDataSet().getACObject(), false, "ViewTopReports",
                "CreateTopReports");
    }

    /**
     * checks the user permission pertaining to current dataset.
     * 
     * @param zs
     * @return
     */
    public boolean canCreateTopReports(ZSession zs) {
        if (!isTopnReportEnabled())
            return false;

        // Only the create permission name is passed here, unlike the view check above.
        return PermissionCacheImpl.getInstance().hasPermission(zs.getUser(),
                zs.getDataSet().getACObject(), false,
                "CreateTopReports");
    }

    public List<TopnReportMeta> getDashbaordTopReports(String dashboardId) {
        return topReportsDao.getDashbaordTopReports(dashboardId);
    }

    public List<String> getTopReportDashboardIds(String datasetId) {
        return topReportsDao.getTopReportDashboardIds(datasetId);
    }

    public List<String> getPrivateTopReportDashboardIds(String datasetId) {
        return topReportsDao.getPrivateTopReportDashboardIds(datasetId);
    }

    public List<String> getPublicTopReportDashboardIds(String datasetId) {
        return topReportsDao.getPublicTopReportDashboardIds(datasetId);
    }

    public void deleteTopnReportMeta(String bookmarkId) {
        topReportsDao.deleteTopnReportMeta(bookmarkId);
    }

    public void deleteTopnDashboardReport(String dashboardId) {
        topReportsDao.deleteTopnDashboardReport(dashboardId);
    }

    public void deleteAnalyticsTopReportMeta(Integer analyticsId) {
        topReportsDao.deleteAnalyticsTopReportMeta(analyticsId);
    }

    public void createTopnReport(TopnReportMeta reportMeta) {
        // Any status the caller set is overwritten with 2 before insert; 2 is also the code that
        // SUBMITTED analytics and crosstab state 3 map to elsewhere in this class.
        reportMeta.setStatusId(2);// Top N Report created at DB level with
        // status = SUBMITTED waiting for execution.
        topReportsDao.createTopnReportMeta(reportMeta);
    }

    /**
     * 
     * @param datasetId
     * @param reportType
     * @return List<String> of bookmarkIds
     */
    public List<String> getTopReportBookMarkIds(String datasetId, int reportType) {
        return topReportsDao.getTopReportBookMarkIds(datasetId, reportType);
    }

    public List<Integer> getTopReportAnalyticsIds(String datasetId) {
        return topReportsDao.getTopReportAnalyticsIds(datasetId);
    }
    
    public List<Integer> getPublicTopReportAnalyticsIds(String datasetId){
    	return topReportsDao.getPublicTopReportAnalyticsIds(datasetId);
    	}
    
    public List<Integer> getPrivateTopReportAnalyticsIds(String datasetId){
    	return topReportsDao.getPrivateTopReportAnalyticsIds(datasetId);
    }
  
    

    /**
     * this method returns private bookmarks.
     * 
     * @param datasetId
     * @param reportType
     *            - reports type Id
     * @return
     */
    public List<String> getPrivateTopReportBookMarkIds(String datasetId,
            int reportType) {

        return topReportsDao.getPrivateTopReportBookMarkIds(datasetId,
                reportType);
    }

    /**
     * this method returns public bookmarks.
     * 
     * @param datasetId
     * @param reportType
     *            - reports type Id
     * @return
     */
    public List<String> getPublicTopReportBookMarkIds(String datasetId,
            int reportType) {

        return topReportsDao
                .getPublicTopReportBookMarkIds(datasetId, reportType);
    }

    /**
     * 
     * Convert Top Reports database result set to TopnReportMeta set.
     * 
     * @param dataset
     * @param datasetId
     * 
     */
    public List<TopnReportMeta> getTopnReportMetaData(DataSet dataset,
            String datasetId) throws ZPortConnectionException {
        // Builds metas for every crosstab/analytics row of the dataset; no user is passed, so
        // statuses are looked up under each bookmark's owner.
        List<TopnReportMeta> result = null;
        List<TopReportMetaBean> dbResults = topReportsDao
                .getTopnReportMetaData(datasetId);
        // parseTopnResultsAll also runs populateCrossTabStatus, which may drop rows, so the result
        // can be shorter than dbResults.
        result = parseTopnResultsAll(dataset, dbResults);
        return result;
    }

    /**
     * 
     * Returns the crosstab top report for the given remote id, or null if none.
     * 
     * @param dataset
     * @param remoteId
     * @param currentUser
     * 
     */
    public TopnReportMeta getCrosstabTopnReportMeta(DataSet dataset,
            int remoteId, ACUser currentUser) throws ZPortConnectionException,
            Exception {
        // Returns null when the DAO finds nothing or when every row was skipped (crosstab state
        // 10) or dropped by the status filter.
        TopnReportMeta returnVal = null;
        List<TopnReportMeta> result = null;
        List<TopReportMetaBean> dbResults = topReportsDao
                .getCrosstabTopnReportMeta(remoteId, currentUser.getId());
        // No JDBC URL is passed, so the crosstab-data existence check in parseTopnCrosstabResults
        // is skipped and crosstab ids are used as they stand.
        result = parseTopnCrosstabResults(dataset, dbResults, currentUser, null);
        if (!result.isEmpty()) {
            returnVal = result.get(0);
        }
        return returnVal;
    }

    /**
     * 
     * returns the TopnReportMeta object. Used for fetching all CrosstabTop
     * report by category and dataset or Analytics top reports
     * 
     * @param dataset
     * @param dbResultset
     * @return
     */
    private List<TopnReportMeta> parseTopnResultsAll(DataSet dataset,
            List<TopReportMetaBean> dbResultset) throws ZPortConnectionException {
        // Copies bean fields one to one; the dataset id, dropped-member and multi-keep flags are
        // not set on these metas.
        ArrayList<TopnReportMeta> results = new ArrayList<TopnReportMeta>();
        for (TopReportMetaBean bean : dbResultset) {
            TopnReportMeta meta = new TopnReportMeta();
            meta.setReportId(bean.getReportId());
            meta.setReportTypeId(bean.getReportTypeId());
            meta.setCategoryId(bean.getCategoryId());
            meta.setCreatorId(bean.getCreatorId());
            meta.setBookmarkId(bean.getBookmarkId());
            meta.setDashboardId(bean.getDashboardId());
            if (bean.getRemoteId() != null) {
                // The remote id is stored as a string; it must parse as an int, and when null the
                // meta keeps its default remote id.
                meta.setRemoteId(Integer.parseInt(bean.getRemoteId()));
            }
            meta.setName(bean.getName());
            meta.setStatusId(bean.getStatusId());
            meta.setLastUpdatedDate(bean.getLastUpdatedDate());
            meta.setCreatedDate(bean.getCreatedDate());
            // Only the value 1 marks a report private; any other value makes it public.
            meta.setPrivateReport((1 == bean.getPrivateReport()) ? true : false);
            results.add(meta);
        }

        // populate crosstab statuses for all the retrieved reports
        populateCrossTabStatus(dataset, results, null);

        return results;
    }

    /**
     * 
     * returns the TopnReportMeta object. Used for fetching all Crosstab top
     * reports by category and dataset and populate with the status.
     * 
     * @param dataset
     * @param dbResultset
     * @param currentUser
     * @param tabulationReportingEngineJdbcUrl
     * @return
     */
    private List<TopnReportMeta> parseTopnCrosstabResults(DataSet dataset,
            List<TopReportMetaBean> dbResultset, ACUser currentUser,
            String tabulationReportingEngineJdbcUrl)
            throws ZPortConnectionException, Exception {
        // For each row, resolves the bookmark and crosstab to choose the remote id and state for
        // the viewing user, then refreshes and maps statuses in bulk.
        ArrayList<TopnReportMeta> results = new ArrayList<TopnReportMeta>();
        for (TopReportMetaBean bean : dbResultset) {
            TopnReportMeta meta = new TopnReportMeta();
            meta.setReportId(bean.getReportId());
            meta.setReportTypeId(bean.getReportTypeId());
            meta.setCategoryId(bean.getCategoryId());
            meta.setCreatorId(bean.getCreatorId());
            meta.setBookmarkId(bean.getBookmarkId());
            meta.setDatasetId(bean.getDatasetId());
            meta.setLastUpdatedDate(bean.getLastUpdatedDate());
            meta.setCreatedDate(bean.getCreatedDate());
            // Dropped members equal to 1 mark the report as affected by data refresh; a multi-keep
            // count above 1 means the bookmark keeps several members.
            meta.setAffectedByDataRefresh((1 == bean.getDroppedMembers()));
            meta.setBookmarkHasMultilpeKeep(bean.getMultiKeep() > 1);
            if (bean.getUserName() != null) {
                // Created-by-root is true when the row's user name equals the configured admin
                // user ignoring case; with a null user name the flag keeps its default.
                meta.setCreatedByRoot(ExpenseMapAppProperties.getAdminUser()
                        .equalsIgnoreCase(bean.getUserName()));
            }
            meta.setPrivateReport((1 == bean.getPrivateReport()) ? true : false);

            // retrieving bookmark name
            EMBookmark bookmark = BookmarkServiceFactory.getBookmarkService()
                    .getBookmarkById(bean.getBookmarkId());
            // The display name comes from the bookmark's chart state, not from the bean's name
            // column.
            meta.setName(bookmark.getEmChartState().getChartName());

            // retrieving crosstabstatus
            CrossTab ownerCrosstab = CrosstabService.getInstance()
                    .findCrosstabFromBookmarkAndUser(bean.getBookmarkId(),
                            bookmark.getAcUser());

            // skip reports whose crosstab has already been purged
            if (10 == ownerCrosstab.getState()) {
                // Such rows never reach the results list or the remote status call.
                continue;
            }

            // A viewer who is neither the owner nor root sees their own crosstab's id but still
            // the owner crosstab's state.
            if (!currentUser.equals(bookmark.getAcUser())
                    && !currentUser.isRootUser()) {
                CrossTab currentUserCrosstab = CrosstabService.getInstance()
                        .findCrosstabFromBookmarkAndUser(bean.getBookmarkId(),
                                currentUser);

                if (currentUserCrosstab != null) {
                    if (currentUserCrosstab.getCrossTabId() != null) {
                        // With a reporting-engine URL given, the viewer's crosstab must also have
                        // data; without it the report gets remote id -1 and state 5.
                        if (tabulationReportingEngineJdbcUrl != null) {
                            if (!ChartCrossTabUtil.checkCrossTabDataExists(dataset, currentUserCrosstab)) {
                                meta
                                        .setRemoteId(-1);
                                meta
                                        .setStatusId(5);
                            } else {
                                meta
                                        .setRemoteId(Integer
                                                .parseInt(currentUserCrosstab
                                                        .getCrossTabId()));

                                // Crosstab ids are strings that must parse as ints for remote id.
                                meta.setStatusId(ownerCrosstab.getState());
                            }
                        } else {
                            meta
                                    .setRemoteId(Integer
                                            .parseInt(currentUserCrosstab
                                                    .getCrossTabId()));

                            meta.setStatusId(ownerCrosstab.getState());
                        }
                    } else {
                        // not found entry for user
                        meta.setRemoteId(-1);
                        // Remote id -1 with state 5 marks a missing crosstab entry; when a current
                        // user is given, populateCrossTabStatus maps this 5 as a crosstab state,
                        // so it ends as 3.
                        meta.setStatusId(5);

                    }
                } else {
                    // not found entry for user
                    meta.setRemoteId(-1);
                    meta.setStatusId(5);

                }

            } else {
                // Owner and root users read the owner's crosstab; a null crosstab id means no
                // entry was created for the owner.
                if (ownerCrosstab.getCrossTabId() == null) {
                    // not found entry for owner
                    meta.setRemoteId(-1);
                    meta.setStatusId(5);
                } else if (tabulationReportingEngineJdbcUrl != null) {
                    // Same data-existence rule as for other viewers, applied to the owner's
                    // crosstab.
                    if (!ChartCrossTabUtil.checkCrossTabDataExists(dataset,
                            ownerCrosstab)) {
                        meta.setRemoteId(-1);
                        meta
                                .setStatusId(5);

                    } else {
                        meta.setRemoteId(Integer.parseInt(ownerCrosstab
                                .getCrossTabId()));
                        meta.setStatusId(ownerCrosstab.getState());
                    }
                } else {
                    meta.setRemoteId(Integer.parseInt(ownerCrosstab
                            .getCrossTabId()));
                    meta.setStatusId(ownerCrosstab.getState());
                }
            }

            results.add(meta);
        }

        // populate crosstabs statuses for the retrieved top reports
        populateCrossTabStatus(dataset, results, currentUser);

        return results;
    }

    /**
     * returns the TopnReportMeta object for dashboard 
     * reports.
     * 
     * @param dashboardResultset
     * @return
     */
    private List<TopnReportMeta> parseTopReportDashboardResults(
            List<TopReportMetaBean> dashboardResultset) {
        // No bookmark id is set on these metas, and the status is the stored one from the bean; no
        // remote refresh is done for dashboards.
        ArrayList<TopnReportMeta> results = new ArrayList<TopnReportMeta>();
        for (TopReportMetaBean bean : dashboardResultset) {
            TopnReportMeta meta = new TopnReportMeta();
            meta.setReportId(bean.getReportId());
            meta.setReportTypeId(bean.getReportTypeId());
            meta.setCategoryId(bean.getCategoryId());
            meta.setCreatorId(bean.getCreatorId());
            meta.setDashboardId(bean.getDashboardId());
            meta.setName(bean.getName());
            meta.setStatusId(bean.getStatusId());
            meta.setDatasetId(bean.getDatasetId());
            meta.setLastUpdatedDate(bean.getLastUpdatedDate());
            meta.setCreatedDate(bean.getCreatedDate());
            // Loads the whole dashboard once per row to decide the dropped-members flag.
            meta.setAffectedByDataRefresh(hasDroppedMembers(bean
                    .getDashboardId()));
            meta.setPrivateReport((1 == bean.getPrivateReport()) ? true : false);
            if (bean.getUserName() != null) {
                meta.setCreatedByRoot(ExpenseMapAppProperties.getAdminUser()
                        .equalsIgnoreCase(bean.getUserName()));
            }

            results.add(meta);
        }
        return results;
    }

    /**
     * returns true if dashbaord has dropped members from the
     * bookmark which are not part of current cube index.
     * 
     * 
     * @param dbId
     * @return
     */
    private boolean hasDroppedMembers(String dbId) {
        // Returns true at the first panel whose bookmark is flagged; panels without a bookmark are
        // ignored, and a dashboard with no flagged panel gives false.
        Dashboard dashboard = DashboardServiceImpl.getInstance().getDashboard(
                dbId);

        for (DashboardPanel panel : dashboard.getPanels()) {

            if (panel.getPanelContent().getBookmark() != null
                    && panel.getPanelContent().getBookmark().isHasDropped()) {
                return panel.getPanelContent().getBookmark().isHasDropped();
            }

        }
        return false;
    }

    /**
     * 
     * returns the TopnReportMeta object. Used for fetching all Analytics top
     * reports by category, dataset, and creator.
     * 
     * @param dbResults
     * @return
     */
    private List<TopnReportMeta> parseTopnAnalyticsResults(
            List<TopReportMetaBean> dbResults, DataSet dataset, ACUser currentUser)
            throws ZPortConnectionException {
        // For each row, loads the analytic master, picks the owner's or the viewer's analytic for
        // remote id and status, then refreshes in-flight statuses in one remote call.
        ArrayList<TopnReportMeta> results = new ArrayList<TopnReportMeta>();
        for (TopReportMetaBean bean : dbResults) {
            TopnReportMeta meta = new TopnReportMeta();
            meta.setReportId(bean.getReportId());
            meta.setReportTypeId(bean.getReportTypeId());
            meta.setCategoryId(bean.getCategoryId());
            meta.setCreatorId(bean.getCreatorId());
            meta.setBookmarkId(bean.getBookmarkId());
            meta.setName(bean.getName());
            meta.setDatasetId(bean.getDatasetId());
            meta.setLastUpdatedDate(bean.getLastUpdatedDate());
            meta.setCreatedDate(bean.getCreatedDate());
            meta.setAnaltyicsReportId(bean.getAnaltyicsReportId());
            meta.setAffectedByDataRefresh((1 == bean.getDroppedMembers()));
            meta.setBookmarkHasMultilpeKeep(bean.getMultiKeep() > 1);
            if (bean.getUserName() != null) {
                meta.setCreatedByRoot(ExpenseMapAppProperties.getAdminUser()
                        .equalsIgnoreCase(bean.getUserName()));
            }
            meta.setPrivateReport((1 == bean.getPrivateReport()) ? true : false);

            try {
                // The analytics report id is a string and must parse as an integer key.
                AnalyticMaster master = Model3Util
                        .getAnalyticMasterHome().findByPrimaryKey(
                                Integer.valueOf(meta.getAnaltyicsReportId()));

                // get the owner analytic.
                Analytic ownersAnalytic = master.getAnalyticForUser(master
                        .getAcUser());

                // retrieving the analytic reportId.
                if (ownersAnalytic.getStatus().equals(ReportStatus.INVALID)) {
                    // An INVALID owner analytic gives status -1 for all viewers, with the owner's
                    // remote id.
                    meta
                            .setRemoteId(Integer.parseInt(ownersAnalytic
                                    .getEriReportId()));
                    meta.setStatusId(-1);
                } else if (!currentUser.equals(master.getAcUser())
                        && !currentUser.isRootUser()) {
                    // A viewer who is neither owner nor root gets their own analytic; when they
                    // have none, remote id is -1 and status 3.
                    Analytic analytic = master.getAnalyticForUser(currentUser);
                    if (analytic != null) {
                        meta
                                .setRemoteId(Integer.parseInt(analytic
                                        .getEriReportId()));
                        // setting the status of analytics
                        meta
                                .setStatusId(getRespectiveAnalyticsStatus(analytic
                                        .getStatus()));
                    } else {
                        meta
                                .setRemoteId(Integer
                                        .parseInt("-1"));
                        // setting the status of analytics
                        meta.setStatusId(3);
                    }
                } else {
                    // Owner and root read the owner's analytic; for example a RUNNING analytic
                    // gives status 5 here.
                    meta
                            .setRemoteId(Integer.parseInt(ownersAnalytic
                                    .getEriReportId()));
                    // setting the status of analytics
                    meta
                            .setStatusId(getRespectiveAnalyticsStatus(ownersAnalytic
                                    .getStatus()));
                }
            } catch (ObjectNotFoundException e) {
                // A missing analytic master is logged with the row's bookmark id and rethrown as
                // EmSystemException, aborting the whole list; other exceptions pass through
                // unchanged.
                LOGGER.error(
                        "Unable to find bookmark : " + bean.getBookmarkId(), e
                                .getMessage(), e);
                throw new EmSystemException("errkey.sqlexception.10001", e
                        .getMessage(), e);
            }
            results.add(meta);

        }

        // populate analytics statuses
        populateAnalyticStatus(results, dataset);

        return results;
    }

    /**
     * map the status of analytics internal analytics status to the respective
     * top report status
     * 
     * @param status
     * @return
     */
    private int getRespectiveAnalyticsStatus(ReportStatus status) {
        // Maps analytic states to top-report codes: COMPLETED 3, SUBMITTED 2, RUNNING 5, MISSING
        // 6, INVALID -1; any other state falls back to 3, the same as COMPLETED.
        if (status.equals(ReportStatus.COMPLETED))
            return 3;
        if (status.equals(ReportStatus.SUBMITTED))
            return 2;
        if (status.equals(ReportStatus.RUNNING))
            return 5;
        if (status.equals(ReportStatus.MISSING))
            return 6;
        if (status.equals(ReportStatus.INVALID))
            return -1;
        return 3;
    }

    /**
     * 
     * Populates statuses of analytics reports by remote call. It does call for
     * bulk requestIds for optimization
     * 
     * @param topReports
     * @param dataSet
     * @throws ZPortConnectionException
     */
    private void populateAnalyticStatus(List<TopnReportMeta> topReports,
            DataSet dataSet) throws ZPortConnectionException {
        // Returns with no remote call when the list is empty.
        if (topReports.isEmpty()) {
            return;
        }

        List<String> requestIds = new ArrayList<String>();
        // map of requestIds & TopnReportMeta, this is a small map.
        Map<String, TopnReportMeta> topReportsMap = new HashMap<String, TopnReportMeta>();
        for (TopnReportMeta topReport : topReports) {
            // Only in-flight statuses (2 submitted, 5 running, 6 missing) are sent; completed (3)
            // and invalid (-1) reports keep their status.
            if (2 == topReport.getStatusId()
                    || 5 == topReport.getStatusId()
                    || 6 == topReport.getStatusId()) {
                requestIds.add(String.valueOf(topReport.getRemoteId()));
                // Keyed by remote id as a string; two reports with the same remote id keep only
                // the last one in the map, so only it gets the reply's status.
                topReportsMap.put(String.valueOf(topReport.getRemoteId()),
                        topReport);
            }
        }

        try {
            // One bulk call for all ids; it is made even when no report qualified, with an empty
            // id list.
            List<RemoteTaskState> statusList = new AnalyticRequestDispatcher()
                    .queryStatus(dataSet.getAnalyticsReportingEngineUrl(),
                            requestIds);
            for (RemoteTaskState status : statusList) {
                TopnReportMeta topReport = topReportsMap.get(status
                        .getRemoteNodeRequestId());
                // ReportStatus.valueOf turns the returned status name into the enum, and the
                // result is mapped with the same table as the parse step.
                topReport
                        .setStatusId(getRespectiveAnalyticsStatus(ReportStatus
                                .valueOf(status.getRemoteTaskStatus())));
            }
        } catch (Exception e) {
            // Any failure, including an unknown status name, is logged and rethrown as
            // ZPortConnectionException.
            LOGGER.error("populateAnalyticStatus", e.getMessage(), e);
            throw new ZPortConnectionException(e);
        }

    }

    /**
     * Method populates the crosstab top reports with its current status. It
     * makes a remote call to retrieve statuses.
     * 
     * @param dataset
     * @param statusCheckList
     * @param currentUser
     * @throws ZPortConnectionException
     */
    private void populateCrossTabStatus(DataSet dataset,
            List<TopnReportMeta> statusCheckList, ACUser currentUser)
            throws ZPortConnectionException {
        // Returns with no remote call when the list is empty, so no filtering or mapping happens
        // either.
        if (statusCheckList.isEmpty()) {
            return;
        }

        List<CrossTab> crosstabs = new ArrayList<CrossTab>();
        Map<String, TopnReportMeta> topReportMap = new HashMap<String, TopnReportMeta>();
        List<TopnReportMeta> remoteUpdated = new ArrayList<TopnReportMeta>();

        // crsstab is reset at the top of each pass so a bookmark without chart state never reuses
        // the previous report's crosstab.
        CrossTab crsstab;
        EMBookmark bk = null;
        for (TopnReportMeta topReport : statusCheckList) {
            crsstab = null;
            // Reports with no bookmark, such as dashboard reports, take no part in the remote
            // status lookup. They can still be removed by the status filter, and are remapped
            // below only when a current user is given.
            if (topReport.getBookmarkId() == null) {
                continue;
            }
            // The bookmark is loaded again here, even for crosstab rows that already loaded it
            // during parsing.
            bk = BookmarkServiceFactory.getBookmarkService().getBookmarkById(
                    topReport.getBookmarkId());
            if (bk.getEmChartState() != null) {
                // With a current user the lookup is for that user's crosstab; without one, for the
                // bookmark owner's.
                if (currentUser != null) {
                    crsstab = CrosstabService.getInstance()
                            .findByBookmarkandUser(bk.getId(),
                                    currentUser.getId());
                } else {
                    crsstab = CrosstabService.getInstance()
                            .findByBookmarkandUser(bk.getId(),
                                    bk.getAcUser().getId());
                }
            }

            // A report with no crosstab or no crosstab id is left out of the remote call. Its
            // current status still goes through the filter, and through the mapping below only
            // when a current user is given.
            if (crsstab == null || crsstab.getCrossTabId() == null) {
                continue;
            }

            crosstabs.add(crsstab);
            // Keyed by crosstab id; a repeated id keeps the last report.
            topReportMap.put(crsstab.getCrossTabId(), topReport);
        }

        if (crosstabs.size() > 0) {
            // One bulk call returns the crosstabs with their current remote state.
            crosstabs = CrosstabService.getInstance().getCrosstabStatus(
                    dataset, crosstabs);
            for (CrossTab crosstab : crosstabs) {
                TopnReportMeta topReport = topReportMap.get(crosstab
                        .getCrossTabId());
                if (crosstab.getState() == 10
                        || crosstab.getState() == 6) {
                                        
                    // purged crosstabs keep the report's stored status
                    topReportMap.remove(crosstab.getCrossTabId());

                } else {
                    // The raw crosstab state is stored and the report recorded, so the mapping
                    // pass below converts it even when no current user is given.
                    topReport.setStatusId(crosstab.getState());
                    remoteUpdated.add(topReport);
                }
            }
        }

        // drop reports whose crosstab is in one of these states
        ListIterator<TopnReportMeta> listIterator = statusCheckList
                .listIterator();
        // Removes in place from the caller's list, which the callers return; the test sees raw
        // crosstab states and stored statuses alike, so a remote state of 8 or a stored status of
        // 6 both drop the report.
        while (listIterator.hasNext()) {
            TopnReportMeta meta = listIterator.next();
            if (meta.getStatusId() == 10
                    || meta.getStatusId() == 6
                    || meta.getStatusId() == 9
                    || meta.getStatusId() == 8
                    || meta.getStatusId() == 7) {

                listIterator.remove();
            }
        }

        // crosstab status has been populated, now retro-mapping it to TopnMeta
        // status
        for (TopnReportMeta topnReportMeta : statusCheckList) {
            // A status is mapped only when it is a crosstab state: every status when a current
            // user is given, else only a status set by the remote call. A stored top report
            // status is kept as it is. Any mapped value other than 5, 3, 4 or 8 becomes -1.
            if (currentUser != null || remoteUpdated.contains(topnReportMeta)) {
                // For example a raw crosstab state of 3 becomes top-report status 2.
                topnReportMeta.setStatusId(getRespectiveCrosstabStatus(topnReportMeta.getStatusId()));
            }
        }

    }

    /**
     * get TopnReportMeta & Crosstab respective statuses, since Top N report has
     * set of its own report statuses which are being used.
     * 
     * @param status
     * @return
     */
    private int getRespectiveCrosstabStatus(int status) {

        // crosstab state 5 maps to top report status 3
        if (status == 5) {
            return 3;
        }

        // crosstab state 3 maps to top report status 2
        if (status == 3) {
            return 2;
        }

        // crosstab state 4 maps to top report status 5
        if (status == 4) {
            return 5;
        }

        // crosstab state 8 maps to top report status 6
        if (status == 8) {
            return 6;
        }

        // All other states give -1, including state 1 set after a resubmission and state 2 set
        // after an OLAP failure.
        return -1;

    }

    /**
     * 
     * @param bkResultset
     * @return
     */
    private List<TopnReportMeta> parseTopnBookmarkResults(
            List<TopReportMetaBean> bkResultset) {
        // Copies stored fields only; these metas keep the status read from the database and get no
        // remote refresh.
        ArrayList<TopnReportMeta> results = new ArrayList<TopnReportMeta>();

        for (TopReportMetaBean bean : bkResultset) {

            TopnReportMeta meta = new TopnReportMeta();
            meta.setReportId(bean.getReportId());
            meta.setReportTypeId(bean.getReportTypeId());
            meta.setCategoryId(bean.getCategoryId());
            meta.setCreatorId(bean.getCreatorId());
            meta.setBookmarkId(bean.getBookmarkId());
            meta.setName(bean.getName());
            meta.setStatusId(bean.getStatusId());
            meta.setDatasetId(bean.getDatasetId());
            meta.setLastUpdatedDate(bean.getLastUpdatedDate());
            meta.setCreatedDate(bean.getCreatedDate());
            meta.setAffectedByDataRefresh((1 == bean.getDroppedMembers()));
            meta.setBookmarkHasMultilpeKeep(bean.getMultiKeep() > 1);
            meta.setPrivateReport((1 == bean.getPrivateReport()) ? true : false);
            if (bean.getUserName() != null) {
                meta.setCreatedByRoot(ExpenseMapAppProperties.getAdminUser()
                        .equalsIgnoreCase(bean.getUserName()));
            }

            results.add(meta);
        }

        return results;
    }

    /**
     * Get the crosstab, analytics, bookmark and dashboard top reports by
     * category id
     * 
     * @param categoryId
     * @param dataset
     * @param currentUser
     * @param orderBy
     * 
     * @return
     * 
     * @throws ZPortConnectionException
     * @throws Exception
     * 
     */
    public List<TopnReportMeta> getTopnByCategory(int categoryId,
            DataSet dataset, ACUser currentUser, String orderBy)
            throws ZPortConnectionException, Exception {
        // Lists crosstab reports first, then analytics, bookmarks and dashboards; each DAO applies
        // orderBy, so ordering holds only within each kind.
        List<TopnReportMeta> reportList = null;

        // First retrieving crosstab based bookmarks
        List<TopReportMetaBean> dbResults = topReportsDao
                .getTopReportCrosstabByCategory(categoryId, dataset.getId(),
                        orderBy);

        // filtering out private reports the current user may not view
        filterPublicPrivateReports(currentUser, dbResults);

        // Filtering runs before parsing so removed rows never trigger bookmark, crosstab or remote
        // lookups; this list becomes the one the other kinds are appended to.
        reportList = parseTopnCrosstabResults(dataset, dbResults, currentUser,
                dataset.getTabulationReportingEngineJdbcUrl());

        // Analytics
        List<TopReportMetaBean> analyticsdbResults = topReportsDao
                .getTopReportAnalyticsByCategory(categoryId, dataset.getId(),
                        currentUser.getId(), orderBy);

        // filtering out private reports the current user may not view
        filterPublicPrivateReports(currentUser, analyticsdbResults);

        // Unlike the other kinds, the analytics DAO query also takes the current user's id.
        reportList.addAll(parseTopnAnalyticsResults(analyticsdbResults,
                dataset, currentUser));

        // Bookmarks
        List<TopReportMetaBean> bkResults = topReportsDao
                .getTopReportBookmarkByCategory(categoryId, dataset.getId(),
                        orderBy);

        // filtering out private reports the current user may not view
        filterPublicPrivateReports(currentUser, bkResults);

        // Bookmark metas come back with their stored statuses; populateCrossTabStatus is not run
        // for them here.
        reportList.addAll(parseTopnBookmarkResults(bkResults));

        // Dashbaord
        List<TopReportMetaBean> dashboardResults = topReportsDao
                .getTopReportDashboardByCategory(categoryId, dataset.getId(),
                        orderBy);

        // filtering out private reports the current user may not view
        filterPublicPrivateReports(currentUser, dashboardResults);

        // Dashboard rows are checked against the dashboard's "View" permission rather than
        // "ViewData".
        reportList.addAll(parseTopReportDashboardResults(dashboardResults));

        return reportList;
    }

    /**
     * filter out the private reports from the list explicity if the user
     * does not have view permission
     * 
     * @param user
     * @param reports
     * @throws Exception
     */
    private void filterPublicPrivateReports(ACUser user,
            List<TopReportMetaBean> reports) throws Exception {
        // removing private reports without permission
        Iterator<TopReportMetaBean> iter = reports.iterator();
        // Removes rows through the iterator, changing the caller's list in place; public rows are
        // never checked.
        while (iter.hasNext()) {
            TopReportMetaBean reportMeta = iter.next();
            if (1 == reportMeta.getPrivateReport()) {
                // The first non-null of bookmark id, dashboard id and analytics id decides which
                // ACL object is checked; a private row with none of them is kept.
                if (reportMeta.getBookmarkId() != null) {
                    // check for bookmark for view data permission
                    EMBookmark bookmark = BookmarkServiceFactory
                            .getBookmarkService().getBookmarkById(
                                    reportMeta.getBookmarkId());
                    if (!PermissionCacheImpl.getInstance().hasPermission(user,
                            bookmark.getACObject(), false, "ViewData")) {
                        // Iterator removal keeps the loop valid while the list shrinks.
                        iter.remove();
                    }
                } else if (reportMeta.getDashboardId() != null) {
                    // check for dashboard for view permission
                    Dashboard dashboard = DashboardServiceImpl.getInstance()
                            .getDashboard(reportMeta.getDashboardId());

                    if (!PermissionCacheImpl.getInstance().hasPermission(user,
                            dashboard.getACObject(), false,
                            "View")) {
                        iter.remove();
                    }
                } else if (reportMeta.getAnaltyicsReportId() != null) {
                    // Analytic rows need the master loaded to reach its ACL object; the id must
                    // parse as an integer.
                    AnalyticMaster master = Model3Util
                            .getAnalyticMasterHome().findByPrimaryKey(
                                    new Integer(reportMeta
                                            .getAnaltyicsReportId()));
                    // check for anlytics for view data permission
                    if (!PermissionCacheImpl.getInstance().hasPermission(user,
                            master.getACObject(), false, "ViewData")) {
                        iter.remove();
                    }
                }
            }
        }
    }

    /**
     * Returns the report categories as label/value beans sorted by label.
     * 
     * @param locale
     *            - to fetch end user friendly category names
     * @return
     */
    public List<LabelValueBean> getReportCategories(Locale locale) {
        // Messages bundle used only for categories with no localized name in the database.
        EmResourceBundle bundle = EmLocalizationManager.getBundle(
                "ExpensemapMessagesBundle", locale);

        List<LabelValueBean> list = new ArrayList<LabelValueBean>();
        LabelValueBean bean = null;
        Category other = null;
        // Reloads categories from the database on every call; the map's order does not matter
        // because of the sorted insert below.
        for (Category cat : getReportCategoryMap(locale).values()) {
            bean = new LabelValueBean();
            String id = String.valueOf(cat.getCategoryId());
            String displayName ="";
            if(StringUtils.isEmpty(cat.getLocaleDisplayName())){
            	// Builds the fallback key from the display name lowercased with spaces turned to
            	// dots, so "Cost Centers" looks up "ui.label.cost.centers".
            	displayName = bundle.getValue("ui.label."
                        + cat.getDisplayName().toLowerCase().replaceAll(" ", "."));   
            }else{
            	displayName = cat.getLocaleDisplayName();
            }
            bean.setLabel(displayName);
            bean.setValue(id);
            
            // Each bean is inserted at its case-insensitive label position, so the returned list
            // is sorted by label; the value is the category id as a string.
            CollectionOperations
                    .addInSortedOrder(list, bean,
                            LabelValueBean.CASE_INSENSITIVE_ORDER);
        }

        return list;
    }

    /**
     * Returns report category configuration which are retrieved from database
     * 
     * @param locale
     * @return
     */
    public synchronized Map<String, Category> getReportCategoryMap(Locale locale) {
        // Synchronized because it replaces the shared field; each call builds a fresh map from the
        // locale-country column, stores it and returns that same map.
        List<Category> categoryList = topReportsDao
                .getReportCategories(displayNameCol + locale.getCountry());
        _categories = new HashMap<String, Category>();
        for (Category category : categoryList) {
            // Keys are category ids as strings; a repeated id keeps the last category read.
            _categories.put(String.valueOf(category.getCategoryId()), category);
        }
        return _categories;
    }

    /**
     * Method which submits re generation request for crosstab based top reports
     * associated with a dataset
     * 
     * @param dset
     */
    public void regenerateCrossTabTopReports(DataSet dset) {
        // Writes the same start and count messages to both loggers.
        LOGGER
                .info("Check for topn reports that need re generation for dataset name = "
                        + dset.getName() + ", id " + dset.getId());
        dataRefreshLogger
                .info("Check for topn reports that need re generation for dataset name = "
                        + dset.getName() + ", id " + dset.getId());
        List<TopReportMetaBean> dbResults = topReportsDao
                .getAllCrosstabTopnReports(dset.getId());
        LOGGER.info("Number of reports to regenerated = " + dbResults.size());
        dataRefreshLogger.info("Number of reports to regenerated = "
                + dbResults.size());
        // Submits reports one at a time; EmSystemException and OLAP-caused failures are swallowed
        // inside submitCrosstabRequest, but any other failure escapes and stops the loop, leaving
        // later reports unsubmitted.
        for (TopReportMetaBean reportMeta : dbResults) {
            submitCrosstabRequest(dset, reportMeta);
            // Logged after submitCrosstabRequest returns, so it also appears for a submission that
            // failed quietly.
            dataRefreshLogger.info("Top report '" + reportMeta.getName()
                    + "' having report id '" + reportMeta.getReportId()
                    + "' is submitted for regeneration.");
        }
    }

    private void submitCrosstabRequest(DataSet dataset,
            TopReportMetaBean reportMeta) {
        try {
            EMBookmark bookmark = BookmarkServiceFactory.getBookmarkService()
                    .getBookmarkById(reportMeta.getBookmarkId());

            // Builds a new session for the bookmark owner with the US locale and the bookmark's
            // cube meta id, independent of any user request.
            ZSession zsNew = BookMarkUtil.genZSession(bookmark, null,
                    Locale.US, bookmark.getAcUser(), bookmark.getCubeMeta()
                            .getId(), false, null, null);

            // Runtime state of the new session is updated before the session is handed to the
            // submission.
            CubeUtil.updateRuntimeStuff(zsNew, false);

            LOGGER
                    .info("Submitting top N report to zport engine. Report name - "
                            + reportMeta.getName());
            dataRefreshLogger
                    .info("Submitting top N report to zport engine. Report name - "
                            + reportMeta.getName());
            String response = CrosstabService.getInstance()
                    .submitCrosstabRequest(bookmark, zsNew);
            // update crosstab
            int newCrosstabId;
            // The engine's reply must be numeric; a non-numeric reply throws
            // NumberFormatException, which has no OlapException cause and so is rethrown below as
            // EmSystemException.
            newCrosstabId = Integer.parseInt(response);
            // Only a positive id updates the crosstab; zero or a negative reply leaves it
            // untouched.
            if (newCrosstabId > 0) {
                // The crosstab is looked up by bookmark id and the report's creator id; when found
                // it takes the new id and state 1, which getRespectiveCrosstabStatus maps to -1.
                CrossTab crosstab = CrosstabService.getInstance()
                        .findByBookmarkandUser(reportMeta.getBookmarkId(),
                                reportMeta.getCreatorId());
                if (crosstab != null) {
                    crosstab.setCrossTabId(response);
                    crosstab.setState(1);
                }
            }

        } catch (EmSystemException ex) {
            // if no crosstabs generated
            LOGGER.debug("submitCrosstabRequest", ex.getMessage());
            // EmSystemException is logged and swallowed, so regeneration goes on with the next
            // report.
            dataRefreshLogger
                    .info("SubmitCrosstabRequest : Crosstab regeneration failed due to "
                            + ex.getMessage()
                            + " from top report "
                            + reportMeta.getName());
        } catch (Exception ex) {
            // Only failures whose cause is OlapException are swallowed; all others are wrapped
            // with an error key, logged and rethrown to the caller.
            if (!(ex.getCause() instanceof OlapException)) {
                EmSystemException emx = new EmSystemException(
                        "errkey.topreport.remoteexception.10001", ex
                                .getMessage(), ex);
                LOGGER
                        .error("submitCrosstabRequest()", ex.getMessage(), emx);
                dataRefreshLogger
                        .info("SubmitCrosstabRequest : Crosstab regeneration failed due to "
                                + ex.getMessage()
                                + " from top report "
                                + reportMeta.getName());
                throw emx;
            } else {
                dataRefreshLogger
                        .info("SubmitCrosstabRequest : Crosstab regeneration failed due to "
                                + ex.getMessage()
                                + " from top report "
                                + reportMeta.getName());
                // marking the crosstab as failed here.
                CrossTab crosstab = CrosstabService.getInstance()
                        .findByBookmarkandUser(reportMeta.getBookmarkId(),
                                reportMeta.getCreatorId());
                if (crosstab != null) {
                    // OLAP failures mark the creator's crosstab with state 2, which
                    // getRespectiveCrosstabStatus maps to -1.
                    crosstab.setState(2);

                }
            }
        }
    }

    public List<Category> getTopReportCategoryDetails(Locale locale) {
    	// Uses the same fallback rule as getReportCategories, but writes the bundle label into
    	// each Category object and keeps the DAO's order.
    	EmResourceBundle bundle = EmLocalizationManager.getBundle(
                "ExpensemapMessagesBundle", locale);
        List<Category> categoryList = topReportsDao
                .getTopReportCategoryList(displayNameCol + locale.getCountry());
        for(Category cat : categoryList){
        	if(StringUtils.isEmpty(cat.getLocaleDisplayName())){
        		cat.setLocaleDisplayName(bundle.getValue("ui.label."
                        + cat.getDisplayName().toLowerCase().replaceAll(" ", "."))); 
        	}
        }
        return categoryList;
    }

    public void updateTopReportCategory(int id, String displayNameValue,
            Locale locale) {
        // Writes only the column for the locale's country, so with country "DE" only
        // DISPLAY_NAME_DE changes.
        topReportsDao.updateTopReportCategory(id, displayNameValue,
                displayNameCol + locale.getCountry());
    }

}
