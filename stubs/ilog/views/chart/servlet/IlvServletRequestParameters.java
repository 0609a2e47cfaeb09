// Stand-in for ilog.views.chart.servlet.IlvServletRequestParameters of the JViews Charts library,
// which no registry serves: the parameters of a chart request, read from the servlet request.
package ilog.views.chart.servlet;

import javax.servlet.http.HttpServletRequest;

public class IlvServletRequestParameters {

    private HttpServletRequest request;

    public IlvServletRequestParameters(HttpServletRequest request) {
        this.request = request;
    }

    public HttpServletRequest getServletRequest() {
        return request;
    }

    public String getString(String name) {
        return request.getParameter(name);
    }

    public String getString(String name, String defaultValue) {
        String value = request.getParameter(name);
        return value != null ? value : defaultValue;
    }

    public boolean getBoolean(String name, boolean defaultValue) {
        String value = request.getParameter(name);
        return value != null ? Boolean.valueOf(value).booleanValue() : defaultValue;
    }

    /**
     * The parameter as a number; a missing or other value throws NumberFormatException.
     */
    public int getInteger(String name) {
        return Integer.parseInt(request.getParameter(name));
    }
}
