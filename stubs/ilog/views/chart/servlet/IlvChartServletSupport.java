// Stand-in for ilog.views.chart.servlet.IlvChartServletSupport of the JViews Charts library,
// which no registry serves: answers a chart request ("request" parameter "image", the default, or
// "imagemap") with the chart that getChart builds, after the server actions the "action" parameter
// names, drawn at the asked "width" and "height".
package ilog.views.chart.servlet;

import ilog.views.chart.IlvChart;
import ilog.views.chart.data.IlvDataSet;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class IlvChartServletSupport {

    private static final int DEFAULT_WIDTH = 400;
    private static final int DEFAULT_HEIGHT = 300;

    private Map<String, IlvServerAction> serverActions = new HashMap<String, IlvServerAction>();

    /**
     * Registers an action that a request runs by naming it in its "action" parameter.
     */
    protected void addServerAction(String name, IlvServerAction action) {
        serverActions.put(name, action);
    }

    /**
     * The chart of the request.
     */
    protected abstract IlvChart getChart(IlvServletRequestParameters params) throws ServletException;

    /**
     * Last changes to the chart before it is drawn; none here.
     */
    protected void prepareChart(IlvServletRequestParameters params, IlvChart chart) throws ServletException {
    }

    /**
     * The image map of the chart, or null for none.
     */
    protected IlvIMapDefinition getIMapDefinition(IlvServletRequestParameters params, IlvChart chart) {
        return null;
    }

    /**
     * Writes the answer; false where the request is not one this support answers.
     */
    public boolean handleRequest(HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException {
        String kind = request.getParameter("request");
        if (kind == null) {
            kind = "image";
        }
        if (!"image".equals(kind) && !"imagemap".equals(kind)) {
            return false;
        }
        IlvServletRequestParameters params = new IlvServletRequestParameters(request);
        IlvChart chart = getChart(params);
        String actionName = request.getParameter("action");
        if (actionName != null && serverActions.containsKey(actionName)) {
            serverActions.get(actionName).actionPerformed(params, chart);
        }
        prepareChart(params, chart);
        int width = size(request.getParameter("width"), chart.getWidth(), DEFAULT_WIDTH);
        int height = size(request.getParameter("height"), chart.getHeight(), DEFAULT_HEIGHT);
        if ("image".equals(kind)) {
            BufferedImage image = chart.toImage(width, height, null);
            response.setContentType("image/png");
            OutputStream out = response.getOutputStream();
            ImageIO.write(image, "png", out);
            out.flush();
        } else {
            response.setContentType("text/html;charset=UTF-8");
            PrintWriter out = response.getWriter();
            writeImageMap(out, getIMapDefinition(params, chart), chart, width, height);
            out.flush();
        }
        return true;
    }

    /**
     * One rectangle a data point, the width shared out evenly among the points.
     */
    private static void writeImageMap(PrintWriter out, IlvIMapDefinition map, IlvChart chart, int width, int height) {
        out.println("<map name=\"chartmap\">");
        if (map != null) {
            IlvDataSet[] dataSets = chart.getDataSource().getDataSets();
            for (IlvDataSet dataSet : dataSets) {
                int count = dataSet.getDataCount();
                for (int i = 0; i < count; i++) {
                    IlvIMapAttributes attributes = map.getAttributes(dataSet, i);
                    if (attributes == null) {
                        continue;
                    }
                    int x1 = width * i / count;
                    int x2 = width * (i + 1) / count;
                    out.print("<area shape=\"rect\" coords=\"" + x1 + ",0," + x2 + "," + height + "\"");
                    if (attributes.getHref() != null) {
                        out.print(" href=\"" + escape(attributes.getHref()) + "\"");
                    }
                    if (attributes.getTitle() != null) {
                        out.print(" title=\"" + escape(attributes.getTitle()) + "\"");
                    }
                    out.println("/>");
                }
            }
        }
        out.println("</map>");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static int size(String parameter, int componentSize, int defaultSize) {
        if (parameter != null) {
            try {
                return Integer.parseInt(parameter);
            } catch (NumberFormatException ignore) {
                // the chart's own size below
            }
        }
        return componentSize > 0 ? componentSize : defaultSize;
    }
}
