package com.dorsavik.sso;

import com.melnenix.framework.SSO.authentication.SsoLoginException;
import com.melnenix.framework.SSO.web.WebSsoContext;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.PageContext;

/**
 * The web SSO context, holding the current servlet request and response.
 */
public class EmSsoContext extends EmServiceSsoContext implements WebSsoContext {

	/**
	 * Constructors without a name use this context, whose entries are read with the prefix
	 * "em.sso.".
	 */
	public static final String EM_NATIVE_CONTEXT_NAME = "em";

	/**
	 * The ESP SSO cookie context name.
	 */
	public static final String ESP_SSO_COOKIE_CONTEXT_NAME = "espcookie";

	/**
	 * The http servlet response
	 */
	private HttpServletResponse response;

	/**
	 * The http servlet request
	 */
	private HttpServletRequest request;

	/**
	 * Creates the native context from a page context.
	 * 
	 * @param pageContext
	 */
	public EmSsoContext(PageContext pageContext) throws SsoLoginException {
		this(EM_NATIVE_CONTEXT_NAME, pageContext);
	}

	/**
	 * Creates a named context from a page context.
	 * 
	 * @param contextName
	 * @param pageContext
	 * 
	 * @throws SsoLoginException
	 */
	public EmSsoContext(String contextName, PageContext pageContext) throws SsoLoginException {
		// The page context must hold HTTP request and response objects, or these casts throw.
		this(contextName, (HttpServletRequest) pageContext.getRequest(), (HttpServletResponse) pageContext.getResponse());
	}

	/**
	 * Creates a named context from a request and response.
	 * 
	 * @param contextName
	 * @param httpServletRequest
	 * @param httpServletResponse
	 * 
	 * @throws SsoLoginException
	 */
	public EmSsoContext(String contextName, HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws SsoLoginException {
		// The superclass constructor runs initializeContext before the request and response are
		// stored, so configuration checks cannot use them.
		super(contextName);
		this.request = httpServletRequest;
		this.response = httpServletResponse;
	}

	/**
	 * Creates the native context from a request and response.
	 * 
	 * @param request
	 * @param response
	 */
	public EmSsoContext(HttpServletRequest request, HttpServletResponse response) throws SsoLoginException {
		this(EM_NATIVE_CONTEXT_NAME, request, response);
	}

	/**
	 * @return the http servlet response
	 */
	public HttpServletResponse getHttpServletResponse() {
		return this.response;
	}

	/**
	 * @return the http servlet request
	 */
	public HttpServletRequest getHttpServletRequest() {
		return this.request;
	}

	/**
	 * Replaces the stored request and response.
	 * 
	 * @param httpServletRequest
	 * @param httpServletResponse
	 */
	public void updateContext(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) {
		// EmSsoController.getSsoContext calls this for every page, so the stored request and
		// response belong to the current page.
		this.request = httpServletRequest;
		this.response = httpServletResponse;
	}

	/**
	 * Replaces the stored request and response from a page context.
	 * 
	 * @param pageContext
	 */
	public void updateContext(PageContext pageContext) {
		this.request = (HttpServletRequest) pageContext.getRequest();
		this.response = (HttpServletResponse) pageContext.getResponse();
	}

	/**
	 * Reads the context configuration and checks the entries a web context needs.
	 * 
	 * @throws SsoLoginException
	 */
	@Override
	protected void initializeContext() throws SsoLoginException {
		// Web contexts also require a user updator, a login post processor and a home URL locator;
		// like the base checks, each failure uses code 10.
		super.initializeContext();

		// web SSO context needs UserUpdator.
		if (EmSsoUtil.isNullOrEmpty(this._userUpdatorName)) {
			throw new SsoLoginException(10, "No user updator configured for SSO context [" + this._contextName + "].");
		}

		if (EmSsoUtil.isNullOrEmpty(this._loginPostProcessorName)) {
			throw new SsoLoginException(10, "No post processor configured for SSO context [" + this._contextName + "].");
		}

		if (EmSsoUtil.isNullOrEmpty(this._homeUrlLocatorName)) {
			throw new SsoLoginException(10, "No home url locator configured for SSO context [" + this._contextName + "].");
		}

	}
}
