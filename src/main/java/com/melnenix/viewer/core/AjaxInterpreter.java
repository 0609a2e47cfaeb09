/*
 * Answers the dimension viewer's comma-separated AJAX commands against one user's ZSession and
 * ViewerCube. Each answer is a hand-built, JavaScript-array-style string whose first element names
 * the command. request checks the view permission and dispatches on the first token. It changes
 * session and table-view state such as filters, paging, expansion, sort order and view mode, then
 * appends a payload from the build helpers, which walk ViewerDimension and ViewerTreeNode data
 * recursively into nested arrays. GetRootNodesRequest lists the visible dimensions and stores a
 * started CubeRollupManager in the session, and GetDimensionRollup later reads that manager's
 * per-dimension result, so the two must come in that order. Any exception replaces the partial
 * output with an Error array carrying a reference id and an HTML-encoded message.
 */
package com.melnenix.viewer.core;

import com.melnenix.service.cube.data.TreeNode;
import com.melnenix.service.cube.exception.CubeException;
import com.melnenix.viewer.bookmark.service.BookmarkServiceFactory;
import com.melnenix.viewer.core.concurrent.CubeRollupManager;
import com.melnenix.viewer.core.concurrent.CubeRollupManagerImpl;
import com.dorsavik.acl.util.ACManager;
import com.dorsavik.cubem.model.CubemACLUtil;
import com.dorsavik.cubem.model.EMBookmark;
import com.dorsavik.cubem.model.EMBookmarkStatus;
import com.dorsavik.cubem.model.EMBookmarkType;
import com.dorsavik.expensemap.framework.exception.BaseEmException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.il8n.Il8nErrorUtil;
import com.dorsavik.expensemap.model3.ExpensemapACLUtil;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;
import com.dorsavik.expensemap.view2.ContextView;
import com.dorsavik.expensemap.view2.TableView;
import com.dorsavik.expensemap.view2.ZSession;
import com.dorsavik.expensemap.web.ClickTrace;
import com.dorsavik.util.EncodeUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.lang.StringUtils;

public class AjaxInterpreter {

	private static final ClassLogger logger = ClassLogger.getInstance(AjaxInterpreter.class);

	//sort related data
	private static final int SORT_DESCENDING = -1;
	/**
	 * Values the client sends for a column's current order; SortAsPerMeasure flips them, so -1 or
	 * 0 become 1 and 1 becomes -1.
	 */
	private static final int SORT_ASCENDING_ONE = 1;
	private static final int SORT_DESCENDING_ZERO = 0;

	//session state
	private ZSession zsession;
	/**
	 * Built from the session by the full constructor and used by the command branches and build
	 * helpers for filters, nodes, sort orders and the main view mode.
	 */
	private ViewerCube viewerCube;

	/**
	 * Keeps the map reference read from the session at construction, so a later
	 * zsession.setCheckedNodeMap call does not change what buildAJAXStrFromNode sees through this
	 * field.
	 */
	private Map<String, Set<Integer>> checkedNodeMap = null;

	/**
	 * Creates the ViewerCube and captures the session's checked-node map; request and the build
	 * helpers read both.
	 */
	public AjaxInterpreter(ZSession session) {
		this.zsession = session;
		this.viewerCube = new ViewerCube(zsession);
		this.checkedNodeMap = zsession.getCheckedNodeMap();
	}

	/**
	 * The second argument is never read, and with this constructor viewerCube and checkedNodeMap
	 * stay null.
	 */
	public AjaxInterpreter(ZSession session, String ignore) {
		this.zsession = session;
	}

