// Stand-in for ilog.views.chart.servlet.IlvChartServlet of the JViews Charts library, which no
// registry serves: a servlet answering chart requests through the support object its subclass
// makes.
package ilog.views.chart.servlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class IlvChartServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    protected abstract IlvChartServletSupport createServletSupport();

    /**
     * Makes sure the request has a session, which the support objects read their data from.
     */
    protected void prepareSession(HttpServletRequest request) {
        request.getSession(true);
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException {
        prepareSession(request);
        if (!createServletSupport().handleRequest(request, response)) {
            response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Unrecognized chart request");
        }
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException {
        doGet(request, response);
    }
}
