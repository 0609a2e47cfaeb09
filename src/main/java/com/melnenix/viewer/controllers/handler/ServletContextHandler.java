/*
 * Process-wide holder for the ServletContext: one instance, created when the class loads, is
 * filled by InitServletContext.init and read by any caller through getInstance.
 */
package com.melnenix.viewer.controllers.handler;

import javax.servlet.ServletContext;

/**
 * Holds the shared servlet context, accessed through getInstance().
 *
 */
public class ServletContextHandler {
    private static ServletContextHandler contextHandler = new ServletContextHandler();
    /**
     * Null until setServletContext runs, so getServletContext returns null if called before
     * InitServletContext has been initialized.
     */
    private ServletContext servletContext;

    public static ServletContextHandler getInstance()
    {
        return contextHandler;
    }

    public ServletContext getServletContext() {
        return servletContext;
    }

    public void setServletContext(ServletContext servletContext) {
        this.servletContext = servletContext;
    }
}
