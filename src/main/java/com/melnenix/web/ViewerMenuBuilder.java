/*
 * Builds the viewer's top navigation menu for one request and returns it as the menu bar's JSON
 * string. buildMenu is the entry point. It reads the session's user and data set, asks the ACL
 * helpers which features are permitted, and delegates to the private build* helpers. Each helper
 * appends items or submenus to the shared MenuBar or Menu it is given, so bar order follows call
 * order. Request parameters and attributes select page-specific items such as dashboard actions
 * and dimension-view icons.
 */
package com.melnenix.web;

import com.melnenix.viewer.bookmark.service.BookmarkServiceFactory;
import com.melnenix.viewer.controllers.util.UserSessionUtil;
import com.melnenix.viewer.reports.logic.TopnReportsLogic;
import com.melnenix.yui.widget.Menu;
import com.melnenix.yui.widget.MenuBar;
import com.melnenix.yui.widget.MenuItem;
import com.dorsavik.acl.util.ACManager;
import com.dorsavik.cubem.model.CubemACLUtil;
import com.dorsavik.cubem.model.EMBookmark;
import com.dorsavik.cubem.model.EMBookmarkType;
import com.dorsavik.expensemap.il8n.EmLocalizationManager;
import com.dorsavik.expensemap.il8n.EmResourceBundle;
import com.dorsavik.expensemap.model3.ExpensemapACLUtil;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;
import com.dorsavik.expensemap.view2.ZSession;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.owasp.esapi.ESAPI;

/**
 * Holds no per-request state; every method works only on its arguments, so one instance can serve
 * any number of requests.
 */
public class ViewerMenuBuilder {
	private static final Logger logger = Logger
			.getLogger(ViewerMenuBuilder.class);

	/**
	 * Adds items to a new MenuBar in a fixed sequence: the logo first, then the data-set menus,
	 * then preferences, attachments and page icons, then serializes the bar. When the session has
	 * no data set, only the logo item is produced.
	 */
	public String buildMenu(HttpServletRequest request,
			HttpServletResponse response) {

		// The session supplies the user, data set and last bookmark. The message bundle is
		// resolved in the user's locale, so every bundle label below is localized.
		ZSession zs = UserSessionUtil.getZSession(request);
		EmResourceBundle bundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle",
				zs.getUser().getLocale());
		MenuBar menuBar = new MenuBar();

		// Added before any data-set check, so the logo is present on every menu.
		MenuItem img = new MenuItem("navigationLogo",
				"<img src='/expensemap/jsp/images/customization/logos/left_logo_3.gif' />");
		menuBar.addMenuItem(img);

		// Set inside the first data-set block and read in the second one, where it decides whether
		// the Preferences menu gets a Dashboards submenu.
		boolean viewNewDashboardMenus = false;
		
		if (zs.getDataSet() != null) {
			// Flags the request so the rendering page can tell that data-set menus are present; it
			// is set only when a data set exists.
			request.setAttribute("renderOlapMenuJSScripts", Boolean.TRUE);

			buildExploreMenu(zs, bundle, menuBar);

			// Either bookmark permission is enough to show the single Bookmarks item, which opens
			// the bookmark list rather than a submenu.
			boolean viewBookmarks = ExpensemapACLUtil.hasViewBookmarksPermission(
					zs.getUser(), zs.getDataSet());
			boolean createBookmark = ExpensemapACLUtil.hasCreateBookmarkPermission(
					zs.getUser(), zs.getDataSet());

			if (createBookmark || viewBookmarks) {
				MenuItem bookmarksMenu = new MenuItem("bookmarksMenu",
						bundle.getValue("ui.label.Bookmarks"));
				bookmarksMenu.setOnClickHandler("fn: viewBookmarks");
				menuBar.addMenuItem(bookmarksMenu);
			}

			// Requires both the data set's feedback flag and the user's view permission; the flag
			// is tested first, so no permission check runs when feedback is off.
			if (zs.getDataSet().isFeedbackEnabled()
					&& ExpensemapACLUtil.hasViewFeedbackPermission(zs.getUser(),
							zs.getDataSet())) {
				MenuItem feedbacks = new MenuItem(
						"feedbacks",
						bundle.getValue("ui.label.mainViewMode.Feedback"));
				feedbacks.setOnClickHandler("fn: viewFeedback");
				menuBar.addMenuItem(feedbacks);
			}

			buildTabulationMenu(zs, bundle, menuBar);

			buildAnalyticsMenu(zs, bundle, menuBar);

			// Computed once and reused as the dashboard-menu condition and as the flag that
			// controls create-only items inside buildNewDashboardMenu.
			boolean createNewDashboard = ExpensemapACLUtil
					.hasCreateNewDashboardPermission(zs.getUser(), zs.getDataSet());

			// The global property must be on, and the user needs either view or create permission;
			// create alone is enough.
			if (ExpenseMapAppProperties.isEnableNewDashboards()
					&& (ExpensemapACLUtil
							.hasViewNewDashboardPermission(zs.getUser(),
									zs.getDataSet()) || createNewDashboard)) {
				viewNewDashboardMenus = true;

				Menu dashboardMenu = new Menu("dashboardMenu",
						bundle.getValue("ui.label.Dashboards"));
				menuBar.addMenuItem(dashboardMenu);
				buildNewDashboardMenu(request, zs, bundle, dashboardMenu,
						createNewDashboard);
			}


            // Shown when either the standard or the advanced top report is permitted;
            // buildTopReportsMenu repeats both checks to pick the items.
            if (TopnReportsLogic.getInstance().canViewTopReports(zs) || canViewAdvanceReport(zs)) {
                Menu topReports = new Menu("topReports",bundle.getValue("ui.label.TopReports"));
                menuBar.addMenuItem(topReports);
                buildTopReportsMenu(zs, bundle, topReports);
            }




		}// if (zs.getDataSet() != null)

