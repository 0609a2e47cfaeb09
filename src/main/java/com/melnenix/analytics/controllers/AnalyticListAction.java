/*
 * Serves the list page of the analytic reports of the session's cube and two POST endpoints that
 * answer as JSON: delete the ticked reports and save them as top reports. Each handler first takes
 * the current ZSession, which supplies the cube id, user and data set for the facade calls. An
 * AnalyticsBusinessException is caught in each handler and its i18n key, resolved to text, is put
 * on the model under "errorMsg_grid", so the page or JSON answer still renders with the message
 * instead of failing.
 */
package com.melnenix.analytics.controllers;

import com.melnenix.analytics.common.exceptions.AnalyticsBusinessException;
import com.melnenix.analytics.common.valueobjects.AnalyticReportHeaderVO;
import com.melnenix.analytics.common.valueobjects.AnalyticSearchContext;
import com.melnenix.analytics.service.AnalyticsFacade;
import com.melnenix.arf.support.impl.UserUtils;
import com.melnenix.arf.support.intf.ResourceBundleManager;
import com.melnenix.mvc.controllers.AbstractController;
import com.melnenix.viewer.reports.logic.TopnReportsLogic;
import com.dorsavik.expensemap.view2.ZSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;

/**
 * Controller of the list of the analytic reports of the open dataset ("Analytic"): the list page with each
 * report's status as the report server tells it, the delete of the ticked reports and their save as top reports
 * (answered as JSON, as the tabulation list's).
 */
@Controller
public class AnalyticListAction extends AbstractController
{
    /**
     * Resolves the i18n key of a caught AnalyticsBusinessException to the text put under
     * "errorMsg_grid".
     */
    @Autowired
    private ResourceBundleManager resourceBundleManager;

    @Autowired
    private AnalyticsFacade facade;

    @RequestMapping("/showAnalyticPage.xhtm")
    public String showAnalyticPage(ModelMap model)
    {
        ZSession zs = UserUtils.getCurrentZSession();
        try {
            // If reading the list fails, "analyticList" is left off the model and the page shows
            // the error message instead.
            model.addAttribute("analyticList", getReports(zs));
        } catch (AnalyticsBusinessException abe) {
            model.addAttribute("errorMsg_grid", resourceBundleManager.getString(abe.getIl8nKey()));
        }
        // "categories" is only added for a user who may create top reports, so the category choice
        // has no data otherwise.
        if (TopnReportsLogic.getInstance().canCreateTopReports(zs)) {
            model.addAttribute("categories", TopnReportsLogic.getInstance().getReportCategories(zs.getUser().getLocale()));
        }
        return "analytic/analyticList";
    }

    @RequestMapping(value = "/deleteAnalytic.jxhtm", method = RequestMethod.POST)
    public ModelAndView deleteAnalytics(@RequestParam(value = "reportIds", defaultValue = "") String[] reportIds, ModelMap model)
    {
        ZSession zs = UserUtils.getCurrentZSession();
        try {
            // Posted ids are matched against the list freshly read for the user's cube, so an id
            // not in that list is dropped; e.g. posted "a","x" against reports a and b deletes
            // only a.
            List<String> ids = Arrays.asList(reportIds);
            List<AnalyticReportHeaderVO> selected = new ArrayList<AnalyticReportHeaderVO>();
            for (AnalyticReportHeaderVO report : getReports(zs)) {
                if (ids.contains(report.getId())) {
                    selected.add(report);
                }
            }
            // When no posted id matches, the facade is not called and the answer is an empty
            // model.
            if (!selected.isEmpty()) {
                facade.deleteAnalyticReports(zs.getCubeMeta().getId(), selected.toArray(new AnalyticReportHeaderVO[selected.size()]),
                        zs.getUser());
            }
        } catch (AnalyticsBusinessException abe) {
            model.addAttribute("errorMsg_grid", resourceBundleManager.getString(abe.getIl8nKey()));
        }
        // The model, holding only "errorMsg_grid" when a failure was caught, is rendered as JSON.
        return new ModelAndView("jacksonJsonViewResolver", model);
    }

    @RequestMapping(value = "/saveAnalyticAsTopReport.jxhtm", method = RequestMethod.POST)
    public ModelAndView saveAnalyticAsTopReport(@RequestParam(value = "reportIds", defaultValue = "") String[] reportIds,
            @RequestParam("category") int category, @RequestParam(value = "privateReport", required = false) boolean privateReport,
            ModelMap model)
    {
        ZSession zs = UserUtils.getCurrentZSession();
        try {
            // Unlike delete, the posted ids go to the facade as they are, without matching them
            // against the user's list.
            facade.saveAsTopReport(reportIds, category, zs.getUser(), zs.getDataSet(), privateReport);
        } catch (AnalyticsBusinessException abe) {
            model.addAttribute("errorMsg_grid", resourceBundleManager.getString(abe.getIl8nKey()));
        }
        return new ModelAndView("jacksonJsonViewResolver", model);
    }

    /**
     * Shared by the list page and delete, so both see the same reports: those of the session's
     * cube for the session user, asked for with a new, unfilled search context.
     */
    private AnalyticReportHeaderVO[] getReports(ZSession zs) throws AnalyticsBusinessException
    {
        return facade.getAnalyticReportList(zs.getCubeMeta().getId(), new AnalyticSearchContext(), zs.getUser());
    }
}
