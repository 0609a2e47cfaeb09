package com.melnenix.viewer.core.formatter;

import com.melnenix.service.cube.exception.CubeException;
import com.melnenix.viewer.core.PropertyHeading;
import com.melnenix.viewer.core.ViewerCube;
import com.melnenix.viewer.core.ViewerDimension;
import com.melnenix.viewer.core.ViewerTreeNode;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.expensemap.framework.exception.EmSystemException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.il8n.EmLocalizationManager;
import com.dorsavik.expensemap.il8n.EmResourceBundle;
import com.dorsavik.expensemap.view2.TableView;
import com.dorsavik.expensemap.view2.ZSession;
import com.dorsavik.util.EncodeUtil;

import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Locale;

/**
 * Renders one dimension of the cube as HTML that a spreadsheet application can open, writing one
 * table row per tree node with a leading level column.
 */
public class ExcelFormatter implements IFormatter {
    private EmResourceBundle bundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle", null);

    private static final ClassLogger LOGGER =
            ClassLogger.getInstance(ExcelFormatter.class);

    /**
     * Counts the type 1 headings written by renderColumnHeading; printNodeAttributesWithLevel
     * treats that many leading values as attributes, so headings must be rendered before any data
     * row.
     */
    private int attributeCount = 0;
    private int desiredLevel = -1;
    private int desiredNoOfnodes = -1;
    /**
     * True unless desiredNoOfnodes is -2; when false, the starting row comes from the table view's
     * current row offset rather than from row 1.
     */
    private boolean override;
    /**
     * Instantiates a new ExcelFormatter object.
     * 
     * @param level the desired level
     * @param noOfNodes number of desired nodes
     */
    public ExcelFormatter(int level, int noOfNodes){
        this.desiredLevel = level;
        this.desiredNoOfnodes = noOfNodes;
        // we are using
        // desiredNoOfnodes=-2 if user has selected only current page data 
        // desiredNoOfnodes=-1 if user has selected entire level data 
        // desiredNoOfnodes>0 to display particular number of records
        override=(desiredNoOfnodes!=-2) ;
    }

    /**
     * Writes a full HTML document. The cube is always cleaned up in the finally block, even when
     * writing fails, so the cube cannot be reused after this call.
     */
    public void format(ViewerCube viewerCube, String dimension, PrintWriter out) throws CubeException {

        try {
            DimensionMeta dim = viewerCube.getZSession().getCubeMeta().getDimensionByName(dimension);

            out.print("<html xmlns:x=\"urn:schemas-microsoft-com:office:excel\" "+
            "xmlns=\"http://www.w3.org/TR/REC-html40\"><head>");
            out.print("<meta http-equiv=Content-Type content=\"text/html; charset=utf-8\">");
            out.print("</head><body>");
            // put the stylesheet in
            formatHeader(viewerCube.getZSession(), dim, out);
            // include the breadcrumb
            viewerCube.formatBreadCrumbForExport(out);

            out.println("<BR>");
            // body
            formatColumnHeading(viewerCube, dim, out);
            // A level of -1 exports the whole tree from the root node; any other value exports
            // only the nodes at that level.
            if(desiredLevel==-1)
                formatDataView(viewerCube, dimension, out);
            else
                formatDataViewByLevel(viewerCube, dimension, out);
            // close HTML
            out.print("</body></html>");
        } catch(UnsupportedEncodingException ex){
            EmSystemException err = new
            EmSystemException("errkey.export.exception.10001", ex.getMessage(), ex);
            LOGGER.error("format", "Exception while showing the breadCrumb:" + err.getMessage(), err);
            throw err;
        } 
        catch(EmSystemException e){
            throw e;
        }
        catch(Exception ex){
            EmSystemException err = new
            EmSystemException("errkey.export.exception.10001", ex.getMessage(), ex);
            LOGGER.error("format", "Exception while showing the columnHeading:" + err.getMessage(), err);
            throw err;
        }
        finally {
            viewerCube.cleanup();
        }

    }