	/**
	 * Will parse the request and forward to appropriate functions
	 * @param queryStr - request str
	 * @return  String
	 */
	public String request(String queryStr) {
		// Token 0 of the query is the command and later tokens are its arguments by position. For
		// example, "ScrollNodeRequest,Vendor,12,40" scrolls node 12 of table view Vendor to begin
		// index 40. Arguments cannot hold commas, since split cuts at every one. A command that
		// matches no branch, and the branches that append nothing, return an empty string.
		StringBuilder responseBuffer = new StringBuilder();
		int maxNoOfDimTovisibleint;
		String[] subStrs = queryStr.split(",");
		// Read before the try block so the catch can localize BaseEmException messages in the
		// user's locale.
		Locale locale = zsession.getUser().getLocale(); 

		try{	
			// Check ACL for ViewerCube
			if (zsession.getDataSet() != null && (!ACManager.getManager().hasPermission(
					zsession.getUser(), new String[]{ExpensemapACLUtil.ViewDimensionalExplorer} , zsession.getDataSet().getACObject(), true))) {
				throw new Exception("User does not have permission to view dimension viewer data.");
			}

			if (subStrs[0].equals("RollupStatus")) {
				// The reply carries the completion as a float, for example ["RollupStatus",0.5].
				float completion = zsession.getOlapRequestCompletionStatus();
				responseBuffer.append("[\"RollupStatus\",");
				responseBuffer.append(completion);
				responseBuffer.append("]");
			} 
			else if (subStrs[0].equals("RefreshDeltaUpdate")) {
				// Every token after the command is a dimension name, so "RefreshDeltaUpdate,A,B"
				// passes {A,B}; with no names nothing is appended and the reply is empty.
				if (subStrs.length>1) {
					String[] dimArray = new String[subStrs.length-1];
					for (int i=1;i<subStrs.length;i++)
						dimArray[i-1] = subStrs[i];
					responseBuffer.append("[\"RefreshDeltaUpdate\",");
					responseBuffer.append(viewerCube.refreshDeltaUpdate(dimArray));
					// The breadcrumb-hidden flag goes at the end as a quoted string, the same tail
					// that RefreshBreadcrumbs and the show case of hideBreadCrumb use.
					responseBuffer.append(",\"").append(zsession.getIsBreadCrumbHidden()).append("\"");
					responseBuffer.append("]");
				}
			}
			else if (subStrs[0].equals("RefreshBreadcrumbs")) {
				responseBuffer.append("[\"RefreshBreadcrumbs\",");
				responseBuffer.append(viewerCube.refreshBreadcrumbs());
				responseBuffer.append(",\"").append(zsession.getIsBreadCrumbHidden()).append("\"");
				responseBuffer.append("]");
			}			

			else if (subStrs[0].equals("FeedbackRequest")) {
				// Feedback mode clears both feedback-filter flags and records the target dimension
				// and feedback type from tokens 1 and 2. The next GetRootNodesRequest then answers
				// with code 2 and the feedback URL.
				cancelCubeRollup();
				zsession.setFilterAppliedForAdditionalFeedback(false);
				zsession.setFilterAppliedBeforeAdditionalFeedback(false);
				zsession.setTargetDimension(subStrs[1]);
				zsession.setFeedbackType(subStrs[2]);
				zsession.setMainViewMode("Feedback");
				responseBuffer.append("[\"FeedbackRequest\"]");
			}
			else if (subStrs[0].equals("ShowCrosstabForm")) {
				cancelCubeRollup();
				
				// reset the last bookmark when requested
				if (subStrs.length > 1 && subStrs[1].equals("1")) {
					zsession.setLastBookmarkID(null);
				}
				// In Chart mode GetRootNodesRequest answers with code 1 and the crosstab bookmark
				// URL.
				zsession.setMainViewMode("Chart");
				responseBuffer.append("[\"ShowCrosstabForm\"]");
			}
			else if (subStrs[0].equals("EditCrosstabForm")) {
				cancelCubeRollup();
				
				// reset the last bookmark
				zsession.setLastBookmarkID(null);
				// In EditChart mode GetRootNodesRequest answers with code 1 and the fixed
				// preCreateCrosstab edit URL.
				zsession.setMainViewMode("EditChart");
				responseBuffer.append("[\"EditCrosstabForm\"]");
			}
			else if (subStrs[0].equals("ExpandToNextLevelRequest")) {
				TableView tv = zsession.getContextView().getTableView(subStrs[1]);
				tv.setExpandAllToNextLevel(true);
				invalidateCacheView(subStrs[1]);
				responseBuffer.append("[\"ExpandToNextLevelRequest\",");
				// Rebuilds from node 0, the dimension root, with no sort property, so every
				// heading's order comes from the cube.
				buildAJAXStrFromDimension(this.viewerCube, tv, 0, null, 0, responseBuffer);
				responseBuffer.append("]");
				ClickTrace.doTrace("EXPAND_NEXT_LEVEL_EVENT", null, zsession);
			}
			else if (subStrs[0].equals("ScrollNodeRequest")) {//only updates the node
				TableView tv = zsession.getContextView().getTableView(subStrs[1]);
				// Tokens are dimension, node id and begin index. The same begin index goes to
				// scrollNode and to getNode, so the fetched children start where the table view
				// was scrolled.
				int nodeId = Integer.parseInt(subStrs[2]);
				int beginIndex = Integer.parseInt(subStrs[3]);
				tv.scrollNode(nodeId, beginIndex);
				responseBuffer.append("[\"ScrollNodeRequest\",");
				buildAJAXStrForDimensionNode(this.viewerCube, tv, nodeId, null, 0, beginIndex, responseBuffer);
				responseBuffer.append("]");
				invalidateCacheView(subStrs[1]);
				ClickTrace.doTrace("NAVIGATE_WITHIN_NODE_EVENT", null, zsession);
			}
			else if (subStrs[0].equals("ShowAttributeValuesRequest")) {
				responseBuffer.append("[\"ShowAttributeValuesRequest\",");
				// Token 2 is the row snapshot id and token 1 the dimension name; the cube's result
				// is appended as it comes.
				int nodeId = Integer.parseInt(subStrs[2]);// rowSnapShotId
				responseBuffer.append(viewerCube.getRowSnapshotValue(subStrs[1], nodeId));
				responseBuffer.append("]");
			}
			else if (subStrs[0].equals("doPaging")) {
				TableView tv = zsession.getContextView().getTableView(subStrs[1]);
				// Token 3 picks the page move. When it is missing or is not one of last, first,
				// next or prev, the page stays as it is and the node from token 2 is simply
				// rebuilt.
				if (subStrs.length > 3 && subStrs[3] != null){

					if (subStrs[3].equals("last")) {
						tv.getLastPage();
					}
					else if (subStrs[3].equals("first")){
						tv.getFirstPage();
					}
					else if (subStrs[3].equals("next")){
						tv.getNextPage();
					}
					else if (subStrs[3].equals("prev")){
						tv.getPrevPage();
					}
				}
				responseBuffer.append("[\"doPaging\",");
				int nodeId = Integer.parseInt(subStrs[2]);
				this.buildAJAXStrFromDimension(viewerCube, tv, nodeId, null, 0, responseBuffer);
				invalidateCacheView(subStrs[1]);
				responseBuffer.append("]");
				ClickTrace.doTrace("PAGING_EVENT", null, zsession);
			}
			else if (subStrs[0].equals("CollapseToTopofDrillRequest")) {
				TableView tv = zsession.getContextView().getTableView(subStrs[1]);
				// Collapses every node of the dimension and then rebuilds the reply from the root,
				// node 0.
				tv.collapseAll();
				responseBuffer.append("[\"CollapseToTopofDrillRequest\",");
				this.buildAJAXStrFromDimension(viewerCube, tv, 0, null, 0, responseBuffer);
				responseBuffer.append("]");
				invalidateCacheView(subStrs[1]);
				ClickTrace.doTrace("COLLAPSE_TOP_LEVEL_EVENT", null, zsession);
			}
			else if (subStrs[0].equals("SortAsPerMeasure")) {
				// Tokens are dimension, property id, property type and current order. For example,
				// "SortAsPerMeasure,Vendor,amt,2,1" sorts with order -1, and the reply marks the
				// amt heading with order -1 and ordered 1. An order other than -1, 0 or 1 passes
				// through unchanged.
				int type = Integer.parseInt(subStrs[3]);
				int sortOrder = Integer.parseInt(subStrs[4]);
				if (sortOrder == SORT_DESCENDING || sortOrder == SORT_DESCENDING_ZERO)
					sortOrder = SORT_ASCENDING_ONE;
				else if (sortOrder == SORT_ASCENDING_ONE)
					sortOrder = SORT_DESCENDING;
				this.viewerCube.sortDimensionByProperty(subStrs[1], subStrs[2], type, sortOrder);
				responseBuffer.append("[\"SortAsPerMeasure\",");
				TableView tv = zsession.getContextView().getTableView(subStrs[1]);
				this.buildAJAXStrFromDimension(viewerCube, tv, 0, subStrs[2], sortOrder, responseBuffer);
				invalidateCacheView(subStrs[1]);
				responseBuffer.append("]");
				ClickTrace.doTrace("SORT_MEASURE_EVENT", null, zsession);
			}

			else if (subStrs[0].equals("AddSingleFilterNodeRequest")) {
				// Pending tick-box selections are discarded before the single node from token 2
				// becomes the filter. Token 3, read only when there are exactly four tokens, is a
				// bookmark id. The reply ends with 1 when that bookmark is a hidden crosstab and 0
				// otherwise.
				cancelCubeRollup();
				// we are ignoring the previous selections if any
				zsession.setCheckedNodeMap(null);
				viewerCube.addSingleKeepFilterNode(subStrs[1], Integer.parseInt(EncodeUtil.htmlEncode(subStrs[2])));
				//To check whether the applied Bookmark Crosstab or not
				String bkid ="";
				if(subStrs.length == 4 ){
					bkid = subStrs[3];
				}
				boolean isCrosstab = checkForCrosstab(bkid);
				int i = 0;
				if(isCrosstab)
					i =1;
				responseBuffer.append("[\"AddSingleFilterNodeRequest\","+i+"]");
				// Turns off the session's cache and the cache of every table view, not just one
				// dimension's.
				invalidateCacheView();
				ClickTrace.doTrace("ADD_SINGLE_FILTER_EVENT", null, zsession);
			}
			else if (subStrs[0].equals("RemoveSingleFilterNodeRequest")) {
				cancelCubeRollup();
				// A node id of "0" removes the dimension's filter; any other id narrows the filter
				// to that node. With no crosstab, a removal replies
				// ["RemoveSingleFilterNodeRequest",0,0], while keeping node 7 under a crosstab
				// bookmark replies ["RemoveSingleFilterNodeRequest",1].
				if (subStrs[2].equals("0")){
					viewerCube.removeFilter(subStrs[1]);
				}
				else{
					viewerCube.addSingleKeepFilterNode(subStrs[1], Integer.parseInt(EncodeUtil.htmlEncode(subStrs[2])));
				}
				responseBuffer.append("[\"RemoveSingleFilterNodeRequest\"");
				if (subStrs[2].equals("0"))
					responseBuffer.append(",0");
				//To check whether the applied Bookmark Crosstab or not
				String bkid ="";
				if(subStrs.length == 4 ){
					bkid = subStrs[3];
				}
				boolean isCrosstab = checkForCrosstab(bkid);
				int i = 0;
				if(isCrosstab)
					i =1;
				responseBuffer.append(","+i);
				responseBuffer.append("]");	
				// In feedback mode, changing a filter also clears both feedback-filter flags, as
				// FeedbackRequest does.
				if(viewerCube.getMainViewMode().equals("Feedback")){					
					zsession.setFilterAppliedForAdditionalFeedback(false);
					zsession.setFilterAppliedBeforeAdditionalFeedback(false);				
				}
			}
			else if (subStrs[0].equals("AddSingleKeepFilterForTotalSpendRequest")) {
				cancelCubeRollup();
				zsession.setCheckedNodeMap(null);
				// Same shape as AddSingleFilterNodeRequest, but it calls
				// addSingleKeepFilterForTotalSpend and parses token 2 directly.
				viewerCube.addSingleKeepFilterForTotalSpend(subStrs[1], Integer.parseInt(subStrs[2]));
				//To check whether the applied Bookmark Crosstab or not
				String bkid ="";
				if(subStrs.length == 4 ){
					bkid = subStrs[3];
				}
				boolean isCrosstab = checkForCrosstab(bkid);
				int i = 0;
				if(isCrosstab)
					i =1;
				responseBuffer.append("[\"AddSingleKeepFilterForTotalSpendRequest\","+i+"]");
				invalidateCacheView();
				ClickTrace.doTrace("ADD_SINGLE_KEEP_EVENT", null, zsession);
			}

			// the tick boxes: the session's checked nodes ("5:6"), which AddMultipleFilterNodesRequest keeps
			else if (subStrs[0].equals("CheckNodeRequest")) {
				viewerCube.checkNode(subStrs[1], subStrs[2]);
				responseBuffer.append("[\"CheckNodeRequest\"]");
			}
			else if (subStrs[0].equals("UncheckNodeRequest")) {
				viewerCube.uncheckNode(subStrs[1], subStrs[2]);
				responseBuffer.append("[\"UncheckNodeRequest\"]");
			}
			else if (subStrs[0].equals("AddMultipleFilterNodesRequest")) {

				cancelCubeRollup();	
				String result = "";
				StringBuffer DimNames = new StringBuffer();
				ArrayList<String> treeNodeIds = null;
				// Each dimension with a non-null set of ticked ids gets one
				// addMultipleKeepFilterNodes call, and its quoted name is collected. For example,
				// {Vendor:{5,6}, Region:{2}} keeps nodes "5","6" in Vendor and "2" in Region. The
				// reply is then ["AddMultipleFilterNodesRequest",["Vendor","Region"],0], in the
				// map's iteration order.
				Map<String,Set<Integer>> dimNodeList = zsession.getCheckedNodeMap();
				if(dimNodeList != null){
					Iterator<Map.Entry<String, Set<Integer>>> itr = dimNodeList.entrySet().iterator();	
					while(itr.hasNext()){
						treeNodeIds= new ArrayList<String>();
						Map.Entry<String,Set<Integer>> o = itr.next();
						Set<Integer> nodes = o.getValue();
						if(nodes != null){
							for (Integer integer : nodes) {
								int id = integer.intValue();
								treeNodeIds.add(String.valueOf(id));
							}
							String key = o.getKey();
							viewerCube.addMultipleKeepFilterNodes(key, treeNodeIds);
							DimNames.append("\"").append(key).append("\"");
							DimNames.append(",");
						}
					}
					// With no dimension collected, indexOf returns -1, so result stays empty and
					// the reply holds an empty inner array; otherwise the trailing comma is cut.
					if(DimNames.indexOf(",")>0)
						result = DimNames.substring(0,DimNames.lastIndexOf(","));
				}
				responseBuffer.append("[\"AddMultipleFilterNodesRequest\",[");
				responseBuffer.append(result).append("]");
				String bkid ="";
				// Here the bookmark id sits in token 1 and is read only when there are exactly two
				// tokens.
				if(subStrs.length == 2 ){
					bkid = subStrs[1];
				}
				boolean isCrosstab = checkForCrosstab(bkid);
				int i = 0;
				if(isCrosstab)
					i =1;
				responseBuffer.append(","+i+"]");
				// Clearing the session's map after applying keeps these ticks from carrying into
				// later requests.
				zsession.setCheckedNodeMap(null);
				// clean up tables
				invalidateCacheView();
				ClickTrace.doTrace("MULTIPLE_KEEP_EVENT", null, zsession);
			}			
			else if (subStrs[0].equals("GetRootNodesRequest") || subStrs[0].equals("GetRootNodesRequestWithCrosstabForm") ) {
				// The WithCrosstabForm variant also cancels any rollup and forces Chart mode, but
				// both variants reply under the name "GetRootNodesRequest".
				if (subStrs[0].equals("GetRootNodesRequestWithCrosstabForm")){
					cancelCubeRollup();
					zsession.setMainViewMode("Chart");
				}
				responseBuffer.append("[\"GetRootNodesRequest\",");
				Collection<TableView> tvs = zsession.getContextView().getTableViews();
				List<TableView> dimensionsToDisplay = new ArrayList<TableView>();
				for (TableView tv : tvs) {
					// A dimension is listed only when its table view is visible, it is not
					// search-only, and the user has view-data permission on it.
					if (tv.isVisible() && ! tv.getDimension().isSearchOnly() && CubemACLUtil.hasViewDataPermission(zsession.getUser(),  tv.getDimension())) {
						dimensionsToDisplay.add(tv);
					}
				}
				// This exception ends the request through the catch as an Error reply.
				if (dimensionsToDisplay.isEmpty()) {
					// User must have at least one dimension to continue
					throw new CubeException("errKey.cs.dimension.none", null);
				}
				// After the command name comes a mode code: 1 plus a crosstab URL for Chart,
				// EditChart and EditListChart, 2 plus the feedback URL, or 0.
				String mainView = viewerCube.getMainViewMode();
				if(mainView.equals("Chart")){
					String URL = viewerCube.getCrosstabBookmarkUrl();
					responseBuffer.append("1,\"");
					responseBuffer.append(URL);		
					responseBuffer.append("\",");
				}else if (mainView.equals("EditChart")) {
					String URL = "/expensemap/crosstab/preCreateCrosstab.do?edit=true";		
					responseBuffer.append("1,\"");
					responseBuffer.append(URL);
					responseBuffer.append("\",");
				}else if (mainView.equals("EditListChart")) {
					String URL = "/expensemap/crosstab/preCreateCrosstab.do?fromListpage=true&edit=true";
					responseBuffer.append("1,\"");
					responseBuffer.append(URL);
					responseBuffer.append("\",");
				}else if(mainView.equals("Feedback")){
					String URL = viewerCube.getFeedbackUrl();
					// An empty feedback URL falls back to code 0 with no URL.
					if (!URL.equals("")) {
						responseBuffer.append("2,\"");
						responseBuffer.append(URL);
						responseBuffer.append("\",");
					}else{
						responseBuffer.append("0,");
					}
				}
				else{
					responseBuffer.append("0,");
				}

				List<ViewerDimension> dimensions = new ArrayList<ViewerDimension>();
				// Dimensions past this configured cap are neither listed nor handed to the rollup
				// manager.
				maxNoOfDimTovisibleint = ExpenseMapAppProperties.getMaxNoOfDimenstionInDimensionPageToView();
				int counter=0;
				for (TableView tv : dimensionsToDisplay) {
					if (counter < maxNoOfDimTovisibleint) {//allows to view only the configured number of dimensions in the dimension page.
						counter++;
						String dimensionName = tv.getDimension().getName();				
						ViewerDimension dim = viewerCube.getDimension(dimensionName);//TODO either retrieve or construct and putinmap
						dimensions.add(dim);//used to pass to the rollup manager.
						// Each entry is [name, flag, height]. The flag is 0 when the view is
						// expanded and 1 when it is not, and the height is 17 times the preference
						// view height, so a view height of 10 gives 170.
						responseBuffer.append("[\"").append(dimensionName).append("\",").append(tv.isExpanded() ? 0 : 1);
						int cellHeight = tv.getDimensionPreferences().getViewHeight() * 17;
						responseBuffer.append(",").append(cellHeight).append("],");
					}
				}

				//removes the extra commas
				responseBuffer.setLength(responseBuffer.length() - 1);
				// The setLength call cuts exactly one character. That is the comma after the last
				// dimension entry, or the comma after the mode field when the cap is zero.
				responseBuffer.append("]");

				//start dimension rollup process
				CubeRollupManager rollupMgr = new CubeRollupManagerImpl(this, dimensions, zsession, viewerCube);
				// Stored in the session before it starts so that GetDimensionRollup and
				// cancelCubeRollup can reach it; a later GetRootNodesRequest replaces it.
				zsession.setCubeRollupManager(rollupMgr);
				rollupMgr.start();
			}

			else if (subStrs[0].equals("CancelCubeRollupIfRequired")) {
				logger.info("ZSession identity "+zsession); 
				cancelCubeRollup();
			}
			else if (subStrs[0].equals("GetDimensionRollup")) {
				logger.info("ZSession identity "+zsession); 				
				String dimensionName = subStrs[1];
				responseBuffer.append("[\"GetDimensionRollup\",");
				// Needs the manager left in the session by an earlier GetRootNodesRequest. Once
				// getDimCount reaches 0, the total time is logged at debug level.
				responseBuffer.append(zsession.getCubeRollupManager().getDimensionRollupResult(dimensionName));
				responseBuffer.append("]");
				if (zsession.getCubeRollupManager().getDimCount() == 0 && logger.isDebugEnabled()) {
					logger.debug("request", "[GetDimensionRollup]Total time required : "+zsession.getCubeRollupManager().getTimeRequired());
				}
			}
			else if (subStrs[0].equals("CollapseNodeRequest")) {
				TableView tv = zsession.getContextView().getTableView(subStrs[1]);
				// Appends nothing, so the reply is an empty string.
				tv.collapseNode(Integer.parseInt(subStrs[2]));
				invalidateCacheView(subStrs[1]);
				ClickTrace.doTrace("COLLAPSE_LEVEL_EVENT", null, zsession);
			}
			else if (subStrs[0].equals("ExpandNodeRequest")) {
				responseBuffer.append("[\"ExpandNodeRequest\",");
				int nodeId = Integer.parseInt(subStrs[2]);
				TableView tv = zsession.getContextView().getTableView(subStrs[1]);
				// Child begin index 1 is passed to getNode when the expanded node is fetched.
				tv.expandNode(nodeId);
				ClickTrace.doTrace("EXPAND_LEVEL_EVENT", null, zsession);
				buildAJAXStrForDimensionNode(this.viewerCube, tv, nodeId, null, 0, 1, responseBuffer);
				invalidateCacheView(subStrs[1]);
				responseBuffer.append("]");
			}

			else if (subStrs[0].equals("MinimizeDimensionRequest")) {
				TableView tv = zsession.getContextView().getTableView(subStrs[1]);
				// Minimizing collapses the view and records the minimized flag in its preferences;
				// the reply is empty.
				tv.setExpanded(false);
				tv.getDimensionPreferences().setMinimized(true);
				invalidateCacheView(subStrs[1]);
				ClickTrace.doTrace("MINIMIZE_DIMENSION_EVENT", null, zsession);
			}
			else if (subStrs[0].equals("MaximizeDimensionRequest")) {

				// The view is expanded and unminimized before buildAjaxStrForDimensionRollup runs.
				// Because tv.isExpanded is then true, that method fetches the real root node
				// instead of writing a placeholder.
				invalidateCacheView(subStrs[1]);

				zsession.getContextView().getTableView(subStrs[1]).setExpanded(true);
				responseBuffer.append("[\"MaximizeDimensionRequest\",");			
				String dimensionName = subStrs[1];
				ViewerDimension dim = viewerCube.getDimension(dimensionName);

				TableView tv = zsession.getContextView().getTableView(dimensionName);
				tv.getDimensionPreferences().setMinimized(false);
				buildAjaxStrForDimensionRollup(dim, tv, responseBuffer);
				responseBuffer.append("]");
				ClickTrace.doTrace("MAXIMIZE_DIMENSION_EVENT", null, zsession);
			}
			else if (subStrs[0].equals("hideBreadCrumb"))
			{				
				// new Boolean(String) is true only for "true" in any case, so any other text shows
				// the breadcrumbs and replies with them refreshed.
				zsession.setIsBreadCrumbHidden(new Boolean(subStrs[1]));

				if(!(new Boolean(subStrs[1])))
				{
					responseBuffer.append("[\"ShowBreadCrumb\",");
					responseBuffer.append(viewerCube.refreshBreadcrumbs());
					responseBuffer.append(",\"").append(zsession.getIsBreadCrumbHidden()).append("\"");
					responseBuffer.append("]");
				}
				else
				{
					responseBuffer.append("[\"HideBreadCrumb\",");
					responseBuffer.append("true");
					responseBuffer.append("]");
				}
			}

			else if (subStrs[0].equals("SwapDimensionRequest")) {
				String dimId = subStrs[1];
				ContextView contextView = zsession.getContextView();
				// The session is attached to the context view before swapReport runs. Token 1 is
				// the dimension id, and token 2 is a bookmark id, read only when there are exactly
				// three tokens.
				contextView.setZSession(zsession);
				contextView.swapReport(dimId);
				//To check whether the applied Bookmark Crosstab or not
				String bkid ="";
				if(subStrs.length == 3 ){
					bkid = subStrs[2];
				}
				boolean isCrosstab = checkForCrosstab(bkid);
				int i = 0;
				if(isCrosstab)
					i =1;
				responseBuffer.append("[\"SwapDimensionRequest\","+i+"]");
			}
			      else if (subStrs[0].equals("SetResizeCapArea")) 
            {
              String resize = subStrs[1];              
              // Parsed the same way as in hideBreadCrumb; the reply echoes the parsed value rather
              // than the raw token.
              zsession.setResizeCapArea (Boolean.valueOf(resize));
              responseBuffer.append("[\"SetResizeCapArea\",").append(Boolean.valueOf(resize).booleanValue()).append("]");              
            }

		}catch(Exception ex){
			logger.error("request","AJAX request failed for query: " + queryStr, ex );
			// For a BaseEmException, the message is replaced by the localized text for its key and
			// the reference id by its own id; other exceptions keep getMessage and "none".
			String message = ex.getMessage();
			String logId = "none";
			if (ex instanceof BaseEmException) {
				BaseEmException ce = (BaseEmException)ex;         
				message = Il8nErrorUtil.getLocalizedMessage( ce.getIl8nKey(), locale);
				logId = ce.getId();
			}
			// Discards anything already appended, so a failing command never returns a half-built
			// array.
			responseBuffer = null;
			responseBuffer = new StringBuilder();
			responseBuffer.append("[\"Error\",");
			responseBuffer.append("\"Error Reference Id: "+logId+"\",");
			responseBuffer.append("\""+EncodeUtil.htmlEncode(message)+"\"");
			responseBuffer.append("]");
		}

		return responseBuffer.toString();
	}

