/*
 * Servlet filter that decides, for each request, whether validate must pass before the request
 * continues down the chain. doFilter bases the decision on the servlet path, on the operation, op,
 * exportType, theAction, pageType, exportChartType and checkAction parameters, and sometimes on
 * the HTTP method. validate throws a ServletException when CSRFHelper.validateCsrfToken returns
 * false, which stops the request before chain.doFilter. The action and path sets come from init,
 * so init must run before any request is filtered.
 */
package com.melnenix.viewer.preferences.filter;

import com.melnenix.viewer.util.CSRFHelper;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.util.WebUtil;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SecurityFilter implements Filter {
	
	private static final ClassLogger LOGGER = ClassLogger.getInstance(SecurityFilter.class);
	/**
	 * Values of the checkAction parameter that force validation in the last branch of doFilter.
	 * Filled by init and only read afterwards.
	 */
	private Set<String> actions = new HashSet<String>();
	/**
	 * Servlet paths that force validation in the last branch of doFilter whatever the parameters
	 * are, matched exactly and case-sensitively.
	 */
	private Set<String> servletPathReq = new HashSet<String>();

	public void doFilter(ServletRequest servletRequest,
			ServletResponse servletResponse, FilterChain chain)
			throws IOException, ServletException {
		HttpServletRequest request = (HttpServletRequest) servletRequest;
		// Starts as the same object as request and is replaced by the WebUtil.wrapRequest result
		// only for a multipart body, so later reads use whichever applies.
		HttpServletRequest multiPartrequest = (HttpServletRequest)servletRequest;
		// getSession(false) means the filter never creates a session. With no session the request
		// is passed on with no check.
		HttpSession sess = request.getSession(false);
		String strServletPath = request.getServletPath();
		boolean isMultiPartRequest = false;		
		if (strServletPath.equals("/PollOnlineFeedbackJob.do") || sess == null) {
				chain.doFilter(servletRequest, servletResponse);
				return;
		}
		String operation = request.getParameter("operation");
		// These paths read op instead of operation and return straight after the chain call, so
		// they never reach the branches below.
		if(strServletPath.equals("/admin/showAllUsageReports.shtm") ||
				strServletPath.equals("/admin/getDetailUsageReport.shtm") ||
				strServletPath.equals("/admin/manageMeasures.xhtm") ||
				strServletPath.equals("/admin/managePlinthOSNodeConfig.xhtm") ||
				strServletPath.equals("/manageOlapAgents.xhtm")) {
			operation = request.getParameter("op");
			// delete, edit and create are validated. Otherwise only an exportType of PRINT or
			// EXCEL is validated, and any other request on these paths passes.
			if(operation != null && (operation.equals("delete") || operation.equals("edit")
					|| operation.equals("create"))) {
				validate(request);
			} else {
				String exportType = request.getParameter("exportType");
				if(exportType != null && (exportType.equals("PRINT") || exportType.equals("EXCEL"))) {
					validate(request);
				}
			}
			chain.doFilter(servletRequest, servletResponse);
			return;
		}
		// Feedback paths are validated only for the listed operation values. For example,
		// ManageFeedbackAction.do with operation=approve is validated, while operation=list falls
		// through to the later branches.
		if (operation != null
				&& ((strServletPath.equals("/feedback/ManageFeedbackAction.do") && ((operation.equals("delete"))
						|| (operation.equals("reject") || (operation.equals("approve"))
						|| (operation.equals("submitbutton"))) || (operation.equals("export")) || (operation.equals("exportToExcel")) ||(operation.equals("open"))))
						|| (((operation.equals("submit")) && (strServletPath.equals("/feedback/SuggestNodeAddAction.do") 
								|| strServletPath.equals("/feedback/SuggestNodeEditAction.do")))) ||
								(strServletPath.equals("/feedback/ManageSuggestFeedbackAction.do")
										 && (operation.equals("map") || operation.equals("move")))
						|| strServletPath.equals("/rulemanagement/SubmitOnlineFeedBackAction.do") && 
							   (operation.equals("loadFeedBackXml"))))
		{

			validate(request);
		} else if (("printCrossTabReport".equals(request.getParameter("theAction")) || "printReport"
				.equals(request.getParameter("theAction")))
				&& strServletPath.equals("/jsp/printViewer.jsp")
				|| strServletPath.equals("/jsp/crosstab/printPreviewChart.jsp")) {
			// Reached when theAction is printCrossTabReport or printReport on printViewer.jsp, or
			// for any request to printPreviewChart.jsp whatever its parameters, because && binds
			// tighter than ||.
			validate(request);
		} else if("_pf".equals(request.getParameter("pageType")) && 
			strServletPath.equals("/analytic/renderAnalyticsAction.do")) {
			validate(request);
		} else if("exportTopnHtml".equals(request.getParameter("exportChartType")) && 
					strServletPath.equals("/reports/ManageTopnReportAction.do")) {
				validate(request);
		} else {
			String action = null;
			// For these five paths checkAction is never read, so action stays null. Three of them
			// are matched below only on POST.
			if (!strServletPath.equals("/editCompany.xhtm") && 
					!strServletPath.equals("/editStaticReport.shtm")  && 
					!strServletPath.equalsIgnoreCase("/datamanager/CubeImportAction.do") &&
					!strServletPath.equalsIgnoreCase("/rulemanagement/BulkImportAction.do") &&
					!strServletPath.equalsIgnoreCase("/datamanager/RegisterCubeWithSDMAction.do")
					) {
				// A content type containing multipart/form-data, compared in lower case, makes
				// checkAction come through the wrapper from WebUtil.wrapRequest instead of the
				// plain request.
				if ((request.getContentType() != null) && (request.getContentType().toLowerCase().indexOf("multipart/form-data") > -1)){
					multiPartrequest = WebUtil.wrapRequest(request);
					isMultiPartRequest = true;
				}
				
				if(isMultiPartRequest){
					action = multiPartrequest.getParameter("checkAction");
				}else{
					action = request.getParameter("checkAction");
				}
				
			}
			
			// Any single term triggers validation. The terms are a known checkAction, a path in
			// servletPathReq, certain paths on POST, preference paths with save or
			// restoreDefaults, and paths under /datamanager/, /rulemanagement/ or /jobcontroller/.
			// By precedence the CubeListAction.do and JobListAction.do exclusions bind only to
			// that prefix term.
			if ((action != null && containsAction(action))|| containsServletPath(strServletPath)
					|| (strServletPath.equals("/editCompany.xhtm")
							&& request.getMethod().equals("POST"))
							|| (strServletPath.equals("/editStaticReport.shtm")
									&& request.getMethod().equals("POST"))
							|| (strServletPath.equals("/admin/createUsageReport.shtm")
											&& request.getMethod().equals("POST"))
											|| (strServletPath.equals("/preferences/ManageCubePreferences.do") && ((operation.equals("save") || (operation.equals("restoreDefaults")))))
					|| (strServletPath.equals("/preferences/ManageDimensionPreferences.do") && ((operation.equals("save") || (operation.equals("restoreDefaults")))))
					|| (strServletPath.equals("/preferences/ManageGlobalPreferences.do") && ((operation.equals("save") || (operation.equals("restoreDefaults")))))
					|| (strServletPath.equals("/preferences/ManageMeasurePreferences.do") && ((operation.equals("save") || (operation.equals("restoreDefaults")))))
					|| (strServletPath.equals("/preferences/ManageTransactionPreferences.do") && ((operation.equals("save") || (operation.equals("restoreDefaults")))))
					|| (((strServletPath.equals("/preferences/ManageDimensionPrefsAttribute.do")) && (operation.equals("save"))))
					|| (strServletPath.equals("/analytic/topnAnalyticAction.do") || strServletPath.equals("/analytic/trendAnalyticAction.do")) && operation.equals("submitReport")
					|| strServletPath.equals("/analytic/regenerateAnalyticsAction.do") || strServletPath.equals("/analytic/topReportAnaExportExcel.do")
					|| (strServletPath.equals("/manageDimensionDisplayOrder.shtm") && request.getMethod().equals("POST"))
					|| (strServletPath.startsWith("/datamanager/") || strServletPath.startsWith("/rulemanagement/") || strServletPath.startsWith("/jobcontroller/"))
					&& !(strServletPath.equalsIgnoreCase("/datamanager/CubeListAction.do")) && !(strServletPath.equalsIgnoreCase("/jobcontroller/JobListAction.do"))) {
				// The wrapper is validated when one was made, so the token is read from the same
				// source as checkAction.
				if(isMultiPartRequest)
					validate(multiPartrequest);
				else
					validate(request);
			}
		}
		// Reached after every branch above in which validate returned; a failing validate throws
		// before this call.
		chain.doFilter(servletRequest, servletResponse);
	}

	/**
	 * Throws instead of returning a flag, so each caller needs no extra check and the exception
	 * ends filtering before the chain continues.
	 */
	private void validate(HttpServletRequest request) throws ServletException {
		if(!CSRFHelper.validateCsrfToken(request)) {
			LOGGER.info("Error :: CSRFValidationFilter.doFilterAuthentication Exception: Invalid security code for requested path : "+request.getServletPath());
			throw new ServletException("Authentication Exception: Invalid security code.");
		}
	}

	private boolean containsServletPath(String strServletPath) {
		return servletPathReq.contains(strServletPath);
	}

	private boolean containsAction(String strAction) {
		return actions.contains(strAction);
	}

	public void destroy() {
	}

	/**
	 * Fills both lookup sets once per filter instance. A value added more than once still leaves
	 * one entry in a HashSet.
	 */
	public void init(FilterConfig filterConfig) throws ServletException {
		actions.add("createEditUser");
		actions.add("createUser");
		actions.add("assignRoleToUser");
		actions.add("assignPermissionToRole");
		actions.add("deleteRole");
		actions.add("savePermission");
		actions.add("editProperty");
		actions.add("deleteUser");
		actions.add("delete");
		actions.add("editAdminBookmark");
		actions.add("editAttribute");
		actions.add("createEditUser");
		actions.add("createEditUser");
		actions.add("createEditUser");
		actions.add("CreateEditSF");
		actions.add("editDimension");
		servletPathReq.add("/crosstab/deleteCrosstabs.do");
		servletPathReq.add("/crosstab/saveCrosstab.do");
		servletPathReq.add("/Export.do");
		servletPathReq.add("/save.shtm");
		servletPathReq.add("/dashboards/saveDefaultPreferences.do");
		servletPathReq.add("/dashboards/savePanelPreferences.do");
		servletPathReq.add("/bookmark/deleteBookmarkAction.do");
		servletPathReq.add("/bookmark/applyAlertSearchOptions.do");
		servletPathReq.add("/transaction/exportTransactionReportAction.do");
		servletPathReq.add("/analytic/analyticsExportExcelCSV.do");
		servletPathReq.add("/analytic/analyticsExportExcel.do");
		servletPathReq.add("/analytic/topReportAnaExportHtml.do");
		servletPathReq.add("/analytic/SubmitAnalyticAction.do");
		servletPathReq.add("/analytic/deleteReportRecord.do");
		servletPathReq.add("/analytic/saveAsTopReport.do");
		servletPathReq.add("/analytic/saveTemplate.do");
		servletPathReq.add("/analytic/editTemplate.do");
		servletPathReq.add("/dashboards/exportToPDF.do");
		servletPathReq.add("/dashboards/deletePDF.do");
		servletPathReq.add("/dashboards/ExportDashboardPanel.do");
		servletPathReq.add("/dashboards/deleteDashboards.do");
		servletPathReq.add("/dashboards/saveDashBoardAction.do");
		servletPathReq.add("/dashboards/saveAsDashboard.do");
		servletPathReq.add("/dashboards/regeneartePDF.do");
		servletPathReq.add("/dashboards/editDashboard.do");
		servletPathReq.add("/reports/createTopreport.do");
		servletPathReq.add("/deleteDataset.xhtm");
		servletPathReq.add("/saveDataset.xhtm");
		servletPathReq.add("/unloadDataset.xhtm");
		servletPathReq.add("/saveTransactionAttributeList.xhtm");
		servletPathReq.add("/updateUsageDb.shtm");
		servletPathReq.add("/deleteStaticReport.shtm");
		servletPathReq.add("/admin/applyPreferences.shtm");
		servletPathReq.add("/deleteCompanies.xhtm");
		servletPathReq.add("/acceptFeedback.jxhtm");
		servletPathReq.add("/deleteFeedback.jxhtm");
		servletPathReq.add("/deleteTabulation.jxhtm");
		servletPathReq.add("/deleteAnalytic.jxhtm");
		servletPathReq.add("/rejectFeedback.jxhtm");
		servletPathReq.add("/saveCrossTabAsTopReport.jxhtm");
		servletPathReq.add("/deleteDashBoard.jxhtm");
		servletPathReq.add("/saveDashboardAsTopReport.jxhtm");
		servletPathReq.add("/saveAnalyticAsTopReport.jxhtm");
		servletPathReq.add("/integration/saveDimensionMappings.xhtm");
		servletPathReq.add("/integration/integrationProperties.xhtm");
		servletPathReq.add("/crosstab/savePreferences.do");
		servletPathReq.add("/dashboards/regeneartePDF.do");
		servletPathReq.add("/dashboards/saveAsDashbaord.do");
		servletPathReq.add("/processSelectedCube.do");
	}
}
