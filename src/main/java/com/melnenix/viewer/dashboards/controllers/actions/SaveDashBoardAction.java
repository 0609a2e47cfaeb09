/*
 * Saves a user's dashboard from a submitted form and request parameters, creating a new dashboard
 * or updating an existing one. executeDashboardLogic checks the create permission, the edit
 * permission for an existing dashboard, and name uniqueness before calling saveDashboard.
 * saveDashboard rebuilds the panel list from numbered "objPanelN_" request parameters and drops
 * stored panels the request no longer lists. It lays new panels out on a grid taken from the
 * user's default preferences and gives each one preferences copied from a crosstab, an analytics
 * trend or the defaults. It then persists the dashboard through the dashboard service.
 */
package com.melnenix.viewer.dashboards.controllers.actions;

import com.melnenix.analytics.common.exceptions.AnalyticsBusinessException;
import com.melnenix.analytics.service.AnalyticsFacade;
import com.melnenix.cubem.service.DimensionMetaService;
import com.melnenix.util.ApplicationContextLocator;
import com.melnenix.viewer.bookmark.service.BookmarkServiceFactory;
import com.melnenix.viewer.dashboards.common.exceptions.DashboardBusinessException;
import com.melnenix.viewer.dashboards.forms.CreateDashBoardForm;
import com.melnenix.viewer.dashboards.forms.PanelInfo;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.util.ACManager;
import com.dorsavik.cubem.model.EMBookmark;
import com.dorsavik.expensemap.analytic.AnalyticsTrendPreferences;
import com.dorsavik.expensemap.crosstab.util.CrosstabService;
import com.dorsavik.expensemap.dashboard.model.Dashboard;
import com.dorsavik.expensemap.dashboard.model.DashboardPanel;
import com.dorsavik.expensemap.dashboard.model.DashboardPanelContent;
import com.dorsavik.expensemap.dashboard.model.DashboardPanelMeasures;
import com.dorsavik.expensemap.dashboard.model.DashboardPanelPreferences;
import com.dorsavik.expensemap.dashboard.model.DefaultMeasurePreferences;
import com.dorsavik.expensemap.dashboard.model.DefaultPreferences;
import com.dorsavik.expensemap.dashboard.model.impl.DashboardImpl;
import com.dorsavik.expensemap.dashboard.model.impl.DashboardPanelContentImpl;
import com.dorsavik.expensemap.dashboard.model.impl.DashboardPanelImpl;
import com.dorsavik.expensemap.dashboard.model.impl.DashboardPanelMeasuresImpl;
import com.dorsavik.expensemap.dashboard.model.impl.DashboardPanelPreferencesImpl;
import com.dorsavik.expensemap.dashboard.service.DashboardService;
import com.dorsavik.expensemap.dashboard.service.impl.DashboardServiceImpl;
import com.dorsavik.expensemap.framework.exception.ObjectNotFoundException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.model3.CrossTab;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.view.TableViewUtil;
import com.dorsavik.expensemap.view2.ZSession;
import com.dorsavik.report.model.ModelUtil;
import com.dorsavik.report.model.StaticReport;
import com.dorsavik.util.NestedRuntimeException;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

/**
 * Action class to save user dashboards
 */
public class SaveDashBoardAction extends DashboardAction {

    /**
     * Used only when a panel's referenced object cannot be found during a save; the error is
     * logged before being rethrown.
     */
    private static final ClassLogger logger = ClassLogger
            .getInstance(SaveDashBoardAction.class);