	/**	 
	 * Cancel rollup processor
	 */
	private void cancelCubeRollup() {
		// Does nothing when the session holds no manager, and it does not remove the cancelled
		// manager from the session.
		logger.info("Cancelling cube rollup");
		if (zsession.getCubeRollupManager()!=null) {
			zsession.getCubeRollupManager().cancel();
		}
	}
	
	/**
	 * check for Crosstab 
	 * @param bkid bookmark id
	 * @return true if the bookmark is a hidden crosstab bookmark
	 */
	private boolean checkForCrosstab(String bkid){
		boolean res = false;
		EMBookmark emBookmark = null;
		// A blank id skips the lookup and yields false. Only a bookmark that is both STATUS_HIDDEN
		// and CROSSTAB_DEFINED yields true, and in that case it also clears both last-bookmark ids
		// in the session.
		if(StringUtils.isNotBlank(bkid)){
			emBookmark = BookmarkServiceFactory.getBookmarkService().getBookmarkById(bkid);
			if(emBookmark != null
					&& EMBookmarkStatus.STATUS_HIDDEN.equals(emBookmark.getStatus())
					&& EMBookmarkType.CROSSTAB_DEFINED.equals(emBookmark.getType())){
				res = true;               
				//resetting  the Bookmark
				zsession.setLastBookmarkID(null);
				zsession.setLastSelectedBookmarkID(null);

			}
		}
		return res;
	}

