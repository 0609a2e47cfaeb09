/*
 * Builds tree and chart data for dashboard panels from an OLAP cube. getNode gathers session,
 * table-view, preference and measure settings into a TreeNodeAttributes, asks the OLAP service for
 * one dimension rollup and wraps the result in a ViewerTreeNode. Along the way it may store a
 * default sort on the table view and filter totals on the session. createDataset walks such a
 * tree, keeping the nodes one level below its root plus virtual "sum of hidden children" nodes,
 * and turns them into a chart dataset with labels and extra properties. Other public methods
 * rebuild a session from a bookmark, build column headings and pick the measures a user may see on
 * a panel.
 */
package com.melnenix.viewer.dashboards;

import com.melnenix.service.cube.CubeServiceProvider;
import com.melnenix.service.cube.data.Cube;
import com.melnenix.service.cube.data.DetailColumn;
import com.melnenix.service.cube.data.Dimension;
import com.melnenix.service.cube.data.DimensionNode;
import com.melnenix.service.cube.data.DimensionNodeLeafDetail;
import com.melnenix.service.cube.data.Measure;
import com.melnenix.service.cube.data.SortAttribute;
import com.melnenix.service.cube.data.TreeNode;
import com.melnenix.service.cube.data.TreeNodeAttributes;
import com.melnenix.service.cube.exception.CubeException;
import com.melnenix.service.cube.logic.FilterService;
import com.melnenix.viewer.core.PropertyHeading;
import com.melnenix.viewer.core.ViewerCube;
import com.melnenix.viewer.core.ViewerTreeNode;
import com.melnenix.viewer.i18n.CustomLocalizationFactory;
import com.melnenix.viewer.i18n.intf.MetadataNameResolver;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.cubem.model.ColumnMeta;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.model.CubemACLUtil;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.EMBookmark;
import com.dorsavik.cubem.model.EMDimensionAttributePreferences;
import com.dorsavik.cubem.model.EMDimensionPreferences;
import com.dorsavik.cubem.model.MeasureMeta;
import com.dorsavik.cubem.util.CubemUtil;
import com.dorsavik.expensemap.dashboard.model.DashboardPanelMeasures;
import com.dorsavik.expensemap.dashboard.model.DashboardPanelPreferences;
import com.dorsavik.expensemap.framework.exception.ParserException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;
import com.dorsavik.expensemap.view.BookMarkUtil;
import com.dorsavik.expensemap.view.BreadCrumbUtil;
import com.dorsavik.expensemap.view.CubeUtil;
import com.dorsavik.expensemap.view.FormatUtil;
import com.dorsavik.expensemap.view.MeasureInfo;
import com.dorsavik.expensemap.view.TableViewUtil;
import com.dorsavik.expensemap.view2.TableView;
import com.dorsavik.expensemap.view2.ZSession;
import com.dorsavik.util.EncodeUtil;
import com.dorsavik.util.NestedRuntimeException;

import ilog.views.chart.data.IlvDefaultDataSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Keeps no instance fields; the state it reads and changes lives in the ZSession, its table views
 * and the objects passed in.
 */
public class ChartDataService {

	private static ClassLogger logger = ClassLogger.getInstance(ChartDataService.class) ;
	
	/**
	 * Rebuilds a session from the bookmark against the current session and refreshes its runtime
	 * state. When the breadcrumb dimension roots are set, it returns a duplicate with every
	 * constraint deleted; otherwise it returns the rebuilt session itself. Any exception is logged
	 * and rethrown as NestedRuntimeException.
	 */
	private ZSession getZSessionBookmark(ZSession zs, EMBookmark bk) {
		try {
			ZSession bkZs = BookMarkUtil.genZSession(bk,zs);
			CubeUtil.updateRuntimeStuff(bkZs, false);
			// Starts as the same object and is replaced only when constraints must be removed.
			ZSession bkZsCopy = bkZs;
			
			if(BreadCrumbUtil.areDimRootsSet(bkZs)) {
				// Constraints are deleted on the result of duplicate(), not on bkZs itself.
				bkZsCopy = bkZs.duplicate();
				// we will also need to remove all constraints
				// before proceeding.
				TableViewUtil.deleteAllConstraints(bkZsCopy);
			}			
			
			return bkZsCopy;
		}
		catch(Exception e) {
			// Logged under the name of the public caller, getViewerCubeForBookmark.
			logger.error("getViewerCubeForBookmark","Error while rebuilding bookmark for table view: " + e.getMessage(),e);
			throw new NestedRuntimeException("Error while rebuilding bookmark for table view",e);
		}
	}
	