    private void formatHeader(ZSession zs, DimensionMeta dimension, PrintWriter out) {
        out.println("<STYLE TYPE=\"text/css\">");
        out.print(".columnHeadingStyle { font-family: Arial, Helvetica, sans-serif; font-size: 12px; color: #003366; text-align:center; background-color: #DEE2EA; }");
        out.print(".columnDataStyle { font-family: Arial, Helvetica, sans-serif; font-size: 12px; color: #003366; text-align:left; background-color: #DEE2EA;}");
        out.print(".printTitle { font-family:Arial, Helvetica, sans-serif; font-size:24px; color:#003366; }");
        out.print(".cellStyle { font-family: Arial, Helvetica, sans-serif; font-size: 11px; color: #000000; text-align:right; }");
        out.print("</STYLE>");
        // The title span is printed before the dimension's display name, so the visible title
        // reads as the bundle label, then ": ", then the dimension name, then the report label.
        out.println("<SPAN CLASS=\"printTitle\">"+bundle.getValue("ui.melnenix"));
        out.print(": ");
        out.print(dimension.getDisplayName());
        out.print(" ");
        out.print(bundle.getValue("ui.label.mainViewMode.Report"));
        out.print("</SPAN>");
        out.println("<BR><BR>");

    }


    /**
     * Writes the column heading row, starting with the level column
     * 
     * @param viewerCube our view of the cube
     * @param dimension the dimension to render
     * @param pout <code>PrintWriter</code> to print output on
     * @throws Exception 
     */
    private void formatColumnHeading(ViewerCube viewerCube, DimensionMeta dimension, PrintWriter pout) throws Exception {

        // The table is opened here but closed by formatDataView or formatDataViewByLevel, so one
        // of them must always follow this call.
        pout.print("<TABLE ID=\"breadCrumbTable\" BORDER=\"1\" CELLPADDING=\"0\" CELLSPACING=\"0\">");
        pout.print("<TR>");
        pout.print("<TD CLASS=\"columnHeadingStyle\">");
        pout.print(bundle.getValue("ui.label.level"));
        pout.print("</TD>");
        renderColumnHeading(viewerCube, dimension, pout);
        pout.print("</TR>");
    }

    /**
     * Writes the HTML for the data view to <code>out</code>
     * 
     * @param viewerCube our view of the cube
     */
    private void formatDataView(ViewerCube viewerCube,
            String dimensionName,
            PrintWriter pout) throws CubeException {

        Locale locale = viewerCube.getZSession().getUser().getLocale();

        ViewerTreeNode dimNodes = viewerCube.getRootNode(dimensionName);

        // With no root node, only the heading row is written, but the table is still closed.
        if(dimNodes != null){
            excelPrintWithLevel(dimNodes, pout, locale, viewerCube.getZSession(),dimensionName);
        }
        pout.print("</TABLE>");
    }

    /**
     * Writes the HTML for the data view to <code>out</code>
     * 
     * @param viewerCube our view of the cube
     */
    private void formatDataViewByLevel(ViewerCube viewerCube,
            String dimensionName,
            PrintWriter pout) throws CubeException {
        // Row positions start at 1. For example, with a row offset of 20, export starts at row 21,
        // which is the first row of the page on screen.
        int beginIndex=1;

        if(!override){
            TableView  tv = viewerCube.getZSession().getContextView().getTableView(dimensionName);
            beginIndex=tv.getRowOffset() +1 ; 
        }

        ViewerTreeNode node=null;
        // A node count of -1 fetches every node at the level starting from row 1. Otherwise it
        // fetches desiredNoOfnodes rows from beginIndex; with -2 that is the current page.
        if(desiredNoOfnodes==-1)
            node = viewerCube.getNode(dimensionName, -1, false, 1,-1, desiredLevel, false);
        else
            node = viewerCube.getNode(dimensionName, -1, true, beginIndex,desiredNoOfnodes, desiredLevel,false);

        if(node != null){
            excelPrintWithLevel(node, pout,viewerCube.getZSession().getUser().getLocale(),viewerCube.getZSession(),dimensionName);
        }

        // close the table
        pout.print("</TABLE>");
    }