		// Tests the same condition a second time so that viewNewDashboardMenus is already set when
		// the preferences menu is built.
		if (zs.getDataSet() != null) {
			boolean viewPreferences = false;

			if (ExpensemapACLUtil.hasViewPreferencesPermission(zs.getUser(),
					zs.getDataSet())) {
				viewPreferences = true;
			}

			// Preferences appears if either source applies. Its children come in this order: View
			// submenu, Dashboards submenu, then General. For example, a user with dashboard access
			// but no preferences permission gets only the Dashboards submenu.
			if (viewNewDashboardMenus || viewPreferences) {
				Menu prefsMenu = new Menu("prefsMenu",
						bundle.getValue("ui.label.preferences"));
				menuBar.addMenuItem(prefsMenu);

				if (viewPreferences) {
					buildViewPreferencesMenu(bundle, prefsMenu);
				}

				if (viewNewDashboardMenus) {
					buildDashboardPreferencesMenu(bundle, prefsMenu);
				}

				if (viewPreferences) {
					MenuItem genPrefMenu = new MenuItem("genPrefMenu",
							bundle.getValue("ui.label.General"));
					genPrefMenu.setOnClickHandler("fn: preferencesGeneral");
					prefsMenu.addMenuItem(genPrefMenu);
				}
			}

			if (ExpensemapACLUtil.hasViewAttachmentsPermission(zs.getUser(),
					zs.getDataSet())) {
				// This label comes from application properties rather than the bundle, and it is
				// HTML-encoded before being used as the item text.
				String userInput = ESAPI.encoder().encodeForHTML(ExpenseMapAppProperties.getTopMenuAttachmentLabel());
				MenuItem viewAttach = new MenuItem("viewAttach", userInput);
				viewAttach.setOnClickHandler("fn: viewReports");
				menuBar.addMenuItem(viewAttach);
			}

			// Any value of helpUrl, even an empty one, adds the help icon; only a missing
			// parameter skips it.
			if (request.getParameter("helpUrl") != null) {
				MenuItem contextHelp = new MenuItem("contextHelp",
						"<img src='/expensemap/jsp/cap_area/btn_help_up.gif' />");
				contextHelp.setOnClickHandler("fn: openContextHelp");
				contextHelp.setCssClass("menuIcon");
				menuBar.addMenuItem(contextHelp);
			}

			// Only the exact string "true" enables the dimension-view icons; "TRUE" or "1" do not.
			if ("true".equals(request.getParameter("dimensionViewPage"))) {
				String viewType = (String)request.getAttribute("viewType");   
				// A missing attribute becomes "" so the equalsIgnoreCase calls below cannot throw.
				// buildCreateBookmarkMenuIcon also relies on "" meaning that no view type was set.
				viewType = (viewType == null)?"":viewType.trim();
				
				//Get the bookmark related status and object
				boolean displayBookmark = false;
				// The attribute is cast to Boolean and unboxed, so it must hold a Boolean when
				// present.
				if (request.getAttribute("displayBookmark") != null) {
					displayBookmark = (Boolean)request.getAttribute("displayBookmark");
				}
				// Stays null unless a usable last-bookmark ID is found below; the create-bookmark
				// icon treats null as "no bookmark open".
				EMBookmark objBookmark = null;
				
				
				/* For bookmarks the customize view link is not shown. Instead the
				// edit view link is shown. */
				if (viewType.equalsIgnoreCase("bookmark") || viewType.equalsIgnoreCase("dimension") || displayBookmark) {
					
					//to display the edit view link for bms, the user should have edit permission on the bm.
					String bkid = zs.getLastBookmarkID();
					// Skips a null ID, the literal text "null" and blank IDs after trimming. For
					// example, " null " trims to "null" and is skipped, so no lookup runs.
					if (bkid != null && !bkid.trim().equals("null") && !bkid.trim().equals("")){
						objBookmark = BookmarkServiceFactory.getBookmarkService().getBookmarkById(bkid);
						// The edit icon is shown only when the user may edit the loaded bookmark.
						// Without that permission, no view-editing icon appears at all on this
						// path.
						if  (CubemACLUtil.hasEditPermission(zs.getUser(), objBookmark))
						{
							//The user has edit permission on the bookmark. so the 'edit view' link is shown
							MenuItem editBookmark = new MenuItem("editBookmark",
									"<img src='/expensemap/jsp/cap_area/customize_view_up.gif' />");
							editBookmark.setOnClickHandler("fn: openEditBookmark");
							editBookmark.setCssClass("menuIcon");
							menuBar.addMenuItem(editBookmark);
						}
					}
				} else {
					// Non-bookmark views get the customize icon, which uses the same image as the
					// edit icon but a different handler.
					MenuItem customizeView = new MenuItem("customizeView",
							"<img src='/expensemap/jsp/cap_area/customize_view_up.gif' />");
					customizeView.setOnClickHandler("fn: openCustomizeView");
					customizeView.setCssClass("menuIcon");
					menuBar.addMenuItem(customizeView);
				}
				
				
				// Added on every dimension view page, after the edit or customize icon and before
				// the create-bookmark icon.
				MenuItem toggleBreadcrumb = new MenuItem("toggleBreadcrumb",
						"<img src='/expensemap/jsp/cap_area/btn_resize_up.gif' />");
				toggleBreadcrumb.setOnClickHandler("fn: toggleBreadCrumb");
				toggleBreadcrumb.setCssClass("menuIcon");
				menuBar.addMenuItem(toggleBreadcrumb);

				// Requires the data set's bookmark flag and the raw CreateBookmark ACL permission.
				// objBookmark is passed through, so the icon can react to the bookmark currently
				// open.
				if (zs.getDataSet().isBookmarkEnabled()
						&& ACManager.getManager()
								.hasPermission(zs.getUser(), "CreateBookmark", 
										zs.getDataSet().getACObject())) {
					buildCreateBookmarkMenuIcon(zs, menuBar, objBookmark, viewType);
				} else {
					logger.debug("Bookmark link is not shown. Either the bookmarks are "
							+	"disabled for this cube or the user doesn't not permission to create "
							+	"bookmarks.");
				}
			}// if ("true".equals(request.getParameter("dimensionViewPage")))
		}// if (zs.getDataSet() != null)