	/**
	 * Failures while rebuilding the bookmark reach the caller as NestedRuntimeException, not as a
	 * checked exception.
	 */
	public ViewerCube getViewerCubeForBookmark(ZSession zs,EMBookmark bk) {
		return new ViewerCube(getZSessionBookmark(zs,bk)) ;
	}
	
	/**
	 * Passes a null export type, so getRecordLimit returns the dimension's effective top-N as the
	 * record limit.
	 */
	public ViewerTreeNode getNode(ZSession zsession, Map<String, Integer> panelFilters, String dimensionName, List<MeasureMeta> measuresToDisplay, int nodeId, int beginIndex, DashboardPanelPreferences panelPrefs, boolean isTableView, Set<Integer> expandedNodes, Set<Integer> collapsedNodes, Map<Integer, Integer> nodeTraverselInfo) throws CubeException {
		return getNode(zsession,panelFilters,dimensionName,measuresToDisplay,nodeId,beginIndex,panelPrefs,isTableView,expandedNodes,collapsedNodes,nodeTraverselInfo,null);
	}

	/**
	 * A nodeId of 0 means the rollup starts at the dimension root; beginIndex and the record limit
	 * page the rows. isTableView chooses between the table expand rules, which use stored
	 * expand/collapse state, and the chart rules, which fetch one level. exportType only affects
	 * the record limit. Cube and OLAP service failures surface as CubeException.
	 */
	public ViewerTreeNode getNode(ZSession zsession, Map<String, Integer> panelFilters, String dimensionName, List<MeasureMeta> measuresToDisplay, int nodeId, int beginIndex, DashboardPanelPreferences panelPrefs, boolean isTableView, Set<Integer> expandedNodes, Set<Integer> collapsedNodes, Map<Integer, Integer> nodeTraverselInfo, String exportType) throws CubeException {
		ACUser user = zsession.getUser();
		CubeMeta cubeMeta = zsession.getCubeMeta();
		TableView tv = zsession.getContextView().getTableView(dimensionName);
		DimensionMeta dimMeta = tv.getDimension();
		EMDimensionPreferences dimPrefs = tv.getDimensionPreferences();
		Cube cube = CubeServiceProvider.getCubeService().getCube(cubeMeta.getId());
		Dimension dimension = cube.getDimension(dimensionName);
		Set<MeasureMeta> allMeasures = zsession.getCubeMeta().getDimensionByName(dimensionName).getMeasureMetas();
		List<MeasureMeta> allCalculatedMeasures = zsession.getCubeMeta().getCalculatedMeasures();
		// Hybrid measures come from the dimension's measures plus the cube's calculated measures
		// for this user; a non-empty set changes how the chart path expands nodes below.
		Set<MeasureInfo> hybridMeasures = CubemUtil.getHybridMeasures(cube, allMeasures, allCalculatedMeasures, zsession.getUser());
		int rootNodeLevel = 0;
		
		// For nodeId 0 the root level stays 0; otherwise the level is read from the node in the
		// cube.
		if(nodeId > 0) {
			DimensionNode rootNode = CubeServiceProvider.getCubeService().getNode(cube, dimension, nodeId);
			rootNodeLevel = rootNode.getLevel();
		}
		TreeNodeAttributes attr = new TreeNodeAttributes();
		attr.setVirtualCurrencyConversionFactor(zsession.getVirtualCurrencyConversionFactor());
		attr.setLocale(zsession.getUser().getLocale());
		attr.setDimensionName(dimMeta.getName());
		MetadataNameResolver nameResolver = CustomLocalizationFactory.getInstance(zsession.getUser().getLocale());
		String dimensionDisplayName = nameResolver.getDimensionDisplayName(dimMeta);
		// Falls back to the internal dimension name when no localized name resolves.
		attr.setDimensionDisplayName(dimensionDisplayName!=null?dimensionDisplayName:dimMeta.getName());
		attr.setRootNodeId(nodeId);
		attr.setRootLevel(rootNodeLevel);
		attr.setUsername(user.getName());
		attr.setBeginIndex(beginIndex);
		attr.setLimit(getRecordLimit(exportType, dimPrefs));

		attr.setTotalDimensionLevels(dimension.getLevels());
		
		// Only measures with masking enabled are registered as dynamic mask measures.
		for(MeasureMeta measurePref: measuresToDisplay) {
			if (measurePref.isEnableMaskMeasure()) {
				attr.addDynamicMaskMeasures(CubeUtil.genMeasureInfo(measurePref, zsession.getVirtualCurrencySymbol()));
			}
		}

		for (Measure measure : CubemUtil.getMeasuresWithCurrencyConverionInfo(cube, zsession.getCubeMeta())) {
			attr.addMeasure(measure);
		}
		
		for (MeasureInfo measureInfo : hybridMeasures) {
			attr.addHybridMeasure(measureInfo);
		}
		// Base filter comes from the session's leaf constraints on the cube.
		String sqlFilterClause = FilterService.getInstance().getLeafConstraintClause(cube, zsession, false, true);
		
		// Each panel filter maps a dimension name to a node id and adds a condition limiting that
		// dimension to the node's leaf ids. A non-blank base clause is extended with " AND ";
		// otherwise the panel conditions form the whole clause after " WHERE ".
		if(panelFilters != null && panelFilters.size() > 0) {
			StringBuilder sb  = new StringBuilder();
			for(String dimName: panelFilters.keySet()) {
				buildSqlWhereClause(cube, dimName, panelFilters.get(dimName), sb);
			}
			if(sqlFilterClause != null && sqlFilterClause.trim().length() != 0) {
				sqlFilterClause = sqlFilterClause + " AND " + sb.toString();
			}
			else {
				sqlFilterClause = " WHERE " + sb.toString();
			}
			logger.info("Built sqlWhereClause for dim " + dimensionName + ": " + sqlFilterClause);
		}
		attr.setFilterSqlWhereClause(sqlFilterClause);
		SortAttribute sortAttribute = tv.getSortAttribute();
		// When the view has no sort yet, one is built from the dimension preferences and stored on
		// the view, so later calls reuse it. If neither a sort measure nor a sort column is
		// preferred, the sort column name is empty, as in ViewerCube.
		if(null == sortAttribute)
		{
			sortAttribute = new SortAttribute();
			ColumnMeta sortMeColumn = dimPrefs.getSortByColumn();
			MeasureMeta sortMeMeasure = dimPrefs.getSortByMeasure();
	        // sort by the preferred measure if there is one, otherwise by the preferred column
	        if(sortMeMeasure != null)
	        {
				 sortAttribute.setMeasure(true);
				 sortAttribute.setSortColumnName(sortMeMeasure.getName());
			}
	        else
	        {
		        sortAttribute.setMeasure(false);
				sortAttribute.setSortColumnName(sortMeColumn != null ? sortMeColumn.getName() : "");	        	
	        }
			// Ascending is the negation of the descending preference.
			sortAttribute.setAscendingSort(!dimPrefs.isSortDescending());
			
			tv.setSortAttribute(sortAttribute);
		}
	     							
		attr.setSortAttribute(sortAttribute);
		
		if(isTableView)
		{
			// expand one level beyond the preferred expand levels, capped at the dimension depth
			int levelsToExpand = dimPrefs.getExpandLevels() + 1;
			
			// Example: expandLevels 2 in a 3-level dimension gives 3; expandLevels 3 gives 4,
			// capped to 3.
			if(levelsToExpand > dimension.getLevels())
			{
				levelsToExpand = dimension.getLevels();
			}
			
			attr.setDefaultExpandLevel(levelsToExpand);	
			attr.setDesiredLevel(levelsToExpand);
			
			// Expanded nodes are the union of the view's stored list and the caller's extra set;
			// collapsed nodes are built the same way below.
			for(int expandedNode: tv.getExpandedList())
			{
				attr.addExpandedNode(expandedNode);
			}
			
			if(expandedNodes!=null){
				for(int node: expandedNodes)
				{
					attr.addExpandedNode(node);
				}	
			}
			
			for(int collapsedNodeId: tv.getCollapsedList())
			{
				attr.addCollapsedNode(collapsedNodeId);
			}
			
			if(collapsedNodes!=null){
				for(int node: collapsedNodes)
				{
					attr.addCollapsedNode(node);
				}	
			}
			
			// The view's traversal info goes in first, so caller entries with the same node id
			// overwrite it.
			attr.getNodeTravelsalInfo().putAll(tv.getNodeTraversalInfo());
			
			if(nodeTraverselInfo != null){
				attr.getNodeTravelsalInfo().putAll(nodeTraverselInfo);
			}
	
			// When any expanded node sits at or below the desired level, the desired level moves
			// one past the deepest expanded node. Example: levelsToExpand 2 and deepest expanded
			// node at level 3 gives desired level 4, while the default expand level stays 2.
			if(attr.getExpandedNodeCount() > 0) {
				int maxLevelForExpandedNodes = getMaxLevelOfExpandedNode(cubeMeta.getId(), dimension.getName(), attr.getExpandedNodes());
				if(levelsToExpand <= maxLevelForExpandedNodes) {
					levelsToExpand = maxLevelForExpandedNodes + 1;
					attr.setDesiredLevel(levelsToExpand);
				}
			}
		}
		else
		{
			if(nodeId == 0) {
				// then expand the root node so we can fetch at least one level
				attr.setDefaultExpandLevel(1);	
				attr.setDesiredLevel(1);
			}

			// for hybrid measures, expand the children of the drilled node
			if(!hybridMeasures.isEmpty()){
				// The level query takes a list, so the drilled node goes in alone; its children
				// are expanded and its paging start is recorded under its id.
				List<Integer> drillNode = new ArrayList<Integer>();
				drillNode.add(Integer.valueOf(nodeId));
				int maxLevelForExpandedNodes = getMaxLevelOfExpandedNode(cubeMeta.getId(), dimension.getName(), drillNode);
				attr.setDesiredLevel(maxLevelForExpandedNodes + 1);
				attr.addExpandChildNodes(nodeId);
				attr.getNodeTravelsalInfo().put(nodeId, beginIndex);
			}
		}
		
		// also add attributes to be displayed for each column..
		
		boolean viewAttributeContainsSortColumn = false;

		// Each viewable attribute is both displayed and populated; the flag records whether one
		// matches the current sort column name, ignoring case.
		for(EMDimensionAttributePreferences viewableAttributeColumnMeta: dimPrefs.getViewableAttributeColumnMetas())
		{
			ColumnMeta meta = viewableAttributeColumnMeta.getColumnMeta();
			DetailColumn column = new DetailColumn();
			column.setName(meta.getName());
			column.setDisplayName(nameResolver.getAttributeDisplayName(meta));			
			column.setDataType(meta.getType() +"");
			column.setDisplayFormat(column.getDisplayFormat());	
			if(meta.getName().equalsIgnoreCase(tv.getSortAttribute().getSortColumnName()))
			{
				// then we can skip re-adding the sortAttribute for population..will be the same...
				viewAttributeContainsSortColumn = true;
			}
			attr.addAttribute(column);
			attr.addAttributeToPopulate(column);
		}
		
		// add the sort column now...
		logger.info(" dimension " + dimension.getDisplayName() + " viewAttributeContainsSortColumn " + viewAttributeContainsSortColumn + " isMeasure " + tv.getSortAttribute().isMeasure());
		// A sort column that is not a measure and not already among the viewable attributes is
		// added only to the columns to populate, not to the displayed attributes.
		if(!viewAttributeContainsSortColumn && !tv.getSortAttribute().isMeasure() && dimPrefs.getSortByColumn() != null)
		{			
			DetailColumn column = new DetailColumn();
		
			ColumnMeta meta = dimPrefs.getSortByColumn();
			column.setName(meta.getName());
			column.setDisplayName(nameResolver.getAttributeDisplayName(meta));			
			column.setDataType(meta.getType() + "");
			column.setDisplayFormat(column.getDisplayFormat());	
			attr.addAttributeToPopulate(column);
		}

		attr.setLocale(zsession.getUser().getLocale());

		// The single rollup call that fills the tree; every setting above must be on attr before
		// it.
		TreeNode rootTreeNode = CubeServiceProvider.getOlapService().getDimensionRollup(dimension, attr, false);			
		// Measure infos keep the order of measuresToDisplay; the flag notes whether any is a
		// percent-based calculated measure.
		MeasureInfo[] measurePrefs = new MeasureInfo[measuresToDisplay.size()];
		boolean percentCalcMeasureDisplayed = false;
		for(int i = 0; i < measuresToDisplay.size(); i++)
		{
			measurePrefs[i] = CubeUtil.genMeasureInfo(measuresToDisplay.get(i), zsession.getVirtualCurrencySymbol());
			if(measuresToDisplay.get(i).isPercentBasedCalculatedMeasure()) {
				percentCalcMeasureDisplayed = true;
			}
		}
		
		// Paging comes from attr, so the wrapper sees the same begin index and limit the rollup
		// used.
		ViewerTreeNode rootNode= new ViewerTreeNode(rootTreeNode,cube.getName(),measurePrefs, attr.getBeginIndex(), attr.getLimt());
		
		if(percentCalcMeasureDisplayed) {
			// in case some of the measures are % based calculated measures,
			// then we need to keep track of their totals here - in
			// the context of the constraints that are set on the cube.
			
			if(nodeId > 0) {
				// the rollup above did not start at the root, so fetch the root node separately
				TreeNode node = CubeServiceProvider.getOlapService().getRootNode(cube, attr);
				setFilterTotalInZSession(zsession, node, cube);
			}
			else {
				// it was already the root which we fetched above..so just reuse it.
				setFilterTotalInZSession(zsession, rootTreeNode, cube);
			}
			
			// Only when a percent measure is shown does every measure info receive the session's
			// top-of-cube and filter totals.
			for(int i = 0; i < measurePrefs.length; i++) {
				MeasureInfo info = measurePrefs[i];
				info.setTopOfCubeTotal(zsession.getTopOfCubeTotals());
				info.setFilterTotal(zsession.getFilterTotals());
			}
		}
		
		return rootNode;
	}
	
