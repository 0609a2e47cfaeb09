/*
 * Prepares an analytic report for export to Excel. executeAnalyticLogic builds a request context
 * through the override below, which reads the report header from the cube's DAO, and then checks
 * permissions. The user must be able to view the analytic's conditions and must hold the CSV or
 * Excel export right. The user then also needs either ViewData on the report or, when a
 * dashboardId is given, view access to that dashboard with the report on one of its panels. A
 * failed check saves an error message and returns fail; otherwise the report is fetched, its
 * labels and filters are refreshed from the inherited context builder, values are formatted for
 * export, and the result, context and cube name are placed on the request for the success view.
 */
package com.melnenix.analytics.controllers.actions;

import com.melnenix.analytics.common.exceptions.AnalyticsBusinessException;
import com.melnenix.analytics.common.exceptions.DataAccessException;
import com.melnenix.analytics.common.util.AnalyticUtil;
import com.melnenix.analytics.common.util.AnalyticUtility;
import com.melnenix.analytics.common.util.FormatUtil;
import com.melnenix.analytics.common.valueobjects.AnalyticReportHeaderVO;
import com.melnenix.analytics.common.valueobjects.AnalyticReportVO;
import com.melnenix.analytics.common.valueobjects.AnalyticRequestContext;
import com.melnenix.analytics.common.valueobjects.DimensionVO;
import com.melnenix.analytics.common.valueobjects.MeasureVO;
import com.melnenix.analytics.controllers.helpers.AnalyticsActionHelper;
import com.melnenix.analytics.model.dao.CubeDAO;
import com.melnenix.analytics.model.dao.CubeDAOFactory;
import com.melnenix.analytics.service.AnalyticsFacade;
import com.melnenix.util.ServletRequestUtil;
import com.melnenix.viewer.ReportViewType;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.util.ACManager;
import com.dorsavik.expensemap.analytic.AnalyticCondition;
import com.dorsavik.expensemap.analytic.AnalyticMaster;
import com.dorsavik.expensemap.analytic.ColumnType;
import com.dorsavik.expensemap.analytic.ReportType;
import com.dorsavik.expensemap.dashboard.model.Dashboard;
import com.dorsavik.expensemap.dashboard.model.DashboardPanel;
import com.dorsavik.expensemap.dashboard.service.DashboardService;
import com.dorsavik.expensemap.dashboard.service.impl.DashboardServiceImpl;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.model3.ExpensemapACLUtil;
import com.dorsavik.expensemap.model3.Model3Util;
import com.dorsavik.expensemap.view.TableViewUtil;
import com.dorsavik.expensemap.view2.ZSession;
import com.dorsavik.expensemap.web.ClickTrace;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

public class AnalyticExportExcelAction extends RenderAnalyticsAction
{

    private static final ClassLogger LOGGER = ClassLogger.getInstance(AnalyticExportExcelAction.class);

