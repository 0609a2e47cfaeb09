package com.melnenix.viewer.dashboards.controllers.actions;

import com.melnenix.analytics.service.AnalyticsFacade;
import com.melnenix.analytics.service.AnalyticsServiceFactory;
import com.melnenix.service.cube.cache.PermissionCacheImpl;
import com.melnenix.viewer.controllers.util.UserSessionUtil;
import com.melnenix.viewer.dashboards.common.exceptions.DashboardBusinessException;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.model.MeasureMeta;
import com.dorsavik.expensemap.dashboard.model.Dashboard;
import com.dorsavik.expensemap.dashboard.service.DashboardService;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.view2.ZSession;
import com.dorsavik.expensemap.web.ClickTrace;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.Globals;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

/**
 * The Class DashboardAction.
 * It is the generic action for dash boards.
 * Include captureEvent methods to capture events.
 */

public abstract class DashboardAction extends Action {
	
	/** The Constant LOGGER. */
	protected static final ClassLogger LOGGER = ClassLogger.getInstance(DashboardAction.class);

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.apache.struts.action.Action#execute(org.apache.struts.action.ActionMapping,
	 * org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest,
	 * javax.servlet.http.HttpServletResponse)
	 */
	public ActionForward execute( final ActionMapping mapping, final ActionForm form,
			final HttpServletRequest request, final HttpServletResponse response ) {

		// Every exception, business or not, becomes the "fail" forward with a global message, so
		// subclasses signal errors by throwing, never by returning.
		String forward = "success";
		try {
			 // The Struts locale comes from the session user, so a request without a ZSession
			 // fails here before executeDashboardLogic runs and ends as the generic unknown-error
			 // message.
			 request.getSession().setAttribute(Globals.LOCALE_KEY, this.getUserSelectedLocale(request));
			forward = this.executeDashboardLogic( mapping, form, request, response );
		} catch (DashboardBusinessException de) {
			ActionMessages errors = this.getMessageCollection( request );
			errors.add( ActionMessages.GLOBAL_MESSAGE,
					new ActionMessage(de.getIl8nKey()) );
			LOGGER.error("executeDashboardLogic","DashboardBusinessException",de);
			forward = "fail";
			saveMessages( request, errors );
		} catch(Exception e){
			ActionMessages errors = this.getMessageCollection( request );
			errors.add( ActionMessages.GLOBAL_MESSAGE,
					new ActionMessage("error.com.melnenix.viewer.unknownError"));
			LOGGER.error("executeDashboardLogic","DashboardBusinessException",e);
			forward = "fail";
			saveMessages( request, errors );
		}
		
		// A null from the subclass returns no forward, which lets it write the response itself.
		if( forward == null) {
			return null;
		}
		return mapping.findForward(forward);
	}

	/**
	 * Execute the action logic on dash borad components.
	 *
	 * @param mapping the mapping
	 * @param form the form
	 * @param request the request
	 * @param response the response
	 * @return the string
	 * @throws  DashboardBusinessException the dashboard business exception
	 */
	protected abstract String executeDashboardLogic( final ActionMapping mapping,
			final ActionForm form, final HttpServletRequest request,
			final HttpServletResponse response ) throws DashboardBusinessException;

	/**
	 * Retrieves the message collection for globals.
	 *
	 * @param request the request
	 * @return the message collection
	 */
	protected final ActionMessages getMessageCollection( final HttpServletRequest request ) {
		// One ActionMessages per request is shared under "error_collection", so messages from
		// several calls pile up rather than replace each other.
		ActionMessages messages = (ActionMessages) request.getAttribute( "error_collection" );
		if( messages == null ) {
			messages = new ActionMessages();
			request.setAttribute( "error_collection", messages );
		}

		return messages;
	}

	/**
	 * Gets the z session.
	 *
	 * @param request the request
	 * @return the z session
	 */
	protected ZSession getZSession( final HttpServletRequest request ) {
		return UserSessionUtil.getZSession( request );
	}
	
	/**
	 * gets the User Selected Locale.
	 *
	 * @param request the request
	 * @return the user selected locale
	 */	
	protected Locale getUserSelectedLocale(final HttpServletRequest request){
		return getZSession(request).getUser().getLocale();
	}

	/**
	 * Gets the selected cube.
	 *
	 * @param request the request
	 * @return the selected cube
	 */
	protected final String getSelectedCube( final HttpServletRequest request ) {
		return getZSession( request ).getCubeMeta().getId();
	}

	/**
	 * Gets the session user name.
	 *
	 * @param request the request
	 * @return the session user name
	 */
	protected final String getSessionUserName( final HttpServletRequest request ) {
		return getZSession( request ).getUser().getName();
	}
	
	/**
	 * Gets the session user.
	 *
	 * @param request the request
	 * @return the session user
	 */
	protected final ACUser getSessionUser( final HttpServletRequest request ) {
		return getZSession( request ).getUser();
	}
	
	/**
	 * Gets the measures of the cube on which the session user has view or view data permission.
	 *
	 * @param zs the zs
	 * @param cubeMeta the cube meta
	 * @return the available measures
	 */
	protected List<MeasureMeta> getAvailableMeasures( ZSession zs, CubeMeta cubeMeta ) {

		// Keeps a measure only if the user holds "View" or "ViewData" on it, and keeps the cube's
		// order. An empty result means no permitted measures.
		List<MeasureMeta> availMeasures = new ArrayList<MeasureMeta>();

			for( MeasureMeta measureMeta : cubeMeta.getMeasureMetas() ) {
				if(PermissionCacheImpl.getInstance().hasPermission(zs.getUser(), measureMeta.getACObject(), true,
						new String[] { "View", "ViewData" })) {
						availMeasures.add(measureMeta);
				}
			}
		return availMeasures;
	}

	/**
	 * Checks if is dashboard name exists.
	 *
	 * @param newDashboardName the new dashboard name
	 * @param zs the zs
	 * @param dashboardService the dashboard service
	 * @return true, if is dashboard name exists
	 */
	protected boolean dashboardNameExists(String newDashboardName, ZSession zs, DashboardService dashboardService) {
		boolean nameExists = false;
		// A name counts as taken only within the session's data set and user, not across all
		// dashboards.
		Dashboard db = dashboardService.getDashboardsByDataSetAndUser(zs.getDataSet(), zs.getUser(), newDashboardName);
		if(db != null){
			nameExists = true;
		}
		return nameExists;
	}

	/**
	 * Capture event.
	 *
	 * @param request the request
	 * @param event the event
	 */
	protected void captureEvent(HttpServletRequest request, String event) {
		
		ClickTrace.doTrace(event, request, this.getZSession(request));
		
	}
	
	/**
	 * Replaces the ' character with special characters.
	 *
	 * @param str the str
	 * @return the string
	 */
	public String unEscapeQuots(String str){
		// Each ' becomes \' in the result: in a replaceAll replacement "\\\\" is one literal
		// backslash. A null str throws on indexOf.
		String to = "\\\\'";
		String from = "'";
		if( str.indexOf(from)>(-1)) {
			str = str.replaceAll(from,to);
		}
		return str;
	}
	
	/**
	 * Method to get an instance of AnalyticsFacade object.
	 * @return AnalyticsFacade object.
	 */
	protected final AnalyticsFacade getAnalyticsFacade() {
		return AnalyticsServiceFactory.getAnalyticsService();
	}
}