    /**
     * The method calls the method to Save the dashboard on user request
     */
    @Override
    public String executeDashboardLogic(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws DashboardBusinessException {
        // The event is recorded before any permission check, so it is captured even when the
        // request ends without saving.
        captureEvent(request, "DASHBOARD_SAVE_EVENT");
        CreateDashBoardForm dashBoardForm = (CreateDashBoardForm) form;

        ZSession zs = getZSession(request);
        DashboardService dashboardService = DashboardServiceImpl.getInstance();
        Dashboard dashboard = null;
        boolean isNew = false;
        boolean checkForDuplicateName = false;

        ACUser user = zs.getUser();
        DataSet ds = zs.getDataSet();
        // The create permission is checked against the session data set's access object and is
        // required for both new and existing dashboards. Edit rights on an existing dashboard are
        // checked separately below.
        boolean hasCreatePermission = ACManager.getManager().hasPermission(user,
                new String[] { "CreateNewDashboard" },
                ds.getACObject(), false);
        // Without the create permission nothing inside this block runs and nothing is saved, yet
        // the method still reaches the final return of "success".
        if (hasCreatePermission) {
            // Decode dashboard name and dashboard description
            dashBoardForm.setDashBoardName(TableViewUtil.decode(dashBoardForm
                    .getDashBoardName().trim()));
            dashBoardForm
                    .setDashBoardDescription(TableViewUtil
                            .decode(dashBoardForm.getDashBoardDescription()
                                    .trim()));

            // A new dashboard belongs to the session's data set and user and always goes through
            // the duplicate-name check.
            if (dashBoardForm.isNewDashboard()) {
                dashboard = new DashboardImpl();
                dashboard.setDataSet(zs.getDataSet());
                dashboard.setAcUser(zs.getUser());
                dashboard.setDateCreated(new Timestamp(System
                        .currentTimeMillis()));
                isNew = true;
                checkForDuplicateName = true;
            } else {
                // An existing dashboard is looked up by the form's id. Only the modified timestamp
                // changes here; name, description and panels are applied later in saveDashboard.
                dashboard = DashboardServiceImpl.getInstance().getDashboard(
                        dashBoardForm.getDashboardId());
                boolean hasEditPermission = false;
                hasEditPermission = ACManager.getManager().hasPermission(user,
                        new String[] { "Edit" },
                        dashboard.getACObject(), false);
                // A user who can create dashboards but cannot edit this one gets a global error
                // message and the "fail" forward, and nothing is changed.
                if (!hasEditPermission) {
                    ActionMessages errors = getMessageCollection(request);
                    errors
                            .add(
                                    ActionMessages.GLOBAL_MESSAGE,
                                    new ActionMessage(
                                            "ui.usability.no.view.permission"));
                    saveMessages(request, errors);
                    return "fail";
                }
                // If a dashboard is being updated & the dashboard name has
                // changed we need to check if the new
                // name is unique
                if (!dashboard.getName().equals(dashBoardForm.getDashBoardName())) {
                	checkForDuplicateName = true;
                }
                // The timestamp is set before the name check, so a later duplicate-name failure
                // leaves it changed on the loaded object, though that object is never saved.
                dashboard.setDateLastModified(new Timestamp(System
                        .currentTimeMillis()));
            }
            // The check runs for every new dashboard and for a renamed existing one. The
            // comparison above is case-sensitive, so a change in letter case alone also triggers
            // it.
            if (checkForDuplicateName) {
            	if (dashboardNameExists(
                        dashBoardForm.getDashBoardName(), zs, dashboardService)) {
                    ActionMessages actionMsgs = getMessageCollection(request);
                    actionMsgs
                            .add(
                                    ActionMessages.GLOBAL_MESSAGE,
                                    new ActionMessage(
                                            "ui.msg.duplicate.name"));
                    saveMessages(request, actionMsgs);
                    return "fail";
                }
            }
            // Only reached when every check has passed; saveDashboard persists the dashboard and
            // publishes its id on the request.
            saveDashboard(dashBoardForm, dashboard, isNew, zs, dashboardService,
                    request);
        }
        // Both a successful save and a request without the create permission end here.
        return "success";
    }

    /**
     * This method saves dashboard information
     * 
     * @param dashBoardForm
     *            Form populated with user data
     * @param dashboard
     *            Dashboard Object
     * @param isNew
     *            true = new dashboard, false = existing dashboard
     * @param zs
     *            zsession object carrying user information
     * @param dashboardService
     *            DashboardService instance
     * @param request
     *            request carrying the panel parameters
     * @throws DashboardBusinessException
     */
    private void saveDashboard(CreateDashBoardForm dashBoardForm,
            Dashboard dashboard, boolean isNew, ZSession zs,
            DashboardService dashboardService, HttpServletRequest request)
            throws DashboardBusinessException {
        // Load dashboard panel info from the parameters
        List<PanelInfo> panels = populatePanelInfoFromRequestParameters(request);

        // Get default preferences
        DefaultPreferences defPreferences = dashboardService
                .getDefaultPreferencesByUserId(zs.getUser(), zs.getCubeMeta());

        // Remove the dirty panels
        removeDirtyPanels(dashboard, panels);

        // Name and description are applied after the stale panels are removed, and they go onto
        // the dashboard object that is saved at the end.
        dashboard.setName(dashBoardForm.getDashBoardName());
        dashboard.setDescription(dashBoardForm.getDashBoardDescription());

        DashboardPanel dashboardPanel = null;
        DashboardPanelContent dashboardPanelContent = null;

        // First panel's anchor point
        int xVal = defPreferences.getAnch_x();
        // The anchor's y is raised to the request's minimum y just below. A missing or non-numeric
        // "panelMinYVal" makes parseInt throw NumberFormatException.
        int yVal = defPreferences.getAnch_y();

        // Panels may not be placed above the minimum Y value sent with the
        // request
        int panelMinYVal = Integer
                .parseInt(request.getParameter("panelMinYVal"));
        // Example: with anch_y 20 and panelMinYVal 50, the first row is placed at y 50. With
        // anch_y 80, y stays 80.
        if (yVal < panelMinYVal) {
            yVal = panelMinYVal;
        }

        // These defaults define a grid: each panel cell is def_width by def_height, with hGap and
        // vGap between cells and numOfCols cells per row.
        int defPanelHeight = defPreferences.getDef_height();
        int defPanelWidth = defPreferences.getDef_width();
        int hGap = defPreferences.getHGap();
        int vGap = defPreferences.getVGap();
        int numOfCols = defPreferences.getNumOfCols();

        // Trace with anch_x 10, width 300, hGap 10, height 200, vGap 15, 2 columns and starting y
        // 50. Index 0 gets "10,50", index 1 gets "320,50", index 2 gets "10,265". Every listed
        // panel takes a grid slot, existing ones too, although only new panels store the location.
        for (int index = 0; index < panels.size(); index++) {
            // For the panel anchor point, we will use the number of panels
            // per row from the default preferences

            PanelInfo panelInfo = panels.get(index);

            // The local panelId holds the info's source id and panelSourceId holds its content id.
            // The type branches below use them under these local names.
            String panelType = panelInfo.getPanelType();
            String panelId = panelInfo.getPanelSourceId();
            String panelSourceId = panelInfo.getPanelContentId();
            String panelName = panelInfo.getPanelName();

            // The location is captured before the counters move, so the current panel gets the
            // slot reached so far and the next panel gets the following one.
            String xyLoc = xVal + "," + yVal;

            // Increment X point
            xVal = xVal + defPanelWidth + hGap;

            // Increment Y point
            if (((index + 1) % numOfCols) == 0) {
                // Reset X point
                xVal = defPreferences.getAnch_x();
                // After every numOfCols panels, x returns to the anchor and y moves down one row.
                // If numOfCols is 0, the modulo above throws ArithmeticException.
                yVal = yVal + defPanelHeight + vGap;
            }

            // Both references are cleared each pass so a value from the previous panel is never
            // carried into this one.
            dashboardPanel = null;
            dashboardPanelContent = null;

            // Check if it is a existing panel & update if it has been modified
            if (panelInfo.isNewPanel() == false) {

                // Passing the null dashboardPanel as the fallback means an id that matches no
                // stored panel yields null, and the next call then throws NullPointerException.
                dashboardPanel = locateDashboardPanelById(dashboard, panelInfo,
                        dashboardPanel);
                // Only the name may have been edited, but not the type
                dashboardPanel.setPanelName(panelName);
                if (panelType.equalsIgnoreCase("External")) {
                    /**
                     * In case of an external panel update the URL not the id
                     */
                    dashboardPanel.getPanelContent()
                            .setContentUrl(panelSourceId);
                }
                // An existing panel keeps its type, content links, preferences and stored
                // location. Only its name, and for External panels its URL, are refreshed.
                continue;
            }

            dashboardPanel = new DashboardPanelImpl();
            dashboardPanelContent = new DashboardPanelContentImpl();
            dashboardPanelContent.setPanelType(panelType);

            // Insertion follows the request order. Example: with 2 stored panels, index 1 inserts
            // between them, index 2 appends via add(2, ...), and index 3 takes the plain add
            // because add(3, ...) would throw IndexOutOfBoundsException.
            if (index > dashboard.getPanels().size()) {
                dashboard.getPanels().add(dashboardPanel);
            } else {
                dashboard.getPanels().add(index, dashboardPanel);
            }
            // Links are set in both directions: panel to dashboard and content to panel, so the
            // saved graph can be navigated either way.
            dashboardPanel.setDashboard(dashboard);

            dashboardPanel.setPanelContent(dashboardPanelContent);
            dashboardPanelContent.setPanel(dashboardPanel);
            try {
                // Types are compared case-insensitively. A type matching none of the branches
                // keeps only its panel type, with no referenced object.
                if (panelType.equalsIgnoreCase("BookMark")) {
                    dashboardPanelContent
                            .setBookmark(BookmarkServiceFactory
                                    .getBookmarkService().getBookmarkById(
                                            panelId));
                    dashboardPanelContent
                            .setDimensionMeta(ApplicationContextLocator.getBean(
                                    "dimensionMetaService",
                                    DimensionMetaService.class)
                                    .getDimensionMetaById(panelSourceId));
                } else if (panelType.equalsIgnoreCase("CrossTab")) {
                    // A crosstab panel is a bookmark panel flagged as a chart crosstab;
                    // setPreferences uses this flag to pick crosstab preferences.
                    dashboardPanelContent.setChartCrosstab(true);
                    dashboardPanelContent
                            .setBookmark(BookmarkServiceFactory
                                    .getBookmarkService().getBookmarkById(
                                            panelSourceId));
                } else if (panelType.equalsIgnoreCase("Report")) {
                    // Report and analytics panels are keyed by the info's source id, while
                    // external panels take the content id as their URL.
                    dashboardPanelContent.setReport(ModelUtil
                            .getStaticReportHome().findByPrimaryKey(panelId));
                } else if (panelType.equalsIgnoreCase("Analytics")) {
                    dashboardPanelContent.setAnalyticsReportId(panelId);
                } else if (panelType.equalsIgnoreCase("External")) {
                    dashboardPanelContent.setContentUrl(panelSourceId);
                }
            } catch (ObjectNotFoundException e) {
                // A referenced object that cannot be found aborts the whole save: the error is
                // logged and wrapped, so saveDashboard on the service is never reached for this
                // request.
                logger.error("saveDashboard", "Error while saving dashboard : "
                        + e.getMessage(), e);
                throw new NestedRuntimeException(
                        "Error in DashboardStructureBean.saveDashboard() ", e);
            }

            // The name is set after content is attached, and new panels get the same renaming as
            // existing ones.
            dashboardPanel.setPanelName(panelName);

            // Preferences are built only after the content's type and crosstab flag are set,
            // because setPreferences branches on both.
            DashboardPanelPreferences prefs = setPreferences(zs,
                    dashboardService, dashboardPanelContent, xyLoc);
            // The preference is added to the content's collection and linked back to it, mirroring
            // the panel/content linking above.
            dashboardPanelContent.getDashboardPanelPreferences().add(prefs);
            prefs.setPanelContent(dashboardPanelContent);
        }

        // Save current dashboard
        dashboardService.saveDashboard(dashboard);
        // The id is read after the service call, so for a new dashboard the page receives whatever
        // id the dashboard holds once it has been saved.
        request.setAttribute("newDashboardId", dashboard.getId());

    }

    /**
     * Locates a dashboard panel by id
     * 
     * @param dashboard dashboard whose panels are searched
     * @param panelInfo panel info carrying the id to look for
     * @param dashboardPanel value returned when no panel matches
     * @return The located dashboard panel
     */
    private DashboardPanel locateDashboardPanelById(Dashboard dashboard,
            PanelInfo panelInfo, DashboardPanel dashboardPanel) {
        // Locate the dashboard panel by id
        for (DashboardPanel dp : dashboard.getPanels()) {
            // The first panel with a matching id wins. A stored panel whose id is null throws
            // NullPointerException here.
            if (dp.getDashboardPanelId().equals(panelInfo.getPanelId())) {
                dashboardPanel = dp;
                break;
            }
        }
        // Returns the caller's fallback argument when no stored panel matches.
        return dashboardPanel;
    }

    /**
     * Removes the dashboard panels that are not among the given panels
     * 
     * @param dashboard dashboard to clean up
     * @param panels panels sent with the request
     */
    private void removeDirtyPanels(Dashboard dashboard, List<PanelInfo> panels) {
        // Removal goes through the iterator so the panel list can be changed while it is being
        // walked without ConcurrentModificationException.
        Iterator<DashboardPanel> panelIter = dashboard.getPanels().iterator();
        while (panelIter.hasNext()) {
            DashboardPanel dp = panelIter.next();
            boolean found = false;
            for (PanelInfo pInfo : panels) {
                if (dp.getDashboardPanelId().equals(pInfo.getPanelId())) {
                    found = true;
                    break;
                }
            }
            if (found == false) {
                // Any stored panel whose id is not among the request's panel ids is dropped. An
                // empty request list removes every stored panel.
                panelIter.remove();
            }
        }
    }

    /**
     * Creates a list of PanelInfo objects
     * 
     * @param request request carrying the panel parameters
     * @return panel content list
     */
    private List<PanelInfo> populatePanelInfoFromRequestParameters(
            HttpServletRequest request) {
        List<PanelInfo> panelContentList = new ArrayList<PanelInfo>();
        // A missing or non-numeric "max_panel_index" throws NumberFormatException. A value of 0 or
        // less gives an empty list, which empties the dashboard.
        int maxPanelIndex = Integer.parseInt(request
                .getParameter("max_panel_index"));

        // Panel indices start from 1
        for (int i = 1; i <= maxPanelIndex; i++) {
            // Each panel's fields arrive as "objPanel" + i + "_" + field name, for example
            // "objPanel3_panel_type".
            String requestParamPrefix = "objPanel" + i + "_";

            String panelName = request.getParameter(requestParamPrefix + "name");

            // Only add configured values
            if (panelName != null) {
                // Only panels that sent a name are kept, so gaps in the numbering are skipped.
                // Example: with max 3 and no objPanel2_name, panels 1 and 3 end up at list
                // positions 0 and 1, and those positions drive layout and insertion order.
                String panelType = request
                        .getParameter(requestParamPrefix + "panel_type");
                String panelSourceId = request
                        .getParameter(requestParamPrefix + "panel_source");
                String panelContentId = request
                        .getParameter(requestParamPrefix + "panel_content");

                String panelId = request.getParameter(requestParamPrefix
                        + "panel_id");
                // Fields other than the name are passed as read and may be null; a new panel is
                // told apart by PanelInfo.isNewPanel, not here.
                panelContentList.add(new PanelInfo(panelId, panelName,
                        panelType, panelSourceId, panelContentId));
            }
        }
        // The order of this list is the numeric order of the request indices.
        return panelContentList;
    }

    /**
     * This method sets dashboard preferences
     * 
     * @param zs
     *            z session object that holds user information
     * @param dashboardService
     *            Dashboard Service
     * @param panelContent
     *            Dashboard panel content object
     * @param xyLoc
     *            dashboard panel content x y location
     * @return the created panel preferences
     */
    private DashboardPanelPreferences setPreferences(ZSession zs,
            DashboardService dashboardService,
            DashboardPanelContent panelContent, String xyLoc) {
        DashboardPanelPreferences prefs = new DashboardPanelPreferencesImpl();
        prefs.setAcUser(zs.getUser());
        // Default preferences are fetched again for each new panel and are used by every branch
        // for height, width and measures.
        DefaultPreferences defPreferences = dashboardService
                .getDefaultPreferencesByUserId(zs.getUser(), zs.getCubeMeta());
        // The crosstab flag is checked before the type, so a crosstab panel never reaches the
        // Analytics or default branch.
        if (panelContent.isChartCrosstab()) {
            setCrossTabPreferences(prefs, defPreferences, xyLoc, panelContent
                    .getBookmark(), zs);
        } else if (panelContent.getPanelType().equalsIgnoreCase("Analytics")) {
            setAnalyticsPreferences(prefs, defPreferences, panelContent
                    .getAnalyticsReportId(), zs, dashboardService, xyLoc);
        } else {
            setDefaultPreferences(prefs, defPreferences, xyLoc);
        }
        return prefs;
    }

    /**
     * This method sets preferences for a cross tab
     * 
     * @param prefs
     *            Dashboard Panel Preference Object
     * @param defPreferences
     *            default preferences object
     * @param xyLoc
     *            x y location
     * @param bookmark bookmark of the cross tab
     * @param zs session holding the current user
     */

    public void setCrossTabPreferences(DashboardPanelPreferences prefs,
            DefaultPreferences defPreferences, String xyLoc,
            EMBookmark bookmark, ZSession zs) {
        // Every chart setting below comes from the crosstab's tabulation preference, read once per
        // setter.
        CrossTab crossTab = findCrosstabFromBookmarkAndUser(bookmark, zs);
        prefs
                .setViewType(crossTab.getTabulationPreference()
                        .getViewType());
        prefs
                .setChartType(crossTab.getTabulationPreference()
                        .getChartType());
        prefs.setLegendVisible(crossTab.getTabulationPreference()
                .isLegendVisible());
        prefs
                .setLegendPosition(crossTab.getTabulationPreference()
                        .getLegendPosition());
        prefs.setNumOfChars(crossTab.getTabulationPreference().getNumOfChars());
        prefs.setShowDataPoints(crossTab.getTabulationPreference()
                .isShowDataPoints());
        prefs.setElevation(crossTab.getTabulationPreference().getElevation());
        prefs.setProjection(crossTab.getTabulationPreference().getProjection());
        prefs.setDepth(crossTab.getTabulationPreference().getDepth());
        prefs.setDepthGap(crossTab.getTabulationPreference().getDepthGap());
        prefs.setRotation(crossTab.getTabulationPreference().getRotation());
        prefs.setHeader(crossTab.getTabulationPreference().getHeader());
        prefs.setFooter(crossTab.getTabulationPreference().getFooter());
        prefs.setXtitle(crossTab.getTabulationPreference().getXtitle());
        prefs.setYtitle(crossTab.getTabulationPreference().getYtitle());
        // Size always comes from the user's defaults, not from the crosstab, so every new panel
        // fits the grid cell used for its location.
        prefs.setHeight(defPreferences.getDef_height());
        prefs.setWidth(defPreferences.getDef_width());
        prefs.setXgrid(crossTab.getTabulationPreference().isXgrid());
        prefs.setYgrid(crossTab.getTabulationPreference().isYgrid());
        prefs.setFontSize(crossTab.getTabulationPreference().getFontSize());
        prefs.setFontStyle(crossTab.getTabulationPreference().getFontStyle());
        prefs.setFontName(crossTab.getTabulationPreference().getFontName());
        // Unlike the other two preference methods, this one sets neither a chart color nor the
        // scaling flag.
        prefs.setDashboardPanelMeasures(getMeasuresList(defPreferences, prefs));
        prefs.setXylocation(xyLoc);
        prefs.setVisible(true);
        // New panels start visible on page 1, the same as in the analytics and default methods.
        prefs.setPageIndex(1);
        prefs.setyScaleMaxValue(crossTab.getTabulationPreference()
                .getYScaleMaxValue());
        prefs.setyScaleMinValue(crossTab.getTabulationPreference()
                .getYScaleMinValue());
    }

    /**
     * This method sets preferences for a analytics
     * 
     * @param prefs
     *            Dashboard Panel Preference Object
     * @param defPreferences
     *            default preferences object
     * @param analyticsReportId
     *            analytics report id
     * @param zs session holding the current user
     * @param dashboardService Dashboard Service
     * @param xyLoc
     *            x y location
     */

    public void setAnalyticsPreferences(DashboardPanelPreferences prefs,
            DefaultPreferences defPreferences, String analyticsReportId,
            ZSession zs, DashboardService dashboardService, String xyLoc) {
        // The analytics facade comes from a method not defined in this class.
        AnalyticsFacade facade = getAnalyticsFacade();
        AnalyticsTrendPreferences anaPref;
        try {
            // Trend preferences are looked up by the session's cube meta id, the panel's analytics
            // report id and the current user.
            anaPref = facade.getTrendPreferences(zs.getCubeMeta().getId(),
                    analyticsReportId, zs.getUser());
        } catch (AnalyticsBusinessException e) {
            // The checked analytics exception is wrapped so the caller's loop does not have to
            // handle it. It ends the save before the dashboard is persisted.
            throw new NestedRuntimeException(
                    "AnalyticsBusinessException while getTrendPreferences", e);
        }
        prefs.setChartType(anaPref.getChartType());
        prefs.setViewType(anaPref.getViewType());
        prefs.setLegendVisible(anaPref.isLegendVisible());
        prefs.setLegendPosition(anaPref.getLegendPosition());
        prefs.setNumOfChars(anaPref.getNumOfChars());
        prefs.setRotation(anaPref.getRotation());
        prefs.setElevation(anaPref.getElevation());
        prefs.setDepth(anaPref.getDepth());
        prefs.setDepthGap(anaPref.getDepthGap());
        prefs.setProjection(anaPref.getProjection());
        prefs.setHeader(anaPref.getHeader());
        prefs.setFooter(anaPref.getFooter());
        prefs.setXtitle(anaPref.getXtitle());
        prefs.setYtitle(anaPref.getYtitle());
        prefs.setFontSize(anaPref.getFontSize());
        prefs.setFontStyle(anaPref.getFontStyle());
        prefs.setFontName(anaPref.getFontName());
        prefs.setShowDataPoints(anaPref.isShowDataPoints());
        prefs.setXgrid(anaPref.isXgrid());
        prefs.setYgrid(anaPref.isYgrid());
        prefs.setHeight(defPreferences.getDef_height());
        prefs.setWidth(defPreferences.getDef_width());
        // Analytics and default panels get a random chart color between 0 and 50; crosstab panels
        // do not get one.
        prefs.setChartColor(getRandom());
        prefs.setDashboardPanelMeasures(getMeasuresList(defPreferences, prefs));
        prefs.setXylocation(xyLoc);
        prefs.setVisible(true);
        prefs.setPageIndex(1);
        prefs.setyScaleMaxValue(anaPref.getyScaleMaxValue());
        prefs.setyScaleMinValue(anaPref.getyScaleMinValue());
    }

    /**
     * This method sets preferences other than cross tabs
     * 
     * @param prefs
     *            Dashboard Panel Preference Object
     * @param defPreferences
     *            default preferences object
     * @param xyLoc
     *            x y location
     */
    public void setDefaultPreferences(DashboardPanelPreferences prefs,
            DefaultPreferences defPreferences, String xyLoc) {
        prefs.setChartType(defPreferences.getChartType());
        prefs.setViewType(defPreferences.getViewType());
        prefs.setLegendVisible(defPreferences.isLegendVisible());
        prefs.setLegendPosition(defPreferences.getLegendPosition());
        prefs.setNumOfChars(defPreferences.getNumOfChars());
        // Apart from the random color and the scaling flag, every value is copied directly from
        // the user's default preferences.
        prefs.setChartColor(getRandom());
        prefs.setRotation(defPreferences.getRotation());
        prefs.setElevation(defPreferences.getElevation());
        prefs.setDepth(defPreferences.getDepth());
        prefs.setDepthGap(defPreferences.getDepthGap());
        prefs.setProjection(defPreferences.getProjection());
        prefs.setHeader(defPreferences.getHeader());
        prefs.setFooter(defPreferences.getFooter());
        prefs.setXtitle(defPreferences.getXtitle());
        prefs.setYtitle(defPreferences.getYtitle());
        prefs.setHeight(defPreferences.getDef_height());
        prefs.setWidth(defPreferences.getDef_width());
        prefs.setXgrid(defPreferences.isXgrid());
        prefs.setYgrid(defPreferences.isYgrid());
        prefs.setShowDataPoints(defPreferences.isShowDataPoints());
        prefs.setFontSize(defPreferences.getFontSize());
        prefs.setFontStyle(defPreferences.getFontStyle());
        prefs.setFontName(defPreferences.getFontName());
        prefs.setDashboardPanelMeasures(getMeasuresList(defPreferences, prefs));
        prefs.setXylocation(xyLoc);
        prefs.setVisible(true);
        prefs.setPageIndex(1);
        // Only panels built from defaults get scaling enabled here; the other two methods leave it
        // unset.
        prefs.setEnableScaling(true);
    }

    /**
     * This method return random number
     * 
     * @return int
     */
    private int getRandom() {
        // A new generator is made on each call. The loop runs exactly once, so the result is a
        // single nextInt draw.
        Random randomGenerator = new Random();
        int randomInt = 0;
        for (int idx = 1; idx <= 1; ++idx) {
            // nextInt(51) returns 0 through 50 inclusive.
            randomInt = randomGenerator.nextInt(51);
        }
        return randomInt;
    }

    /**
     * This method returns measures list
     * 
     * @param defPreferences default preferences holding the measures
     * @param prefs panel preferences the measures belong to
     * @return list of measures
     * @see java.util.List
     */
    private List<DashboardPanelMeasures> getMeasuresList(
            DefaultPreferences defPreferences, DashboardPanelPreferences prefs) {
        List<DefaultMeasurePreferences> sourceList = defPreferences
                .getDefaultPanelMeasures();
        List<DashboardPanelMeasures> destList = new ArrayList<DashboardPanelMeasures>();
        DashboardPanelMeasures dashboardPanelMeasures = null;
        // One panel measure is made per default measure, copying only its measure meta. No default
        // measures gives an empty list.
        for (DefaultMeasurePreferences defaultMeasurePreferences : sourceList) {
            dashboardPanelMeasures = new DashboardPanelMeasuresImpl();
            dashboardPanelMeasures.setMeasureMeta(defaultMeasurePreferences
                    .getMeasureMeta());
            // Each measure is linked back to the preference it belongs to before that preference
            // stores the list.
            dashboardPanelMeasures.setDashboardPanelPreferences(prefs);
            destList.add(dashboardPanelMeasures);
        }
        return destList;
    }

    /**
     * Returns a Crosstab for the bookmark & user given.
     * 
     * @param bookMark  to use
     * @param zsToUse  to use
     * @return the found Crosstab
     */
    private CrossTab findCrosstabFromBookmarkAndUser(EMBookmark bookMark,
            ZSession zsToUse) {
        CrossTab crsstab;
        // For a root user, the crosstab is looked up as the bookmark owner's. Any other user gets
        // their own crosstab for the bookmark.
        if (zsToUse.getUser().isRootUser()) {
            crsstab = CrosstabService.getInstance().findByBookmarkandUser(
                    bookMark.getId(), bookMark.getAcUser().getId());
        } else {
            crsstab = CrosstabService.getInstance().findByBookmarkandUser(
                    bookMark.getId(), zsToUse.getUser().getId());
        }
        return crsstab;
    }
}
