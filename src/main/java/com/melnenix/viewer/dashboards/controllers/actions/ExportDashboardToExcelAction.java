/*
 * Exports the drill-down data of one bookmark panel on a dashboard as an Excel download. The entry
 * point first requires the application-level CSV/Excel export permission. It then loads the
 * dashboard from dbId and requires that the user can view it. The export rebuilds the panel's
 * view: it picks the panel by dbPanelId and builds a viewer cube from its bookmark. It then
 * applies drill filters from the request, reads the panel's expand and collapse state from the
 * session, and asks ChartDataService for the node tree, which ExcelFormatter writes to the
 * response. Failures after the permission check are logged and rethrown as EmSystemException
 * instead of becoming page messages.
 */
package com.melnenix.viewer.dashboards.controllers.actions;

import com.melnenix.service.cube.CubeServiceProvider;
import com.melnenix.service.cube.cache.PermissionCacheImpl;
import com.melnenix.service.cube.data.Cube;
import com.melnenix.service.cube.data.Dimension;
import com.melnenix.service.cube.data.DimensionNode;
import com.melnenix.service.cube.exception.CubeException;
import com.melnenix.viewer.core.PropertyHeading;
import com.melnenix.viewer.core.ViewerCube;
import com.melnenix.viewer.core.ViewerTreeNode;
import com.melnenix.viewer.core.formatter.IFormatter;
import com.melnenix.viewer.dashboards.ChartDataService;
import com.melnenix.viewer.dashboards.common.util.ExcelFormatter;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.model.GlobalPermissions;
import com.dorsavik.cubem.model.MeasureMeta;
import com.dorsavik.expensemap.dashboard.model.Dashboard;
import com.dorsavik.expensemap.dashboard.model.DashboardPanel;
import com.dorsavik.expensemap.dashboard.service.DashboardService;
import com.dorsavik.expensemap.dashboard.service.impl.DashboardServiceImpl;
import com.dorsavik.expensemap.framework.exception.EmSystemException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.view.TableViewUtil;
import com.dorsavik.expensemap.view2.TableView;
import com.dorsavik.expensemap.view2.ZSession;
import com.dorsavik.util.EncodeUtil;
import com.dorsavik.util.WebUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

/**
 * Export drill down dimension to excel action class
 */
public class ExportDashboardToExcelAction extends DashboardAction {
    private static final ClassLogger logger = ClassLogger.getInstance(ExportDashboardToExcelAction.class);

    @Override
    public String executeDashboardLogic(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        // The ZSession is read straight from the session attribute; its user drives both the
        // permission checks and the export.
        ZSession zs = (ZSession) request.getSession().getAttribute("ZSession");
        ACUser user = zs.getUser();
        ActionMessages errors = new ActionMessages();
        try {
            //Check Permission
            if (PermissionCacheImpl.getInstance().hasApplicationPermission(zs.getUser(), GlobalPermissions.ExportTo_CSV_OR_Excel) == false) {
                errors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("errkey.error.export.authorization.10001", "Excel"));
                super.saveErrors(request, errors);
                return "showAuthorization";
            }
        } catch (Exception ex) {
            // An EmSystemException is rethrown unchanged; any other exception is wrapped with the
            // export error key and logged first.
            if (ex instanceof EmSystemException) {
                throw (EmSystemException) ex;
            } else {
                EmSystemException rex = new EmSystemException("errkey.export.exception.10001", ex.getMessage(), ex);
                logger.error("exportCrossTabExcel", "Exception while checking permission for export to exportCrossTabExcel" + rex.getMessage(), rex);
                throw rex;
            }
        }