		// Returned as a String; every item added above, including disabled ones, becomes part of
		// this output.
		return menuBar.getJsonString();
	}
	
	
	/**
	 * Appends one icon item with its own image, handler and icon CSS class, directly on the bar
	 * rather than in a submenu.
	 */
	private void buildCreatePGMRequestMenuIcon(MenuBar menuBar) {
            MenuItem createPGMRequest = new MenuItem("createPGMRequest",
                            "<img src='/expensemap/jsp/images/pgmCA168WDL.png' />");
            createPGMRequest.setOnClickHandler("fn: createPGMRequest");
            createPGMRequest.setCssClass("menuIcon");
            menuBar.addMenuItem(createPGMRequest);
	}

	/**
	 * Always adds the create-bookmark icon and then decides whether to disable it. It is disabled
	 * when the open bookmark is AUTO_DEFINED. It is also disabled when no bookmark is
	 * auto-defined, viewType is "" or "null", and the main view mode is Feedback. For example,
	 * viewType "" in mode "feedback" gives a disabled icon.
	 */
	private void buildCreateBookmarkMenuIcon(ZSession zs, MenuBar menuBar,
			EMBookmark objBookmark, String viewType) {
		MenuItem createBookmark = new MenuItem("createBookmark",
				"<img src='/expensemap/jsp/cap_area/bookmark_create_up.gif' />");
		createBookmark.setOnClickHandler("fn: createUpdateBookMark");
		createBookmark.setCssClass("menuIcon");
		menuBar.addMenuItem(createBookmark);
		
		// The bookmark link is disabled when a system generated bookmark is displayed,
		// or when the view type is empty and the view mode is Feedback.
		boolean isSysGenerated = false;
		//check if the current bookmark being displayed is a system generated one.
		if (objBookmark != null){
			// A null bookmark counts as not system generated, so the view-type and mode checks
			// below decide.
			if (EMBookmarkType.AUTO_DEFINED.equals(objBookmark.getType()))
				isSysGenerated = true;
		}
		
		if (!isSysGenerated){
			// The mode comparison ignores case. The view type must be exactly "" or "null", and
			// buildMenu already turns a missing attribute into "".
			if ((viewType.equals("") || viewType.equals("null")) && zs.getMainViewMode().equalsIgnoreCase("Feedback")) {
				//the Bookmark link should be disabled...
				createBookmark.setDisabled(true);
				logger.debug("Bookmark link is disabled as a system generated bookmark "
						+	" is currently opened in the Feedback view mode");
				return;
			}
		} else {
			//disable the bookmark link.
			createBookmark.setDisabled(true);
			logger.debug("Bookmark link is disabled as a system generated bookmark "
					+	objBookmark.getId() + " is currently opened in the viewer");
			return;
		}
		
		if (objBookmark == null){
			return;
		}
	}

	/**
	 * Fills the Dashboards submenu from the create permission and from the page flags
	 * isDashboardCreatePage, isDashboardRenderPage and isDashboardListPage, each matched against
	 * "true". The page flags are checked independently, so several can add items on the same
	 * request.
	 */
	private void buildNewDashboardMenu(HttpServletRequest request,
			ZSession zs, EmResourceBundle bundle, Menu dashboardMenu,
			boolean createNewDashboard) {
		if (createNewDashboard) {
			MenuItem createNewDashboardMenu = new MenuItem(
					"createNewDashboardMenu",
					bundle.getValue("ui.label.Create.New"));
			createNewDashboardMenu.setOnClickHandler("fn: createNewDashBoard");
			dashboardMenu.addMenuItem(createNewDashboardMenu);

			// Save appears on the create page only for users who may create dashboards.
			if ("true".equals(request.getParameter("isDashboardCreatePage"))) {
				dashboardMenu.addMenuItem(getSaveDashboardMenu(bundle));
			}
		}

		// On the render page, Save and Snap to Grid are added for any user who reached this menu.
		// Save As and Edit also need the create permission.
		if ("true".equals(request.getParameter("isDashboardRenderPage"))) {
			dashboardMenu.addMenuItem(getSaveDashboardMenu(bundle));

			if (createNewDashboard) {
				MenuItem saveAsDashboardMenu = new MenuItem(
						"saveAsDashboardMenu",
						bundle.getValue("ui.dashboard.menu.saveas"));
				saveAsDashboardMenu.setOnClickHandler("fn: openSaveAsBox");
				dashboardMenu.addMenuItem(saveAsDashboardMenu);
			}

			MenuItem snapGridMenu = new MenuItem("snapGridMenu",
					bundle.getValue("ui.dashboard.menu.snap.to.grid"));
			snapGridMenu.setOnClickHandler("fn: snapToGrid");
			dashboardMenu.addMenuItem(snapGridMenu);

			if (createNewDashboard
					&& "true".equals(request.getParameter("isdbowner"))) {
				MenuItem editDashboardMenu = new MenuItem("editDashboardMenu",
						bundle.getValue("ui.label.Edit"));
				editDashboardMenu.setOnClickHandler("fn: editDashboard");
				dashboardMenu.addMenuItem(editDashboardMenu);
			}
		}

		if ("true".equals(request.getParameter("isDashboardListPage"))) {
			MenuItem deleteNewDashboardMenu = new MenuItem(
					"deleteNewDashboardMenu",
					bundle.getValue("ui.label.Delete"));
			deleteNewDashboardMenu.setOnClickHandler("fn: deleteDashboards");
			dashboardMenu.addMenuItem(deleteNewDashboardMenu);
		}

		// Show All is added in every case, after the page-specific items.
		MenuItem showDashboardMenu = new MenuItem("showDashboardMenu",
				bundle.getValue("ui.label.ShowAll"));
		showDashboardMenu.setOnClickHandler("fn: showAllDashboards");
		dashboardMenu.addMenuItem(showDashboardMenu);

		boolean exportToPdfNewDashboard = ExpensemapACLUtil
				.hasExportToPdfForNewDashboardPermission(zs.getUser(),
						zs.getDataSet());

		// Without the PDF permission, neither the links item nor the export item is added.
		if (exportToPdfNewDashboard) {
			MenuItem pdfLinksMenu = new MenuItem("pdfLinksMenu",
					bundle.getValue("ui.dashboard.menu.pdf.links"));
			pdfLinksMenu.setOnClickHandler("fn: showPDFLinkPage");
			dashboardMenu.addMenuItem(pdfLinksMenu);

			// The PDF links item is added on any page, but the export action only on the list or
			// render page.
			if ("true".equals(request.getParameter("isDashboardListPage"))
					|| "true".equals(request
							.getParameter("isDashboardRenderPage"))) {
				MenuItem pdfExportMenu = new MenuItem(
						"pdfExportMenu",
						bundle.getValue("ui.dashboard.menu.export.to.pdf.link"));
				pdfExportMenu.setOnClickHandler("fn: exportToPDF");
				dashboardMenu.addMenuItem(pdfExportMenu);
			}
		}
	}

	/**
	 * Builds a new item on each call because two branches of buildNewDashboardMenu may each add a
	 * Save item.
	 */
	private MenuItem getSaveDashboardMenu(EmResourceBundle bundle) {
		MenuItem saveDashboardMenu = new MenuItem("saveDashboardMenu",
				bundle.getValue("ui.label.Save"));
		saveDashboardMenu.setOnClickHandler("fn: saveDashboard");
		return saveDashboardMenu;
	}

	/**
	 * Adds a Dashboards submenu whose items all call openPrefsWindow, each with a different
	 * single-element argument that selects the preference section.
	 */
	private void buildDashboardPreferencesMenu(EmResourceBundle bundle,
			Menu prefsMenu) {
		Menu dashboardPrefsMenu = new Menu("dashboardPrefsMenu",
				bundle.getValue("ui.label.Dashboards"));
		prefsMenu.addMenuItem(dashboardPrefsMenu);

		MenuItem globalDashboardChartPrefs = new MenuItem(
				"globalDashboardChartPrefs",
				bundle.getValue("ui.label.mainViewMode.Chart"));
		globalDashboardChartPrefs
				.setOnClickHandler("fn: openPrefsWindow, obj: ['chart']");
		dashboardPrefsMenu.addMenuItem(globalDashboardChartPrefs);

		MenuItem globalDashboardGridPrefs = new MenuItem(
				"globalDashboardGridPrefs",
				bundle.getValue("ui.dashboard.label.gridlines"));
		globalDashboardGridPrefs
				.setOnClickHandler("fn: openPrefsWindow, obj: ['gridline']");
		dashboardPrefsMenu.addMenuItem(globalDashboardGridPrefs);

		MenuItem globalDashboardLegendPrefs = new MenuItem(
				"globalDashboardLegendPrefs",
				bundle.getValue("ui.dashboard.label.legend"));
		globalDashboardLegendPrefs
				.setOnClickHandler("fn: openPrefsWindow, obj: ['legend']");
		dashboardPrefsMenu.addMenuItem(globalDashboardLegendPrefs);

		MenuItem globalDashboard3DPrefs = new MenuItem(
				"globalDashboard3DPrefs",
				bundle.getValue("ui.dashboard.label.threed.view"));
		globalDashboard3DPrefs
				.setOnClickHandler("fn: openPrefsWindow, obj: ['3dview']");
		dashboardPrefsMenu.addMenuItem(globalDashboard3DPrefs);

		MenuItem globalDashboardFormatPrefs = new MenuItem(
				"globalDashboardFormatPrefs",
				bundle.getValue("ui.dashboard.label.formatting"));
		globalDashboardFormatPrefs
				.setOnClickHandler("fn: openPrefsWindow, obj: ['formatting']");
		dashboardPrefsMenu.addMenuItem(globalDashboardFormatPrefs);

		MenuItem globalDashboardContentPrefs = new MenuItem(
				"globalDashboardContentPrefs",
				bundle.getValue("ui.label.Content"));
		globalDashboardContentPrefs
				.setOnClickHandler("fn: openPrefsWindow, obj: ['content']");
		dashboardPrefsMenu.addMenuItem(globalDashboardContentPrefs);

		MenuItem globalDashboardContextPrefs = new MenuItem(
				"globalDashboardContextPrefs",
				bundle.getValue("ui.label.context"));
		globalDashboardContextPrefs
				.setOnClickHandler("fn: openPrefsWindow, obj: ['panel']");
		dashboardPrefsMenu.addMenuItem(globalDashboardContextPrefs);
	}

	/**
	 * Adds the View submenu with dimension, measure, transaction and chart preference items, each
	 * with its own handler.
	 */
	private void buildViewPreferencesMenu(EmResourceBundle bundle,
			Menu prefsMenu) {
		Menu viewPrefsMenu = new Menu("viewPrefsMenu",
				bundle.getValue("ui.label.View"));
		prefsMenu.addMenuItem(viewPrefsMenu);

		MenuItem dimPrefMenu = new MenuItem("dimPrefMenu",
				bundle.getValue("ui.label.Dimensions"));
		dimPrefMenu.setOnClickHandler("fn: preferencesDimension");
		viewPrefsMenu.addMenuItem(dimPrefMenu);

		MenuItem measurePrefMenu = new MenuItem("measurePrefMenu",
				bundle.getValue("ui.label.Measures"));
		measurePrefMenu.setOnClickHandler("fn: preferencesMeasures");
		viewPrefsMenu.addMenuItem(measurePrefMenu);

		MenuItem transPrefMenu = new MenuItem("transPrefMenu",
				bundle.getValue("ui.label.Transactions"));
		transPrefMenu.setOnClickHandler("fn: preferencesTransactions");
		viewPrefsMenu.addMenuItem(transPrefMenu);

		MenuItem chartPrefMenu = new MenuItem("chartPrefMenu",
				bundle.getValue("ui.label.Visual.Charts"));
		chartPrefMenu.setOnClickHandler("fn: preferencesVisualCharts");
		viewPrefsMenu.addMenuItem(chartPrefMenu);
	}

	/**
	 * Explore is added whenever a data set exists, and All Dimensions is its only item that needs
	 * no permission.
	 */
	private void buildExploreMenu(ZSession zs, EmResourceBundle bundle,
			MenuBar menuBar) {
		Menu explorerMenu = new Menu("explorerMenu",
				bundle.getValue("ui.label.explore"));
		menuBar.addMenuItem(explorerMenu);

		MenuItem allDimensions = new MenuItem("showAllDimensions",
				bundle.getValue("ui.label.all.dimensions"));
		allDimensions.setOnClickHandler("fn: viewDimension");
		explorerMenu.addMenuItem(allDimensions);

		if (ExpensemapACLUtil.hasViewSearchPermission(zs.getUser(), zs.getDataSet())) {
			MenuItem dimensionSearch = new MenuItem("dimensionSearch",
					bundle.getValue("ui.label.Search"));
			dimensionSearch.setOnClickHandler("fn: searchFromDimension");
			explorerMenu.addMenuItem(dimensionSearch);
		}

		// Alerts needs both the application property and the view permission; the property is
		// checked first.
		if (ExpenseMapAppProperties.isEnableAlertsLink()
				&& ExpensemapACLUtil
						.hasViewAlertsPermission(zs.getUser(), zs.getDataSet())) {
			MenuItem showAlerts = new MenuItem("showAlerts",
					bundle.getValue("ui.label.Alerts"));
			showAlerts.setOnClickHandler("fn: viewAllAlerts");
			explorerMenu.addMenuItem(showAlerts);
		}
	}

	/**
	 * Either tabulation permission shows a single item. When neither holds, nothing is added.
	 */
	private void buildTabulationMenu(ZSession zs, EmResourceBundle bundle,
			MenuBar menuBar) {
		boolean createTabulation = ExpensemapACLUtil.hasCreateTabulationPermission(
				zs.getUser(), zs.getDataSet());
		boolean viewTabulation = ExpensemapACLUtil
				.hasViewTabulationsPermission(zs.getUser(), zs.getDataSet());

		if (createTabulation || viewTabulation) {
			MenuItem tabulationsMenu = new MenuItem("tabulationsMenu",
					bundle.getValue("ui.label.tabulation.menu"));
			tabulationsMenu.setOnClickHandler("fn: viewTabulation");
			menuBar.addMenuItem(tabulationsMenu);
		}
	}

	/**
	 * Analytics permissions are checked through ACManager by permission name rather than through
	 * ExpensemapACLUtil. Either permission shows the menu, but only create adds the Create New
	 * submenu of basic, trend and Top-N items.
	 */
	private void buildAnalyticsMenu(ZSession zs, EmResourceBundle bundle,
			MenuBar menuBar) {

		boolean canViewAnalytics = ACManager.getManager().hasPermission(
				zs.getUser(), "ViewAnalytics", zs.getDataSet().getACObject());
		boolean canCreateAnalytics = ACManager.getManager().hasPermission(
				zs.getUser(), "CreateAnalytic", zs.getDataSet().getACObject());

		if (canCreateAnalytics || canViewAnalytics) {
			Menu analyticsMenu = new Menu("analyticsMenu",
					bundle.getValue("ui.label.Analytics"));
			menuBar.addMenuItem(analyticsMenu);

			if (canCreateAnalytics) {
				Menu createAnalyticsMenu = new Menu("createAnalyticsMenu",
						bundle.getValue("ui.label.Create.New"));
				// BASIC report.
				MenuItem basic = new MenuItem("basic",
						bundle.getValue("ui.analytic.menu.create.new.basic"));
				basic.setOnClickHandler("fn: createAnalytics");
				createAnalyticsMenu.addMenuItem(basic);
				// TREND report
				MenuItem trend = new MenuItem("trend",
						bundle.getValue("ui.analytic.search.report.Trend"));
				trend.setOnClickHandler("fn: createTrendsAnalytics");
				createAnalyticsMenu.addMenuItem(trend);
				// TOPN report.
				MenuItem topN = new MenuItem("topN",
						bundle.getValue("ui.analytic.search.report.Topn"));
				topN.setOnClickHandler("fn: createTopNAnalytics");
				createAnalyticsMenu.addMenuItem(topN);
				// The submenu is attached after it is filled, so it always comes before Show All.
				analyticsMenu.addMenuItem(createAnalyticsMenu);
			}
			MenuItem showAna = new MenuItem("showAna",
					bundle.getValue("ui.label.ShowAll"));
			showAna.setOnClickHandler("fn: viewAnalytics");
			analyticsMenu.addMenuItem(showAna);
		}
	}


    /**
     * Fills the Top Reports menu; buildMenu has already ensured that at least one of the two
     * checks holds. The standard item is built in all cases but added only when its check passes.
     */
    private void buildTopReportsMenu(ZSession zs, EmResourceBundle bundle,
                                     Menu topReports){
        MenuItem standartdTopReportMenu = new MenuItem("standartdTopReport",
                                 bundle.getValue("ui.lable.Standard.TopReports")) ;
        standartdTopReportMenu.setOnClickHandler("fn: viewTopReport");
        if(TopnReportsLogic.getInstance().canViewTopReports(zs )){
          topReports.addMenuItem(standartdTopReportMenu);
        }

        // The advanced item is added independently of the standard one, so the menu can hold one
        // or both items.
        if (canViewAdvanceReport(zs)){

                        MenuItem cognosTopReportMenu = new MenuItem("cognosTopReport",
                                 bundle.getValue("ui.lable.cognos.TopReports")) ;
                       cognosTopReportMenu.setOnClickHandler("fn: accessCognos");
                       topReports.addMenuItem(cognosTopReportMenu);


        }
    }

    /**
     * StringUtils.isEmpty is true for null or "", so an unset URL hides the item without any ACL
     * call, because && short-circuits. A URL of only spaces counts as non-empty and passes this
     * check.
     */
    private boolean canViewAdvanceReport(ZSession zs) {
          return !StringUtils.isEmpty(ExpenseMapAppProperties.getReportingWebserverUrl()) && 
                ACManager.getManager().hasPermission(zs.getUser(), "ViewAdvancedTopReport", zs.getDataSet().getACObject());
    }

}
