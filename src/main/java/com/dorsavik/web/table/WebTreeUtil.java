package com.dorsavik.web.table;

import com.dorsavik.util.WebUtil;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

/**
 * This is a utility class for trees
 */
public class WebTreeUtil {

	/**
	 * Get the level of the specified node. Nodes at top level have level 0
	 */
	public static int getLevel(WebTreeNodeModel node) {
		// Counts parent links up to the root, so a child of a top-level node has level 1.
		int level = 0;
		while (node.getParent() != null) {
			level++;
			node = node.getParent();
		}
		return level;
	}

	/**
	 * Creates random test tree structure under specified parent
	 * 
	 * @param parent
	 *            node to create tree structure under
	 * @param minNodes
	 *            minimum number of nodes under each parent
	 * @param maxNodes
	 *            maximum number of nodes under each parent
	 * @param levels
	 *            of tree to issue
	 */
	public static void buildTestTree(DefaultWebTreeNodeModel parent, int minNodes, int maxNodes, int levels) {
		// termination conditions
		if (levels == 0) {
			// Recursion stops only when levels is exactly 0, so levels must not be negative.
			return;
		}
		// number of children for current parent
		int numChildren = (int) Math.max(Math.random() * maxNodes, minNodes);

		// generate the children
		for (int i = 0; i < numChildren; i++) {
			// this is a wasteful operation.
			int level = getLevel(parent) + 1;
			String caption = "Node " + i + "Lev:" + level;

			DefaultWebTreeNodeModel node = new DefaultWebTreeNodeModel(caption);
			parent.add(node);
			// create grandchildren recursively
			buildTestTree(node, minNodes, maxNodes, levels - 1);

		}

	}

	public static String dumpString(WebTreeNodeModel node, String prefix) {
		// Each level adds one "-" to the prefix, giving for example "Root\n-A\n--A1\n".
		String res = prefix + node.getCaption() + "\n";
		for (int i = 0; i < node.getChildCount(); i++) {
			WebTreeNodeModel child = node.getChildAt(i);
			res += dumpString(child, prefix + "-");
		}
		return res;
	}

	/**
	 * Retrieves the expanded state data for the specified data model and saves it
	 * to the specified page context (i.e., jsp). The data is retrieved using
	 * DefaultWebTreeTableDataModel.getExpandedNodeIDs()
	 * 
	 * @param model
	 * @param pageContext
	 * @param instanceName
	 *            name used to uniquely identify this tree instance in the page
	 */
	public static void saveExpandCollapseState(DefaultWebTreeTableDataModel model, PageContext pageContext, String instanceName) throws IOException {
		JspWriter out = pageContext.getOut();
		String[] expandedNodes = model.getExpandedNodeIDs();
		for (int i = 0; i < expandedNodes.length; i++) {
			String nodeID = expandedNodes[i];
			// All hidden inputs share one name, so the posted form carries them as several values
			// of one parameter, which restoreExpandCollapseState reads with getParameterValues.
			genHiddenTag(out, instanceName + "_expanded", nodeID);
		}
	}

	/**
	 * Writes a hidden tag with the specified name and value
	 * 
	 * @param out
	 * @param name
	 * @param value
	 * @throws IOException
	 */
	private static void genHiddenTag(JspWriter out, String name, String value) throws IOException {
		// The name is written unquoted and unescaped, so instanceName must be a plain token
		// without spaces, quotes or markup.
		out.println("<INPUT type=hidden name=" + name + " value=\"" + escapeAttribute(value) + "\">");
	}

