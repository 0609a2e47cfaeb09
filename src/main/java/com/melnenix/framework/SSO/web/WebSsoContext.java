package com.melnenix.framework.SSO.web;

import com.melnenix.framework.SSO.SsoContext;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Extends SsoContext with web-tier-specific functionality, such as
 * servlet request and response objects.
 */
public interface WebSsoContext extends SsoContext {
    
    /**
     * Updates the context.
     */
    public void updateContext(HttpServletRequest request, HttpServletResponse response);

    /**
     * Retrieves the servlet request.
     */
    public HttpServletRequest getHttpServletRequest();
    
    /**
     * Retrieves the servlet response.
     */
    public HttpServletResponse getHttpServletResponse();

}