	/**
	 *  @param dimension
	 *  @param tv
	 * 	@param resultBuffer
	 */
	public boolean buildAjaxStrForDimensionRollup(ViewerDimension dimension, TableView tv, StringBuilder resultBuffer){
		// Writes the dimension fields without enclosing brackets; the caller supplies them. On a
		// cube error, only the header and the error array [1,"message"] are written and false is
		// returned. Otherwise paging, description, snapshot flag, row header, feedback menu,
		// layout, column headings and the node tree follow, and true is returned.
		boolean isError = false;
		String errorStr = "";
		ViewerTreeNode rootNode = null;
		String xofy = "";
		if (tv.isExpanded()) {
			try {
				rootNode = viewerCube.getRootNode(dimension.getId());
				xofy = rootNode.getRowHeader(zsession.getUser().getLocale());
			} catch (CubeException e) {
				logger.error("buildAjaxStrForDimensionRollup", e.getMessage(), e);
				isError = true;
				// An empty result set while a bookmark is applied gets a bookmark-specific message
				// key; any other cube error is localized from the exception.
				if ("errkey.lmyra.empty.resultset".equalsIgnoreCase(e.getIl8nKey()) && viewerCube.getBookmarkId() != null) {
					errorStr = Il8nErrorUtil.getLocalizedMessage("errkey.lmyra.empty.resultset.bookmark", zsession.getUser().getLocale());
				} else {
					// If any other error
					errorStr = Il8nErrorUtil.getLocalizedMessage(e, zsession.getUser().getLocale());
				}
			}
		}
		// The leading 2 is followed by the HTML-encoded display name, the dimension id and its
		// colour encoding, each quoted.
		resultBuffer.append("2,\"");

		resultBuffer.append(EncodeUtil.htmlEncode(dimension.getDisplayName())).append("\",\"");

		resultBuffer.append(dimension.getId()).append("\",\"");

		resultBuffer.append(dimension.getColorEncoding()).append("\",");
		//for errOjbject
		resultBuffer.append("[");
		//error status
		resultBuffer.append((isError) ? 1 : 0).append(",");
		//error message
		resultBuffer.append("\"").append(errorStr).append("\"");
		resultBuffer.append("]");

		if (!isError) {
			resultBuffer.append(",\"");
			if (tv.isExpanded()) {
				resultBuffer.append(tv.isPagingEnabled());
			}
			else {
				resultBuffer.append("false");
			}
			resultBuffer.append("\",");
			//for pagingInfo  begin
			resultBuffer.append("[");
			// Paging values exist only for an expanded view, where the root node was fetched; a
			// collapsed view writes an empty array.
			if (tv.isExpanded()) {
				//pageIndex, noOfRecords, noOfRecordsPerPage
				int[] pagingInfo = rootNode.getPagingInfo();
				resultBuffer.append(pagingInfo[0]).append(",").append(pagingInfo[1]).append(",").append(pagingInfo[2]);
			}
			//end of pagingInfo
			resultBuffer.append("],");

			String description="";
			if(dimension.getDescription()!=null)
				description= dimension.getDescription().trim() ;

			// The description is trimmed and its double quotes become &quot; so it cannot end the
			// quoted field early.
			resultBuffer.append("\"").append(escapeQuotes(description)).append("\",\"");
			resultBuffer.append((dimension.isRowSnapshotEnabled()) ? 1 : 0).append("\",\"");
			resultBuffer.append(xofy);
			resultBuffer.append("\"");
			//feedback menu string
			viewerCube.buildFeedbackMenuStr(dimension.getId(), resultBuffer);
			//data related to maximize dimension
			resultBuffer.append(",");
			// 0 marks an expanded view and 1 a collapsed one, the same inversion
			// GetRootNodesRequest uses.
			resultBuffer.append((tv.isExpanded() ? 0 : 1));
			resultBuffer.append(",");
			resultBuffer.append(dimension.getViewHeight());
			resultBuffer.append(",");

			//begin preparing columns string
			PropertyHeading headings[] = dimension.getPropertyHeadings();
			resultBuffer.append("[");
			for (int j = 0; j < headings.length; j++) {
				// Every heading takes its order from the cube, and the seventh field is always 0.
				// buildAjaxStringForNode instead marks the column being sorted with 1.
				int order = viewerCube.getSortOrderByProperty(dimension.getId(), headings[j].getId() ,headings[j].getType());
				//property name, link type, sortable ,property type, property id,order
				resultBuffer.append("[\"").append(headings[j].getName()).append("\",\"");
				resultBuffer.append(headings[j].getLinkType()).append("\",\"");
				resultBuffer.append((headings[j].isSortable()) ? 1 : 0).append("\",\"");
				resultBuffer.append(headings[j].getType()).append("\",\"");
				resultBuffer.append(headings[j].getId()).append("\",\"");
				resultBuffer.append(order).append("\",\"");
				resultBuffer.append(0).append("\"");
				resultBuffer.append("]");
				if ((j + 1) != headings.length)
					resultBuffer.append(",");
			}
			resultBuffer.append("]");
			//end preparing columns string

			//append dummy root node for the dimension
			if (!tv.isExpanded()){
				// A collapsed view never fetched rootNode, so a placeholder root named after the
				// dimension stands in.
				buildDummyRootNode(dimension.getDisplayName(), dimension.getPropertyHeadings(), resultBuffer);
			}
			else{
				// The recursion starts with a null parent, which writes the root record followed
				// by any loaded children.
				buildAJAXStrFromNode(null, rootNode, resultBuffer, dimension.getId());
			}
		}
		return (!isError);
	}// end buildAjaxStrForDimensionRollup


