package com.melnenix.analytics.controllers.actions;

import com.melnenix.analytics.common.exceptions.AnalyticsBusinessException;
import com.melnenix.analytics.common.exceptions.DataAccessException;
import com.melnenix.analytics.common.util.AnalyticUtil;
import com.melnenix.analytics.common.util.AnalyticUtility;
import com.melnenix.analytics.common.util.FormatUtil;
import com.melnenix.analytics.common.valueobjects.AnalyticReportVO;
import com.melnenix.analytics.common.valueobjects.AnalyticRequestContext;
import com.melnenix.analytics.common.valueobjects.AnalyticsRequest;
import com.melnenix.analytics.common.valueobjects.DimensionFilter;
import com.melnenix.analytics.common.valueobjects.DimensionVO;
import com.melnenix.analytics.controllers.actionforms.CreateNewAnalyticForm;
import com.melnenix.analytics.model.dao.SavServicesDAO;
import com.melnenix.analytics.model.dao.SavServicesDAOImpl;
import com.melnenix.analytics.service.AnalyticsFacade;
import com.melnenix.analytics.service.AnalyticsServiceFactory;
import com.melnenix.viewer.controllers.util.UserSessionUtil;
import com.melnenix.viewer.reports.logic.TopnReportsLogic;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.expensemap.analytic.AnalyticMaster;
import com.dorsavik.expensemap.framework.exception.ObjectNotFoundException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.model3.ExpensemapACLUtil;
import com.dorsavik.expensemap.model3.Model3Util;
import com.dorsavik.expensemap.view2.ZSession;
import com.dorsavik.expensemap.web.ClickTrace;

import ilog.views.chart.data.IlvDefaultDataSource;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.Globals;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.util.LabelValueBean;

/**
 * The generic action of the analytics screens. Subclasses do their work in
 * {@link #executeAnalyticLogic(ActionMapping, ActionForm, HttpServletRequest, HttpServletResponse)}
 * and return the name of the forward; a business exception becomes the "fail" forward with its
 * message.
 */
public abstract class AnalyticAction extends Action {

    /** The Constant LOGGER. */
    protected static final ClassLogger LOGGER = ClassLogger.getInstance(AnalyticAction.class);