	/**
	 * Cases: a null export type or a configured row limit of 0 gives the effective top-N; "Panel",
	 * ignoring case, also gives top-N; "All" gives the configured limit; any other value, blank
	 * included, gives 0. Example: configured limit 5000 and "All" gives 5000.
	 */
	private int getRecordLimit(String exportType,EMDimensionPreferences dimPrefs)
	{
		int noOfRowsToExport = ExpenseMapAppProperties.getDashboardPanelExcelExportRowlimit();
		if(exportType==null || noOfRowsToExport==0)
		    return dimPrefs.getEffectiveTopN();
        else if(exportType!=null && exportType.trim().length()>0)
			if(exportType.equalsIgnoreCase("Panel"))
				return dimPrefs.getEffectiveTopN();
		    else if(exportType.equalsIgnoreCase("All"))
				return noOfRowsToExport;
		return 0;
	}
	
	/**
	 * Appends one condition to the shared builder, preceded by " AND " when the builder already
	 * holds text. Example: dimension Region, node 5 with leaves 11 and 12 appends "Region_ID IN
	 * (11,12)"; the closing parenthesis is written after the last id.
	 */
	private void buildSqlWhereClause(Cube cube , String dimensionName, int nodeId, StringBuilder sb) { 
		if(sb.length() > 0) {
			sb.append(" AND ");
		}
		sb.append(dimensionName + "_ID IN ("); 
		Dimension dimension = cube.getDimension(dimensionName);
		DimensionNode node = CubeServiceProvider.getCubeService().getNode(cube, dimension, nodeId);
		DimensionNodeLeafDetail detail = CubeServiceProvider.getCubeService().getLeafNodes(cube,dimension, node);
		int[] nodeIds = detail.getLeafNodeIds();
		for(int i = 0; i < nodeIds.length; i++) {
			sb.append(nodeIds[i]);
			if(i < nodeIds.length - 1) {
				sb.append(",");
			}
			else {
				sb.append(")");
			}
		}
	}
	