    /**
     * Renders the column headings for a viewer dimension
     * 
     * @param viewerCube our view of the cube
     * @param dimension the dimension to render
     * @param pout <code>PrintWriter</code> to print output on
     */
    private void renderColumnHeading(ViewerCube viewerCube, DimensionMeta dimension, PrintWriter pout) throws Exception {
        ViewerDimension dim = viewerCube.getDimension(dimension.getName());
        if(dim != null){
            // Reset on each call so that a reused formatter does not keep adding to the count from
            // an earlier export.
            attributeCount = 0;
            PropertyHeading[] columHeadings = dim.getPropertyHeadings();
            for(PropertyHeading columHeading : columHeadings){
                // type 1 headings are attributes, the rest are measures
                if(columHeading.getType()==PropertyHeading.TYPE_ATTRIBUTE){
                    attributeCount++;
                }

                pout.print("<TD CLASS=\"columnHeadingStyle\">");
                String measureName = columHeading.getName();

                if(columHeading.getType()==PropertyHeading.TYPE_ATTRIBUTE){
                    pout.print(measureName);
                }else{
                    if(columHeading.getLinkType()==PropertyHeading.URL_LINK_TOTALSPEND_DRILLDOWN || columHeading.getLinkType()==PropertyHeading.URL_LINK_TOTAL_TRANSACTION){
                        pout.print(bundle.getValue("ui.label.Total"));
                        pout.print(" ");
                    }
                    pout.print(viewerCube.formatMeasureColumnHeading(dimension, columHeading));
                }

                pout.print("&nbsp;&nbsp;");
                pout.print("</TD>");
            }
        }
    }

    /**
     * printWithLevel
     * writes each node out with a level column
     * @param treeNode
     * @param out
     * @param locale
     * @param zsession
     * @param dimName
     */    
    private void excelPrintWithLevel(ViewerTreeNode treeNode,PrintWriter out,Locale locale,ZSession zsession,String dimName){
        out.print("<TR>");
        out.print(printNodeAttributesWithLevel(treeNode,locale,zsession,dimName));
        out.print("</TR>");
        ViewerTreeNode[] children = treeNode.getChildren();
        if(children!=null && children.length>0){
            for(ViewerTreeNode child : children){
                excelPrintWithLevel(child,out,locale,zsession,dimName);
            }
        }
    }

    /**
     * Creates an HTML TABLE entry for a ViewerTreeNode
     * 
     * @param node the node to print
     * @param locale locale used to format the property values
     * @param zsession the current session
     * @param dimName name of the dimension
     * @return <code>String</code> HTML representation
     */
    private String printNodeAttributesWithLevel(ViewerTreeNode node, Locale locale,ZSession zsession,String dimName) {
        List<String> propertyValues = node.getPropertyValues(true, true,locale,zsession,dimName);
        StringBuffer buf = new StringBuffer(propertyValues.size()*40);
        buf.append("<TD ALIGN=\"left\"  CLASS=\"columnDataStyle\">");

        // The shown level is one less than the tree level, so tree level 1 appears as 0. Nodes at
        // level 0 or below get an empty level cell.
        if(node.getTreeNode().getLevel()>0)
            buf.append(node.getTreeNode().getLevel()-1);
        buf.append("</TD>");
        int i = 0;

        for(String propertyValue : propertyValues){
            // Only the first attributeCount values are attributes. These are HTML-encoded and
            // marked x:str so the spreadsheet keeps them as text. The remaining values are written
            // as they are, using the right-aligned cell style.
            if(i<attributeCount){
                buf.append("<TD CLASS=\"columnDataStyle\" x:str>").append(EncodeUtil.encodeHTMLSensitiveChar(propertyValue)).append("</TD>");
                i++;
            }else{
                buf.append("<TD CLASS=\"cellStyle\">").append(propertyValue).append("</TD>");
            }
        }
        return buf.toString();
    }

}
