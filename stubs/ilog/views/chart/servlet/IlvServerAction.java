// Stand-in for ilog.views.chart.servlet.IlvServerAction of the JViews Charts library, which no
// registry serves: an action a chart request names (parameter "action") to run on the chart
// before it is drawn.
package ilog.views.chart.servlet;

import ilog.views.chart.IlvChart;

import javax.servlet.ServletException;

public interface IlvServerAction {

    void actionPerformed(IlvServletRequestParameters params, IlvChart chart) throws ServletException;
}
