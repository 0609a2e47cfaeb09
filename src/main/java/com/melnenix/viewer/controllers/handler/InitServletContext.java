/*
 * Servlet that, at init, hands the container's ServletContext to the ServletContextHandler
 * singleton; it serves no requests itself.
 */
package com.melnenix.viewer.controllers.handler;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

public class InitServletContext extends HttpServlet {

    @Override
    public void init(ServletConfig config) throws ServletException {
        ServletContextHandler.getInstance().setServletContext(config.getServletContext());
    }

    @Override
    public void destroy() {
    }
}
