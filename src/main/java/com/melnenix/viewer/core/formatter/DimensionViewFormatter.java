/*
 * Renders a dimension's node tree as HTML: a breadcrumb bar linking back to a bookmark, a heading
 * row of property names, then one table row per node, parent before children. format calls
 * formatColumnHeading and then formatDataView. formatColumnHeading stores in attributeCount how
 * many headings are attributes, and the row cells rely on that count to choose attribute or
 * measure styling. The closing tags printed by formatDataView complete the markup opened by
 * formatColumnHeading, so the two run together and in that order.
 */
package com.melnenix.viewer.core.formatter;

import com.melnenix.service.cube.data.TreeNode;
import com.melnenix.service.cube.exception.CubeException;
import com.melnenix.viewer.bookmark.service.BookmarkServiceFactory;
import com.melnenix.viewer.core.PropertyHeading;
import com.melnenix.viewer.core.ViewerCube;
import com.melnenix.viewer.core.ViewerDimension;
import com.melnenix.viewer.core.ViewerTreeNode;
import com.dorsavik.cubem.model.EMBookmark;
import com.dorsavik.expensemap.framework.exception.EmSystemException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.il8n.EmLocalizationManager;
import com.dorsavik.expensemap.il8n.EmResourceBundle;
import com.dorsavik.expensemap.view2.ZSession;
import com.dorsavik.util.WebUtil;

import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

/**
 * Renders a dimension and its node tree as an HTML table.
 */
public class DimensionViewFormatter implements IFormatter {

	/**
	 * Total number of attributes to be rendered
	 */
	private int attributeCount = 0;

	/**
	 * Set by the constructor for the given locale; supplies the Total label in headings.
	 */
	private EmResourceBundle bundle = null;

	private static final ClassLogger logger = ClassLogger.getInstance(DimensionViewFormatter.class);
	
	/**
	 * Bookmark id used to look up the breadcrumb link's name and URL-encoded into the link's
	 * address.
	 */
	private String bkid = null;
	private String expenseMapFrame = null;

    /**
     * One indentation step of four non-breaking spaces, repeated once per tree level.
     */
    private static String space = "&nbsp;&nbsp;&nbsp;&nbsp;";
    
    public DimensionViewFormatter(String bkId, String expensemapFrame, Locale locale) {
    	this(locale);
    	this.bkid = bkId;
    	this.expenseMapFrame = expensemapFrame;
    }

    public DimensionViewFormatter(Locale locale) {
	    this.bundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle", locale);
    }

	/* (non-Javadoc)
	 * @see com.melnenix.viewer.core.formatter.IFormatter#format(com.melnenix.viewer.core.ViewerCube, java.lang.String, java.io.PrintWriter)
	 */
	public void format(ViewerCube cube,String dimensionName, PrintWriter pout)	throws CubeException {
		try {
			ViewerDimension dimension = cube.getDimension(dimensionName);
			ViewerTreeNode rootNode = cube.getRootNode(dimensionName);
			formatColumnHeading(cube,dimension, pout);
			formatDataView(cube,dimension.getId(), rootNode, pout);
		}
		catch (UnsupportedEncodingException ue){
			EmSystemException ex = new EmSystemException("errkey.export.exception.10001", ue.getMessage(), ue);
			logger.error("format",ex.getMessage(), ex);
			throw ex;
		}
		cube.cleanup();
	}