	/**
	 * Maps every cube measure name to the node's value as a double, using 0.0 for a null value,
	 * and replaces the session's filter totals with this map.
	 */
	private void setFilterTotalInZSession (ZSession zsession, TreeNode node, Cube cube) {
		Measure[] measures = cube.getMeasures();
		Map<String, Double> map = new HashMap<String, Double>();
		for(int i = 0; i < measures.length; i++){
			Measure measure = measures[i];
			Number number = node.getMeasureValue(measure);
			if(number!=null){
				map.put(measure.getName(), number.doubleValue());
			}
			else{
			    map.put(measure.getName(),Double.valueOf(0.0d));
			}
		}
		zsession.setFilterTotals(map);
	}

	/**
	 * Used both with the table view's expanded nodes and with a single drilled node on the chart
	 * path.
	 */
	private int getMaxLevelOfExpandedNode(String cubeMetaId, String dimName, List<Integer>expandedNodes)throws CubeException {
		return CubeServiceProvider.getOlapService().getMaxLevelOfExpandedNode(cubeMetaId,dimName,expandedNodes);		
	}
	
	// =============================================================================================
	//
	//    chart methods..
	//
	// =============================================================================================
	
	public IlvDefaultDataSet createDataset(ViewerTreeNode rootNode,
			MeasureMeta measure, int numOfChars, Locale locale,
			String virtualCurrencySymbol, String numberFormat,List<MeasureMeta>allMeasureMeta) {
		
		// Linked maps keep tree-walk order, so data points follow a preorder walk; keys are node
		// id strings, so each node id gives at most one entry.
		final Map<String,List<Object>> measureMap = new LinkedHashMap<String,List<Object>>();
		final Map<String,List<Object>> sumOfRestMap = new LinkedHashMap<String,List<Object>>();
		final List<String> labelVals = new ArrayList<String>();
		
		// Only nodes exactly one level below the root become data points.
		int level = rootNode.getTreeNode().getLevel() + 1;
		addDatasetNodes(rootNode, measureMap, sumOfRestMap, level, measure, allMeasureMeta, numberFormat, virtualCurrencySymbol);
		IlvDefaultDataSet dataset = processDatasetLables(measure, measureMap, sumOfRestMap, labelVals, numOfChars, locale, virtualCurrencySymbol, numberFormat);

		return dataset;
	}
	