    @Override
    public String executeAnalyticLogic(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws AnalyticsBusinessException
    {
        try
        {
            String target = "success";
            AnalyticsFacade facade = getFacade();
            ZSession zs = getZSession(request);

            ClickTrace.doTrace("ANALYTICS_EXPORTEXCEL_EVENT", request, zs);

            AnalyticRequestContext context = getAnalyticReportRequestContext(request);

            // optional level of the analytic
            String tempLevel = request.getParameter("level");

            // The level parameter is optional; a non-numeric value throws NumberFormatException,
            // which the outer catch turns into the generic unknown-error exception.
            if (tempLevel != null)
            {
                context.setLevel(Integer.parseInt(tempLevel));
            }

            // Starts true and each failed check sets it false; the checks are nested, so later
            // ones run only while the earlier ones pass.
            boolean hasPermission = true;

            String resourceName = request.getParameter("dashboardId");

            // check user's permissions here.
            String cubeId = this.getSelectedCube(request);
            List<AnalyticCondition> conditions = facade.getAnalyticsConditions(cubeId, context.getReportId());

            // canViewAnalytics receives the report's conditions together with the user and the
            // cube metadata.
            if (!AnalyticUtil.canViewAnalytics(zs.getUser(), zs.getCubeMeta(), conditions))
            {
                hasPermission = false;
            }
            else
            {
                // the export to excel or csv permission is required as well.
                if (ExpensemapACLUtil.hasExportTo_CSV_OR_ExcelPermission(zs.getUser()) == true)
                {
                    // Without a dashboardId, the user needs the ViewData right on the report's own
                    // access-control object.
                    if (resourceName == null)
                    {
                        // The report id must be an integer string here; anything else throws
                        // NumberFormatException and ends in the generic error.
                        AnalyticMaster metaData = Model3Util.getAnalyticMasterHome()
                                .findByPrimaryKey(new Integer(context.getReportId()));

                        boolean checkViewData = ACManager.getManager().hasPermission(zs.getUser(),
                                new String[] { "ViewData" }, metaData.getACObject(), false);
                        if (!checkViewData)
                        {
                            hasPermission = false;
                        }
                    }

                    else
                    {
                        DashboardService dservice = DashboardServiceImpl.getInstance();
                        Dashboard dashboard = dservice.getDashboard(request.getParameter("dashboardId"));

                        // The dashboard is loaded from the same dashboardId parameter and must be
                        // viewable for the user's data set before its panels are checked.
                        if (!dservice.canViewTheDashboards(zs.getUser(), zs.getDataSet(),
                                new Dashboard[] { dashboard }))
                        {

                            hasPermission = false;
                        }
                        else
                        {
                            // the dashboard gives access only to the reports of its own panels.
                            boolean onDashboard = false;
                            // Every panel is scanned, and a single panel whose content shows this
                            // report id is enough; panels without content are skipped.
                            for (DashboardPanel panel : dashboard.getPanels())
                            {
                                if (panel.getPanelContent() != null
                                        && context.getReportId().equals(panel.getPanelContent().getAnalyticsReportId()))
                                {
                                    onDashboard = true;
                                }
                            }
                            if (!onDashboard)
                            {
                                hasPermission = false;
                            }
                        }
                    }
                }
                else
                {
                    hasPermission = false;
                }
            }

            // On failure the user sees the no-view-permission message, and fail is returned before
            // any report data is fetched.
            if (!hasPermission)
            {
                ActionMessages errors = this.getMessageCollection(request);
                errors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage("ui.usability.no.view.permission"));
                LOGGER.info("executeAnalyticLogic: User does not have permission to view/export this analytics");
                this.saveMessages(request, errors);
                return "fail";
            }

            ReportViewType originalViewType = null;

            // if viewType is TREND & Graph then we need to set viewType to
            // table and convert the friendly name to display name
            if (context.getReportType().equals(ReportType.TREND)
                    && context.getViewType() == ReportViewType.GRAPH)
            {
                // Trend reports in graph view are fetched in table view so the export gets rows
                // and columns; the graph view type is saved here and put back after the labels are
                // converted.
                originalViewType = context.getViewType();
                context.setViewType(ReportViewType.TABLE);
            }
            AnalyticReportVO result = null;
            ACUser user = zs.getUser();
            if (context != null)
            {
                result = facade.getAnalyticReport(cubeId, context, user.getLocale());
            }

            if (originalViewType != null)
            {
                // This block runs only for a trend report that arrived in graph view, and it turns
                // the report's column labels into display names taken from the cube's measures and
                // dimensions.
                MeasureVO[] measures = facade.getMeasures(cubeId);
                populateWithVirtualCurrencySymbol(measures, zs);
                Map<String, DimensionVO> dims = AnalyticUtility.getDimensions(facade, zs.getCubeMeta(), user);
                // updating friendly names to display name for trend export to excel
                AnalyticUtility.setlevelDimCountDisplayName(context.getColumnLabels(), dims);
                AnalyticUtility.setDimensionDisplayName(context.getColumnLabels(), dims, context
                        .getBaseDimension(),
                        cubeId, user.getLocale());
                AnalyticUtility.setMeasureColumnsForTrend(context.getColumnLabels(), measures, cubeId, user
                        .getLocale());
                // restore the original view type
                context.setViewType(originalViewType);
            }
            // Calls the inherited builder rather than the override below, so these labels and
            // filters come from the posted-back request values and not from a fresh header lookup.
            AnalyticRequestContext requestContext = super.getAnalyticReportRequestContext(request);

            /*
             * Setting all postBack column labels to original
             * column labels except in case of Trend with graph report,
             * Using current column labels lead to error as we change it above to create report and
             * we need it for rendering label on Excel.
             */
            if (originalViewType == null)
                context.setColumnLabels(requestContext.getColumnLabels());
            // Conditions and all filter lists are always taken from the inherited context,
            // whatever the view type.
            context.setAnalyticConditions(requestContext.getAnalyticConditions());
            context.setContextFilters(requestContext.getContextFilters());
            context.setSecurityFilters(requestContext.getSecurityFilters());
            context.setSessionFilters(requestContext.getSessionFilters());

            // The numberFormat parameter is stored on the session user and read back from it in
            // the next call to format the exported values.
            zs.getUser().setExportNumberFormat(request.getParameter("numberFormat"));
            FormatUtil.formatColumnsAndRowsForExport(context.getColumnLabels(), result, user.getDateFormat(),
                    getZSession(request).getVirtualCurrencyConversionFactor(), user.getExportNumberFormat());

            String cube = this.getZSession(request).getDataSet().getDisplayName();

            // The export view reads these three attributes; the cube display name is upper-cased
            // before it is passed to TableViewUtil.decode.
            request.setAttribute("exportToExcel", result);
            request.setAttribute("exportReportContext", context);
            request.setAttribute("cube", TableViewUtil.decode(cube.toUpperCase()));

            LOGGER.info(" Report Name  " + context.getReportName());

            return target;

        }
        catch (Exception e)
        {
            // Every exception, including an AnalyticsBusinessException or DataAccessException
            // raised above, is rethrown wrapped under the generic unknownError key.
            throw new AnalyticsBusinessException("error.com.melnenix.analytics.unknownError", e);
        }
    }

