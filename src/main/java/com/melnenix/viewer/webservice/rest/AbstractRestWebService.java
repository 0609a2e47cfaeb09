/*
 * Gives REST resources the current request's context: URI details, the request, headers, the
 * servlet request and response, and the value of the jsoncallback query parameter. Subclasses read
 * it through the getters. The values come from container injection, from explicit arguments, or
 * from another resource's fields.
 */
package com.melnenix.viewer.webservice.rest;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.UriInfo;

/**
 * Abstract WebService class, other WebService classes should extend of it.
 */

public abstract class AbstractRestWebService {

    @Context
    private UriInfo uriInfo;

    @Context
    private Request request;

    @Context
    private HttpHeaders headers;

    @Context
    private HttpServletRequest servletRequest;

    @Context
    private HttpServletResponse servletResponse;

    /**
     * Null when the request has no jsoncallback parameter, since no default value is declared.
     */
    @QueryParam("jsoncallback")
    private String callbackMethod;

    /**
     * Leaves every field to field injection by the JAX-RS runtime.
     */
    protected AbstractRestWebService() {
        // provided for subclass initialization
    }

    /**
     * Does not set callbackMethod, so getCallbackMethod returns null for instances built here.
     */
    protected AbstractRestWebService(final UriInfo uriInfo, final Request request, final HttpHeaders headers, final HttpServletRequest servletRequest, final HttpServletResponse servletResponse) {

        this.uriInfo = uriInfo;
        this.request = request;
        this.headers = headers;
        this.servletRequest = servletRequest;
        this.servletResponse = servletResponse;

    }

    /**
     * Copies the parent's references, callback included, so a sub-resource shares its parent's
     * request context; a null parent throws NullPointerException.
     */
    protected AbstractRestWebService(final AbstractRestWebService parentResource) {

        this.uriInfo = parentResource.uriInfo;
        this.request = parentResource.request;
        this.headers = parentResource.headers;
        this.servletRequest = parentResource.servletRequest;
        this.servletResponse = parentResource.servletResponse;
        this.callbackMethod = parentResource.callbackMethod;

    }

    protected UriInfo getUriInfo() {
        return this.uriInfo;
    }

    protected Request getRequest() {
        return this.request;
    }

    protected HttpHeaders getHeaders() {
        return this.headers;
    }

    protected String getCallbackMethod() {
        return this.callbackMethod;
    }

    public HttpServletRequest getServletRequest() {
        return this.servletRequest;
    }

    public HttpServletResponse getServletResponse() {
        return this.servletResponse;
    }

}