	/**
	 * Recursive preorder walk. Each node first gets any measure values the calculated measure
	 * needs; a ParserException is logged and the walk continues. Virtual sum-of-hidden-children
	 * nodes go into sumOfRestMap, dimension nodes at the target level go into measureMap, then the
	 * children are visited.
	 */
	private void addDatasetNodes(ViewerTreeNode treeNode,final Map<String,List<Object>> measureMap,final Map<String,List<Object>> sumOfRestMap, int level, MeasureMeta measure,List<MeasureMeta>allMeasureMeta, String numerFormt, String virtualCurrencySymbol) {

		MeasureInfo info =  CubeUtil.genMeasureInfo(measure, virtualCurrencySymbol);
		try {
           treeNode.getTreeNode().addMeasureValueToTreeNodeIfRequired(info,allMeasureMeta);
		}catch(ParserException e) {
		   logger.error("addDatasetNodes","Error to add required measures for calculated in calculated measure. ",e);
		}
         		
		if(treeNode.getNodeType().equals(TreeNode.NodeType.NODE_TYPE_VIRTUAL_SUM_OF_HIDDEN_CHIDLREN))
		{
			// Entry layout: formatted value string, then node name.
			List<Object> soList = new ArrayList<Object>();
			if(measure.isHybridMeasure()){
				// Hybrid measure values are read from the tree node through the measure info
				// rather than by measure name.
				soList.add(FormatUtil.formatMeasure(info,treeNode.getTreeNode().getHybridMeasureValue(info).doubleValue(),numerFormt));	
			}else{
				soList.add(FormatUtil.formatMeasure(CubeUtil.genMeasureInfo(measure, virtualCurrencySymbol),treeNode.getMeasureValue(measure.getName()),numerFormt));
			}
			soList.add(treeNode.getName());
			sumOfRestMap.put(Integer.valueOf(treeNode.getId()).toString(), soList);
		}
				
		// Entry layout: value as Double at index 0, node id at 1, name at 2; processDatasetLables
		// reads these positions and casts them.
		if(treeNode.getTreeNode().getLevel() == level && (treeNode.getNodeType().equals(TreeNode.NodeType.NODE_TYPE_DIMENSION) || treeNode.getNodeType().equals(TreeNode.NodeType.NODE_TYPE_DIMENSION_LARGE))) {
			List<Object> objList = new ArrayList<Object>();
			if(measure.isHybridMeasure()){
				objList.add(Double.valueOf(treeNode.getTreeNode().getHybridMeasureValue(CubeUtil.genMeasureInfo(measure, virtualCurrencySymbol)).doubleValue()));	
			}else{
				objList.add(new Double(treeNode.getMeasureValue(measure.getName())));
			}	
			objList.add(Integer.valueOf(treeNode.getId()));
			objList.add(treeNode.getName());
			measureMap.put(Integer.valueOf(treeNode.getId()).toString(), objList);
		}
		
		ViewerTreeNode[] children = treeNode.getChildren();
		
		// A null children array ends the walk at this node.
		if(children != null) {
			for(ViewerTreeNode child: children) {
				addDatasetNodes(child, measureMap, sumOfRestMap, level,measure,allMeasureMeta,numerFormt,virtualCurrencySymbol);
			}
		}	
		
	}
	