    /**
     * Builds a fresh context for the report named by the required reportId parameter, filling its
     * name, type and eriId from the report header the cube DAO returns for this user. The view
     * type comes from the viewType parameter and defaults to TABLE; an unknown name makes
     * ReportViewType.valueOf throw IllegalArgumentException. Level, page size and sort column are
     * set to -1 and the sort order to ASC. executeAnalyticLogic calls this override, while its
     * later super call reaches the parent's version.
     */
    @Override
    protected AnalyticRequestContext getAnalyticReportRequestContext(HttpServletRequest request)
            throws AnalyticsBusinessException, DataAccessException
    {
        AnalyticRequestContext context = new AnalyticRequestContext();

        String reportId = ServletRequestUtil.getRequiredStringParameter(request, "reportId");
        CubeDAO cubeDAO = CubeDAOFactory.getCubeDAO(this.getZSession(request).getCubeMeta().getId());
        AnalyticReportHeaderVO vo = cubeDAO.getAnalyticReportHeaderVO(reportId, this.getZSession(request).getUser());
        context.setUser(this.getSessionUserName(request));
        context.setAcUser(this.getZSession(request).getUser());
        context.setEriId(vo.getEriId());
        context.setReportId(reportId);
        context.setReportType(vo.getType());
        context.setReportName(vo.getName());
        context.setViewType(ReportViewType.valueOf(ServletRequestUtil.getStringParameter(request, "viewType",
                ReportViewType.TABLE.name())));
        context.setLevel(-1);
        context.setPageSize(-1);
        context.setSortColumn(-1);
        context.setSortOrder("ASC");
        context.setCubeId(this.getZSession(request).getCubeMeta().getId());
        context.setEmResourceBundle(AnalyticsActionHelper.getResourceBundle(request));
        context.setVirtualCurrencyConversionFactor(this.getZSession(request).getVirtualCurrencyConversionFactor());
        return context;
    }

    // Set the VC symbol for measure vos. Set only for amount columns.
    private void populateWithVirtualCurrencySymbol(MeasureVO[] measures, ZSession zSession)
    {

        // A conversion factor of 0 leaves every measure's currency symbol as it was; otherwise
        // only AMOUNT measures get the session's virtual currency symbol.
        if (zSession.getVirtualCurrencyConversionFactor() == 0)
        {
            return;
        }

        for (MeasureVO measureVO : measures)
        {
            if (ColumnType.AMOUNT.equals(measureVO.getType()))
            {
                measureVO.setCurrencySymbol(zSession.getVirtualCurrencySymbol());
            }
        }
    }

}
