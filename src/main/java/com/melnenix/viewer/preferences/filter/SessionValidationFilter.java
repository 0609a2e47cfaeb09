/*
 * Servlet filter that, for requests with an authenticated principal, ties the HTTP session to an
 * ACSession for the matching user and applies an inactivity timeout. A failed user lookup, or a
 * user without associated suite products, is forwarded to the common error page. A missing
 * ACSession is created under the accontext attribute, and the user is registered as active. An
 * existing one continues only if the same user was active within the session's max inactive
 * interval; otherwise handleSessionTimeout answers. Requests without a principal pass through
 * untouched.
 */
package com.melnenix.viewer.preferences.filter;

import com.melnenix.viewer.controllers.ApplicationController;
import com.dorsavik.acl.model.ACSession;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.model.ACUserState;
import com.dorsavik.acl.model.ModelUtil;
import com.dorsavik.acl.model.impl.ACUserStateImpl;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.il8n.Il8nErrorUtil;
import com.dorsavik.expensemap.model3.ExpensemapACLUtil;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;
import com.dorsavik.expensemap.web.ClickTrace;
import com.dorsavik.sso.EmSsoUtil;
import com.dorsavik.util.WebUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Timestamp;
import java.util.Date;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The servlet filter intercepts requests from the client and checks whether the current session is a valid session.
 * If the session needs to be invalidated then user is welcomed with error page otherwise the user is 
 * forwarded with the normal flow of the application. 
 */
public class SessionValidationFilter implements Filter {
	
	private static final ClassLogger LOGGER = ClassLogger.getInstance(SessionValidationFilter.class);
	public static final String TIMEOUT_HANDLER_JSP = "/jsp/acl/timeout.jsp";	
	public static final String COMMON_ERROR_JSP = "/jsp/commonError.jsp";
	public static final String WELCOME_PAGE = "/welcome.xhtm";
	public static final String LANDING_PAGE = "/explorer.shtm";
	public static final String LOGIN_JSP = "/jsp/login.jsp";
	
	public SessionValidationFilter() {}

	@Override
	public void destroy() {
	}