	/**
	 * Builds y values and x labels in map order. Min and max start at 0, so min is never above 0
	 * and max never below 0: values 5 and 8 give min 0 and max 8. labelVals arrives empty from
	 * createDataset, so its entries line up with yValues.
	 */
	private IlvDefaultDataSet processDatasetLables(MeasureMeta measure, final Map<String, List<Object>> measureMap, final Map<String, List<Object>> sumOfRestMap, final List<String> labelVals, int numOfChars, Locale locale, String virtualCurrencySymbol, String numerFormat) {

		final MetadataNameResolver nameResolver = CustomLocalizationFactory.getInstance(locale);
		
		MeasureInfo measureInfo = CubeUtil.genMeasureInfo(measure, virtualCurrencySymbol);		
		double[] yValues = new double[measureMap.size()];
		double minValue = 0; 
		double maxValue = 0;
		String[] xLables = new String[measureMap.size()]; 
		Iterator<Map.Entry<String, List<Object>>> itr = measureMap.entrySet().iterator();
		int count = 0;
		while (itr.hasNext()) {
			final Map.Entry<String, List<Object>> entry = itr.next();
			final List<Object> objList = entry.getValue();
			double measureVal = ((Double)objList.get(0)).doubleValue();
			minValue = Math.min(minValue, measureVal); 
			maxValue = Math.max(maxValue, measureVal);
			xLables[count] = (String) objList.get(2);
			yValues[count] = measureVal;
			// Label value layout is measure display name, encoded full node name, formatted value
			// and node id, separated by colons; it uses the name before truncation.
			labelVals.add(TableViewUtil.decode(nameResolver.getMeasureDisplayName(measure)) + ":" + EncodeUtil.encodeInput(xLables[count]) + ":" + FormatUtil.formatMeasure(measureInfo, measureVal, numerFormat) + ":" + objList.get(1).toString());
			xLables[count] = getNameString(xLables[count],numOfChars);
			count++;
		}
		
		// Series is named by the decoded localized measure name.
		final IlvDefaultDataSet dataset = new IlvDefaultDataSet(TableViewUtil.decode(nameResolver.getMeasureDisplayName(measure)), yValues);
		String[] labelValsArr = labelVals.toArray(new String[labelVals.size()]);
		dataset.setDataLabels(xLables);
		// Extra values for the chart renderer are attached as named dataset properties.
		dataset.putProperty("labelValues", labelValsArr, false);
		dataset.putProperty("sumOfRestMap", sumOfRestMap, false);
		dataset.putProperty("maxYvalue", Double.valueOf(maxValue), false);
		dataset.putProperty("minYvalue", Double.valueOf(minValue), false);
		dataset.putProperty("isPercentMeasure", Boolean.valueOf(measure.isPercentBasedCalculatedMeasure()), false);
		return dataset;
	}
	