	/**
	 * The placeholder has node id "0", child flag 0 and type 1. Its values are the display name in
	 * the full_nm column and &nbsp; in the rest, with an empty checked-id field last.
	 */
	private void buildDummyRootNode(String dimensionDisplayName, PropertyHeading[] properties, StringBuilder resultBuffer) {
		resultBuffer.append(",\"");
		resultBuffer.append(dimensionDisplayName).append("\",");
		resultBuffer.append("\"").append(0).append("\",");//nodeID
		resultBuffer.append("0,");//flag for childCount
		resultBuffer.append(1).append(",");//type for the node
		List<String> list = new ArrayList<String>(properties.length);
		for (int i = 0; i < properties.length; i++) {
			if (properties[i].getName().equalsIgnoreCase("full_nm"))
				list.add(dimensionDisplayName);
			else
				list.add("&nbsp;");
		}

		buildAJAXStrFromArray(list, resultBuffer, true, "");

	}

	/**
	 * builds ajax array string for given node
	 * @param parent
	 * @param node
	 * @param resultBuffer
	 * @param dimensionName
	 */
	private void buildAJAXStrFromNode(ViewerTreeNode parent, ViewerTreeNode node, StringBuilder resultBuffer, String dimensionName) {
		// The dimensionName argument is used as the key into both checkedNodeMap and the cube;
		// callers pass the dimension id. Each record begins with a comma so it attaches to
		// whatever precedes it: ,"name","id",childFlag,type,[values...,"checkedId"].
		Set<Integer>  checkedIds = null;
		if(this.checkedNodeMap != null)
			checkedIds = this.checkedNodeMap.get(dimensionName);

		//name
		resultBuffer.append(",\"");
		// A virtual sum node under a non-root parent shows the parent's paging triple as its name,
		// for example "2:57:25".
		if (node.getNodeType().equals(TreeNode.NodeType.NODE_TYPE_VIRTUAL_SUM_OF_VISIBLE_CHILDREN) && parent.getId() > 0) {
			int[] nodePageInfo = parent.getPagingInfo();
			resultBuffer.append(nodePageInfo[0]).append(":").append(nodePageInfo[1]).append(":").append(nodePageInfo[2]);
		} else {
			resultBuffer.append(EncodeUtil.encodeHTMLSensitiveChar(escapeQuotes(node.getName())));
		}


		//to check if the node has been filtered
		String nodeStr = ""; 
		// The node's id goes into the last slot of its value array only when it is ticked in this
		// dimension's set; otherwise that slot is empty.
		if ( checkedIds != null) {
			if (node.isCheckedNode(checkedIds)) {
				nodeStr = String.valueOf(node.getId());
			}
			else{
				nodeStr = "";
			}
		}
		//id
		resultBuffer.append("\",\"");
		resultBuffer.append(node.getId()).append("\",");


		ViewerTreeNode[] children = node.getChildren();
		//hasChildren: 0 -> no children, -1 -> children loaded, 1 -> children not yet loaded
		if (node.getActualChildrenCount() == 0) {
			resultBuffer.append("0,");
		} else if (children != null) {
			resultBuffer.append("-1,");
		} else if (node.getActualChildrenCount() > 0 && children == null) {
			resultBuffer.append("1,");
		}

		// Changes the node's own type, so the large-node type remains on the node after this call.
		if (viewerCube.isLargeNode(dimensionName, node.getId()))
			node.setNodeType(TreeNode.NodeType.NODE_TYPE_DIMENSION_LARGE);

		//type
		resultBuffer.append(node.getNodeType().getIntValue()).append(",");

		List<String> nodeValues = node.getPropertyValues(false, true, zsession.getUser().getLocale(), zsession, dimensionName);
		buildAJAXStrFromArray(nodeValues, resultBuffer, true, nodeStr);
		// Loaded children add ,1 and the node's paging triple, then each child record followed by
		// ,0, or ,-1 after the last one. Two children under paging 0,25,10 give
		// ...,1,0,25,10,<child1>,0,<child2>,-1.
		if (children != null) {
			resultBuffer.append(",");
			resultBuffer.append(1);
			resultBuffer.append(",");
			//pageIndex, noOfRecords, noOfRecordsPerPage
			int[] nodePageInfo = node.getPagingInfo();
			resultBuffer.append(nodePageInfo[0]).append(",").append(nodePageInfo[1]).append(",").append(nodePageInfo[2]);
			for (int i = 0; i < children.length; i++) {
				buildAJAXStrFromNode(node, children[i], resultBuffer, dimensionName);
				if (i != children.length - 1) {
					resultBuffer.append(",");
					resultBuffer.append(0);
				} else {
					resultBuffer.append(",");
					resultBuffer.append(-1);
				}
			}
		}
	}	

