/*
 * Web SSO controller that turns an authenticated principal into an application session and tears
 * that session down again. createApplicationSession requires a principal with a network id and
 * rejects disabled users and users without the Login permission. It then stores a new ACSession
 * and the locale in the HTTP session and stamps the user's login time. cleanupApplicationSession
 * removes that same "accontext" attribute, deletes the SSO cookie and invalidates the session. The
 * error, logout and timeout URLs come from the context's error code, a per-application cookie and
 * EmSsoUtil respectively. Static helpers set or expire the "_NetworkId" cookie.
 */
package com.dorsavik.gsksso;

import com.melnenix.framework.SSO.SsoContext;
import com.melnenix.framework.SSO.SsoException;
import com.melnenix.framework.SSO.SsoUtil;
import com.melnenix.framework.SSO.authentication.SsoLoginException;
import com.melnenix.framework.SSO.authentication.principal.ApplicationUserPrincipal;
import com.melnenix.framework.SSO.web.CookieHelper;
import com.melnenix.framework.SSO.web.WebSsoContext;
import com.melnenix.framework.SSO.web.WebSsoController;
import com.melnenix.service.cube.cache.PermissionCacheImpl;
import com.dorsavik.acl.model.ACSession;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.model.ACUserState;
import com.dorsavik.acl.model.GlobalPermissions;
import com.dorsavik.acl.model.ModelUtil;
import com.dorsavik.acl.model.impl.ACUserStateImpl;
import com.dorsavik.acl.util.CookieUserHelper;
import com.dorsavik.sso.EmSsoUtil;
import com.dorsavik.util.WebUtil;

import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.Date;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.PageContext;

import org.apache.log4j.Logger;

public class GSKSSOController extends WebSsoController
{
	public static final String GSK_COOKIE_NAME = "_NetworkId";

	private static Logger 	_logger = Logger.getLogger(GSKSSOController.class);
	
	public GSKSSOController(WebSsoContext ssoContext){
		super(ssoContext);
	}
	/* (non-Javadoc)
	 * @see com.melnenix.framework.SSO.AbstractSsoController#clearSsoSession(com.melnenix.framework.SSO.SsoContext)
	 */
	@Override
	protected void clearSsoSession(SsoContext ssoContext)
	{
		//No SSO session to clear.
	}

	/* (non-Javadoc)
	 * @see com.melnenix.framework.SSO.AbstractSsoController#cleanupApplicationSession(com.melnenix.framework.SSO.SsoContext)
	 */
	@Override
	protected void cleanupApplicationSession(SsoContext ssoContext) throws SsoException{
		_logger.debug("cleanupApplicationSession : Cleaning up app session");
		// The cast requires a GSKSSOContext; any other context type fails here with a
		// ClassCastException.
		GSKSSOContext emSsoContext = (GSKSSOContext)ssoContext;
		HttpServletResponse response = emSsoContext.getHttpServletResponse();
		HttpServletRequest request = emSsoContext.getHttpServletRequest();
		// getSession(true) creates a session when none exists, so the remove and invalidate calls
		// below always have a session to act on.
		HttpSession httpSession = request.getSession(true);
		WebUtil.addNoCache(response);
		WebUtil.addType(response, request);
		
		try{
			// The attribute is removed and the cookie deleted before invalidation, since attribute
			// calls on an invalidated session throw IllegalStateException. Any failure is rethrown
			// as SsoException carrying its message.
			WebUtil.addNoCache(response);
			//Invalidate session
			httpSession.removeAttribute("accontext");
			EmSsoUtil.deleteSsoCookie(response);		
			httpSession.invalidate();
		}catch(Exception e){
			e.printStackTrace();
			throw new SsoException("Failed to close application session due to: " + e.getMessage());
		}			
	}

