/*
 * Handles AJAX requests that collapse, expand or scroll a node in a dashboard panel's dimension
 * tree. State is kept per panel in the HTTP session under the panel id plus a suffix: a
 * collapsed-node set, an expanded-node set and a map from node id to begin index. A collapse only
 * updates that state and writes no body. Every other action updates the state, rebuilds the node
 * from a cube made for the request's bookmark, and writes a JSON-style array that starts with
 * "ScrollNodeRequest". Any exception is caught and written back as an "Error" array.
 */
package com.melnenix.viewer.dashboards.controllers.actions;

import com.melnenix.service.cube.data.TreeNode;
import com.melnenix.service.cube.exception.CubeException;
import com.melnenix.viewer.bookmark.service.BookmarkServiceFactory;
import com.melnenix.viewer.controllers.util.UserSessionUtil;
import com.melnenix.viewer.core.PropertyHeading;
import com.melnenix.viewer.core.ViewerCube;
import com.melnenix.viewer.core.ViewerDimension;
import com.melnenix.viewer.core.ViewerTreeNode;
import com.melnenix.viewer.dashboards.ChartDataService;
import com.dorsavik.cubem.model.EMBookmark;
import com.dorsavik.cubem.model.MeasureMeta;
import com.dorsavik.expensemap.dashboard.model.Dashboard;
import com.dorsavik.expensemap.dashboard.model.DashboardPanel;
import com.dorsavik.expensemap.dashboard.model.DashboardPanelPreferences;
import com.dorsavik.expensemap.dashboard.service.DashboardService;
import com.dorsavik.expensemap.dashboard.service.impl.DashboardServiceImpl;
import com.dorsavik.expensemap.framework.exception.BaseEmException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.il8n.Il8nErrorUtil;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;
import com.dorsavik.expensemap.view2.TableView;
import com.dorsavik.expensemap.view2.ZSession;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetDimensionNodeAction extends Action {
	private static final ClassLogger LOGGER = ClassLogger
			.getInstance(GetDimensionNodeAction.class);

	/**
	 * Returns null in every case, so Struts does no forward and the response body is written here.
	 * A missing or non-numeric nodeId makes Integer.parseInt throw, which ends in the error
	 * response below.
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		try {
			HttpSession session = request.getSession(false);

			String action = request.getParameter("action");
			int nodeId = Integer.parseInt(request.getParameter("nodeId"));
			String panelId = request.getParameter("dashboardPanelId");
			// Only "collapseNode" is matched ignoring case; the other actions must match exactly.
			// Expand and collapse each add the id to their own set and remove it from the other,
			// so a node changed through these branches sits in at most one of the two sets.
			if (action.equalsIgnoreCase("collapseNode")) {
				if (session.getAttribute(panelId + "_collapseNodeList") != null) {
					Set<Integer> collapsedNodes = (Set<Integer>) session
							.getAttribute(panelId + "_collapseNodeList");
					collapsedNodes.add(nodeId);
					session.setAttribute(panelId + "_collapseNodeList",
							collapsedNodes);
				} else {
					Set<Integer> set = new HashSet<Integer>();
					set.add(nodeId);
					session.setAttribute(panelId + "_collapseNodeList", set);
				}
				// and also delete from the expanded nodes list.
				if (session.getAttribute(panelId + "_expandedNodeList") != null) {
					Set<Integer> expandedNodes = (Set<Integer>) session
							.getAttribute(panelId + "_expandedNodeList");
					expandedNodes.remove(nodeId);
					session.setAttribute(panelId + "_expandedNodeList",
							expandedNodes);
				}
			} else {

				// Defaults to 1 when the request has no beginIndex.
				int beginIndex = 1;

				if (request.getParameter("beginIndex") != null) {
					beginIndex = Integer.parseInt(request
							.getParameter("beginIndex"));
				}
				// A later scroll on the same node overwrites its earlier begin index. Any action
				// other than the three named ones still falls through to the rebuild with no state
				// change.
				if (action.equals("scrollWithinNode")) {
					if (session.getAttribute(panelId + "_nodeTraversalInfo") != null) {
						Map<Integer, Integer> scrollNodes = (Map<Integer, Integer>) session
								.getAttribute(panelId + "_nodeTraversalInfo");
						scrollNodes.put(nodeId, beginIndex);
						session.setAttribute(panelId + "_nodeTraversalInfo",
								scrollNodes);
					} else {
						Map<Integer, Integer> map = new HashMap<Integer, Integer>();
						map.put(nodeId, beginIndex);
						session.setAttribute(panelId + "_nodeTraversalInfo",
								map);
					}
				}
				if (action.equals("expandNode")) {
					if (session.getAttribute(panelId + "_expandedNodeList") != null) {
						Set<Integer> expNodes = (Set<Integer>) session
								.getAttribute(panelId + "_expandedNodeList");
						expNodes.add(nodeId);
						session.setAttribute(panelId + "_expandedNodeList",
								expNodes);
					} else {
						Set<Integer> set = new HashSet<Integer>();
						set.add(nodeId);
						session.setAttribute(panelId + "_expandedNodeList", set);
					}
					// and also delete from the collapsed nodes list.
					if (session.getAttribute(panelId + "_collapseNodeList") != null) {
						Set<Integer> collNodes = (Set<Integer>) session
								.getAttribute(panelId + "_collapseNodeList");
						collNodes.remove(nodeId);
						session.setAttribute(panelId + "_collapseNodeList",
								collNodes);
					}
				}

				// The view is built from the bookmark cube's own ZSession (dummyZS), while the
				// user and panel preferences come from the original session.
				String bookMarkId = request.getParameter("bkId");
				//fetch the ZSession from session
				ZSession origZession = UserSessionUtil.getZSession(request);
				// This is simply a dummy cube so that we do not mess with the original cube
				EMBookmark bk = BookmarkServiceFactory.getBookmarkService()
						.getBookmarkById(bookMarkId);
				ChartDataService dataService = new ChartDataService();
				ViewerCube vCube = dataService.getViewerCubeForBookmark(origZession, bk);
				ZSession dummyZS = vCube.getZSession();
				
				//fetch dashboard from dashboardService
				DashboardService dashboardService = DashboardServiceImpl
						.getInstance();
				Dashboard dashboard = dashboardService.getDashboard(request
						.getParameter("dashboardId"));
				//get current dashboardPanel from dashboard
				List<DashboardPanel> dashBoardPanels = dashboard.getPanels();
				DashboardPanel currPanel = getCurrentPanel(dashBoardPanels,
						panelId);

				// A dashboardId or panel id that does not match fails here or in getCurrentPanel,
				// and the exception becomes an error response.
				DashboardPanelPreferences prefs = currPanel.getPanelContent()
						.getPanelPreferencesByUser(origZession.getUser());

				//apply filters
				String drillDim = request.getParameter("drillDim");
				String dimensionName = request.getParameter("dimension");
				Map<String, Integer> panelFilters = new HashMap<String, Integer>();
				if (drillDim != null && drillDim.length() > 0) {
					String[] filtersVals = drillDim.split(",");
					for (String filter : filtersVals) {
						String[] fstr = filter.split(":");
						panelFilters.put(fstr[0], Integer.parseInt(fstr[1]));
					}
				}

				// Reads the three state entries again under the matched panel's id, which equals
				// panelId. Any of them is null if that kind of action has never been made for the
				// panel.
				Set<Integer> collapsedNodes = (Set<Integer>) session
						.getAttribute(currPanel.getDashboardPanelId()
								+ "_collapseNodeList");
				Set<Integer> expandedNodes = (Set<Integer>) session
						.getAttribute(currPanel.getDashboardPanelId()
								+ "_expandedNodeList");

				Map<Integer, Integer> nodeTrvInfo = (Map<Integer, Integer>) session
						.getAttribute(currPanel.getDashboardPanelId()
								+ "_nodeTraversalInfo");

				TableView tv = dummyZS.getContextView().getTableView(
						dimensionName);
				List<MeasureMeta> measuresToDisplay = dataService.getMeasuresToDisplay(
						dummyZS.getUser(), tv.getDimension(), prefs);

				ViewerTreeNode rootNode = dataService.getNode(
						dummyZS, panelFilters,
						dimensionName, measuresToDisplay, nodeId, beginIndex,
						prefs, true, expandedNodes, collapsedNodes, nodeTrvInfo);

				List<PropertyHeading> headings = dataService.getPropertyHeadings(dummyZS
						.getUser().getLocale(), tv.getDimensionPreferences()
						.getViewableAttributes(), measuresToDisplay);
				// The body is the marker string, the header fields and headings from
				// buildAJAXStrFromDimension, then the node tree, all inside one outer array.
				StringBuilder sb = new StringBuilder();
				sb.append("[\"ScrollNodeRequest\",");
				buildAJAXStrFromDimension(dummyZS, headings, vCube, rootNode,
						dimensionName, nodeId, null, 0, beginIndex, sb);
				sb.append("]");
				response.setContentType("application/json;charset="
						+ ExpenseMapAppProperties.getEmAppEncoding());
				response.getWriter().write(sb.toString());

			}
		} catch (Exception e) {
			LOGGER.error("request", "AJAX request failed for query: ", e);
			String message = e.getMessage();
			String logId = "none";
			if (e instanceof BaseEmException) {
				BaseEmException ce = (BaseEmException) e;
				message = Il8nErrorUtil.getLocalizedMessage(ce.getIl8nKey(),
						UserSessionUtil.getZSession(request).getUser()
								.getLocale());
				logId = ce.getId();
			}
			StringBuilder responseBuffer = new StringBuilder();
			responseBuffer.append("[\"Error\",");
			responseBuffer.append("\"Error Reference Id: " + logId + "\",");
			responseBuffer.append("\"" + escapeQuotes(message) + "\"");
			responseBuffer.append("]");
			// If the error body cannot be written either, the failure is only logged.
			try {
				response.setContentType("application/json;charset="
						+ ExpenseMapAppProperties.getEmAppEncoding());
				response.getWriter().write(responseBuffer.toString());
			} catch (IOException e1) {
				LOGGER.error("request", "IOException in AJAX request", e1);
			}
		}
		return null;
	}


	/**
	 * Scans the panels in list order and returns the first one whose id equals panelId. An unknown
	 * id throws IllegalArgumentException.
	 */
	private DashboardPanel getCurrentPanel(List<DashboardPanel> dashBoardPanels,
			String panelId) {

		for (int panelCount = 0; panelCount < dashBoardPanels.size(); panelCount++) {
			DashboardPanel dbPanel = dashBoardPanels.get(panelCount);

			if (dbPanel.getDashboardPanelId().equals(panelId))
				return dbPanel;
		}
		throw new IllegalArgumentException(
				"Unknowk panel requested : dashboard panel id = " + panelId);
	}

	/**
	 * Writes the header fields in fixed order: quoted dimension name, quoted node id, 0, quoted
	 * row header, quoted "false", the node's three paging values as an array, "ignore", the
	 * heading array. It then hands off to buildAJAXStrFromNode for the tree.
	 */
	private void buildAJAXStrFromDimension(ZSession zs, List<PropertyHeading> headings,
			ViewerCube cube, ViewerTreeNode node, String dimension, int nodeId,
			String prop, int order, int childBeginIndex, StringBuilder resultBuffer)
			throws CubeException {
		ViewerDimension dim = cube.getDimension(dimension);
		String xofy = node.getRowHeader(zs.getUser().getLocale());
		resultBuffer.append("\"");
		resultBuffer.append(dimension);
		resultBuffer.append("\",\"");
		resultBuffer.append(nodeId);
		resultBuffer.append("\",");
		resultBuffer.append(0);
		resultBuffer.append(",\"");
		resultBuffer.append(xofy);
		resultBuffer.append("\",");
		resultBuffer.append("\"");
		resultBuffer.append("false");
		resultBuffer.append("\",");
		int[] pagingInfo = node.getPagingInfo();
		resultBuffer.append("[").append(pagingInfo[0]).append(",")
				.append(pagingInfo[1]).append(",").append(pagingInfo[2])
				.append("],");

		resultBuffer.append("\"ignore\",");
		resultBuffer.append("[");
		for (int j = 0; j < headings.size(); j++) {
			int ordered = 1;
			int sortOrder = order;
			// execute passes prop as null, so for any heading with a non-null id this test holds.
			// Each such heading takes its sort order from the cube and gets ordered = 0.
			if (!(headings.get(j).getId().equals(prop))) {
				sortOrder = cube.getSortOrderByProperty(dimension, headings
						.get(j).getId(), headings.get(j).getType());
				ordered = 0;
			}
			// Each heading becomes an array of eight quoted strings: name, link type, sortable as
			// 1 or 0, type, id, sort order, ordered flag, 0.
			resultBuffer.append("[\"").append(headings.get(j).getName()).append(
					"\",\"").append(headings.get(j).getLinkType()).append(
					"\",\"").append((headings.get(j).isSortable() ? 1 : 0))
					.append("\",\"").append(headings.get(j).getType()).append(
							"\",\"").append(headings.get(j).getId()).append(
							"\",\"").append(sortOrder).append("\",\"").append(
							ordered).append("\",\"").append(0).append("\"]");

			// A comma is added only between headings, so none follows the last one.
			if (j + 1 != headings.size()) {
				resultBuffer.append(",");
			}
		}
		resultBuffer.append("]");
		buildAJAXStrFromNode(zs, null, node, resultBuffer, dim.getId());

	}

	/**
	 * Replaces each NUL character with a space and each double quote with the &quot; entity. For
	 * example a"b becomes a&quot;b. A null or empty string is returned as is.
	 */
	private static String escapeQuotes(String string) {
		if (null == string || string.length()<1) {
			return string;
		} else {
			string = string.replace((char) 0, ' ');
			StringBuilder res = new StringBuilder("");
			// With returnDelims set to true, each quote comes back as its own token. Two quotes in
			// a row therefore give two entities.
			StringTokenizer tokenizer = new StringTokenizer(string, "\"", true);
			while (tokenizer.hasMoreTokens()) {
				String token = tokenizer.nextToken();
				if (token.equals("\"")) {
					res.append("&quot;");
				} else {
					res.append(token);
				}
			}
			return res.toString();
		}
	}

	/**
	 * Appends one node, always starting with a comma, then recurses depth-first into any loaded
	 * children. The fields are label, quoted id, child-state flag, node type number, property
	 * array or null, and, when children are present, the child list.
	 */
	public void buildAJAXStrFromNode(ZSession zs, ViewerTreeNode parent, ViewerTreeNode node,
			StringBuilder resultBuffer, String dimensionName) {
		resultBuffer.append(",\"");
		// A virtual sum-of-visible-children node under a parent with a positive id takes as its
		// label the parent's three paging values joined by colons. For example [1,20,57] gives
		// "1:20:57".
		if (node.getNodeType().equals(
				TreeNode.NodeType.NODE_TYPE_VIRTUAL_SUM_OF_VISIBLE_CHILDREN)
				&& parent.getId() > 0) {
			int[] nodePageInfo = parent.getPagingInfo();
			resultBuffer.append(nodePageInfo[0]).append(":").append(
					nodePageInfo[1]).append(":").append(nodePageInfo[2]);

		} else {
			resultBuffer.append(escapeQuotes(node.getName()));
		}
		resultBuffer.append("\",\"");
		resultBuffer.append(node.getId());
		resultBuffer.append("\",");

		ViewerTreeNode[] children = node.getChildren();
		// The flag is 0 when the node has no actual children, -1 when its children are loaded, and
		// 1 when children exist but are not loaded.
		if (node.getActualChildrenCount() == 0) {
			resultBuffer.append("0,");
		} else if (children != null) {
			resultBuffer.append("-1,");
		} else if (node.getActualChildrenCount() > 0 && children == null) {
			resultBuffer.append("1,");
		}

		resultBuffer.append(node.getNodeType().getIntValue()).append(",");

		List<String> propertyValues = node.getPropertyValues(false, true, zs
				.getUser().getLocale(), zs, dimensionName);
		// Blank values are sent as &nbsp;, and an empty string is always added as the last
		// element. For example ["A","  "] is written as ["A","&nbsp;",""].
		if (!propertyValues.isEmpty()) {
			resultBuffer.append("[");
			resultBuffer.append("\"");
			String content = propertyValues.get(0);
			resultBuffer.append((content.trim().length() > 0) ? escapeQuotes(content)
					: "&nbsp;");
			resultBuffer.append("\"");
			for (int i = 1; i < propertyValues.size(); i++) {
				resultBuffer.append(",");
				resultBuffer.append("\"");
				content = propertyValues.get(i);
				resultBuffer.append((content.trim().length() > 0) ? escapeQuotes(content)
						: "&nbsp;");
				resultBuffer.append("\"");
			}
			resultBuffer.append(",").append("\"\"");
			resultBuffer.append("]");
		} else
			resultBuffer.append("null");
		// The child list is ,1, followed by the node's paging values, then each child, each
		// followed by ,0 except the last, which gets ,-1. For two children this is
		// ,1,p0,p1,p2,<child1>,0,<child2>,-1, and the -1 marks the end of the list.
		if (children != null) {
			resultBuffer.append(",1,");
			int[] nodePageInfo = node.getPagingInfo();
			resultBuffer.append(nodePageInfo[0]).append(",").append(
					nodePageInfo[1]).append(",").append(nodePageInfo[2]);
			for (int i = 0; i < children.length; i++) {
				buildAJAXStrFromNode(zs, node, children[i], resultBuffer, dimensionName);
				if (i != (children.length - 1)) {
					resultBuffer.append(",0");
				} else {
					resultBuffer.append(",-1");
				}
			}
		}
	}
}
