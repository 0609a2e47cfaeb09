/*
 * Writes one dimension of a viewer cube as an HTML document that Excel can open, streaming it
 * straight to the PrintWriter. format writes the html head, then a style block and title, then the
 * breadcrumb, then a table heading row, then one table row per tree node in depth-first order. The
 * constructor supplies the tree, headings and measures. renderColumnHeading sets attributeCount,
 * and printNodeAttributesWithLevel reads it later, so headings must be rendered before any data
 * row. The table opened in formatColumnHeading is closed by formatDataView, and the cube is
 * cleaned up whether or not formatting fails.
 */
package com.melnenix.viewer.dashboards.common.util;

import com.melnenix.service.cube.exception.CubeException;
import com.melnenix.viewer.core.PropertyHeading;
import com.melnenix.viewer.core.ViewerCube;
import com.melnenix.viewer.core.ViewerDimension;
import com.melnenix.viewer.core.ViewerTreeNode;
import com.melnenix.viewer.core.formatter.IFormatter;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.MeasureMeta;
import com.dorsavik.expensemap.framework.exception.EmSystemException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.il8n.EmLocalizationManager;
import com.dorsavik.expensemap.il8n.EmResourceBundle;
import com.dorsavik.expensemap.view2.ZSession;
import com.dorsavik.util.EncodeUtil;

import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Locale;

/**
 * ExcelFormatter contains methods to do the formatting i.e converting viewer specific data 
 * into HTML like format, and writing the converted data to the given PrintWriter. 
 * In this case it show some formatting which can be used by excel as well
 *
 */

public class ExcelFormatter implements IFormatter
{

    /**
     * Supplies the localized labels used for the title, the Level heading and the Total prefix.
     */
    private EmResourceBundle bundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle", null);
    private static final ClassLogger logger = ClassLogger.getInstance(ExcelFormatter.class);

    //Nodes to be rendered
    private ViewerTreeNode vTreeNodes = null ;
    
    //Measures to display
    private List<MeasureMeta> measuresToDisplay = null ;
    
    //List of headings
    private List<PropertyHeading> propertyHeadings = null ;
    
    /**Contains the Count of Attributes defined for the current Node being rendered*/
    private int attributeCount = 0;
    
    /**
     * This constructor encapsulates the logic to convert viewer data into an excel format. 
     * @param dimNodes Root tree node to be rendered.
     * @param propertyHeading Selected headings/lables.
     * @param measuresToDisp Selected Measures
     */
    public ExcelFormatter(ViewerTreeNode dimNodes, List<PropertyHeading> propertyHeading, List<MeasureMeta> measuresToDisp){
    	// The lists are kept by reference as given, so later changes the caller makes to them show
    	// up in the output.
    	propertyHeadings = propertyHeading;
    	vTreeNodes= dimNodes;
    	measuresToDisplay = measuresToDisp;
    }
    
    /**
     * Writes the whole excel document for the given dimension to the writer.
     */
    public void format(ViewerCube viewerCube, String dimension, PrintWriter out) throws CubeException
    {
       
    	// The output is streamed, so the order of these writes is the order of the document.
    	try {
			DimensionMeta dim = viewerCube.getZSession().getCubeMeta().getDimensionByName(dimension);
			out.print ("<html xmlns:x=\"urn:schemas-microsoft-com:office:excel\" xmlns=\"http://www.w3.org/TR/REC-html40\"><head>");
			out.print("<meta http-equiv=Content-Type content=\"text/html; charset=utf-8\">");
			out.print( "</head><body>");
	        
	        formatHeader(viewerCube, dim, out);
	        
		   viewerCube.formatBreadCrumbForDashboardPanelExport(out,false,measuresToDisplay);
           out.println("<BR>");
	        
	        // This must run before formatDataView, because rendering the headings sets
	        // attributeCount, which splits each data row into attribute cells and measure cells.
	        formatColumnHeading(viewerCube, dim, out);
	        
	        formatDataView(viewerCube, dimension, out);
			
	        out.print("</body></html>");
		} catch (UnsupportedEncodingException  ex) {
			// The cause's message and the exception itself are kept in the wrapper under a fixed
			// error key.
			EmSystemException err = new EmSystemException("errkey.export.exception.10001", ex.getMessage(), ex);
			logger.error("format", "Exception while showing the breadCrumb:" + err.getMessage() , err );
			throw err;
		} catch (Exception ex) {
			// An EmSystemException that was already raised is rethrown as is, so it is not wrapped
			// a second time.
			if(ex instanceof EmSystemException){
				throw (EmSystemException)ex;
			}
			EmSystemException err = new EmSystemException("errkey.export.exception.10001", ex.getMessage(), ex);
			logger.error("format", "Exception while showing the columnHeading:" + err.getMessage() , err );
			throw err;
		}finally{
			// Runs on both success and failure, after everything has been written.
			viewerCube.cleanup();
		}
        
    }
    