    /*
     * (non-Javadoc)
     * 
     * @see org.apache.struts.action.Action#execute(org.apache.struts.action.ActionMapping,
     * org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest,
     * javax.servlet.http.HttpServletResponse)
     */
    public ActionForward execute(final ActionMapping mapping, final ActionForm form,
            final HttpServletRequest request, final HttpServletResponse response) {

        // Every path below assigns the forward, so this value is replaced.
        String forward = "success";
        try {
            // The user's locale is set before the logic so this request's messages are in the
            // user's language. A failure reading the session user ends in the generic "fail"
            // forward.
            request.getSession().setAttribute(Globals.LOCALE_KEY, this.getUserSelectedLocale(request));
            forward = this.executeAnalyticLogic(mapping, form, request, response);
        } catch (AnalyticsBusinessException abe) {
            ActionMessages errors = this.getMessageCollection(request);
            errors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage(abe.getIl8nKey()));
            getLogger().error("executeAnalyticLogic", "AnalyticsBusinessException", abe);
            forward = "fail";
            saveMessages(request, errors);
        } catch (Exception e) {
            ActionMessages errors = this.getMessageCollection(request);
            errors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("error.com.melnenix.analytics.unknownError"));
            getLogger().error("executeAnalyticLogic", "Exception", e);
            forward = "fail";
            saveMessages(request, errors);
        }

        // A null from the subclass means it has written the response itself.
        if (forward == null) {
            return null;
        }
        // Struts answers null for a forward name the mapping does not define.
        return mapping.findForward(forward);
    }

    /**
     * Executes the action logic of an analytics screen.
     *
     * @param mapping the mapping
     * @param form the form
     * @param request the request
     * @param response the response
     * @return the name of the forward, or null when the response is written
     * @throws AnalyticsBusinessException the analytics business exception
     */
    protected abstract String executeAnalyticLogic(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws AnalyticsBusinessException;

    /**
     * @return the logger errors are written to
     */
    protected ClassLogger getLogger() {
        // A subclass can override this to log under its own class.
        return LOGGER;
    }

    /**
     * @return the analytics service
     */
    protected final AnalyticsFacade getFacade() {
        // The service is looked up from the factory on every call.
        return AnalyticsServiceFactory.getAnalyticsService();
    }

    /**
     * Retrieves the message collection of the request; messages of several calls pile up in it.
     *
     * @param request the request
     * @return the message collection
     */
    protected final ActionMessages getMessageCollection(final HttpServletRequest request) {
        // Every call in one request shares this attribute, so messages added earlier stay and each
        // saveMessages saves all of them.
        ActionMessages messages = (ActionMessages) request.getAttribute("error_collection");
        if (messages == null) {
            messages = new ActionMessages();
            request.setAttribute("error_collection", messages);
        }
        return messages;
    }

    protected ZSession getZSession(final HttpServletRequest request) {
        return UserSessionUtil.getZSession(request);
    }

    protected Locale getUserSelectedLocale(final HttpServletRequest request) {
        return getZSession(request).getUser().getLocale();
    }

    /**
     * @return the id of the session's cube
     */
    protected final String getSelectedCube(final HttpServletRequest request) {
        return getZSession(request).getCubeMeta().getId();
    }

    protected final String getSessionUserName(final HttpServletRequest request) {
        return getZSession(request).getUser().getName();
    }

    protected final ACUser getSessionUser(final HttpServletRequest request) {
        return getZSession(request).getUser();
    }

    protected void captureEvent(HttpServletRequest request, String event) {
        ClickTrace.doTrace(event, request, this.getZSession(request));
    }

    /**
     * @param locale the user's locale
     * @return the categories a top report can be filed under
     */
    protected List<LabelValueBean> getTopReportCategories(Locale locale) {
        return TopnReportsLogic.getInstance().getReportCategories(locale);
    }

    /**
     * Sets the dimension display names and node names of the filters. A filter on a dimension that
     * is not among the given dimensions (one the user may not see) takes its display name from the
     * cube's metadata.
     *
     * @param cubeMeta the cube
     * @param filters the filters to format
     * @param dimensions the dimensions, by name
     * @param cubeId the cube id
     * @param locale the user's locale
     */
    protected void formatFilters(CubeMeta cubeMeta, List<DimensionFilter> filters,
            Map<String, DimensionVO> dimensions, String cubeId, Locale locale) {
        // Null or empty filters are left as they are.
        if (filters == null || filters.isEmpty()) {
            return;
        }
        // A copy, so the dimensions added below never change the caller's map.
        Map<String, DimensionVO> allDimensions = new HashMap<String, DimensionVO>(dimensions);
        for (DimensionFilter filter : filters) {
            String dimName = filter.getDimension();
            if (!allDimensions.containsKey(dimName)) {
                DimensionMeta dimMeta = cubeMeta.getDimensionByName(dimName);
                DimensionVO dimVO = new DimensionVO();
                dimVO.setName(dimName);
                // When the cube has no dimension of that name, the name itself is shown.
                dimVO.setDisplayName(dimMeta != null ? dimMeta.getDisplayName() : dimName);
                allDimensions.put(dimName, dimVO);
            }
        }
        FormatUtil.formatFilters(filters, allDimensions, cubeId, locale);
    }

    /**
     * Puts the user's context and session filters, formatted for display, on the form.
     *
     * @param analyticsForm the wizard form
     * @param dimensions the dimensions, by name
     * @param request the request
     * @throws AnalyticsBusinessException when the filters cannot be read
     */
    protected void getAndFormatFilters(CreateNewAnalyticForm analyticsForm, Map<String, DimensionVO> dimensions,
            HttpServletRequest request) throws AnalyticsBusinessException {
        ZSession zs = getZSession(request);
        CubeMeta cubeMeta = zs.getCubeMeta();
        Locale locale = zs.getUser().getLocale();
        SavServicesDAO dao = new SavServicesDAOImpl(cubeMeta.getId());
        try {
            List<DimensionFilter> contextFilters = dao.getContextFilters(zs);
            // The filters are formatted in place first; the text is built from the same list
            // afterwards.
            formatFilters(cubeMeta, contextFilters, dimensions, cubeMeta.getId(), locale);
            analyticsForm.setContextFilters(AnalyticUtility.formatFilters(contextFilters));

            List<DimensionFilter> sessionFilters = dao.getSessionFilters(zs.getUser().getName());
            formatFilters(cubeMeta, sessionFilters, dimensions, cubeMeta.getId(), locale);
            analyticsForm.setSessionFilters(AnalyticUtility.formatFilters(sessionFilters));
        } catch (DataAccessException e) {
            throw new AnalyticsBusinessException("error.com.melnenix.analytics.unknownError", e);
        }
    }

    /**
     * Checks that the user may create analytics on the session's data set; if not, the form is
     * reset and a message saved.
     *
     * @return true if the user may create analytics
     */
    protected boolean validateCanView(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            ZSession zs) {
        boolean canView = ExpensemapACLUtil.hasCreateAnalyticPermission(zs.getUser(), zs.getDataSet());
        if (!canView) {
            ActionMessages errors = getMessageCollection(request);
            // The form is reset so the page shows none of its earlier data.
            form.reset(mapping, request);
            errors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("error.com.melnenix.analytics.cannotview"));
            saveMessages(request, errors);
        }
        return canView;
    }

    /**
     * Prepares the chart of a trend report shown as a graph: the data source built from the report
     * and the chart preferences the action put on the request are kept in the session, where the
     * chart servlet reads them (under "dataSource" and "chartPreferences", suffixed with the
     * dashboard panel id for a dashboard panel).
     *
     * @param request the request
     * @param reportVO the report's data
     * @param context the report's request context
     */
    protected void processAnalyticsChartRequest(HttpServletRequest request, AnalyticReportVO reportVO,
            AnalyticRequestContext context) {
        ZSession zs = getZSession(request);
        ACUser user = zs.getUser();
        String dashboardPanelId = request.getParameter("dashboardPanelId");
        // The preferences are read with the raw parameter before "null" is cleared. For example,
        // "3" reads "chartPreferences3" and stores "dataSource3"; with no parameter it reads
        // "chartPreferences" and stores "dataSource".
        Object chartPreferences = request.getAttribute("chartPreferences"
                + (dashboardPanelId == null ? "" : dashboardPanelId));
        // The chart servlet takes the text "null" for no panel id.
        if (dashboardPanelId == null || dashboardPanelId.equalsIgnoreCase("null")) {
            dashboardPanelId = "";
        }
        IlvDefaultDataSource dataSource = AnalyticUtil.getDefaultDataSourceForChart(reportVO, context,
                user.getLocale(), zs.getVirtualCurrencySymbol(), user.getNumberFormat());
        HttpSession session = request.getSession();
        session.setAttribute("dataSource" + dashboardPanelId, dataSource);
        // Without preferences, a value stored earlier under the same session key is kept.
        if (chartPreferences != null) {
            session.setAttribute("chartPreferences" + dashboardPanelId, chartPreferences);
        }
    }

    /**
     * Sends an analytic request that the user may make (create analytic permission) to the dataset's report server;
     * answers the forward: "showList", "fail" without the permission, "plinthosError" when the report server is
     * unavailable or its queue is full.
     */
    protected String submitAnalyticRequest(final AnalyticsRequest analyticsRequest, final HttpServletRequest request,
            final ZSession zs) throws AnalyticsBusinessException {
        // Traced before the permission check, so denied submits are traced too.
        ClickTrace.doTrace("ANALYTICS_SUBMIT_EVENT", request, zs);
        if (!ExpensemapACLUtil.hasCreateAnalyticPermission(zs.getUser(), zs.getDataSet())) {
            ActionMessages errors = getMessageCollection(request);
            errors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("error.com.melnenix.analytics.cannotview"));
            saveMessages(request, errors);
            return "fail";
        }
        try {
            getFacade().createAnalyticReport(getSelectedCube(request), analyticsRequest, zs);
        } catch (AnalyticsBusinessException e) {
            // Only these two keys give "plinthosError"; any other business exception goes on to
            // execute, which gives "fail".
            if ("errkey.zportconnection.10001".equalsIgnoreCase(e.getIl8nKey())
                    || "errkey.zport.queue.full.error".equalsIgnoreCase(e.getIl8nKey())) {
                ActionMessages actionMsgs = getMessageCollection(request);
                actionMsgs.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("ui.error.Zport.unavailable"));
                saveMessages(request, actionMsgs);
                return "plinthosError";
            }
            throw e;
        }
        // Reached only when the report was created.
        setSubmittedReport(analyticsRequest, request);
        return "showList";
    }

    /**
     * Puts the ids of the report just submitted (the user's report of that name in the cube) on the request for the
     * page's link to it: "reportId", "eriId" (the report server's request id) and "reportType".
     */
    protected void setSubmittedReport(final AnalyticsRequest analyticsRequest, final HttpServletRequest request)
            throws AnalyticsBusinessException {
        try {
            // If several reports match, the attributes of the last one are kept; if none match,
            // the attributes are not set. Each report must have at least one analytic for get(0).
            for (AnalyticMaster master : Model3Util.getAnalyticMasterHome().findByCubeMetaandUserandReportNameandIsTemplate(
                    getSelectedCube(request), analyticsRequest.getUserId(), analyticsRequest.getReportName(), false)) {
                request.setAttribute("reportId", master.getId());
                request.setAttribute("eriId", master.getAnalytics().get(0).getEriReportId());
                request.setAttribute("reportType", master.getReportType());
            }
        } catch (ObjectNotFoundException e) {
            throw new AnalyticsBusinessException("error.com.melnenix.analytics.unknownError", e);
        }
    }
}
