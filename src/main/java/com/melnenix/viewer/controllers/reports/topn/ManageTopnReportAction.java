package com.melnenix.viewer.controllers.reports.topn;

import com.melnenix.service.cube.cache.PermissionCacheImpl;
import com.melnenix.viewer.bookmark.service.BookmarkServiceFactory;
import com.melnenix.viewer.controllers.EmDispatchAction;
import com.melnenix.viewer.controllers.util.UserSessionUtil;
import com.melnenix.viewer.reports.Category;
import com.melnenix.viewer.reports.TopnReportMeta;
import com.melnenix.viewer.reports.logic.TopnReportsLogic;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.model.ModelUtil;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.EMBookmark;
import com.dorsavik.expensemap.crosstab.util.CrosstabService;
import com.dorsavik.expensemap.framework.exception.ZPortConnectionException;
import com.dorsavik.expensemap.il8n.EmLocalizationManager;
import com.dorsavik.expensemap.il8n.EmResourceBundle;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.model3.ExpensemapACLUtil;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;
import com.dorsavik.expensemap.view.TableViewUtil;
import com.dorsavik.expensemap.view2.ZSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

/**
 * Struts dispatch action for top-n reports: listing by category and export of a single report to
 * Excel or HTML.
 */
public class ManageTopnReportAction extends EmDispatchAction {

	private static final String LIST_TOPN = "listTopn";
	private static final String DISPLAY_HTML = "displayChart";

	/**
	 * Shared by every request and only read after the static block fills it.
	 */
	private static Map<String, String> imageMap = null;

	static {
		imageMap = new HashMap<String, String>();
		imageMap.put("BusinessUnit", "reports_left_business_unit.gif");
		imageMap.put("Buyer", "reports_left_buyer.gif");
		imageMap.put("Commodity", "reports_left_commodity.gif");
		imageMap.put("CostCenter", "reports_left_cost_center.gif");
		imageMap.put("Region", "reports_left_region.gif");
		imageMap.put("Supplier", "reports_left_suppliers.gif");
		imageMap.put("Other", "reports_left_arrow.gif");
	}

	/**
	 * Exports to Excel.
	 * 
	 * @param mapping
	 *            The ActionMapping used to select this instance.
	 * @param form
	 *            The ActionForm bean for this request.
	 * @param request
	 *            The HTTP request we are processing.
	 * @param response
	 *            The HTTP response we are creating.
	 * 
	 * @return An ActionForward instance describing where and how control
	 *         should be forwarded.
	 */
	public ActionForward exportToExcel(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		EditTopnForm f = (EditTopnForm) form;
		ZSession zs = UserSessionUtil.getZSession(request);
		int chartid = f.getExportChartId();
		TopnReportMeta meta = TopnReportsLogic.getInstance().getCrosstabTopnReportMeta(zs.getDataSet(), chartid, zs.getUser());
		// The bookmark comes from the stored report meta, not the request, so the permission check
		// covers the bookmark actually exported.
		if(!validateCanViewPermission(mapping, f, request, zs, String.valueOf(meta.getBookmarkId()))) {
			f.setExportChartMeta(null);
			return mapping.findForward("fail");
		}
		// Forwarded inside the server rather than redirected, so the export sees the same request;
		// the title is appended without URL encoding.
		String URL = "/Export.do?operation=exportCrossTabExcel&type=CrossTab&includeConstraints=true&ctId=" + String.valueOf(chartid)
				+ "&bkmrkId=" + meta.getBookmarkId() + "&userInputFileName=" + meta.getName();
		ActionForward forward = new ActionForward(URL);
		forward.setRedirect(false);
		return forward;

	}

	/**
	 * Exports to html.
	 * 
	 * @param mapping
	 *            The ActionMapping used to select this instance.
	 * @param form
	 *            The ActionForm bean for this request.
	 * @param request
	 *            The HTTP request we are processing.
	 * @param response
	 *            The HTTP response we are creating.
	 * 
	 * @return An ActionForward instance describing where and how control
	 *         should be forwarded.
	 */
	public ActionForward exportToHtml(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		EditTopnForm f = (EditTopnForm) form;
		ZSession zs = UserSessionUtil.getZSession(request);
		int chartid = f.getExportChartId();
		TopnReportMeta meta = TopnReportsLogic.getInstance().getCrosstabTopnReportMeta(zs.getDataSet(), chartid, zs.getUser());
		if(!validateCanViewPermission(mapping, f, request, zs, String.valueOf(meta.getBookmarkId()))) {
			f.setExportChartMeta(null);
			return mapping.findForward("fail");
		}
		String chartType = f.getExportChartType();
		String name = f.getExportReportName();
		// The stored name is held in encoded form and is decoded before it is shown.
		meta.setName(TableViewUtil.decode(meta.getName()));
		f.setExportChartId(chartid);
		f.setExportChartType(chartType);
		f.setExportReportName(name);
		f.setExportChartMeta(meta);

		Map<String, Category> map = TopnReportsLogic.getInstance().getReportCategoryMap(zs.getUser().getLocale());
		// Assumes every report's category id is present in the map; a missing id leaves cat null
		// and the next line throws.
		Category cat = map.get(String.valueOf(meta.getCategoryId()));
		// Use the category's own localized display name when it has one,
		// otherwise fall back to the message resource
		if (StringUtils.isEmpty(cat.getLocaleDisplayName())) {
			EmResourceBundle bundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle", zs.getUser().getLocale());
			cat.setDisplayName(bundle.getValue(cat.getCategoryLabelResourceKey()));
		} else
			cat.setDisplayName(cat.getLocaleDisplayName());

		f.setExportCategoryMeta(cat);
		f.setImageMap(imageMap);
		return mapping.findForward(DISPLAY_HTML);
	}