	/**
	 * Method which renders the column headings for the given dimension
	 * @param viewerCube
	 * @param dimension
	 * @param pout
	 * @throws UnsupportedEncodingException 
	 */
	protected void formatColumnHeading(ViewerCube viewerCube,ViewerDimension dimension, PrintWriter pout) throws UnsupportedEncodingException {

		String charSet = WebUtil.getEncoding();
		// WebUtil's encoding is used when it returns one; otherwise UTF-8.
		String encoding = (null == charSet ? "UTF-8" : charSet);
		String url = "";
		EMBookmark bk = BookmarkServiceFactory.getBookmarkService().getBookmarkById(bkid);
		url = "/expensemap/getDimensionalView.do?viewSelected=dimension" + "&bkid="+URLEncoder.encode(bkid, encoding);
		pout.print("<TABLE width=\"100%\" border=0 cellpadding=2 cellspacing=0>");
		pout.print("<TR><TD  bgcolor=\"#003366\" style=\"font-family:Arial,Helvetica,sans-serif; font-size:11px; color:#FFFFFF\">");
		pout.print(">");
		pout.print("&nbsp");
		// The frame name and the bookmark name are HTML-escaped because they go into attribute
		// values and link text.
		pout.print("<A target=\"" + escapeHtml(expenseMapFrame) + "\" href=\"" + url + "\" title=\"" + escapeHtml(bk.getName()) + "\">");
		pout.print("<font color=\"#FFFFFF\">");
		pout.print(escapeHtml(bk.getName()));
		pout.print("</font>");
		pout.print("</A>");
		pout.print("&nbsp");
		pout.print(">");
		pout.print("&nbsp");
		pout.print(dimension.getDisplayName());
		pout.print("</TD></TR></TABLE>");
		// Opens a row and cell that formatDataView closes after the last data row.
		pout.print("<TR><TD>");
		pout.print("<TABLE ID=\"breadCrumbTable\" WIDTH=\"100%\" BORDER=\"1\" CELLPADDING=\"0\" CELLSPACING=\"0\">");
		pout.print("<TR>");
		renderColumnHeading(viewerCube, dimension,pout);
		pout.print("</TR>");
	}

	/**
	 * Method which renders the data rows for the given dimension
	 * @param viewerCube
	 * @param dimension
	 * @param rootNode
	 * @param pout
	 * @throws CubeException
	 */
	protected void formatDataView(ViewerCube viewerCube,String dimension,ViewerTreeNode rootNode,PrintWriter pout) throws CubeException {
			renderRow(rootNode,pout,viewerCube.getZSession(),"columnDataStyle",dimension);
			// Closes the cell, row and table opened in formatColumnHeading.
			pout.print("</TD></TR>");
			pout.print("</TABLE>");
	}

	/**
	 * Prints the node's row, then recurses into any loaded children, so rows come out parent
	 * first; a null children array ends the recursion.
	 */
	private void renderRow(ViewerTreeNode treeNode, PrintWriter out, ZSession zs, String styleClass, String dimension) {

		out.print("<TR CLASS=\"breadcrumb_new\" >");
		out.print(printNodeAttributes(treeNode,styleClass,dimension,zs.getUser().getLocale(),zs));
		out.print("</TR>");

		ViewerTreeNode[] children = treeNode.getChildren();
		if(children!=null){
			for (ViewerTreeNode child : children) {
				renderRow(child,out,zs,styleClass,dimension);
			}
		}
	}

	/**
	 *  Returns the text for display of the level and the dimension attributes
	 * @param node
	 * @param locale
	 * @param styleClass
	 * @param dimension
	 * @param zsession
	 * @return
	 */
	private String printNodeAttributes(ViewerTreeNode node, String styleClass, String dimension, Locale locale, ZSession zsession) {
		// The first attributeCount values are attributes and the rest are measures, which requires
		// renderColumnHeading to have set the count first.
		List<String> propertyValues = node.getPropertyValues(false, true, locale, zsession, dimension);
		StringBuilder buf = new StringBuilder(propertyValues.size() * 40);
		int i = 0;
		for (String propertyValue : propertyValues) {
			if (i < attributeCount) {
				//render dimension attributes on the same row as level
				buf.append("<TD CLASS="+styleClass+">");
				// Only the first attribute cell carries the tree indentation and the
				// expand/collapse marker, which puts the hierarchy in the leftmost column.
				if(i == 0){
					buf.append(generateLevelIndentation(node.getTreeNode().getLevel(),node)).append(generateExpandCollapseIndentation(node,dimension));
				}
				// An empty attribute value becomes a non-breaking space so the cell is not empty.
				buf.append(propertyValue.equals("")? "&nbsp;" : propertyValue).append("</TD>");
				i++;
			} else {
				buf.append("<TD CLASS=\"cellStyle\">");
				buf.append(propertyValue).append("</TD>");
			}
		}
		return buf.toString();
	}