    /**
     * Defines the CSS classes the cells use: columnHeadingStyle for headings, columnDataStyle for
     * the level and attribute cells, cellStyle (right-aligned) for measures, and printTitle for
     * the title.
     */
    private void formatHeader(ViewerCube viewerCube, DimensionMeta dimension, PrintWriter out){
        
        out.println("<STYLE TYPE=\"text/css\">");
        out.print(".columnHeadingStyle { font-family: Arial, Helvetica, sans-serif; font-size: 12px; color: #003366; text-align:center; background-color: #DEE2EA; }");
        out.print(".columnDataStyle { font-family: Arial, Helvetica, sans-serif; font-size: 12px; color: #003366; text-align:left; background-color: #DEE2EA;}");
        out.print(".printTitle { font-family:Arial, Helvetica, sans-serif; font-size:24px; color:#003366; }");
        out.print(".cellStyle { font-family: Arial, Helvetica, sans-serif; font-size: 11px; color: #000000; text-align:right; }");
        out.print("</STYLE>");
		// The title reads as the localized product label, then ": ", the dimension display name, a
		// space, and the localized Report label.
		out.println("<SPAN CLASS=\"printTitle\">" + bundle.getValue("ui.melnenix"));
		out.print(": ");
		out.print(dimension.getDisplayName());
		out.print(" ");
		out.print(bundle.getValue("ui.label.mainViewMode.Report"));
		out.print("</SPAN>");
        out.println("<BR><BR>");
    }
    
    
    /**
     * Opens the table and its first row with a Level heading cell, then adds one heading cell per
     * property heading; the table is left open for the data rows.
     */
    private void formatColumnHeading(ViewerCube viewerCube, DimensionMeta dimension, PrintWriter pout) throws Exception
    {
    	 pout.print("<TABLE ID=\"breadCrumbTable\" BORDER=\"1\" CELLPADDING=\"0\" CELLSPACING=\"0\">");
    	 pout.print("<TR>");
    	 pout.print("<TD CLASS=\"columnHeadingStyle\">");
    	 pout.print(bundle.getValue("ui.label.level"));
    	 pout.print("</TD>");
    	 renderColumnHeading(viewerCube,dimension,pout);
		 pout.print("</TR>");	
    }
    
