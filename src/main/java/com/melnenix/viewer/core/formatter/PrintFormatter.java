/*
 * Renders a dimension view as a printable HTML page. The page opens with the cube's breadcrumb,
 * followed by a heading table whose first row spans every property column with the root node's row
 * header. The inherited data view comes next, and the cube's cleanup runs before the page is
 * closed.
 */
package com.melnenix.viewer.core.formatter;

import com.melnenix.service.cube.exception.CubeException;
import com.melnenix.viewer.core.ViewerCube;
import com.melnenix.viewer.core.ViewerDimension;
import com.melnenix.viewer.core.ViewerTreeNode;
import com.dorsavik.expensemap.il8n.EmLocalizationManager;
import com.dorsavik.expensemap.il8n.EmResourceBundle;

import java.io.PrintWriter;
import java.util.Locale;

public class PrintFormatter extends DimensionViewFormatter {

    private EmResourceBundle bundle = null;

    /**
     * @param locale locale used for the resource bundle
     */
    public PrintFormatter(Locale locale) {
        super(locale);
        bundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle", locale);
    }

    /*
     * @see com.melnenix.viewer.core.formatter.IFormatter#format(com.melnenix.viewer.core.ViewerCube,
     *      java.lang.String, java.io.PrintWriter)
     */
    @Override
    public void format(ViewerCube cube, String dimensionName, PrintWriter pout) throws CubeException {
        pout.print("<html><head>");
        pout.print("<meta http-equiv=Content-Type content=\"text/html; charset=utf-8\">");
        pout.print("</head><body>");

        // The false flag selects a breadcrumb variant; the Excel formatters use
        // formatBreadCrumbForExport instead.
        cube.formatBreadCrumb(pout, false);
        pout.println("<BR>");
        ViewerDimension dimension = cube.getDimension(dimensionName);

        ViewerTreeNode rootNode = cube.getRootNode(dimensionName);

        formatColumnHeadings(cube, dimension, rootNode, pout);
        // The dimension is looked up by name but the data view is keyed by its id; a dimension not
        // found by getDimension would fail here and in the headings.
        formatDataView(cube, dimension.getId(), rootNode, pout);
        cube.cleanup();
        pout.print("</body></html>");        
    }

    private void formatColumnHeadings(ViewerCube viewerCube, ViewerDimension dimension, ViewerTreeNode rootNode,
            PrintWriter pout) throws CubeException {
        pout.print("<TABLE ID=\"breadCrumbTable\" BORDER=\"1\" CELLPADDING=\"0\" CELLSPACING=\"0\">");
        pout.print("<TR>");
        int numM = getColumnHeadingSize(viewerCube, dimension);
        String xofy = rootNode.getRowHeader(viewerCube.getZSession().getUser().getLocale());
        // The header cell spans one column per property heading, so with five headings it gets
        // colspan 5 and stretches across the whole heading row below it.
        pout.println("<tr><td colspan=\"" + numM + "\"  CLASS=\"columnHeadingStyle\">" + xofy + "</td></tr>");

        renderColumnHeading(viewerCube, dimension, pout);
        pout.print("</TR>");
    }

    /**
     * Returns the number of property headings of the dimension
     */
    private int getColumnHeadingSize(ViewerCube viewerCube, ViewerDimension dimension) {
        // Counts every property heading of the dimension, attributes and measures alike.
        return dimension.getPropertyHeadings().length;

    }

}
