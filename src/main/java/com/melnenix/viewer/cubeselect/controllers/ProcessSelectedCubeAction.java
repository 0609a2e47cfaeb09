/*
 * Opens a chosen dataset for the user and picks the page to forward to. executeAction takes one of
 * two paths. One is by a "cubeName" request attribute, with optional "filter" parameters applied
 * afterwards as keep-filters. The other is by the form's selected dataset id, which also resets
 * bookmark state, records the cube in the user state and sets view-cache use. Both paths check
 * ViewData permission and maintenance mode before calling processSelectedCube. That method loads
 * the dataset into the ZSession, builds the cube structures, stores top-of-cube measure totals and
 * maps the user's initial-page preference to a forward name, with "dimensions" as the fallback.
 */
package com.melnenix.viewer.cubeselect.controllers;

import com.melnenix.cubem.service.UserPreferencesService;
import com.melnenix.service.cube.CubeServiceProvider;
import com.melnenix.service.cube.data.Cube;
import com.melnenix.service.cube.data.Measure;
import com.melnenix.service.cube.data.TreeNode;
import com.melnenix.service.cube.exception.CubeException;
import com.melnenix.service.cube.util.CubeServiceUtil;
import com.melnenix.util.ApplicationContextLocator;
import com.melnenix.viewer.controllers.SABaseAction;
import com.melnenix.viewer.controllers.util.UserSessionUtil;
import com.melnenix.viewer.core.ViewerCube;
import com.melnenix.viewer.cubeselect.form.CubeSelectViewForm;
import com.melnenix.viewer.reports.logic.TopnReportsLogic;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.util.ACManager;
import com.dorsavik.cubem.model.EMCubePreferences;
import com.dorsavik.expensemap.framework.exception.EmSystemException;
import com.dorsavik.expensemap.framework.exception.ObjectNotFoundException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.model3.ExpensemapACLUtil;
import com.dorsavik.expensemap.model3.Model3Util;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;
import com.dorsavik.expensemap.util.UserState;
import com.dorsavik.expensemap.util.UserStateManager;
import com.dorsavik.expensemap.view.BookMarkUtil;
import com.dorsavik.expensemap.view.CubeUtil;
import com.dorsavik.expensemap.view2.TableView;
import com.dorsavik.expensemap.view2.ZSession;
import com.dorsavik.expensemap.web.ClickTrace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.Globals;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class ProcessSelectedCubeAction extends SABaseAction
{
    private static final ClassLogger LOGGER = ClassLogger.getInstance( ProcessSelectedCubeAction.class );

    @Override
    protected String executeAction( ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response ) throws Exception {
        // Start time for the elapsed-time log line at the end.
        long startTime = System.currentTimeMillis();
        ZSession zs = UserSessionUtil.getZSession( request );
        LOGGER.info( "ProcessSelectedCubeAction started for user " + zs.getUser().getDisplayName() );
        CubeSelectViewForm cubeFrm = ( CubeSelectViewForm ) form;

        String cubeName = (String) request.getAttribute( "cubeName" );
        String res = "";

        if( cubeName != null ){
            String[] filters = request.getParameterValues( "filter" );
            try {
                // An unknown name lands in the ObjectNotFoundException handler below, which passes
                // the error on to the caller.
                DataSet ds = Model3Util.getDataSetHome().findByName( cubeName );

                // Lacking ViewData permission forwards to "noPerm" before any session state
                // changes.
                if( !ACManager.getManager().hasPermission(
                        zs.getUser(), new String[] { "ViewData" }, ds.getACObject() ) ){
                    return "noPerm";
                }

                // Non-root users go back to the selection page while the dataset is in maintenance
                // mode; root users pass through.
                if ( !zs.getUser().isRootUser() && ds.isMaintenanceModeActivated() ) {
                    return "cubeSelectPage";
                }

                res = processSelectedCube( ds.getId(), zs, zs.getUser().getLocale(), request );
                // Filters are applied after processSelectedCube has put the dataset into zs, from
                // which the ViewerCube is built.
                if( filters != null && filters.length > 0 ){
                    ViewerCube viewerCube = new ViewerCube( zs );
                    for( int fIndex = 0; fIndex < filters.length; fIndex++ ){
                        String strFilter = filters[fIndex];
                        // Each filter is "dimension:ids". "Region:12" adds the single node 12, and
                        // "Region:12,15" adds the list ["12", "15"]. A value whose ids start with
                        // a comma matches neither branch and is ignored. A value with no colon
                        // makes substring throw, and a non-numeric single id makes Integer.valueOf
                        // throw.
                        String dimName = strFilter.substring( 0, strFilter.indexOf( ":" ) );
                        String nodeIds = strFilter.substring( strFilter.indexOf( ":" ) + 1, strFilter.length() );
                        if( nodeIds.indexOf( "," ) == -1 ){
                            viewerCube.addSingleKeepFilterNode( dimName, Integer.valueOf( nodeIds ) );
                        } else if( nodeIds.indexOf( "," ) > 0 ){
                            String[] arrayNodeIds = nodeIds.split( "," );
                            List<String> list = new ArrayList<String>( arrayNodeIds.length );
                            Collections.addAll( list, arrayNodeIds );
                            viewerCube.addMultipleKeepFilterNodes( dimName
                                    , list );
                        }
                    }

                }
            } catch( ObjectNotFoundException e ){
                // Rethrown unchanged, so an unknown cube name reaches the caller as
                // ObjectNotFoundException.
                throw e;
            }
        } else {

            DataSet ds = Model3Util.getDataSetHome().findByPrimaryKey( cubeFrm.getSelectedDataSetId() );
            if( !ACManager.getManager().hasPermission(
                    zs.getUser(), new String[] { "ViewData" }, ds.getACObject() ) ){
                return "noPerm";
            }
            if ( !zs.getUser().isRootUser() && ds.isMaintenanceModeActivated() ) {
                return "cubeSelectPage";
            }

            // Empties any last-bookmark id held on the request and clears the ZSession's bookmark
            // id, so the dataset opens without a previous bookmark.
            String sessBkID = ( String )request.getAttribute( BookMarkUtil.getLastBookmarkIdSessionKey() );
            if( sessBkID != null ){
                request.setAttribute( BookMarkUtil.getLastBookmarkIdSessionKey(), "" );
            }
            zs.setLastBookmarkID( null );

            res = processSelectedCube( cubeFrm.getSelectedDataSetId(), zs, zs.getUser().getLocale(), request );

            // User state is keyed by the session's primary key; when there is no entry, recording
            // the cube name is skipped.
            UserState us = UserStateManager.getUserStateManager().get(
                           zs.getPrimaryKey().toString() );
            if ( us != null ){
                us.setCube( zs.getDataSet().getName() );
            }

            // Having no table view after the cube was built means the user may see no dimension,
            // and this is raised as a security error.
            if( zs.getContextView().getTableViews().size() == 0 ){
                throw new com.dorsavik.acl.util.SecurityException( "User is not authorize to view any dimensions!  Please contact your service representative for assistance." );
            }

            // We don't want to use the ZSession view cache if web services login with override security filters
            // or a virtual currency conversion factor
            boolean useViewCache = true;

            // The cache is turned off only for a web-service login that uses override security
            // filters or a non-zero virtual currency conversion factor.
            if (zs.isWebserviceLogin() &&
                    (zs.getOverrideSecurityFilters() || zs.getVirtualCurrencyConversionFactor() != 0) ) {
                useViewCache = false;
            }

            // Set the view cache usage for the zsession and all the table view objects in the
            // context view
            zs.setUseViewCache( useViewCache );
            // Every table view gets the same flag as the ZSession, so cached and uncached views
            // are never mixed.
            for ( TableView tv : zs.getContextView().getTableViews() ) {
                tv.setUseViewCache( useViewCache );
            }

        	// Only the form path records the dataset-view trace event.
        	ClickTrace.doTrace( "DATASET_VIEW_EVENT", null, zs );
        }
        LOGGER.info( "Time required for ProcessSelectedCubeAction for user " + zs.getUser().getDisplayName() + " Time " + ( System.currentTimeMillis() - startTime ) );
        return res;
    }



    /**
     * Steps run in a fixed order. The dataset is set on zs before zs.getCubeMeta() and
     * buildCubeStuff are used, and buildCubeStuff runs before the cube service is asked for the
     * cube. Any exception is logged and thrown as an EmSystemException with key
     * errkey.cubeselect.exception.10001.
     */
    private String processSelectedCube( String dsID, ZSession zs, Locale locale, HttpServletRequest request )
    {
        try {
            if ( dsID == null ) {
                throw new RuntimeException("Cannot determine selected dataset id in CubeSelectFormProcessor");
            }

            // Stores the user's locale under the Struts locale key for the rest of the session.
            request.getSession().setAttribute( Globals.LOCALE_KEY , locale );

            DataSet ds = Model3Util.getDataSetHome().findByPrimaryKey( dsID );
            request.getSession().setAttribute( "pollingEnabled" , Boolean.valueOf( ds.isOnlineFeedbackEnabled() ) );

            zs.setDataSet( ds );

            UserPreferencesService userPrefManager = ApplicationContextLocator.getBean( "userPreferencesManager",
                                                       UserPreferencesService.class );
            EMCubePreferences cp = userPrefManager.getCubePreferences( zs.getUser(), zs.getCubeMeta() );
            // Marks the view mode that CubeSelectPageAction removes again on its next visit.
            request.getSession().setAttribute( "viewMode" , "removed" );

            zs.getCubeMeta();
            ACUser user = zs.getUser();
            CubeUtil.buildCubeStuff( user , ds , zs );

            Cube objCube = CubeServiceProvider.getCubeService().getCube( zs.getCubeMeta().getId() );
            TreeNode treeNode = null;

                try {
                    // With override security filters, the totals are computed with the session's
                    // filter map; otherwise only the user's own access is applied. Both pass the
                    // virtual currency conversion factor.
                    if( zs.getOverrideSecurityFilters() ) {
                        treeNode = CubeServiceUtil.getTopMeasureTotals( objCube, ds, user, zs.getOverrideSecurityFilterMap(),
                                zs.getVirtualCurrencyConversionFactor() );
                    } else {
                        treeNode = CubeServiceUtil.getTopMeasureTotals( objCube, ds, user,
                                zs.getVirtualCurrencyConversionFactor() );
                    }
                }catch( CubeException e ){
                	// Keeps the cube error's message key. Since this method declares no checked
                	// exceptions, EmSystemException is unchecked, so the outer catch wraps it
                	// again under the cubeselect key and logs it a second time.
                	EmSystemException err = new EmSystemException(
                			  e.getIl8nKey(),
                              e.getMessage(),
                              e );
  	    		    LOGGER.error(
    		  	            "processSelectedCube",
    		  	            err.getMessage(),
    		              err	);

                    throw err;
                }
            Map<String, Double> map = new HashMap<String, Double>();

            // A measure with no value in the top node is stored as 0.0, so the map holds every
            // measure of the cube, keyed by name.
            for( Measure measure : objCube.getMeasures() ){
                Number number = treeNode.getMeasureValue( measure );
                if( number != null ){
                    map.put( measure.getName(), new Double( number.doubleValue() ) );
                } else {
                    map.put( measure.getName(), new Double( 0 ) );
                }
            }
            // The same map instance becomes both the top-of-cube totals and the starting filter
            // totals.
            zs.setTopOfCubeTotals( map );
            zs.setFilterTotals( map );
            // Preference names are compared exactly and case-sensitively. An unmatched name falls
            // through to "dimensions", and a null name throws inside the try and is wrapped like
            // any other failure.
            String initPage = cp.getViewInitialPage();
            String initPageID = cp.getIntialPageObjectID();
            // The report page needs attachment-view permission and gets the report id from the
            // preference's object id.
            if( initPage.equals( "Report" ) ){
                if( ExpensemapACLUtil.hasViewAttachmentsPermission( user, ds ) ){
                    request.setAttribute( "theAction", "view" );
                    request.setAttribute( "reportid", initPageID );
                    return "report";
                }
                return "dimensions";
            } else if( initPage.equals( "Chart-XTab" ) ){
                // Needs tabulation-create permission and switches the main view to "Chart".
                if( ExpensemapACLUtil.hasCreateTabulationPermission( user, ds ) ){
                    zs.setMainViewMode( "Chart" );
                    return "tabulation";
                }
                return "dimensions";
            } else if( initPage.equals( "Search" ) ){
                if( ExpensemapACLUtil.hasViewSearchPermission( user, ds ) ){
                    return "search";
                }
                return "dimensions";
            } else if( initPage.equals( "New Dashboard" ) ){
                // Dashboards need the feature enabled plus either create or view permission.
                if( ExpenseMapAppProperties.isEnableNewDashboards()
                	&& ( ExpensemapACLUtil.hasCreateNewDashboardPermission( user, ds )
                	|| ExpensemapACLUtil.hasViewNewDashboardPermission( user, ds ) ) ){
                    request.setAttribute( "dashBoardId", initPageID );
                    return "newDashboard";
                }
                return "dimensions";
            } else if( initPage.equals( "Bookmark" ) ){
                // The bookmark path checks no permission; it stores the id in the session under
                // the last-bookmark key and forwards to "bookmark".
                String bookmarkId = initPageID;
                request.getSession().setAttribute( BookMarkUtil.getLastBookmarkIdSessionKey(), bookmarkId );
                request.setAttribute( "viewSelected", "dimension" );
                request.setAttribute( "bkid", initPageID );
                return "bookmark";
            } else if( initPage.equals( "All New Dashboards" ) ){
                if( ExpenseMapAppProperties.isEnableNewDashboards()
                	&& ( ExpensemapACLUtil.hasCreateNewDashboardPermission( user, ds )
                	|| ExpensemapACLUtil.hasViewNewDashboardPermission( user, ds ) ) ){
                    request.setAttribute( "clearSearch", "true" );
                    return "allNewDashboards";
                }
                return "dimensions";
            } else if( initPage.equals( "All Bookmarks" ) ){
                if( ExpensemapACLUtil.hasCreateBookmarkPermission( user, ds )
                	|| ExpensemapACLUtil.hasViewBookmarksPermission( user, ds ) ){
                    request.setAttribute( "viewSelected", "bookmark" );
                    return "allBookmarks";
                }
                return "dimensions";
            } else if( initPage.equals( "Analytic" ) ){
                if( ExpensemapACLUtil.hasCreateAnalyticPermission( user, ds )
                	|| ExpensemapACLUtil.hasViewAnalyticsPermission( user, ds ) ){
                    request.setAttribute( "clearSearch", "true" );
                    return "allAnalytics";
                }
                return "dimensions";
            } else if( initPage.equals( "Top Reports" ) ){
                // Permission for the top reports is decided by TopnReportsLogic from the whole
                // session.
                if( TopnReportsLogic.getInstance().canViewTopReports( zs ) ){
                    request.setAttribute( "prefix" , "/reports" );
                    return "topReports";
                }
                return "dimensions";
            } else if( initPage.equals( "All Reports" ) ){
                if( ExpensemapACLUtil.hasViewAttachmentsPermission( user, ds ) ){
                    request.setAttribute( "viewSelected", "report" );
                    return "allReports";
                }
                return "dimensions";
            } else if( initPage.equals( "alertPage" ) ){
                // Needs the alerts link enabled and alert-view permission.
                if ( ExpenseMapAppProperties.isEnableAlertsLink() && ExpensemapACLUtil.hasViewAlertsPermission( user , ds ) ) {
                    return "alertPage";
                }
                return "dimensions";
            }

        } catch( Exception e ){
        	// Also catches the unchecked EmSystemException raised above, so callers always see the
        	// cubeselect message key.
        	EmSystemException err = new EmSystemException(
			  	            "errkey.cubeselect.exception.10001",
			  	            e.getMessage(),
			  	            e );
		    LOGGER.error(
		  	            "processSelectedCube",
		  	            err.getMessage(),
		              err	);
		  	    throw err;
        }
        return "dimensions";
    }

}
