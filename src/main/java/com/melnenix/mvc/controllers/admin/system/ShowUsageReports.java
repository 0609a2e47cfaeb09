/*
 * Serves two GET admin pages, the list of all usage reports and one report's detail chosen by
 * reportId. Each handler calls checkPermission first, which throws for a logged-in user without
 * the RunUsageReports application permission. Only after that check does it ask UsageReportFacade
 * for data, put the result in the model and return the view name.
 */
package com.melnenix.mvc.controllers.admin.system;

import com.melnenix.arf.support.impl.UserUtils;
import com.melnenix.mvc.controllers.AbstractController;
import com.melnenix.service.cube.cache.PermissionCacheImpl;
import com.melnenix.viewer.controllers.admin.srvrmgmt.common.exceptions.UsageReportBusinessException;
import com.melnenix.viewer.controllers.admin.srvrmgmt.model.ejb.UsageReportFacade;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.model.GlobalPermissions;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * The usage reports' list, which CreateUsageReport redirects to after a report is submitted, and a
 * report's rows as the usage engine wrote them (the two paths SecurityFilter names).
 */
@Controller
public class ShowUsageReports extends AbstractController {

	@Autowired
	private UsageReportFacade usageReportFacade;

	@RequestMapping(value = "/admin/showAllUsageReports.shtm", method = RequestMethod.GET)
	public String showAllUsageReports(ModelMap model) throws UsageReportBusinessException {
		// The check runs before the facade call, so a refused user causes no report query at all.
		checkPermission();
		model.addAttribute("usageReports", usageReportFacade.getAllUsageReports());
		return "admin/system/usageReportList";
	}

	@RequestMapping(value = "/admin/getDetailUsageReport.shtm", method = RequestMethod.GET)
	public String getDetailUsageReport(@RequestParam("reportId") String reportId, ModelMap model) throws UsageReportBusinessException {
		checkPermission();
		// reportId is required by the mapping, so a request without it fails before this method
		// runs.
		model.addAttribute("usageReportDetail", usageReportFacade.getUsageReportDetail(reportId));
		return "admin/system/usageReportDetail";
	}

	private void checkPermission() {
		ACUser user = UserUtils.getLoggedinUser();
		if (!PermissionCacheImpl.getInstance().hasApplicationPermission(user, GlobalPermissions.RunUsageReports)) {
			// IllegalAccessError is an Error, not an Exception, so a catch of Exception around
			// these handlers does not stop it.
			throw new IllegalAccessError("user " + user.getName() + " does not have permission to run the usage reports");
		}
	}
}