	/**
	 * Disables the view cache of the given dimension.
	 * @param dimensionName
	 */
	private void invalidateCacheView(String dimensionName) throws Exception {
		// Turns off the view cache of one dimension's table view only; the session-level flag is
		// untouched.
		TableView tv = zsession.getContextView().getTableView(dimensionName);
		tv.setUseViewCache(false);
	}

	/**
	 * Disables the view cache of the session and of all dimensions.
	 */
	private void invalidateCacheView() throws Exception {
		// Turns off the session flag and the flag of every table view in the context view.
		zsession.setUseViewCache(false);
		for (TableView tv : zsession.getContextView().getTableViews()) {
			tv.setUseViewCache(false);
		}
	}

	/**
	 *  builds ajax string for given array list
	 * @param list
	 * @param resultBuffer
	 * @param brackets
	 * @param nodeId pass dummy node id in case of dummy node
	 */
	private void buildAJAXStrFromArray(List<String> list, StringBuilder resultBuffer, boolean brackets, String nodeId) {
		// Each value is quoted, with blank values written as &nbsp; and double quotes escaped. For
		// example, ["A",""] with nodeId "7" gives ["A","&nbsp;","7"].
		if (!list.isEmpty()) {
			if (brackets)
				resultBuffer.append("[");

			resultBuffer.append("\"");
			String content = list.get(0);
			resultBuffer.append(StringUtils.isNotBlank(content) ? escapeQuotes(content) : "&nbsp;");
			resultBuffer.append("\"");
			for (int i = 1; i < list.size(); i++) {
				resultBuffer.append(",");
				resultBuffer.append("\"");
				content = list.get(i);
				resultBuffer.append(StringUtils.isNotBlank(content) ? escapeQuotes(content) : "&nbsp;");
				resultBuffer.append("\"");
			}

			// The nodeId always comes last, even when it is the empty string used for placeholders
			// and unticked nodes.
			resultBuffer.append(",").append("\"").append(nodeId).append("\"");
			if (brackets)
				resultBuffer.append("]");
		} else {
			// An empty list writes the bare word null, and nodeId is dropped.
			resultBuffer.append("null");
		}
	}