	/**
	 * Example: "Marketing" with numOfChars 5 gives "Marke.."; names at or under the limit are
	 * returned unchanged.
	 */
	private String getNameString(String nodeName,int numOfChars) {
		if(nodeName.length() <= numOfChars) {
			return nodeName;
		}
		else {
			return nodeName.substring(0, numOfChars) + "..";
		}
	}
	
	/**
	 * Attribute headings come first, sortable, with no link and the attribute type; measure
	 * headings follow, not sortable, with a drilldown link and no type set here.
	 */
	public List<PropertyHeading> getPropertyHeadings(Locale locale, List<ColumnMeta> attributesToDisplay, List<MeasureMeta> measuresToDisplay) {
		List<PropertyHeading> headings = new ArrayList<PropertyHeading>();
		
		final MetadataNameResolver nameResolver = CustomLocalizationFactory.getInstance(locale); 
		
		for(ColumnMeta colMeta: attributesToDisplay) {
			PropertyHeading prop = new PropertyHeading();
			prop.setId(colMeta.getName());
			prop.setName(nameResolver.getAttributeDisplayName(colMeta));
			prop.setSortable(true);
			prop.setType(PropertyHeading.TYPE_ATTRIBUTE);
			prop.setLinkType(PropertyHeading.URL_LINK_NONE);
			headings.add(prop);
		}
		
		for(MeasureMeta measure: measuresToDisplay) {
			PropertyHeading prop = new PropertyHeading();
			prop.setId(measure.getName());
			prop.setName(nameResolver.getMeasureDisplayName(measure));
			prop.setSortable(false);
			prop.setLinkType(PropertyHeading.URL_LINK_DRILLDOWN);
			headings.add(prop);
		}
		
		return headings;
	}
	