        DashboardService dashboardService = DashboardServiceImpl.getInstance();
        Dashboard dashboard = dashboardService.getDashboard(request.getParameter("dbId"));
        // A missing dashboard and one the user cannot view both get the same authorization message
        // as a missing export permission.
        if (dashboard != null && dashboardService.canViewTheDashboards(user, zs.getDataSet(), new Dashboard[] { dashboard })) {
            exportToExcel(mapping, form, request, response, dashboard);
            // Null is returned because the spreadsheet has already been written to the response.
            return null;
        } else {
        	errors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("errkey.error.export.authorization.10001", "Excel"));
            super.saveErrors(request, errors);
            return "showAuthorization";
        }
    }

    private void exportToExcel(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response,
            Dashboard dashboard) {
        try {
            response.getWriter();
            ZSession zs = (ZSession) request.getSession().getAttribute("ZSession");
            // The requested number format is set on the session's user object rather than passed
            // to the formatter.
            zs.getUser().setExportNumberFormat(request.getParameter("numberFormat"));
            DashboardPanel dashboardPanel = getCurrentPanel(request, dashboard.getPanels());
            String exportType=request.getParameter("exportType");
            ChartDataService dataService=new ChartDataService();
            ViewerCube viewerCube = dataService.getViewerCubeForBookmark(zs, dashboardPanel.getPanelContent().getBookmark());
            String dimName = request.getParameter("dimensionName");
            String filename = request.getParameter("fileName");
            // The requested name is decoded, special characters become underscores, and it is
            // URL-encoded with any resulting plus signs removed before ".xls" is appended.
            filename = URLEncoder.encode(EncodeUtil.specialcharToUnderscore(TableViewUtil.decode(filename)),"UTF-8").replace("+","");
            response.reset();
			WebUtil.addNoCache(response);
			String encoding = WebUtil.getEncoding();
			// UTF-8 is the fallback when no application encoding is configured.
			String charSet = "charset=" + (null == encoding ? "UTF-8" : encoding);
			response.setContentType("application/vnd.ms-excel;" + charSet);
            response.setHeader("Content-disposition", "attachment; filename=" + filename + ".xls");
            // Filters are processed before the tree is built because, for the viewed dimension,
            // they also expand the table view up to each drilled node.
            Map<String, Integer> panelFilters = processPanelLevelFilters(request, viewerCube, dimName);

            HttpSession session=request.getSession(false);
            Set<Integer> collapsedNodes = null;
            Set<Integer> expandedNodes = null;
            Map<Integer,Integer> nodeTrvInfo = null;

            // Expand and collapse state is stored in the session under keys prefixed with the
            // panel id, so panel 12 uses 12_collapseNodeList; a missing key leaves that value
            // null.
            if(session.getAttribute(dashboardPanel.getDashboardPanelId()+"_collapseNodeList")!=null)
            	collapsedNodes =(Set<Integer>)session.getAttribute(dashboardPanel.getDashboardPanelId()+"_collapseNodeList");
            	
            if(session.getAttribute(dashboardPanel.getDashboardPanelId()+"_expandedNodeList")!=null)
            	expandedNodes =(Set<Integer>)session.getAttribute(dashboardPanel.getDashboardPanelId()+"_expandedNodeList");
            	
            if(session.getAttribute(dashboardPanel.getDashboardPanelId()+"_nodeTraversalInfo")!=null)
            	nodeTrvInfo=(Map<Integer,Integer>)session.getAttribute(dashboardPanel.getDashboardPanelId()+"_nodeTraversalInfo");
            
            
            // The start index defaults to 1 and is replaced only when the beginIndex parameter
            // holds non-blank text, which must parse as an int.
            int beginIndex = 1;
            TableView tv = viewerCube.getZSession().getContextView().getTableView(
                        dashboardPanel.getPanelContent().getDimensionMeta().getName());
            String beginIndexStr=request.getParameter("beginIndex");
            if (beginIndexStr != null && beginIndexStr.trim().length() > 0) {
                beginIndex = Integer.parseInt(beginIndexStr);
            }
            // The measures follow the user's panel preferences, and the same preferences go to
            // getNode, so headings and tree use one measure set.
            List<MeasureMeta> measuresToDisplay = new ChartDataService().getMeasuresToDisplay(zs.getUser(),
                    dashboardPanel.getPanelContent().getDimensionMeta(),
                    dashboardPanel.getPanelContent().getPanelPreferencesByUser(zs.getUser()));
            // The breadcrumb gets a filtered subset of these measures, while the headings use the
            // full list.
            List<MeasureMeta> measuresToDisplayInBreadcrumb = getMeasuresForBreadcrumb(measuresToDisplay);
            List<PropertyHeading> propertyHeadings=dataService.getPropertyHeadings(zs.getUser().getLocale(),tv.getDimensionPreferences().getViewableAttributes(),measuresToDisplay);
            // The tree is built for the panel's dimension from beginIndex, using the panel filters
            // and the saved expand, collapse and traversal state; exportType is passed through as
            // received.
            ViewerTreeNode rootNode = dataService.getNode(
                        viewerCube.getZSession(),
                        panelFilters,
                        dashboardPanel.getPanelContent().getDimensionMeta().getName(),
                        measuresToDisplay, 0,
                        beginIndex,
                        dashboardPanel.getPanelContent().getPanelPreferencesByUser(zs.getUser()),
                        true,expandedNodes,collapsedNodes,nodeTrvInfo,exportType);
            IFormatter formatter = new ExcelFormatter(rootNode,propertyHeadings,measuresToDisplayInBreadcrumb);
            formatter.format(viewerCube, dimName, response.getWriter());
        } catch (IOException ex) {
            // IO failures are wrapped with the generic export key, while cube failures keep their
            // own i18n key.
            EmSystemException err = new EmSystemException("errkey.export.exception.10001", ex.getMessage(), ex);
            logger.error("exportExcel", "IO Exception while exporting to Excel" + err.getMessage(), err);
            throw err;
        } catch (CubeException e) {
            EmSystemException err = new EmSystemException(e
                    .getIl8nKey(), e.getMessage(), e);
            logger.error("dimensionView", "Cube Exception while viewing dimension view" + err.getMessage(), err);
            throw err;
        }
    }

    /**
     * Keeps measures in order but drops any that are a percentage of the drill point,
     * calculated-in-calculated or hybrid, so [Spend, Spend% of drill point, Hybrid1] leaves only
     * [Spend].
     */
    private List<MeasureMeta> getMeasuresForBreadcrumb(List<MeasureMeta> measuresToDisplay) {
        List<MeasureMeta> list = new ArrayList<MeasureMeta>();
        for (MeasureMeta meta : measuresToDisplay) {
            if (meta.getPercentageOfMeasure() == MeasureMeta.PERCENTAGE_OF_DRILLPOINT)
                continue;
            else if (meta.isCalInCalMeasure())
                continue;
            else if (meta.isHybridMeasure())
                continue;
            else
                list.add(meta);
        }
        return list;
    }

    /**
     * Linear search for the panel whose id equals the dbPanelId parameter; the first match wins
     * and null is returned when none match.
     */
    private DashboardPanel getCurrentPanel(HttpServletRequest request, List<DashboardPanel> dashBoardPanels) {
        DashboardPanel currPanel = null;
        for (int panelCount = 0; panelCount < dashBoardPanels.size(); panelCount++) {
            DashboardPanel dbPanel = dashBoardPanels.get(panelCount);
            if (dbPanel.getDashboardPanelId().equals(request.getParameter("dbPanelId"))) {
                currPanel = dbPanel;
                break;
            }
        }
        return currPanel;
    }

    /**
     * Parses drillDim of the form dim:nodeId,dim:nodeId into a map from dimension name to node id,
     * so "Region:5,Vendor:9" gives {Region=5, Vendor=9} and a repeated dimension keeps its last
     * id; null or blank drillDim gives an empty map.
     */
    private Map<String, Integer> processPanelLevelFilters(HttpServletRequest request, ViewerCube viewerCube, String dimName) {
        String drillDim = request.getParameter("drillDim");

        Cube cube = CubeServiceProvider.getCubeService().getCube(viewerCube.getZSession().getCubeMeta().getId());
        Dimension dimension = cube.getDimension(dimName);
        Map<String, Integer> panelFilters = new HashMap<String, Integer>();
        if (drillDim != null && drillDim.trim().length() > 0) {
            TableView tv = viewerCube.getZSession().getContextView().getTableView(dimName);
            String[] val = drillDim.split(",");
            for (String filter : val) {
                String[] fstr = filter.split(":");
                // Each entry needs a colon followed by an integer, or parsing throws and the
                // export fails.
                int filterNodeId = Integer.parseInt(fstr[1]);
                panelFilters.put(fstr[0], filterNodeId);
                if (fstr[0].equals(dimName)) {// if filter dimension type is
                    // matched with current view
                    // dimension expand current view
                    // upto selected Node
                    DimensionNode[] nodeHierachy = CubeServiceProvider.getCubeService().getHierarchy(cube, dimension,
                            filterNodeId);
                    // All but the last node of the returned hierarchy are expanded, so a hierarchy
                    // of Root, A, B expands Root and A only.
                    for (int i = 0; i < nodeHierachy.length - 1; i++) {
                        tv.expandNode(nodeHierachy[i].getId());
                    }
                }
            }
        }
        return panelFilters;
    }

}