	/**
	 *builds ajax string for node
	 * @param cube
	 * @param tv
	 * @param nodeId
	 * @param prop
	 * @param order
	 * @param childBeginIndex
	 * @param resultBuffer
	 * @throws CubeException
	 */
	private void buildAJAXStrForDimensionNode(ViewerCube cube, TableView tv, int nodeId, String prop, int order, int childBeginIndex, StringBuilder resultBuffer)
	throws CubeException {
		// The node is fetched starting its children at childBeginIndex, which is how scrolling and
		// expanding pick their child window.
		ViewerDimension dim = cube.getDimension(tv.getDimension().getName());
		ViewerTreeNode node = cube.getNode(dim.getId(), nodeId, childBeginIndex);
		//prepare ajax for node
		buildAjaxStringForNode(cube, tv, nodeId, prop, order, resultBuffer, dim, node);
	}// end method buildAJAXStrForDimensionNode

	/**
	 * 
	 * @param cube
	 * @param tv
	 * @param nodeId
	 * @param prop
	 * @param order
	 * @param resultBuffer
	 * @param dim
	 * @param node
	 */
	private void buildAjaxStringForNode(ViewerCube cube, TableView tv, int nodeId, String prop, int order, StringBuilder resultBuffer, ViewerDimension dim,
			ViewerTreeNode node) {
		// Writes
		// "dimId","nodeId",snapshotFlag,"rowHeader","pagingEnabled",[paging],"description",[headings],
		// followed by the node tree. Unlike the rollup form, the description goes out without
		// quote escaping.
		String xofy = node.getRowHeader(zsession.getUser().getLocale());
		resultBuffer.append("\"").append(dim.getId()).append("\",\"");
		resultBuffer.append(nodeId).append("\",");
		resultBuffer.append((dim.isRowSnapshotEnabled()) ? 1 : 0).append(",\"");
		resultBuffer.append(xofy).append("\",");
		resultBuffer.append("\"");
		resultBuffer.append(tv.isPagingEnabled());
		resultBuffer.append("\",");
		//for pagingInfo  begin
		//pageIndex, noOfRecords, noOfRecordsPerPage
		int[] pagingInfo = node.getPagingInfo();
		resultBuffer.append("[").append(pagingInfo[0]).append(",").append(pagingInfo[1]).append(",").append(pagingInfo[2]).append("],");
		//end of pagingInfo
		String description="";
		if(dim.getDescription()!=null)
			description= dim.getDescription().trim() ;
		resultBuffer.append("\"").append(description).append("\",");

		//begin preparing columns string
		PropertyHeading headings[] = dim.getPropertyHeadings();
		resultBuffer.append("[");
		for (int j = 0; j < headings.length; j++) {
			//If the property is sort property then send the passed order else send the order from cube.
			int ordered = 1;
			int sortOrder = order;
			if (!headings[j].getId().equals(prop)) {
				sortOrder = cube.getSortOrderByProperty(dim.getId(), headings[j].getId() ,headings[j].getType());
				ordered = 0;
			}
			//property name, link type, sortable ,property type, property id,order,ordered
			resultBuffer.append("[\"").append(headings[j].getName()).append("\",\"");
			resultBuffer.append(headings[j].getLinkType()).append("\",\"");
			resultBuffer.append((headings[j].isSortable()) ? 1 : 0).append("\",\"");
			resultBuffer.append(headings[j].getType()).append("\",\"");
			resultBuffer.append(headings[j].getId()).append("\",\"");
			resultBuffer.append(sortOrder).append("\",\"");
			resultBuffer.append(ordered).append("\",\"");
			// The eighth heading field repeats the dimension's minimized flag as 1 or 0.
			resultBuffer.append((dim.isMinimized()) ? 1 : 0).append("\"");
			resultBuffer.append("]");
			if ((j + 1) != headings.length)
				resultBuffer.append(",");
		}
		resultBuffer.append("]");
		//end preparing columns string
		buildAJAXStrFromNode(null, node, resultBuffer, dim.getId());
	}

