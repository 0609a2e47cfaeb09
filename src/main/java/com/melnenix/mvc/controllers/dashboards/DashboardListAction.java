/*
 * Handles three requests on the dashboards of the current session's dataset: a list page and two
 * POSTs answered through the jacksonJsonViewResolver view. Each handler reads the current ZSession
 * anew on every request. The list page adds report categories only when the user may create top
 * reports. The delete and the save as top reports signal failure only by adding a localized
 * message under errorMsg_grid to the model.
 */
package com.melnenix.mvc.controllers.dashboards;

import com.melnenix.arf.support.impl.UserUtils;
import com.melnenix.arf.support.intf.ResourceBundleManager;
import com.melnenix.mvc.controllers.AbstractController;
import com.melnenix.viewer.dashboards.common.util.DashboardConstants;
import com.melnenix.viewer.reports.logic.TopnReportsLogic;
import com.dorsavik.expensemap.dashboard.service.DashboardService;
import com.dorsavik.expensemap.framework.exception.EmBusinessException;
import com.dorsavik.expensemap.view.BookMarkUtil;
import com.dorsavik.expensemap.view2.ZSession;

import java.util.Arrays;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;

/**
 * Controller of the list of the dashboards of the open dataset ("All New Dashboards"): the list page, the delete
 * of the ticked dashboards and their save as top reports (answered as JSON, as the tabulation list's).
 */
@Controller
public class DashboardListAction extends AbstractController
{
    @Autowired
    private ResourceBundleManager resourceBundleManager;

    @Autowired
    private DashboardService dashboardService;

    @RequestMapping("/showDashboardPage.xhtm")
    public String showDashboardPage(ModelMap model)
    {
        ZSession zs = UserUtils.getCurrentZSession();
        // The list depends on the session's dataset id and user, so changing either in the session
        // changes what is listed.
        model.addAttribute("dashboardList", dashboardService.getAllDashboards(zs.getDataSet().getId(), zs.getUser(), null));
        // When top reports are not allowed, the model has no categories attribute at all.
        if (TopnReportsLogic.getInstance().canCreateTopReports(zs)) {
            model.addAttribute("categories", TopnReportsLogic.getInstance().getReportCategories(zs.getUser().getLocale()));
        }
        return "dashboards/dashboardList";
    }

    @RequestMapping(value = "/deleteDashBoard.jxhtm", method = RequestMethod.POST)
    public ModelAndView deleteDashboards(@RequestParam(value = "dashboardIds", defaultValue = "") String[] dashboardIds, ModelMap model)
    {
        ZSession zs = UserUtils.getCurrentZSession();
        // Only a false result from deleteDashboards adds the message; on true the model goes back
        // without errorMsg_grid.
        if (!dashboardService.deleteDashboards(zs.getCubeMeta(), Arrays.asList(dashboardIds), zs.getUser())) {
            model.addAttribute("errorMsg_grid", resourceBundleManager.getString(DashboardConstants.DELETE_DASHBOARDS_REF_CHECK_FAILED));
        }
        return new ModelAndView("jacksonJsonViewResolver", model);
    }

    @RequestMapping(value = "/saveDashboardAsTopReport.jxhtm", method = RequestMethod.POST)
    public ModelAndView saveDashboardAsTopReport(@RequestParam(value = "dashboardIds", defaultValue = "") String[] dashboardIds,
            @RequestParam("category") int category, @RequestParam(value = "privateReport", required = false) boolean privateReport,
            ModelMap model)
    {
        try {
            // Only an EmBusinessException is turned into a message, looked up by the exception's
            // own key; any other exception propagates out of the handler.
            BookMarkUtil.saveDashboardAsTopReport(dashboardIds, category, UserUtils.getCurrentZSession(), privateReport);
        } catch (EmBusinessException ebe) {
            model.addAttribute("errorMsg_grid", resourceBundleManager.getString(ebe.getIl8nKey()));
        }
        // Returned whether or not the save failed, so the client tells the two cases apart only by
        // errorMsg_grid.
        return new ModelAndView("jacksonJsonViewResolver", model);
    }
}