	/* (non-Javadoc)
	 * @see com.melnenix.framework.SSO.AbstractSsoController#createApplicationSession(com.melnenix.framework.SSO.SsoContext, com.melnenix.framework.SSO.authentication.principal.ApplicationUserPrincipal)
	 */
	@Override
	protected void createApplicationSession(SsoContext ssoContext, ApplicationUserPrincipal principal)
			throws SsoLoginException, SsoException 
	{
		_logger.debug("createApplicationSession : Creating app session.");
		GSKSSOUserPrincipal gskPrincipal = (GSKSSOUserPrincipal)principal;
		GSKSSOContext gskSsoContext = (GSKSSOContext)ssoContext;
		
		HttpServletRequest request = gskSsoContext.getHttpServletRequest();
		if(gskPrincipal.isNetworkId()){
			String userName = gskPrincipal.getName();
			ACUser user = null;
			
			if(principal instanceof GSKSSOUserPrincipal){
				user = ((GSKSSOUserPrincipal)principal).getACUser();
			}else{
				user = EmSsoUtil.findUserByName(userName);
			}
			
			try{
				// A null user raises a NullPointerException here, which the generic catch below
				// turns into code 23.
				if(user.isDisabled()){
					throw new SsoLoginException(11, "User [" + userName + "] is disabled.");
				}
				
				/* Check for user allowed to login */
		    	if(!PermissionCacheImpl.getInstance().hasApplicationPermission(user, GlobalPermissions.Login)){
		    		throw new SsoLoginException( 9, "User [" + userName + "] is not allowed to login." );
		    	}
		    	
				ACSession acSession = ModelUtil.getACSessionHome().create();
				acSession.setUser(user);
				// "accontext" is the same key that cleanupApplicationSession removes, so the two
				// methods must agree on it.
				request.getSession().setAttribute("accontext", acSession);
				request.getSession().setAttribute("app.locale", gskPrincipal.getUserLocale());
				
				//Update last login time.
				ACUserState acUserState = user.getUserState();
				// A user without state gets a new one attached before the login time is written.
				if(acUserState == null){
					acUserState = new ACUserStateImpl();
					user.setUserState(acUserState);
				}
				
				Date today = new Date();
				Timestamp ts = new java.sql.Timestamp(today.getTime());
				acUserState.setLoggedIn(ts);
			}catch(SsoLoginException e){
				throw e;
			}catch(Exception e){
				e.printStackTrace();
				throw new SsoLoginException(23, e.getMessage());
			}
		}else{
			// A principal without a network id is rejected with code 4 before any session work is
			// done.
			throw new SsoLoginException(4, "Network ID missing");
		}
	}

	/* (non-Javadoc)
	 * @see com.melnenix.framework.SSO.AbstractSsoController#createApplicationSessionObject(com.melnenix.framework.SSO.SsoContext, com.melnenix.framework.SSO.authentication.principal.ApplicationUserPrincipal)
	 */
	@Override
	public Object createApplicationSessionObject( SsoContext ssoContext, ApplicationUserPrincipal principal) throws SsoLoginException, SsoException 
	{
		// No separate session object is produced; the ACSession is built and stored inside
		// createApplicationSession instead.
		return null;
	}

	public static void setGSKNetworkIdCookie( final HttpServletResponse httpResponse, final String networkId )
	{
	    Cookie c = new Cookie( GSK_COOKIE_NAME, networkId );
	    c.setPath("/");
	    // A max age of -1 makes this a browser-session cookie that is dropped when the browser
	    // closes.
	    c.setMaxAge(-1);
	    CookieHelper.setCookie( httpResponse, c, true );
	}	
	
	public static void removeGSKNetworkIdCookie( final HttpServletResponse httpResponse ){
		Cookie c = new Cookie( GSK_COOKIE_NAME, "" );
		c.setPath("/");
	    // A max age of 0 tells the browser to delete the cookie now; the path must be "/" to match
	    // the one set above, or the deletion would not apply.
	    c.setMaxAge(0);
	    CookieHelper.setCookie( httpResponse, c, true );
	}
	
	@Override
	public String getSsoErrorUrl( final SsoContext context ){
		String errorUrl = super.getSsoErrorUrl(context);
		GSKSSOContext gskSsoContext = (GSKSSOContext)context;
		
		String errorCode = gskSsoContext.getErrorCode();

		Object[] value = new Object[1];
		// The fallback covers a null or blank code: with errorCode "  " the {0} in the configured
		// URL becomes gsk.sso.sp.internal.error. MessageFormat treats single quotes in the URL as
		// quoting characters.
		value[0] = (errorCode == null || errorCode.trim().length() < 1)?GSKSSOErrorCodes.INTERNAL_ERROR:errorCode;
		
		return MessageFormat.format( errorUrl, value);
	}
	
	public GSKSSOContext getSsoContext(PageContext pageContext){
		GSKSSOContext gskSsoContext = (GSKSSOContext)super.getSsoContext((HttpServletRequest)pageContext.getRequest(), (HttpServletResponse)pageContext.getResponse());
		// Rebinds whatever context the parent returns to this page's request and response, so
		// later reads through it see the current call.
		gskSsoContext.updateContext((HttpServletRequest)pageContext.getRequest(), (HttpServletResponse)pageContext.getResponse());
		return gskSsoContext;
	}
	
	public String getSsoLogoutUrl(SsoContext context){
		HttpServletRequest request = SsoUtil.getHttpServletRequest(context);
		String logoutUrl = null;
		
		GSKSSOContext gskSsoContext = (GSKSSOContext)context;
		
		String appName = gskSsoContext.getApplicationName();
		
		// The cookie name is built from the application name; for example, application "portal"
		// gives the cookie "portal-SSO-logout", whose value is returned as the URL.
		String cookieName = appName + "-SSO-logout";
		
		logoutUrl = CookieUserHelper.getCookieValueFromRequestHeader(request, cookieName);
		
		return logoutUrl;
	}
	
	public String getSsoTimeoutUrl(SsoContext context){
		HttpServletRequest request = SsoUtil.getHttpServletRequest(context);
		return EmSsoUtil.buildTimeOutURL(request);
	}
	
}