	 /**
	  * Picks a marker from the node's actual child count and whether its children are loaded. A
	  * leaf below level 1 that is not a virtual sum node gets a dash, and any other leaf gets
	  * blank padding. A node with loaded children gets the collapse icon unless its name equals
	  * the dimension name, ignoring case. A node whose children exist but are not loaded gets the
	  * expand icon.
	  */
	 private String generateExpandCollapseIndentation(ViewerTreeNode node, String dimension) {
			ViewerTreeNode[] children = node.getChildren();
			StringBuilder result = new StringBuilder();
			// Checked first, so a node with a loaded but empty children array is still treated as
			// a leaf.
			if(node.getActualChildrenCount() == 0){
				if(node.getTreeNode().getLevel()>1 && !node.getNodeType().equals(TreeNode.NodeType.NODE_TYPE_VIRTUAL_SUM_OF_HIDDEN_CHIDLREN) 
					&& !node.getNodeType().equals(TreeNode.NodeType.NODE_TYPE_VIRTUAL_SUM_OF_VISIBLE_CHILDREN)){
						result.append("&nbsp;&nbsp;----&nbsp;&nbsp;");
					}else{
						result.append(	"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
					}
			}
			else if(children !=null )
			{
			   if(!dimension.equalsIgnoreCase(node.getName())){
				   result.append("&nbsp;").append("<IMG SRC=\"images/collapse_small.gif\" ALIGN=\"bottom\" WIDTH=\"9\" HEIGHT=\"9\" BORDER=\"0\">").append("&nbsp;");
			   }
			} else if (node.getActualChildrenCount() > 0 && children == null){
	            //for expandable one
				 result.append("&nbsp;").append("<IMG SRC=\"images/expand_small.gif\" ALIGN=\"bottom\" WIDTH=\"9\" HEIGHT=\"9\" BORDER=\"0\">").append("&nbsp;");
			}
			return result.toString();
		}

	/**
	 * Returns null for null and replaces the five HTML-special characters with entities; for
	 * example, a<b becomes a&lt;b.
	 */
	private static String escapeHtml(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length() + 16);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Adds one step per level, plus one extra step for a non-virtual node above level 0. A regular
	 * level-2 node gets three steps, a virtual sum node at level 2 gets two, and a level-0 node
	 * gets none.
	 */
	private String generateLevelIndentation(int level,ViewerTreeNode node) {
		StringBuilder buf = new StringBuilder();

		for ( int i = 0; i < level; i++) {
			buf.append(space);
		}
		if (level > 0 && !node.getNodeType().equals(TreeNode.NodeType.NODE_TYPE_VIRTUAL_SUM_OF_HIDDEN_CHIDLREN) && !node.getNodeType()
				.equals(TreeNode.NodeType.NODE_TYPE_VIRTUAL_SUM_OF_VISIBLE_CHILDREN)) {
			buf.append(space);
		}
		return buf.toString();
	}

	/**
	 * Counts the attribute headings into attributeCount, which printNodeAttributes then reads, and
	 * prints one cell per heading. Drill-down and transaction-total link types get the Total label
	 * in front of the name.
	 */
	protected void renderColumnHeading(ViewerCube viewerCube, ViewerDimension dimension, PrintWriter pout) {
		attributeCount = 0;
		PropertyHeading[] columHeadings =  dimension.getPropertyHeadings();
		for (PropertyHeading columHeading : columHeadings) {
			if (columHeading.getType() == PropertyHeading.TYPE_ATTRIBUTE) {
				attributeCount++;
			}
			pout.print( "<TD CLASS=\"columnHeadingStyle\">");
			if ( columHeading.getLinkType() == PropertyHeading.URL_LINK_TOTALSPEND_DRILLDOWN || columHeading.getLinkType() == PropertyHeading.URL_LINK_TOTAL_TRANSACTION )
			{
				pout.print( bundle.getValue( "ui.label.Total") );
				pout.print( "&nbsp;" );
			}
			pout.print( columHeading.getName() );
			pout.print( "&nbsp;" );
			pout.print( "&nbsp;" );
			pout.print( "</TD>" );
		}
	}

}