	/**
	 * Lists the top-n reports.
	 * 
	 * @param mapping
	 *            The ActionMapping used to select this instance.
	 * @param form
	 *            The ActionForm bean for this request.
	 * @param request
	 *            The HTTP request we are processing.
	 * @param response
	 *            The HTTP response we are creating.
	 * 
	 * @return An ActionForward instance describing where and how control
	 *         should be forwarded.
	 */
	public ActionForward listTopn(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		EditTopnForm f = (EditTopnForm) form;
		ZSession zs = UserSessionUtil.getZSession(request);

		if(!validateCanView(mapping, f, request, zs)) {
			return mapping.findForward(LIST_TOPN);
		}
		ActionMessages errors = new ActionMessages();

		// The return value is unused; only the side effect of the call is needed here.
		ModelUtil.getACManagerSession();

		ACUser user = zs.getUser();
		DataSet ds = zs.getDataSet();
		f.setCanCreateTopReports(PermissionCacheImpl.getInstance().hasPermission(user, ds.getACObject(), false,
				new String[] { "CreateTopReports" }));
		f.setCanCreateAnalyticsReports(PermissionCacheImpl.getInstance().hasPermission(user, ds.getACObject(), false,
				new String[] { "CreateAnalytic" }));
		
		f.setCanViewAnalyticsReports(PermissionCacheImpl.getInstance().hasPermission(user, ds.getACObject(), false,
				new String[] { "ViewAnalytics" }));

		// get the categories for the dataset
		List<Category> cats = TopnReportsLogic.getInstance().getCategoriesWithReports(ds.getId(), zs.getUser().getLocale());
		f.setImageMap(imageMap);

		f.setOperation(LIST_TOPN);
		f.setHideOwnerIcon(ExpenseMapAppProperties.isTopnReportsHideOwnerMarker());

		// Dashboard reports are shown only when the feature is enabled and the user holds either
		// dashboard permission.
		if(ExpenseMapAppProperties.isEnableNewDashboards()
				&& PermissionCacheImpl.getInstance().hasPermission(user, ds.getACObject(), false,
						new String[] { "CreateNewDashboard", "ViewNewDashboard" })) {
			f.setCanViewDashboardTopReports(true);
		}
		else {
			f.setCanViewDashboardTopReports(false);
		}
		
		// calculate the rows and columns for display (2 cells on each row)
		int totalCat = cats.size();
		int columns = 2;
		int rows = 0;
		if (totalCat > 0) {
			// special handling for 1 or 2 categories
			if (totalCat == 1) {
				rows = 1;
				columns = 1;
			} else if (totalCat == 2) {
				rows = 2;
				columns = 1;
			} else {
				// Rounds up because the remainder of a division by 2 is 0 or 1, e.g. 5 categories
				// give 2 + 1 = 3 rows. One or two categories get one column, stacked as one or two
				// rows.
				rows = (totalCat / columns) + (totalCat % columns);
			}
		}

		// no categories retrieved
		else {
			errors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("topn.categories.empty"));
			saveMessages(request, errors);
		}

