/*
 * Wraps an HTTP response so that a redirect can be reported to the owning WrapPageContext, while
 * every other call is forwarded unchanged to the response given at construction.
 * WrapPageContext.getResponse creates one instance lazily and passes itself as the context. The
 * only added behaviour is in sendRedirect: it first calls notifyRedirect on that context, so the
 * context's wrapped JSP writer starts dropping buffered output, and then delegates the redirect.
 */
package com.dorsavik.web.util;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

/**
 * http response wrapper
 * 
 */
public class WrapHttpServletResponse implements HttpServletResponse {
	/**
	 * Response that every method here delegates to; it is set once by the constructor and never
	 * replaced.
	 */
	HttpServletResponse ivResp = null;
	/**
	 * Context to tell about redirects; it must be non-null when sendRedirect runs, since it is
	 * dereferenced there without a check.
	 */
	WrapPageContext ivPageContext;
	
	public WrapHttpServletResponse(HttpServletResponse resp,WrapPageContext pageContext) {
		ivResp = resp;
		ivPageContext=pageContext;
	}

	public void addCookie(Cookie cookie) {
		ivResp.addCookie(cookie);
	}

	public boolean containsHeader(String name) {
		return ivResp.containsHeader(name);
	}

	public String encodeURL(String url) {
		return ivResp.encodeURL(url);
	}

	public String encodeRedirectURL(String url) {
		return ivResp.encodeRedirectURL(url);
	}

	/**
	 * The lower-case Url variants are the deprecated servlet methods and are forwarded the same
	 * way as the others.
	 */
	public String encodeUrl(String url) {
		return ivResp.encodeUrl(url);
	}

	public String encodeRedirectUrl(String url) {
		return ivResp.encodeRedirectUrl(url);
	}

	public void sendError(int sc, String msg) throws IOException {
		ivResp.sendError(sc, msg);
	}

	public void sendError(int sc) throws IOException {
		ivResp.sendError(sc);
	}

	/**
	 * The context is notified before the real redirect is sent, so the writer is already marked as
	 * redirected even if the delegate call then throws.
	 */
	public void sendRedirect(String location) throws IOException {
		//notify page context this is a redirect
		ivPageContext.notifyRedirect();
		ivResp.sendRedirect(location);
	}

	public void setDateHeader(String name, long date) {
		ivResp.setDateHeader(name, date);
	}

	public void addDateHeader(String name, long date) {
		ivResp.addDateHeader(name, date);
	}

	public void setHeader(String name, String value) {
		ivResp.setHeader(name, value);
	}

	public void addHeader(String name, String value) {
		ivResp.addHeader(name, value);
	}

	public void setIntHeader(String name, int value) {
		ivResp.setIntHeader(name, value);
	}

	public void addIntHeader(String name, int value) {
		ivResp.addIntHeader(name, value);
	}

	public void setStatus(int sc) {
		ivResp.setStatus(sc);
	}

	public void setStatus(int sc, String sm) {
		ivResp.setStatus(sc, sm);
	}

	public String getCharacterEncoding() {
		return ivResp.getCharacterEncoding();
	}

	public ServletOutputStream getOutputStream() throws IOException {
		return ivResp.getOutputStream();
	}

	public PrintWriter getWriter() throws IOException {
		return ivResp.getWriter();
	}

	public void setContentLength(int len) {
		ivResp.setContentLength(len);
	}

	public void setContentType(String type) {
		ivResp.setContentType(type);
	}

	public void setBufferSize(int size) {
		ivResp.setBufferSize(size);
	}

	public int getBufferSize() {
		return ivResp.getBufferSize();
	}

	public void flushBuffer() throws IOException {
		ivResp.flushBuffer();
	}

	public void resetBuffer() {
		ivResp.resetBuffer();
	}

	public boolean isCommitted() {
		return ivResp.isCommitted();
	}

	public void reset() {
		ivResp.reset();
	}

	public void setLocale(Locale loc) {
		ivResp.setLocale(loc);
	}

	public Locale getLocale() {
		return ivResp.getLocale();
	}

	public String getContentType() {
		return ivResp.getContentType();
	}

	public void setCharacterEncoding(String charset) {
		ivResp.setCharacterEncoding(charset);

	}

}