    private void formatDataView(ViewerCube viewerCube,String dimensionName,PrintWriter pout) throws CubeException{
    	
    	// With no tree, no data rows are written, but the table is still closed so the markup
    	// stays balanced.
    	if(vTreeNodes != null){
    		excelPrintWithLevel(vTreeNodes,pout,viewerCube.getZSession().getUser().getLocale(),viewerCube.getZSession(),dimensionName);
    	}
        pout.print("</TABLE>");
    }

    
    /**
     * If the cube has no dimension with this name, no heading cells are written and attributeCount
     * keeps its earlier value.
     */
    private void renderColumnHeading(ViewerCube viewerCube, DimensionMeta dimension, PrintWriter pout) throws Exception {
        ViewerDimension dim = viewerCube.getDimension(dimension.getName());
        if(dim != null){
		    // The count is reset so that calling format again does not add to the previous total.
		    attributeCount = 0;
		    for (PropertyHeading columHeading : this.propertyHeadings) {
		    	// type 1 marks an attribute column
		    	if(columHeading.getType() == PropertyHeading.TYPE_ATTRIBUTE){
		        	attributeCount++;
				}
		
		    	pout.print("<TD CLASS=\"columnHeadingStyle\">");
		        String measureName = columHeading.getName();
		        
		        // Attribute headings print their raw name. Measure headings go through the cube's
		        // formatter, prefixed with the localized "Total " for the two total link types.
		        if(columHeading.getType() == PropertyHeading.TYPE_ATTRIBUTE ){
		        	pout.print(measureName);
		        }else {
		        	if(columHeading.getLinkType() == PropertyHeading.URL_LINK_TOTALSPEND_DRILLDOWN
		                  || columHeading.getLinkType() == PropertyHeading.URL_LINK_TOTAL_TRANSACTION){
		                 pout.print(bundle.getValue("ui.label.Total"));
		                 pout.print(" ");
		            }         
		        	pout.print( viewerCube.formatMeasureColumnHeading(dimension, columHeading) );
		        }
		        // Two non-breaking spaces pad the end of each heading cell.
		        pout.print("&nbsp;&nbsp;");
		        pout.print("</TD>");
		    }
        }
    }
    
    /**
     * Pre-order recursion writes a node's row before the rows of its children, so the rows follow
     * the tree from the top down. The root gets a row too, and the recursion depth equals the tree
     * depth.
     */
    public void excelPrintWithLevel(ViewerTreeNode treeNode,PrintWriter out,Locale locale,ZSession zsession,String dimName) {
   	 
   	 out.print("<TR>");
   	 out.print(printNodeAttributesWithLevel(treeNode, locale,	zsession, dimName));
   	 out.print("</TR>");
   	 		
   	 ViewerTreeNode[] children = treeNode.getChildren();
        if(children != null && children.length > 0) {
       	  for(ViewerTreeNode child : children) {
       		excelPrintWithLevel(child,out,locale,zsession,dimName);
       	  }   	  
        }
        
   }
    
    private String printNodeAttributesWithLevel(ViewerTreeNode node,Locale locale,ZSession zsession,String dimName)
    {
     // The values are in column order: the first attributeCount entries are attributes and the
     // rest are measures, matching the heading row.
     List<String> propertyValues = node.getPropertyValues(true,true, locale, zsession, dimName);

        // The initial capacity is a guess of 40 characters per value.
        StringBuffer buf = new StringBuffer(propertyValues.size() * 40);

        //adding level column to display level of current dimension in navigation panel data.
        buf.append("<TD ALIGN=\"left\"  CLASS=\"columnDataStyle\">");        
        // The Level cell shows the tree level minus one, for example level 3 shows 2 and level 1
        // shows 0; a node at level 0 leaves the cell empty.
        if(node.getTreeNode().getLevel() > 0){
            buf.append(node.getTreeNode().getLevel()-1);
        }
        buf.append("</TD>");
        
        int i = 0;
        for(String propertyValue : propertyValues) 
        {
            // Example: with attributeCount 2 and values [a, b, 10, 20], a and b become
            // HTML-encoded cells marked x:str so Excel keeps them as text, while 10 and 20 go
            // unencoded into right-aligned cellStyle cells.
            if(i<attributeCount){//attributes
                buf.append("<TD CLASS=\"columnDataStyle\" x:str>").append( EncodeUtil.encodeHTMLSensitiveChar(propertyValue) ).append("</TD>");
                i++;
            }             
            else //Measures   
                buf.append("<TD CLASS=\"cellStyle\">").append(propertyValue).append("</TD>");
        }
        
        return buf.toString();
    }
   
}
