/*
 * Manages the lifecycle of crosstab reports: it builds tabulation requests from a saved bookmark's
 * chart state, dispatches them, and records or updates the CrossTab reference tied to a bookmark
 * and user. Status checks go through the TabulationService bean, which refreshes lists of CrossTab
 * objects against the tabulation engine URL; the single-item forms wrap one crosstab in a
 * one-element list and unwrap the result. Status codes convert between the engine's text values
 * and the integer constants in both directions. Static helpers flatten row and column dimensions
 * into name lists, in row-then-column order. They also check View and ViewData permissions on
 * dimensions and measures before a crosstab is shown. One eagerly created instance is shared
 * through getInstance.
 */
package com.dorsavik.expensemap.crosstab.util;

import com.melnenix.cubem.service.UserPreferencesService;
import com.melnenix.service.zport.ZPortException;
import com.melnenix.service.zport.impl.ZPortServiceImpl;
import com.melnenix.util.ApplicationContextLocator;
import com.melnenix.viewer.bookmark.service.BookmarkServiceFactory;
import com.melnenix.viewer.i18n.CustomLocalizationFactory;
import com.melnenix.viewer.i18n.intf.MetadataNameResolver;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.util.ACManager;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.EMBookmark;
import com.dorsavik.cubem.model.EMChartState;
import com.dorsavik.cubem.model.EMCrossTabDimensionDetails;
import com.dorsavik.cubem.model.EMGlobalPreferences;
import com.dorsavik.cubem.model.Filter;
import com.dorsavik.cubem.model.FilterMember;
import com.dorsavik.cubem.model.MeasureMeta;
import com.dorsavik.expensemap.framework.exception.EmBusinessException;
import com.dorsavik.expensemap.framework.exception.EmSystemException;
import com.dorsavik.expensemap.framework.exception.ObjectNotFoundException;
import com.dorsavik.expensemap.framework.exception.ZPortConnectionException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.il8n.EmLocalizationManager;
import com.dorsavik.expensemap.il8n.EmResourceBundle;
import com.dorsavik.expensemap.model3.CrossTab;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.model3.Model3Util;
import com.dorsavik.expensemap.model3.TabulationPreferences;
import com.dorsavik.expensemap.model3.impl.TabulationPreferencesImpl;
import com.dorsavik.expensemap.view2.ZSession;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class CrosstabService implements CrosstabServiceIntf {
    /**
     * General logger for errors and the not-found debug messages; the crosstab-named logger below
     * only records the start and end of bookmark submission.
     */
    private static final ClassLogger logger = ClassLogger.getInstance(CrosstabService.class);
    private static final ClassLogger loggerCrossTab = ClassLogger.getInstance("com.dorsavik.expensemap.crosstab");
    /**
     * Singleton instance
     */
    private static CrosstabServiceIntf _instance = new CrosstabService();

    /**
     * private Constructor
     */
    private CrosstabService() {
    }

    /**
     * Factory method to give Singleton instance
     * @return  CrosstabService - singleton instance
     */
    public static CrosstabServiceIntf getInstance() {
        return _instance;
    }

    /**
     * Text matching ignores case. Both "submitted" and "pending" map to STATUS_PENDING. A null or
     * unrecognised value, e.g. "done", throws a RuntimeException rather than returning
     * STATUS_UNKNOWN.
     */
    public static int convertStatus(String status) {
        if ("running".equalsIgnoreCase(status)) {
            return STATUS_RUNNING;
        } else if ("completed".equalsIgnoreCase(status)) {
            return STATUS_COMPLETED;
        } else if ("failed".equalsIgnoreCase(status)) {
            return STATUS_FAILED;
        } else if ("expired".equalsIgnoreCase(status)) {
            return STATUS_EXPIRED;
        } else if ("missing".equalsIgnoreCase(status)) {
            return STATUS_MISSING;
        } else if ("submitted".equalsIgnoreCase(status) || "pending".equalsIgnoreCase(status)) {
            return STATUS_PENDING;
        } else if ("unknown".equalsIgnoreCase(status)) {
            return STATUS_UNKNOWN;
        } else if ("canceled".equalsIgnoreCase(status)) {
            return STATUS_CANCELED;
        } else {
            throw new RuntimeException("Invalid status " + status);
        }
    }

    /**
     * Inverse of the string form, but not a strict round trip. STATUS_PENDING always becomes
     * "submitted", so "pending" comes back as "submitted". STATUS_INVALID and STATUS_STALE both
     * become "completed". Any other code yields "unknown".
     */
    public static String convertStatus(int status) {
        if (status == STATUS_RUNNING) {                               // running
            return "running";
        } else if (status == STATUS_COMPLETED) {                        // completed
            return "completed";
        } else if (status == STATUS_FAILED) {                        // failed
            return "failed";
        } else if (status == STATUS_EXPIRED) {                        // expired
            return "expired";
        } else if (status == STATUS_MISSING) {                        // missing
            return "missing";
        } else if (status == STATUS_PENDING) {                        // submitted
            return "submitted";
        } else if (status == STATUS_CANCELED) {                       // canceled
            return "canceled";
        } else if (status == STATUS_INVALID) {
            return "completed";
        } else if (status == STATUS_STALE) {
            return "completed";
        } else {
            return "unknown";
        }
    }

    /**
     * Only pending and running requests can be cancelled; every other code, including unknown
     * ones, returns false.
     */
    public static boolean isCancelable(int status) {
        switch (status) {
            case STATUS_PENDING:
            case STATUS_RUNNING:
                return true;
            default:
                return false;
        }
    }

    /**
     * Inherits convertStatus's strictness: an unrecognised status string throws instead of
     * returning false.
     */
    public static boolean isCancelable(String status) {
        return isCancelable(convertStatus(status));
    }

    /**
     * Retrieves the crosstab status information from ZPort
     *
     * @param dataset - DataSet
     * @param crossTabId - String
     * @return crosstab - CrossTab
     * @throws ZPortConnectionException - Zport Connection Exception
     */
    public CrossTab getCrosstabIdStatus(DataSet dataset, String crossTabId) throws ZPortConnectionException {

        // Retrieve the crosstab instance
        CrossTab crosstab = null;
        try {
            // Looks the crosstab up by its id within the given dataset, then refreshes its status
            // from the engine. A missing record is rethrown as an EmSystemException with a display
            // error key, so callers never receive null.
            crosstab = Model3Util.getCrossTabHome().findByCrossTabID(crossTabId, dataset.getId());
            crosstab = this.getCrosstabStatus(dataset, crosstab);
        } catch (ObjectNotFoundException e) {
            EmSystemException emx = new EmSystemException("errkey.crosstab.disaply.10001", e.getMessage(), e);
            throw emx;
        }
        return crosstab;
    }

    public CrossTab getCrosstabStatus(DataSet dataset, CrossTab crossTab) throws ZPortConnectionException {
        List<CrossTab> crosstabs = new ArrayList<CrossTab>(1);
        crosstabs.add(crossTab);
        // Takes element 0 of the service's result, so this relies on the tabulation service
        // returning at least one crosstab for a one-element input.
        return getCrosstabStatus(dataset, crosstabs).get(0);
    }

    public List<CrossTab> getCrosstabIdStatus(DataSet dataset, List<String> crossTabIds, boolean skipIfNotFound) throws ZPortConnectionException {
        List<CrossTab> crossTabs = new ArrayList<CrossTab>();
        // Loads each id in order. With skipIfNotFound, missing ids are dropped, so the returned
        // list can be shorter than the input and positions need not match. Without it, the first
        // missing id aborts the whole call.
        for (String crossTabId : crossTabIds) {
            try {
                crossTabs.add(Model3Util.getCrossTabHome().findByCrossTabID(crossTabId, dataset.getId()));
            } catch (ObjectNotFoundException e) {
                if (skipIfNotFound)
                    continue;
                else {
                    EmSystemException emx = new EmSystemException("errkey.crosstab.disaply.10001", e.getMessage(), e);
                    throw emx;
                }
            }
        }
        return getCrosstabStatus(dataset, crossTabs);
    }

    public List<CrossTab> getCrosstabStatus(DataSet dataset, List<CrossTab> crossTabs) throws ZPortConnectionException {
        // The engine URL comes from the dataset, so every crosstab in the list is refreshed
        // against that dataset's tabulation engine.
        return ApplicationContextLocator.getBean("tabulationService", TabulationService.class).updateCrosstabStatus(dataset.getTabulationReportingEngineUrl(), crossTabs);
    }

    /**
     * Same one-element wrapping as getCrosstabStatus, but the caller supplies the engine URL
     * directly, and the call goes through updateCrossTabStatus.
     */
    public CrossTab getCrossTabStatus(String tabulationEngineUrl, CrossTab crossTab) throws ZPortConnectionException {
        List<CrossTab> crosstabs = new ArrayList<CrossTab>(1);
        crosstabs.add(crossTab);
        return ApplicationContextLocator.getBean("tabulationService", TabulationService.class).updateCrossTabStatus(tabulationEngineUrl, crosstabs).get(0);
    }

    /**
     * Groups filter member names under the localized display name of their dimension. Two
     * dimensions that resolve to the same display name share one list. Member names keep filter
     * order, and duplicates are kept. Key order follows HashMap and is not stable.
     */
    public Map<String, List<String>> getFilters(CrossTab crosstab, Locale locale) {
        Map<String, List<String>> filters = new HashMap<String, List<String>>();
        Filter filter = crosstab.getBookmark().getFilter();
        MetadataNameResolver nameResolver = CustomLocalizationFactory.getInstance(locale);
        for (FilterMember fm : filter.getFilterMembers()) {
            String dimDisplayName = nameResolver.getDimensionDisplayName(fm.getDimensionMeta());
            List<String> filterMembers = filters.get(dimDisplayName);
            if (filterMembers == null) {
                filterMembers = new ArrayList<String>();
                filters.put(dimDisplayName, filterMembers);
            }
            filterMembers.add(fm.getMemberName());
        }
        return filters;
    }

    public void cancelCrosstabRequests(String tabulationEngineUrl, List<String> requestIds) throws ZPortConnectionException {
        try {
            // Any ZPortException from the cancel call is logged and rethrown as
            // ZPortConnectionException, so callers handle one connection-level failure type.
            new ZPortServiceImpl().cancelRequests(tabulationEngineUrl, requestIds);
        } catch (ZPortException e) {
            logger.info("queryStatus : Internal Error While Creating Analytic Report ");
            throw new ZPortConnectionException(e);
        }
    }

    public String submitCrosstabRequest(EMBookmark bookmark, ZSession zsession) throws EmBusinessException {
        loggerCrossTab.debug("submitCrosstabRequest ", " Start");
        // Both ids are declared outside the try so the catch blocks can log them. If the failure
        // happens before the user is read, the log shows userId as null.
        String bookmarkId = null;
        String userId = null;
        try {
            bookmarkId = bookmark.getId();
            EMChartState cs = bookmark.getEmChartState();
            Vector<String> xdims = new Vector<String>();
            Vector<String> ydims = new Vector<String>();
            Map<String, Integer> userOverrideValuesMap = new HashMap<String, Integer>();
            // Rows are processed before columns into one shared override map. A dimension on both
            // axes ends up with the column entry's values.
            for (EMCrossTabDimensionDetails yDimDetails : cs.getRowDimensions()) {
                updateDimensionDetail(yDimDetails, cs, ydims, userOverrideValuesMap);
            }
            for (EMCrossTabDimensionDetails xDimDetails : cs.getColumnDimensions()) {
                updateDimensionDetail(xDimDetails, cs, xdims, userOverrideValuesMap);
            }

            userId = zsession.getUser().getId();
            CrossTabRequestDispatcher dispatcher = new CrossTabRequestDispatcher(zsession, bookmark.getName(), ydims, xdims, userOverrideValuesMap, cs.isOverride(), bookmark.getEmChartState().getMeasures());
            // The End message is logged before dispatch runs, so it appears even when dispatching
            // fails.
            loggerCrossTab.debug("submitCrosstabRequest ", " End");
            // Returns the crosstab id produced by the dispatcher; regenerateCrosstab stores it on
            // the CrossTab reference.
            return dispatcher.dispatch();
        } catch (EmBusinessException e) {
            logger.error("submitCrosstabRequest", "system error creating/sending crosstab req. for bookmark Id " + bookmarkId + " and user Id " + userId, e);
            throw e;
        } catch (Exception e) {
            logger.error("submitCrosstabRequest", "system error creating/sending crosstab req. for bookmark Id " + bookmarkId + " and user Id " + userId, e);
            EmSystemException emx = new EmSystemException("errkey.chart.exception.10001", e.getMessage(), e);
            throw emx;
        }
    }

    /**
     * Records one axis dimension's override values, then appends its name to the axis list. A
     * dimension named "None" is skipped by populateMapValues but still added to the list.
     */
    private void updateDimensionDetail(EMCrossTabDimensionDetails dimDetails, EMChartState cs, Vector<String> dims, Map<String, Integer> userOverrideValuesMap) {
        String dimName = dimDetails.getDimensionMeta().getName();
        int level = dimDetails.getMaxLevelNodeToDisplay();
        int numRows = dimDetails.getMaxNoOfRowToDisplay();

        populateMapValues(userOverrideValuesMap, dimName, level, numRows, cs.isOverride());
        dims.add(dimName);
    }

    public String submitCrosstabRequest(ZSession zs, String crossTabName, Vector<String> yDimensions, Vector<String> xDimensions, Map<String, Integer> userOverrideValuesMap, boolean overrideLevel, Set<MeasureMeta> selectedMeasures) throws EmBusinessException {
        CrossTabRequestDispatcher dispatcher = new CrossTabRequestDispatcher(zs, crossTabName, yDimensions, xDimensions, userOverrideValuesMap, overrideLevel, selectedMeasures);
        return dispatcher.dispatch();
    }

    /**
     * Writes two entries per dimension: the row limit under the plain name and the level under
     * name plus "_level". For example, "Region" with override on, numRows 10 and level 2 gives
     * Region=10 and Region_level=2. With override off, both become -1. Names equal to "None" in
     * any case are not added.
     */
    private void populateMapValues(Map<String, Integer> userOverrideValuesMap, String dimName, int level, int numRows, boolean isOverride) {
        if (!"None".equalsIgnoreCase(dimName)) {
            if (isOverride) {
                userOverrideValuesMap.put(dimName, numRows);
                userOverrideValuesMap.put(dimName + "_level", level);
            } else {
                userOverrideValuesMap.put(dimName, -1);
                userOverrideValuesMap.put(dimName + "_level", -1);
            }
        }
    }

    public CrossTab createCrosstabRefForOwner(EMBookmark bk, String dsId, String ctId, int status, TabulationPreferences preferences) {
        // The owner id comes from the bookmark's user, not from the session. The two string
        // arguments are passed empty.
        return Model3Util.getCrossTabHome().create(bk.getId(), ctId, dsId, bk.getAcUser().getId(), "", "", status, preferences);
    }

    public CrossTab createCrosstabRefForSharedUser(EMBookmark bk, String dsId, String ctId, int status, ACUser ctCopyOwner) {

        // An existing reference for this shared user is returned as is, ignoring the ctId, status
        // and dataset passed in.
        CrossTab crosstabRef = findByBookmarkandUser(bk.getId(), ctCopyOwner.getId());
        if (crosstabRef != null) {
            return crosstabRef;
        } else {
            TabulationPreferences preferences = new TabulationPreferencesImpl();
            // The owner must already have a reference for this bookmark, because its preferences
            // are read from it. The calls below copy the view type, chart type, legend, grid,
            // title, font and 3D settings field by field into a new preferences object.
            TabulationPreferences ownerPrefs = findCrosstabFromBookmarkAndUser(bk.getId(), bk.getAcUser()).getTabulationPreference();
            preferences.setViewType(ownerPrefs.getViewType());
            preferences.setChartType(ownerPrefs.getChartType());
            preferences.setLegendPosition(ownerPrefs.getLegendPosition());
            preferences.setLegendVisible(ownerPrefs.isLegendVisible());
            preferences.setNumOfChars(ownerPrefs.getNumOfChars());
            preferences.setShowDataPoints(ownerPrefs.isShowDataPoints());
            preferences.setXgrid(ownerPrefs.isXgrid());
            preferences.setYgrid(ownerPrefs.isYgrid());
            preferences.setHeader(ownerPrefs.getHeader());
            preferences.setFooter(ownerPrefs.getFooter());
            preferences.setXtitle(ownerPrefs.getXtitle());
            preferences.setYtitle(ownerPrefs.getYtitle());
            preferences.setFontName(ownerPrefs.getFontName());
            preferences.setFontSize(ownerPrefs.getFontSize());
            preferences.setFontStyle(ownerPrefs.getFontStyle());
            preferences.setRotation(ownerPrefs.getRotation());
            preferences.setElevation(ownerPrefs.getElevation());
            preferences.setProjection(ownerPrefs.getProjection());
            preferences.setDepth(ownerPrefs.getDepth());
            preferences.setDepthGap(ownerPrefs.getDepthGap());
            return Model3Util.getCrossTabHome().create(bk.getId(), ctId, dsId, ctCopyOwner.getId(), "", "", status, preferences);
        }
    }

    public CrossTab regenerateCrosstab(EMBookmark crosstabBookmark, ZSession zsToUse) throws EmBusinessException {
        // Identifies whose reference is looked up. A root user acts on the bookmark owner's
        // reference instead of creating one of its own.
        String userId = zsToUse.getUser().getId();
        // if user is root then we consider the owner of the crosstab
        if (zsToUse.getUser().isRootUser())
            userId = crosstabBookmark.getAcUser().getId();

        // The request is submitted before the reference lookup, so a new crosstab id exists
        // whether or not a reference is found.
        String crossTabId = submitCrosstabRequest(crosstabBookmark, zsToUse);
        CrossTab crosstabRef = findByBookmarkandUser(crosstabBookmark.getId(), userId);
        if (crosstabRef != null) {
            // ctReference already exists so just update the crosstabId and return
            crosstabRef.setCrossTabId(crossTabId);
            crosstabRef.setState(1);
            return crosstabRef;
        } else {
            // When no reference exists, the bookmark owner gets preferences seeded from their
            // global display and graph type. Any other user, including a root user who is not the
            // owner, gets a copy of the owner's crosstab preferences.
            if (zsToUse.getUser().equals(crosstabBookmark.getAcUser())) {
                EMGlobalPreferences gp = ApplicationContextLocator.getBean("userPreferencesManager", UserPreferencesService.class).getGlobalPreferences(crosstabBookmark.getAcUser());
                TabulationPreferences preferences = new TabulationPreferencesImpl();
                preferences.setViewType(gp.getDisplayType());
                preferences.setChartType(gp.getGraphType());

                crosstabRef = createCrosstabRefForOwner(crosstabBookmark, zsToUse.getDataSet().getId(), crossTabId, 1, preferences);
            } else {
                // regenerated by a shared user: create a new record in the CrossTab Table
                // and apply the preferences from the owner.
                crosstabRef = createCrosstabRefForSharedUser(crosstabBookmark, zsToUse.getDataSet().getId(), crossTabId, 1, zsToUse.getUser());
            }
            return crosstabRef;
        }

    }

    /**
     * Returns null instead of throwing when no crosstab matches. The not-found exception is only
     * logged at debug level.
     */
    public CrossTab findByBookmarkandUser(String bookmarkId, String userId) {
        CrossTab crosstab = null;
        try {
            crosstab = Model3Util.getCrossTabHome().findByBookmarkandUser(bookmarkId, userId);
        } catch (ObjectNotFoundException ignore) {
            if (logger.isDebugEnabled()) {
                logger.debug("findByBookmarkandUser", "No crosstab found for bookmark Id " + bookmarkId + " user Id " + userId, ignore);
            }
        }
        return crosstab;
    }

    /**
     * Root users are resolved to the bookmark owner, by loading the bookmark through the bookmark
     * service. Everyone else is looked up by their own id. Returns null when nothing is found.
     */
    public CrossTab findCrosstabFromBookmarkAndUser(String bookMarkId, ACUser user) {
        CrossTab crosstab = null;
        if (user.isRootUser()) {
            EMBookmark bookMark = BookmarkServiceFactory.getBookmarkService().getBookmarkById(bookMarkId);
            crosstab = findByBookmarkandUser(bookMarkId, bookMark.getAcUser().getId());
        } else
            crosstab = findByBookmarkandUser(bookMarkId, user.getId());
        return crosstab;
    }

    /**
     * Returns null, not an empty collection, when the lookup reports no crosstabs; callers must
     * check for null.
     */
    public Collection<CrossTab> findByBookmark(String bookmarkId) {
        Collection<CrossTab> crosstabs = null;
        try {
            return Model3Util.getCrossTabHome().findByBookmark(bookmarkId);
        } catch (ObjectNotFoundException ignore) {
            if (logger.isDebugEnabled()) {
                logger.debug("findByBookmark", "No crosstab found for bookmark Id " + bookmarkId, ignore);
            }
        }
        return crosstabs;
    }

    /**
     * Joins row dimension display names with commas, then strips the trailing comma, e.g.
     * "Region,Year,". becomes "Region,Year". With no rows it returns an empty string. A single
     * empty name leaves just "," and is returned unchanged because the length check needs more
     * than one character.
     */
    public String getRowDimensionDisplayString(Locale locale, EMChartState cs) {
        StringBuilder sb = new StringBuilder();
        MetadataNameResolver nameResolver = CustomLocalizationFactory.getInstance(locale);
        for (EMCrossTabDimensionDetails details : cs.getRowDimensions()) {
            sb.append(nameResolver.getDimensionDisplayName(details.getDimensionMeta())).append(",");
        }
        if (sb.length() > 1) {
            sb.replace(sb.length() - 1, sb.length(), "");
        }
        return sb.toString();
    }

    /**
     * Column counterpart of the row display string, with the same comma joining and trailing-comma
     * rule.
     */
    public String getColumnDimensionDisplayString(Locale locale, EMChartState cs) {
        StringBuilder sb = new StringBuilder();
        MetadataNameResolver nameResolver = CustomLocalizationFactory.getInstance(locale);
        for (EMCrossTabDimensionDetails details : cs.getColumnDimensions()) {
            sb.append(nameResolver.getDimensionDisplayName(details.getDimensionMeta())).append(",");
        }
        if (sb.length() > 1) {
            sb.replace(sb.length() - 1, sb.length(), "");
        }
        return sb.toString();
    }

    /**
     * Resolves each row and then column dimension name to its DimensionMeta in the bookmark's
     * cube, in that order. A bookmark without chart state is rejected with
     * IllegalArgumentException.
     */
    public static List<DimensionMeta> populateCrossTabDimensions(EMBookmark bookmark) {
        List<DimensionMeta> result = new ArrayList<DimensionMeta>();
        EMChartState chartState = bookmark.getEmChartState();
        if (chartState == null) {
            throw new IllegalArgumentException("Invalid bookmark " + bookmark.getId() + ". Chart state cannot be NULL.");
        }

        CubeMeta cubeMeta = bookmark.getCubeMeta();
        // The locale is passed as null because internal names, not display names, are collected
        // here.
        for (String dimensionName : CrosstabService.getRowColumnDimensionList(chartState, null, false)) {
            result.add(cubeMeta.getDimensionByName(dimensionName));
        }

        return result;
    }

    /**
     * Row entries always come before column entries. The flag chooses between localized display
     * names and internal dimension names.
     */
    public static List<String> getRowColumnDimensionList(EMChartState cs, Locale locale, boolean isContaintsDisplayName) {
        List<String> xyDimensionIdList = new ArrayList<String>(0);
        xyDimensionIdList.addAll(getRowDimensionList(cs, locale, isContaintsDisplayName));
        xyDimensionIdList.addAll(getColumnDimensionList(cs, locale, isContaintsDisplayName));
        return xyDimensionIdList;
    }

    /**
     * A resolver is created for every call even when internal names are requested and it goes
     * unused.
     */
    public static List<String> getRowDimensionList(EMChartState cs, Locale locale, boolean isContaintsDisplayName) {
        List<String> rowDimensionIdList = new ArrayList<String>(0);
        MetadataNameResolver nameResolver = CustomLocalizationFactory.getInstance(locale);
        for (EMCrossTabDimensionDetails details : cs.getRowDimensions()) {
            if (isContaintsDisplayName) {
                rowDimensionIdList.add(nameResolver.getDimensionDisplayName(details.getDimensionMeta()));
            } else {
                rowDimensionIdList.add(details.getDimensionMeta().getName());
            }
        }
        return rowDimensionIdList;
    }

    public static List<String> getColumnDimensionList(EMChartState cs, Locale locale, boolean isContaintsDisplayName) {
        List<String> columnDimensionIdList = new ArrayList<String>(0);
        MetadataNameResolver nameResolver = CustomLocalizationFactory.getInstance(locale);
        for (EMCrossTabDimensionDetails details : cs.getColumnDimensions()) {
            if (isContaintsDisplayName) {
                columnDimensionIdList.add(nameResolver.getDimensionDisplayName(details.getDimensionMeta()));
            } else {
                columnDimensionIdList.add(details.getDimensionMeta().getName());
            }
        }
        return columnDimensionIdList;
    }

    /**
     * Checks row then column dimensions and stops at the first one the user cannot View. Names not
     * found in the session cube are skipped, so they count as permitted. On denial, a localized
     * message naming the dimension is appended to xml when xml is given, and false is returned.
     */
    public static boolean checkDimensionPermissionForCrosstab(ZSession zsession, EMChartState cs, StringBuilder xml) throws Exception {
        Locale locale = zsession.getUser().getLocale();
        EmResourceBundle bundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle", locale);
        List<String> xyDimList = getRowColumnDimensionList(cs, locale, false);
        DimensionMeta dimMeta = null;
        MetadataNameResolver nameResolver = CustomLocalizationFactory.getInstance(locale);
        for (String xydimension : xyDimList) {
            dimMeta = zsession.getCubeMeta().getDimensionByName(xydimension);
            if (dimMeta != null && !checkDimensionPermission(dimMeta, zsession.getUser())) {
                if (xml != null) { // xml may be null when the caller only needs the result
                    MessageFormat formatter = new MessageFormat("");
                    formatter.setLocale(locale);
                    Object[] messageArguments = {nameResolver.getDimensionDisplayName(dimMeta)};
                    // The bundle value is a MessageFormat pattern whose first argument receives
                    // the dimension's display name.
                    formatter.applyPattern(bundle.getValue("ui.crosstab.error.access.denied.for.dimension"));
                    String message = formatter.format(messageArguments);
                    xml.append(message);
                }
                return false;
            }
        }
        return true;
    }

    private static boolean checkDimensionPermission(DimensionMeta dimension, ACUser acuser) {
        if (ACManager.getManager().hasPermission(acuser, "View", dimension.getACObject()))
            return true;
        return false;
    }

    /**
     * Every selected measure needs ViewData permission; an empty measure set passes.
     */
    public static boolean checkMeasurePermission(EMChartState cs, ACUser user) {
        Set<MeasureMeta> measures = cs.getMeasures();
        for (final MeasureMeta meta : measures) {
            if (!ACManager.getManager().hasPermission(user, "ViewData", meta.getACObject()))
                return false;
        }
        return true;
    }

    /**
     * Needs just one permitted measure and stops at the first. Unlike checkMeasurePermission, an
     * empty set returns false.
     */
    public static boolean availableMeasurePermission(EMChartState cs, ACUser user) {
        Set<MeasureMeta> measures = cs.getMeasures();
        boolean anyMeasurePermission = false;
        for (final MeasureMeta meta : measures) {
            if (ACManager.getManager().hasPermission(user, "ViewData", meta.getACObject())) {
                anyMeasurePermission = true;
                break;
            }
        }
        return anyMeasurePermission;
    }

    /**
     * Keeps only the measures the user may ViewData, in input order. It returns an empty array,
     * not null, when none are permitted.
     */
    public static MeasureMeta[] getPermittedMeasures(MeasureMeta[] measures, ACUser user) {
        List<MeasureMeta> permittedMeasures = new ArrayList<MeasureMeta>();
        for (MeasureMeta meta : measures) {
            if (ACManager.getManager().hasPermission(user, "ViewData", meta.getACObject()))
                permittedMeasures.add(meta);
        }
        return permittedMeasures.toArray(new MeasureMeta[permittedMeasures.size()]);
    }

    /**
     * Refreshes the status from the engine before comparing it to STATUS_CANCELED. On cancel it
     * appends the localized message, so xml must not be null in that case.
     */
    public static boolean isCancelledCrosstab(ZSession zsession, CrossTab crossTab, StringBuilder xml) throws ZPortConnectionException {
        EmResourceBundle bundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle", zsession.getUser().getLocale());
        crossTab = CrosstabService.getInstance().getCrosstabStatus(zsession.getDataSet(), crossTab);
        if (crossTab.getState() == STATUS_CANCELED) {
            xml.append(bundle.getValue("ui.cancelled.crosstab.error.message"));
            return true;
        }
        return false;
    }

    /**
     * Same refreshed-status check as the overload above, without building a message.
     */
    public static boolean isCancelledCrosstab(ZSession zsession, CrossTab crossTab) throws ZPortConnectionException {
        crossTab = CrosstabService.getInstance().getCrosstabStatus(zsession.getDataSet(), crossTab);
        if (crossTab.getState() == STATUS_CANCELED) {
            return true;
        }
        return false;
    }

    /**
     * Only the bookmark's owner may edit. Root users get no exception here. An unknown crosstab id
     * throws ObjectNotFoundException rather than returning false.
     */
    public static boolean canEditTabulation(ZSession zsession, String crossTabId) throws ObjectNotFoundException {
        CrossTab ct = Model3Util.getCrossTabHome().findByCrossTabID(crossTabId, zsession.getDataSet().getId());
        if (zsession.getUser().equals(ct.getBookmark().getAcUser()))
            return true;
        return false;
    }

}