	/**
	 * Keeps the panel's measures in preference order when the user has both permissions and the
	 * dimension has that measure. If none pass, it falls back to the first viewable measure in the
	 * dimension's iteration order, and it returns an empty list when the user can view none.
	 */
	public List<MeasureMeta> getMeasuresToDisplay(ACUser user, DimensionMeta dimMeta, DashboardPanelPreferences prefs) {
	List<DashboardPanelMeasures> dashboardPanelMeasures = prefs.getDashboardPanelMeasures();
	List<MeasureMeta> userMeasures = new ArrayList<MeasureMeta>();
	for(DashboardPanelMeasures dpm : dashboardPanelMeasures) {
		if(canViewThisMeasure(user, dpm.getMeasureMeta()) && dimMeta.getMeasureMetas().contains(dpm.getMeasureMeta())) {
			userMeasures.add(dpm.getMeasureMeta());
		}
	}	
		
	if(!userMeasures.isEmpty()) {
		return userMeasures;
	}		
	
	MeasureMeta firstVisibleMeasure = getFirstVisibleMeasure(user, dimMeta);
	
	if(firstVisibleMeasure != null){
		userMeasures.add(firstVisibleMeasure);
	}		
		
	return userMeasures;		 
}
	
	private MeasureMeta getFirstVisibleMeasure(ACUser user, DimensionMeta dimensionMeta) {
		for(MeasureMeta measureMeta : dimensionMeta.getMeasureMetas()) {
			if(canViewThisMeasure(user, measureMeta)) {
				return measureMeta;
			}
		}
		return null;
	}
	
	/**
	 * Both view-data and view permission are required.
	 */
	private static boolean canViewThisMeasure(ACUser acUser, MeasureMeta measureMeta) {
		return CubemACLUtil.hasViewDataPermission(acUser, measureMeta) && CubemACLUtil.hasViewPermission(acUser, measureMeta);
	}	
}
