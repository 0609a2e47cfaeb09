package com.dorsavik.web;

import javax.servlet.ServletRequest;

/**
 * Default implementation of a request session present in the
 * Servlet environment, backed by the attributes and parameters of the request.
 */
public class DefaultRequestSession implements RequestSession {
    /**
     * Values stored here live only for one request, as request attributes, not in the HTTP
     * session.
     */
    private ServletRequest ivRequest;


    public DefaultRequestSession(ServletRequest request) {
        ivRequest = request;
    }

    public Object get(String key) {
        return ivRequest.getAttribute(key);
    }


    public void put(String key, Object item) {
        ivRequest.setAttribute(key, item);
    }

    /**
     * Reads submitted request parameters, which are separate from the attributes used by get and
     * put.
     */
    public String getParameter(String key) {
        return ivRequest.getParameter(key);
    }

}
