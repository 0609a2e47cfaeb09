package com.dorsavik.web.util;

import com.dorsavik.util.WebUtil;

import java.io.IOException;
import java.util.Enumeration;

import javax.el.ELContext;
import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.el.ExpressionEvaluator;
import javax.servlet.jsp.el.VariableResolver;
import javax.servlet.jsp.tagext.BodyContent;

/**
 * Wraps page context, wrapping the request, the response and the output writer
 * so that output is discarded after a redirect
 * 
 * 
 */
public class WrapPageContext extends PageContext {
	/**
	 * Original page context
	 */
	private PageContext ivOrg;
	/**
	 * wrapped response
	 */
	private ServletResponse ivWrapResp;
	/**
	 * wrapped request
	 */
	private ServletRequest ivWrapRequest;

	/**
	 * Created lazily in getOut and null until then, in which case notifyRedirect only records the
	 * flag.
	 */
	private WrapJSPWriter ivOutWrap;
	
	/**
	 * true if a redirect is given
	 */
	private boolean ivRedirected=false;
	
	public WrapPageContext(PageContext pageContext) {
		ivOrg = pageContext;
	}
	/**
	 * notify page context that this is a redirect
	 */
	void notifyRedirect() {
		// The flag is kept so that a writer created after the redirect still starts out dropping
		// output.
		ivRedirected=true;
		if (ivOutWrap!=null) {
			ivOutWrap.setRedirected(ivRedirected);
		}
	}

	public JspWriter popBody() {
		return ivOrg.popBody();
	}

	public BodyContent pushBody() {
		return ivOrg.pushBody();
	}

	public void initialize(Servlet servlet, ServletRequest servletRequest,
			ServletResponse servletResponse, String errorPageURL,
			boolean needsSession, int bufferSize, boolean autoFlush)
			throws IOException, IllegalStateException, IllegalArgumentException {
		ivOrg.initialize(servlet, servletRequest, servletResponse, errorPageURL,
				needsSession, bufferSize, autoFlush);
	}

	/**
	 * Only the original is released. The cached wrappers and the redirect flag stay on this
	 * object.
	 */
	public void release() {
		ivOrg.release();
	}

	public void setAttribute(String name, Object attribute) {
		ivOrg.setAttribute(name, attribute);
	}

	public void setAttribute(String name, Object attribute, int scope) {
		ivOrg.setAttribute(name, attribute, scope);
	}

	public Object getAttribute(String name) {
		return ivOrg.getAttribute(name);
	}

	public Object getAttribute(String name, int scope) {
		return ivOrg.getAttribute(name, scope);
	}

	public Object findAttribute(String name) {
		return ivOrg.findAttribute(name);
	}

	public void removeAttribute(String name) {
		ivOrg.removeAttribute(name);
	}

	public void removeAttribute(String name, int scope) {
		ivOrg.removeAttribute(name, scope);
	}

	public int getAttributesScope(String name) {
		return ivOrg.getAttributesScope(name);
	}

	public Enumeration getAttributeNamesInScope(int scope) {
		return ivOrg.getAttributeNamesInScope(scope);
	}

	/**
	 * Returns the wrapped JspWriter from the orginial PageContext
	 */
	public JspWriter getOut() {
		// While a body is pushed, the original's current body content is returned; otherwise the
		// page writer taken on the first call is wrapped and returned on every later call.
		JspWriter current = ivOrg.getOut();
		if (current instanceof BodyContent) {
			return current;
		}
		if (ivOutWrap==null) {
			ivOutWrap= new WrapJSPWriter(current);
			//indicate this a redirect, in case created after redirect
			ivOutWrap.setRedirected(ivRedirected);
		}
		return ivOutWrap;
	}

	/**
	 * Gets the http session from the original page context
	 */
	public HttpSession getSession() {
		return ivOrg.getSession();
	}

	public Object getPage() {
		return ivOrg.getPage();
	}

	public ServletRequest getRequest() {
		// Wrapped once and cached, so every caller sees the same request object. A non-HTTP
		// request fails the cast with ClassCastException.
		if (ivWrapRequest==null) {
			ivWrapRequest= WebUtil.wrapRequest((HttpServletRequest)ivOrg.getRequest());	
		}
		return ivWrapRequest;
	}

	public ServletResponse getResponse() {
		// Caching the one wrapper matters, because its sendRedirect is what sets the redirect flag
		// on this context.
		if (ivWrapResp==null) {
			ivWrapResp=new WrapHttpServletResponse((HttpServletResponse)ivOrg.getResponse(),this);
		}
		return ivWrapResp;
	}

	public Exception getException() {
		return ivOrg.getException();
	}

	public ServletConfig getServletConfig() {
		return ivOrg.getServletConfig();
	}

	public ServletContext getServletContext() {
		return ivOrg.getServletContext();
	}

	/**
	 * forward and include go through the original context, so they bypass the wrapped response and
	 * writer.
	 */
	public void forward(String relativeUrlPath) throws ServletException,
			IOException {
		ivOrg.forward(relativeUrlPath);
	}

	public void include(String relativeUrlPath) throws ServletException,
			IOException {
		ivOrg.include(relativeUrlPath);
	}

	public void handlePageException(Exception e) throws ServletException,
			IOException {
		ivOrg.handlePageException(e);
	}

	public void handlePageException(Throwable t) throws ServletException,
			IOException {
		ivOrg.handlePageException(t);
	}

	public void include(String relativeUrlPath, boolean flush)
			throws ServletException, IOException {
		ivOrg.include(relativeUrlPath, flush);
	}

	public ELContext getELContext() {
		return ivOrg.getELContext();
	}

	public ExpressionEvaluator getExpressionEvaluator() {
		return ivOrg.getExpressionEvaluator();
	}

	public VariableResolver getVariableResolver() {
		return ivOrg.getVariableResolver();
	}
}