	@Override
	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse,
			FilterChain chain) throws IOException, ServletException {
		HttpServletRequest request = (HttpServletRequest) servletRequest;
		HttpServletResponse response = (HttpServletResponse) servletResponse;
		// getSession() creates a session when none exists, so httpSession is not null below.
		HttpSession httpSession = request.getSession();		
		if (request.getUserPrincipal() != null) {
			ApplicationController controller = ApplicationController.getInstance();
			ACSession acSession = (ACSession)httpSession.getAttribute("accontext");
			ACUser user=null;
		    // Set false when the lookup throws, which leaves user null. The checks below test this
		    // flag first, before user is used.
		    boolean USER_EXIST=true;
			try {
				user=EmSsoUtil.findUserByName(request.getUserPrincipal().getName());
			} catch (Exception e) {
				LOGGER.error("doFilter", "Not able to find user with name:"+request.getUserPrincipal().getName(), e);
				USER_EXIST=false;
			}
			if(USER_EXIST && user.getAssociatedSuiteProducts()==null){
				LOGGER.error("doFilter", "SessionValidationFilter:- User " + user.getName() + " has no associated suite products."
						+" Most probably user details are not yet syched.", new Exception());
				request.setAttribute("error", "errorkey.You.do.not.have.permission.to.login");
				request.getRequestDispatcher(COMMON_ERROR_JSP).forward(request, response);
				return;
				
			}else{
				// Default format passed to handleSessionTimeout. It is replaced by the user's own
				// format only when an existing session belongs to the same user.
				String dateFormat="MMM dd,yyyy h:mm a";
				if(!USER_EXIST){
					LOGGER.info("SessionValidationFilter:- User " + request.getUserPrincipal().getName() + " not exist in Spend.");
					request.setAttribute("error", "ui.error.user.not.exist");
					request.getRequestDispatcher(COMMON_ERROR_JSP).forward(request, response);
					return;
					
				}else if(acSession == null || acSession.getUser() == null) {
					// Having no ACSession, or one without a user, counts as a fresh login: a new
					// ACSession is stored and the login time is set on the user state, created if
					// absent.
					acSession = ModelUtil.getACSessionHome().create();
					acSession.setUser(user);
					httpSession.setAttribute("accontext", acSession);
					ACUserState acUserState = user.getUserState();
					if (acUserState == null) {
						acUserState = new ACUserStateImpl();
						user.setUserState(acUserState);
					}
					Date today = new Date();
					Timestamp ts = new Timestamp(today.getTime());
					acUserState.setLoggedIn(ts);
					controller.addToActiveUsersRegistry(user, httpSession);
					authHelpRequest(request, acSession);
					
					// After creating the ACSession, only the welcome, login and landing paths
					// continue. Any other path gets the timeout response with invalidate false.
					if (!(request.getServletPath().contains(WELCOME_PAGE) || 
							request.getServletPath().contains(LOGIN_JSP) ||
							request.getServletPath().contains(LANDING_PAGE))) {
						handleSessionTimeout(request, response, httpSession, dateFormat, false);
						return;
					} else {
						// a new AC session was just created, so this request counts as the login
						ClickTrace.doTraceLoginEvent(user.getName(), request.getSession().getId());
						chain.doFilter(servletRequest, servletResponse);
						return;
					}					
				}
				else {								
					// A principal different from the stored user clears the ACSession user, which
					// leads to the timeout response at the end.
					if (!acSession.getUser().getName().equals(user.getName())) {
						acSession.setUser(null);
					}
					else {
						dateFormat=acSession.getUser().getDateFormat();
						// Seconds become milliseconds. For example, an interval of 1800 gives
						// 1800000, so a request 1900000 ms after the last activity counts as
						// expired.
						long sessionTimeOutValue = httpSession.getMaxInactiveInterval()*1000;
						long lastActivityTime = ApplicationController.getInstance().
													getCurrentUserLastActivityTimeStamp(request, httpSession, acSession.getUser());
						long currentTimeStamp = System.currentTimeMillis();
						// Strict less-than, so a gap exactly equal to the timeout counts as
						// expired.
						if((currentTimeStamp - lastActivityTime) < sessionTimeOutValue) {
							authHelpRequest(request, acSession);
							chain.doFilter(servletRequest, servletResponse);
							return;
						}
						else {
							acSession.setUser(null);
						}
					}				
				}
			    // Reached only when one of the two branches above cleared the user. invalidate
			    // true is passed on, but only the page branch of handleSessionTimeout uses it.
			    if(null==acSession.getUser())
			    	handleSessionTimeout(request, response, httpSession, dateFormat, true);									
			}
		} else {
			chain.doFilter(servletRequest, servletResponse);
		}
	}

	/**
	 * Chooses the response form. Paths containing .jxhtm get a JSON object, paths accepted by
	 * isAjaxRequest get a four-item JSON array, and all others are forwarded to the timeout page
	 * with the message, URL and flag as request attributes.
	 */
	private void handleSessionTimeout(HttpServletRequest request, HttpServletResponse response,
			HttpSession session, String dateFormat, boolean invalidate)
			throws IOException, ServletException {		
		String message = Il8nErrorUtil.getLocalizedMessage("errKey.session.timeout", request.getLocale());
		StringBuilder responseBuffer = null ;

		WebUtil.addNoCache(response);
		String timeoutEmUrl=EmSsoUtil.convertEmUrl(request, WELCOME_PAGE);
		// JSON and Ajax callers get the timeout written into the response instead of a forward to the timeout page
		boolean isJsonRequest = request.getServletPath().contains(".jxhtm");
		if(isJsonRequest) {
			responseBuffer = new StringBuilder();
			responseBuffer.append("{ \"error\": { ");
			responseBuffer.append("\"sessionTimeOut\" :\"" + "true" + "\",");
			responseBuffer.append("\"timeOutUrl\" : \"").append(timeoutEmUrl).append("\",");
			responseBuffer.append("\"timeOutMessage\" : \"").append(message).append("\"}}");
			response.setContentType("application/json;charset=" + ExpenseMapAppProperties.getEmAppEncoding());		
			PrintWriter writer = response.getWriter();
			writer.write(responseBuffer.toString());
			// The body is already in the writer before the session is invalidated; the flush then
			// sends it.
			session.invalidate();		
			writer.flush();
		}
		else if(isAjaxRequest(request)) {
			responseBuffer = new StringBuilder();
			responseBuffer.append("[\"Error\",");
			responseBuffer.append("\"session.timeout\",");
			responseBuffer.append("\"").append(message).append("\",");
			responseBuffer.append("\"").append(timeoutEmUrl).append("\"");
			responseBuffer.append("]");	
			response.setContentType("application/json;charset=" + ExpenseMapAppProperties.getEmAppEncoding());		
			PrintWriter writer = response.getWriter();
			writer.write(responseBuffer.toString());
			session.invalidate();		
			writer.flush();
		}
		else {
			request.setAttribute("timeoutMessage", message);
			// The flag is used only in this branch; both JSON branches invalidate the session
			// themselves regardless of it.
			request.setAttribute("invalidateHttpSession", invalidate);
			request.setAttribute("timeoutEmUrl", timeoutEmUrl);
			LOGGER.info("SessionValidationFilter:- Redirecting user to landing page");
			request.getRequestDispatcher(TIMEOUT_HANDLER_JSP).forward(request, response);
		}
	}
	
	
	/**
	 * Acts only when the ACSession has a user. An exception from the permission check becomes a
	 * ServletException, and so does a user without view-admin permission requesting a path
	 * containing help/admin.
	 */
	private void authHelpRequest(HttpServletRequest request,
			ACSession acSession) throws ServletException {
		if (acSession != null && acSession.getUser() != null) {
			boolean isAdminUser=true;
			try {
				isAdminUser = ExpensemapACLUtil.hasViewAdminPermission(acSession.getUser());
			} catch (Exception e) {
				LOGGER.error("SessionValidationFilter.authHelpRequest", "Error :Exception while checking user admin permission.", e);
				throw new ServletException("Exception: while checking user admin permission.");
			}
			if(!isAdminUser && request.getServletPath().contains("help/admin")){
				LOGGER.info("Error :: SessionValidationFilter.doFilterAuthentication Exception: Invalid access to help url.");

				throw new ServletException("Authentication Exception: Invalid access to help url.");
			}
		}
	}

	
	/**
	 * Tells whether the request comes from a caller that expects the timeout as an array in the response body.
	 */
	private boolean isAjaxRequest(HttpServletRequest request) {
		// Matches servlet paths exactly. For ManageCubePreferences.do, only the two listed
		// operation values count.
		if (request.getServletPath().equals("/preferences/ManageCubePreferences.do") 
				&& ("getSearchAttributeList".equals(request.getParameter("operation"))
						|| "getInitialPageViewList".equals(request.getParameter("operation"))))   
			return true;
		if (request.getServletPath().equals("/dashboards/GetDimensionNode.do"))   
			return true;
		if (request.getServletPath().equals("/dashboards/CheckDuplicateDashboardName.do"))   
			return true;
		if (request.getServletPath().equals("/dashboards/GetParentNode.do"))   
			return true;
		if (request.getServletPath().equals("/PollOnlineFeedbackJob.do"))   
			return true;
		if (request.getServletPath().equals("/analytic/trendAnalyticActionForAjaxRequest.do"))   
			return true;
		if (request.getServletPath().equals("/analytic/topnAnalyticActionForAjaxRequest.do"))   
			return true;
		if (request.getServletPath().equals("/admin/getDatasetsForOrg.shtm"))   
			return true;
		if (request.getServletPath().equals("/admin/getRolesForDataset.shtm"))   
			return true;
		
		return false;
	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
	}
}
