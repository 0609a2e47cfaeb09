/*
 * The viewer menu bar's click handlers: ViewerMenuBuilder names them in its items (onclick: { fn: name, obj: ... }),
 * and each opens the page or action that the project maps for it. jsp/viewer/menu.jsp sets viewerMenuContext (the
 * context path), viewerMenuAuthCode (the session's CSRF token, which SecurityFilter asks of some paths),
 * viewerMenuDashboardId (the dashboard the page shows) and viewerMenuHelpUrl before this script runs.
 * A handler whose page no class of the project serves is null, so its item does nothing (see README).
 */

/** Opens the path of the web application, with the CSRF token added when withToken is set. */
function viewerMenuOpen(path, withToken) {
    var url = viewerMenuContext + path;
    if (withToken) {
        url += (path.indexOf('?') < 0 ? '?' : '&') + 'AuthCode=' + encodeURIComponent(viewerMenuAuthCode);
    }
    window.location.href = url;
}

/**
 * Posts the page's form that goes to the action (the dashboard list's ticked rows, the dashboard's fields), through
 * its onsubmit as its own button would (the dashboard editor leaves out the new panel rows without a name there).
 */
function viewerMenuSubmit(path) {
    for (var i = 0; i < document.forms.length; i++) {
        var form = document.forms[i];
        if (form.getAttribute('action') && form.getAttribute('action').indexOf(path) >= 0) {
            if (!form.onsubmit || form.onsubmit() !== false) {
                form.submit();
            }
            return;
        }
    }
}

// Explore
function viewDimension() { viewerMenuOpen('/getDimensionalView.do'); }
function searchFromDimension() { viewerMenuOpen('/SearchDimensionAction.do?operation=searchDimensions'); }
function viewAllAlerts() { viewerMenuOpen('/bookmark/viewAllAlerts.do?theAction=showAll'); }

// Bookmarks, feedback, tabulation
function viewBookmarks() { viewerMenuOpen('/showBookmarkListPage.xhtm'); }
function viewFeedback() { viewerMenuOpen('/showFeedBackListform.xhtm'); }
function viewTabulation() { viewerMenuOpen('/showTabulationPage.xhtm'); }

// Analytics: the dimension, trend and top-N wizards, the list of reports
function createAnalytics() { viewerMenuOpen('/analytic/SubmitAnalyticAction.do?operation=getCategory', true); }
function createTrendsAnalytics() { viewerMenuOpen('/analytic/trendAnalyticAction.do?operation=getTimeDimention'); }
function createTopNAnalytics() { viewerMenuOpen('/analytic/topnAnalyticAction.do?operation=getCategory'); }
function viewAnalytics() { viewerMenuOpen('/showAnalyticPage.xhtm'); }

// Dashboards
function createNewDashBoard() { viewerMenuOpen('/dashboards/editDashboard.do', true); }
function saveDashboard() { viewerMenuSubmit('/dashboards/saveDashBoardAction.do'); }
function editDashboard() { viewerMenuOpen('/dashboards/editDashboard.do?dashboardId=' + encodeURIComponent(viewerMenuDashboardId), true); }
function deleteDashboards() { viewerMenuSubmit('/dashboards/deleteDashboards.do'); }
function showAllDashboards() { viewerMenuOpen('/showDashboardPage.xhtm'); }
function showPDFLinkPage() { viewerMenuOpen('/dashboards/showPDFLinkPage.do'); }
/** The dashboard the page shows, or on the dashboard list the first ticked one (null when none is ticked). */
function viewerMenuDashboard() {
    if (viewerMenuDashboardId != 'null') {
        return viewerMenuDashboardId;
    }
    var ticked = document.querySelector('input[name="dashboardIds"]:checked');
    return ticked ? ticked.value : null;
}
function exportToPDF() {
    var dashboard = viewerMenuDashboard();
    if (dashboard) {
        viewerMenuOpen('/dashboards/exportToPDF.do?dashBoardId=' + encodeURIComponent(dashboard), true);
    }
}
var openSaveAsBox = null;
var snapToGrid = null;
var openPrefsWindow = null;

// Top reports
function viewTopReport() { viewerMenuOpen('/reports/ManageTopnReportAction.do'); }
function accessCognos() { viewerMenuOpen('/getCognosUrl.xhtm'); }

// Preferences
function preferencesDimension() { viewerMenuOpen('/preferences/ManageDimensionPreferences.do?operation=list'); }
function preferencesMeasures() { viewerMenuOpen('/preferences/ManageMeasurePreferences.do?operation=list'); }
function preferencesTransactions() { viewerMenuOpen('/showTransAttributePage.xhtm'); }
function preferencesGeneral() { viewerMenuOpen('/preferences/ManageGlobalPreferences.do?operation=list'); }
var preferencesVisualCharts = null;

// The attachments item, the help icon and the dimension view's icons
var viewReports = null;
function openContextHelp() { window.open(viewerMenuHelpUrl); }
function createUpdateBookMark() { viewerMenuOpen('/show.shtm'); }
function openEditBookmark() { viewerMenuOpen('/show.shtm'); }
var openCustomizeView = null;
var toggleBreadCrumb = null;
function createPGMRequest() { viewerMenuOpen('/PGMRequestForm.shtm'); }
