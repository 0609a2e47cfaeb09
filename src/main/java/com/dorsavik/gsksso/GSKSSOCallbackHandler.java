/*
 * Answers JAAS login callbacks from the HTTP request held in a web SSO context. The constructor
 * pulls that request out of the context and fails at once if it is missing, because handle reads
 * from it for every callback. handle fills each callback by its type. The user name comes from the
 * request's remote user, decoded, trimmed and lowercased. Named values are looked up by
 * getSSOToken in the request parameters, then the session, then cookies. The context itself and
 * the client address are also supplied, and any other callback type aborts the call.
 */
package com.dorsavik.gsksso;

import com.melnenix.framework.SSO.SsoContext;
import com.melnenix.framework.SSO.SsoException;
import com.melnenix.framework.SSO.authentication.SsoCallbackHandler;
import com.melnenix.framework.SSO.authentication.SsoContextCallback;
import com.melnenix.framework.SSO.web.WebSsoContext;
import com.dorsavik.acl.util.CookieUserHelper;

import java.io.IOException;

import javax.mail.internet.MimeUtility;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

public class GSKSSOCallbackHandler extends SsoCallbackHandler
{
	private HttpServletRequest	_request;
	private WebSsoContext	_webSsoContext;

	public GSKSSOCallbackHandler( SsoContext ssoContext )
			throws SsoException
	{
		super( ssoContext );
		
		// A WebSsoContext is required.
		if( !(ssoContext instanceof WebSsoContext) )
			throw new IllegalArgumentException( "Context object not a WebSsoContext class" );
		
		_webSsoContext = (WebSsoContext) ssoContext;
	
		// HttpServletRequest object is required in the context.
		_request = _webSsoContext.getHttpServletRequest();
		
		if( _request == null )
			throw new SsoException("HTTP request object cannot be null in the WebSsoContext.");
	}
	
	@Override
	public void handle(Callback[] callbacks) 
		throws IOException, UnsupportedCallbackException 
	{
		// Callbacks are filled in array order, so an unrecognized one throws only after the
		// earlier ones have already been set.
		for( int i = 0 ; i < callbacks.length ; i++ )
		{			
			if( callbacks[i] instanceof NameCallback )
			{
				NameCallback	nc = (NameCallback) callbacks[i];
				String user = _request.getRemoteUser();
				
				if(user!=null){
					// decodeText turns MIME encoded-word headers into plain text; plain names pass
					// through unchanged.
					user = MimeUtility.decodeText(user);
				}

				// Normalizes the name so that, for example, " JDoe " becomes "jdoe"; a null remote
				// user stays null and is passed to setName as is.
				if(user!=null) user = user.trim().toLowerCase();
				
		       	nc.setName(user);
		       	
		       	logDebug("Retrieved user name [" + user + "] from HTTP request object.");
			}
	        // Look for a SsoContextCallback
	        else if( callbacks[i] instanceof SsoContextCallback )
	        {
	        	// Set the context
	        	SsoContextCallback callback = (SsoContextCallback) callbacks[i];
				callback.setSsoContext(_webSsoContext);
			}
			// Look for a NameValueStringCallback
			else if( callbacks[i] instanceof NameValueStringCallback )
			{
				NameValueStringCallback	callback = (NameValueStringCallback) callbacks[i];
				String headerName = callback.getParamName();
				
				// The callback's own parameter name is the lookup key, so one callback type serves
				// both the token and the user value.
				String token = getSSOToken(headerName);
				// Set value.
				callback.setParamValue(token);
				
				logDebug("Retrieved SSO Token / HTTP header [" + headerName + "] value.");
			}
			// Look for a RemoteIPCallback
			else if( callbacks[i] instanceof RemoteIPCallback )
			{
				RemoteIPCallback remoteIPcallback = (RemoteIPCallback) callbacks[i];
				remoteIPcallback.setIpAddress(_request.getRemoteAddr());
			}
			else
				throw new UnsupportedCallbackException(callbacks[i], "Unrecognized Callback");
		}
	}
	
	private String getCookieValue(String cookie)
	{
		return getCookieValue(_request, cookie);
	}
	
	public String getCookieValue(final HttpServletRequest req, final String cookie)
	{
	 	Cookie[] cookies = req.getCookies();
	 	String value = null;
	 	// Returns null when the request carries no cookies or no name is given; otherwise the
	 	// helper reads the value from the request header.
	 	if (cookies != null && cookie != null){
	 		value = CookieUserHelper.getCookieValueFromRequestHeader(req, cookie);
	 	}
	 	
	 	return value;
	}
	
	/**
	 * Lookup order is request parameter, then session attribute, then cookie; the first non-null
	 * value wins. getSession() creates a session if none exists, and a non-String attribute under
	 * that name fails the cast.
	 */
	public String getSSOToken(String cookieName){
		String token = null;
		
		token = _request.getParameter(cookieName);
		
		if(token == null){
			token = (String)_request.getSession().getAttribute(cookieName);
		}
		
		if(token == null){
			//look for cookie.
			token = getCookieValue(cookieName);	 	
		}
		
		return token;
	}
}