		try {
			// if there are categories, retrieve the reports for each category
			if (errors.isEmpty()) {

				List<Category[]> rowCats = new ArrayList<Category[]>();
				Iterator<Category> iter = cats.iterator();
				for (int row = 0; row < rows; row++) {

					List<Category> colCats = new ArrayList<Category>();
					for (int column = 0; column < columns; column++) {
						if (iter.hasNext()) {
							Category cat = iter.next();
							// One lookup per category; a ZPortConnectionException from any of them
							// stops the whole listing and keeps only the connection error.
							List<TopnReportMeta> reports = TopnReportsLogic.getInstance().getTopnByCategory(cat.getCategoryId(), ds, user,
									"LAST_UPDATED_DATE");

							// only save categories with reports
							if (!reports.isEmpty()) {
								colCats.add(cat);
								f.setTopNReports(cat.getName(), reports);
							}
						}
					}
					// Rows whose categories all have no reports are dropped, so a displayed row
					// may hold fewer than two cells.
					if (!colCats.isEmpty())
						rowCats.add(colCats.toArray(new Category[colCats.size()]));
				}

				// if all categories are empty, report an error
				if (rowCats.isEmpty()) {
					errors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("topn.categories.empty"));
					saveMessages(request, errors);
				} else
					f.setCategories(rowCats);
			}
		} catch (ZPortConnectionException zce) {
            errors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("ui.error.Zport.unavailable"));
            saveMessages(request, errors);
		}

		
		// Set on every path, including errors, so the page can always read it.
		request.setAttribute("ExportPermission", ExpensemapACLUtil.hasExportTo_CSV_OR_ExcelPermission(user));
		return mapping.findForward(LIST_TOPN);

	}

	/**
	 * Maps the dispatched operation to an action method, defaulting to listTopn.
	 */
	@Override
	protected String getMethodName(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response,
			String parameter) throws Exception {

		// Anything but the two export names, including null, falls back to listTopn.
		String mname = super.getMethodName(mapping, form, request, response, parameter);
		if (null == mname)
			mname = "listTopn";
		else if (mname.equalsIgnoreCase("exportTopnHtml"))
			mname = "exportToHtml";
		else if (mname.equalsIgnoreCase("exportTopnExcel"))
			mname = "exportToExcel";
		else
			mname = "listTopn";

		return mname;
	}

	/**
	 * verifies if the user has the view permissions to access the top-n section
	 * 
	 * @param mapping
	 * @param f
	 * @param request
	 * @param zs
	 * 
	 * @return true if the user can view top-n reports; otherwise the form is
	 *         reset and an error message is saved
	 */
	private boolean validateCanView(ActionMapping mapping, EditTopnForm f, HttpServletRequest request, ZSession zs) {

		// On failure the form is reset and the message saved, so the caller only needs to forward.
		boolean canView = TopnReportsLogic.getInstance().canViewTopReports(zs);
		if (!canView) {

			ActionMessages errors = new ActionMessages();
			f.reset(mapping, request);
			errors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("topn.no.view.permission"));
			saveMessages(request, errors);

		}
		return canView;
	}
	
	/**
	 * verifies if the user has the view permissions to access the top-n section
	 * and to view the data of every dimension and measure of the requested
	 * bookmark
	 * 
	 * @param mapping
	 * @param f
	 * @param request
	 * @param zs
	 * 
	 * @return true if access is allowed; otherwise the form is reset and an
	 *         error message is saved
	 */
	private boolean validateCanViewPermission(ActionMapping mapping, EditTopnForm f, HttpServletRequest request, ZSession zs) {
		// Reads the bookmark id from the request parameter instead of a stored report.
		return validateCanViewPermission(mapping, f, request, zs, request.getParameter("bookmarkId"));
	}

	/**
	 * Checks in order: general top-n view permission, then ViewData on each dimension of the
	 * bookmark, then the measures. The first failure resets the form, saves a message naming the
	 * cause and returns false.
	 */
	private boolean validateCanViewPermission(ActionMapping mapping, EditTopnForm f, HttpServletRequest request, ZSession zs,
			String bookmarkId) {
		boolean canView = true;
		if(!TopnReportsLogic.getInstance().canViewTopReports(zs)) {
			ActionMessages errors = new ActionMessages();
			f.reset(mapping, request);
			errors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("topn.no.view.permission"));
			saveMessages(request, errors);
			return false;
		}
		// A null or unknown bookmark id is not handled here; the next line assumes a bookmark was
		// found.
		EMBookmark bookMark = BookmarkServiceFactory.getBookmarkService().getBookmarkById(bookmarkId);
		List<DimensionMeta> dimensions = bookMark.getEmChartState().getDimensionMetas();
		Iterator it = dimensions.iterator();
		while(it.hasNext()) {
			DimensionMeta dimMeta = (DimensionMeta) it.next();
			if(!PermissionCacheImpl.getInstance().hasPermission(zs.getUser(), dimMeta.getACObject(), false,
					new String[] { "ViewData"})) {
				ActionMessages errors = new ActionMessages();
				f.reset(mapping, request);
				Object[] obj = new Object[1];
				obj[0] = dimMeta.getDisplayName();
				// The message names the first denied dimension only.
				errors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("ui.crosstab.error.access.denied.for.dimension", obj));
				saveMessages(request, errors);
				return false;
			}
		}
		
		if(!CrosstabService.availableMeasurePermission(bookMark.getEmChartState(), zs.getUser())) {
			ActionMessages errors = new ActionMessages();
			f.reset(mapping, request);
			errors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("ui.crosstab.error.access.denied.for.measure"));
			saveMessages(request, errors);
			return false;
		}
		
		return canView;
	}
}