	/**
	 * builds ajax string for dimension
	 * @param cube
	 * @param tv
	 * @param nodeId
	 * @param prop
	 * @param order
	 * @param resultBuffer
	 * @throws CubeException
	 */
	private void buildAJAXStrFromDimension(ViewerCube cube, TableView tv, int nodeId, String prop, int order, StringBuilder resultBuffer)
	throws CubeException {
		ViewerDimension dim = cube.getDimension(tv.getDimension().getName());
		// When the dimension is missing or hidden, nothing is appended and the reply holds only
		// the command prefix.
		if (dim != null && dim.isVisible()) {
			// This uses the boolean-argument getNode, while buildAJAXStrForDimensionNode passes a
			// child begin index.
			ViewerTreeNode node = cube.getNode(dim.getId(), nodeId, false);
			//prepare ajax for node
			buildAjaxStringForNode(cube, tv, nodeId, prop, order, resultBuffer, dim, node);
		}
	}

	private static String escapeQuotes(String string) {
		// Null and empty strings are returned unchanged.
		if(null == string || string.length()<1)
			return string;
		// NUL characters become spaces before any quote is replaced.
		string = string.replace('\0', ' '); 
		StringBuilder res = new StringBuilder("");
		// With delimiters returned as tokens, each double quote arrives alone and becomes &quot;,
		// so 5"x becomes 5&quot;x.
		StringTokenizer tokenizer = new StringTokenizer(string,"\"",true);
		while(tokenizer.hasMoreTokens()){
			String token = tokenizer.nextToken();
			if(token.equals("\""))
				res.append("&quot;");
			else{
				res.append(token);
			}
		}
		return res.toString();
	}
}