	/**
	 * Escapes the characters that would end or break an html attribute value
	 */
	private static String escapeAttribute(String value) {
		if (value == null) {
			return null;
		}
		// The ampersand is replaced first so the entities added by the later replacements are not
		// escaped again.
		return value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * Restores the expanded state of nodes in the specified data model read from
	 * the http request.
	 * 
	 * @param model
	 *            the model to hold the data
	 * @param pageContext
	 *            the page context to read the data from
	 * @param instanceName
	 *            name used to uniquely identify this tree instance in the page
	 */
	public static void restoreExpandCollapseState(DefaultWebTreeTableDataModel model, PageContext pageContext, String instanceName) throws IOException {
		HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
		// get the wrapped request
		request = WebUtil.wrapRequest(request);
		// This is null when the posted page had no expanded nodes. The loop only marks nodes
		// expanded and never collapses any.
		String[] ids = request.getParameterValues(instanceName + "_expanded");
		if (ids != null) {
			for (int i = 0; i < ids.length; i++) {
				String nodeID = ids[i];
				model.setIsExpanded(nodeID, true);
			}
		}

	}

	/**
	 * Retrieves the view port data for the specified tree view and saves it to the
	 * specified page context (i.e., jsp). The data is retrieved using
	 * WebTableView.getViewPort
	 * 
	 * @param view
	 * @param pageContext
	 * @param instanceName
	 *            name used to uniquely identify this tree instance in the page
	 */
	public static void saveViewPort(WebTableView view, PageContext pageContext, String instanceName) throws IOException {
		JspWriter out = pageContext.getOut();
		// These parameter names must match the ones read in restoreViewPort. They have no
		// separator, unlike "_expanded".
		genHiddenTag(out, instanceName + "column", "" + view.getViewPort().getColumn());
		genHiddenTag(out, instanceName + "row", "" + view.getViewPort().getRow());
		genHiddenTag(out, instanceName + "width", "" + view.getViewPort().getWidth());
		genHiddenTag(out, instanceName + "height", "" + view.getViewPort().getHeight());

		genHiddenTag(out, instanceName + "north", "" + view.getNorthHeaderSize());
		genHiddenTag(out, instanceName + "south", "" + view.getSouthHeaderSize());
		genHiddenTag(out, instanceName + "west", "" + view.getWestHeaderSize());
		genHiddenTag(out, instanceName + "east", "" + view.getEastHeaderSize());

	}

	/**
	 * Obtains the numerical parameter value for the specified name from the
	 * specified request
	 * 
	 * @param request
	 * @param name
	 * @return the value, or zero if not defined
	 */
	private static int getIntVal(HttpServletRequest request, String name) {
		String value = request.getParameter(name);
		if (value != null) {
			// An absent parameter gives 0, while a present but non-numeric value throws
			// NumberFormatException.
			return Integer.parseInt(value);
		}
		return 0;
	}

	/**
	 * Restores the view port of the specified view read from http request.
	 * 
	 * @param view
	 *            the view to hold the data
	 * @param pageContext
	 *            the page context to read the data from
	 * @param instanceName
	 *            name used to uniquely identify this tree instance in the page
	 */
	public static void restoreViewPort(WebTableView view, PageContext pageContext, String instanceName) {
		HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
		// get the wrapped request
		request = WebUtil.wrapRequest(request);
		// On a request that did not post the view port, every field reads as 0.
		WebTableRectangle rect = new DefaultWebTableRectangle(getIntVal(request, instanceName + "column"), getIntVal(request, instanceName + "row"), getIntVal(
				request, instanceName + "width"), getIntVal(request, instanceName + "height"));
		view.setViewPort(rect);
		view.setNorthHeaderSize(getIntVal(request, instanceName + "north"));
		view.setSouthHeaderSize(getIntVal(request, instanceName + "south"));
		view.setWestHeaderSize(getIntVal(request, instanceName + "west"));
		view.setEastHeaderSize(getIntVal(request, instanceName + "east"));
	}

	/**
	 * Processes view port sizing, ensuring that the preferedWidth and
	 * preferedHeight are maintained if there is room in the underlying tree view
	 * (and taking into account headers). In passed view is modified as follows: -
	 * north and west header sizes are updated - view view port is updated
	 * 
	 * @param preferedWidth
	 * @param preferedHeight
	 * @param view
	 * @param model
	 */
	public static void processViewportSizing(int preferedWidth, int preferedHeight, WebTableView view, WebTreeTableDataModel model) {
		// update west and north header sizes from model incase data has changed
		view.setNorthHeaderSize(model.getColumnHeaderSize());
		view.setWestHeaderSize(model.getRowHeaderSize());

		WebTableRectangle rect = view.getViewPort();

		// filtered col min is outside the header
		int filteredColMin = view.getWestHeaderSize();
		if (rect != null) {
			// get col min excluding headers
			filteredColMin = Math.max(view.getWestHeaderSize(), rect.getColumn());
		}
		int filteredRowMin = view.getNorthHeaderSize();
		if (rect != null) {
			filteredRowMin = Math.max(view.getNorthHeaderSize(), rect.getRow());
		}
		// Width is capped at the data columns left after the row header. For example, with 10
		// columns and a row header of 2, a preferred width of 5 gives 5 and a preferred width of
		// 12 gives 8.
		int filteredWidth = Math.min(preferedWidth, model.getDataColumnCount() - model.getRowHeaderSize());
		int filteredHeight = Math.min(preferedHeight, model.getDataRowCount() - model.getColumnHeaderSize());
		// have we exceeded column boundary
		if (filteredColMin + filteredWidth > model.getDataColumnCount()) {
			filteredColMin = view.getWestHeaderSize();
		}
		// have we exceeded row boundary
		if (filteredRowMin + filteredHeight > model.getDataRowCount()) {
			filteredRowMin = view.getNorthHeaderSize();
		}
		rect = new DefaultWebTableRectangle(filteredColMin, filteredRowMin, filteredWidth, filteredHeight);
		view.setViewPort(rect);

	}

	/**
	 * Expands the specified root node (inclusive) until the specified level is
	 * reached using the specified model e.g., root node, level 0 level 1 level2 etc
	 * 
	 * @param root
	 * @param level
	 */
	public static void expandAll(WebTreeNodeModel root, WebTreeTableDataModel model, int level) {
		// termination cases

		// already at desired level
		if (level == 0) {
			// A level of 1 expands only the root and a level of 0 expands nothing. A negative
			// level never reaches 0, so the whole subtree is expanded.
			return;
		}
		// only nodes with children are expanded
		if (root.getChildCount() > 0) {
			// expand this node
			model.setIsExpanded(root, true);
			// get the children
			for (int i = 0; i < root.getChildCount(); i++) {
				WebTreeNodeModel child = root.getChildAt(i);
				expandAll(child, model, level - 1);
			}

		}
	}
}
