/*
 * Gathers everything that shapes a rendered dimension table view and turns it into a cache key.
 * This covers the cube and dimension, the user's locale and number format, paging, expanded,
 * collapsed and checked nodes, the filter clause, sorting, attribute and measure preferences, and
 * display settings. The constructor reads these from the session, the table view, its preferences
 * and the ViewerCube. getCacheString writes them as name=value pairs joined by @, and getCacheKey
 * hashes that text with SHA-512. Any change in one input changes the key, so a cached view built
 * under other settings is not reused.
 */
package com.melnenix.viewer.core;

import com.melnenix.cubem.service.UserPreferencesService;
import com.melnenix.service.cube.CubeServiceProvider;
import com.melnenix.service.cube.data.Cube;
import com.melnenix.service.cube.logic.FilterService;
import com.melnenix.util.ApplicationContextLocator;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.cubem.model.ColumnMeta;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.EMDimensionPreferences;
import com.dorsavik.cubem.model.EMMeasurePreferences;
import com.dorsavik.expensemap.framework.collection.CollectionOperations;
import com.dorsavik.expensemap.view2.TableView;
import com.dorsavik.expensemap.view2.ZSession;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.codec.digest.DigestUtils;

public class DimensionViewCacheKeyGenerator {

	/**
	 * Pairs are written as name=value@. The text is only hashed, never parsed back.
	 */
	private static String DELIMITER = "@";
	private static String KEY_VALUE_DELIMITER = "=";
	private String cubeMetaId;
	private String dimensionName;
	private String dimensionDisplayName;
	private Locale userLocale;
	private String numberFormat;
	private String feedbackMenu;
	
	private int startIndex;
	private int numOfRows;
	private int dimensionExpandLevel;
	/**
	 * Null rather than empty when the table view has none, so no list and an empty list give the
	 * same key text.
	 */
	private Set<Integer> expandedNodes;
	private Set<Integer> checkedNodes;
	private Set<Integer> collapsedNodes;
	private String filterClause;
	private boolean rowPopupAttributesEnabled;

	private String sortByAttribute;
	private boolean sortDesc;

	/**
	 * Insertion-ordered, so the key text follows the order in which the preferences are iterated.
	 */
	private Map<String, String> attributesPref = new LinkedHashMap<String, String>();
	private Map<String, String> measuresDisplayed = new LinkedHashMap<String, String>();
	private Map<String, String> measuresTotal = new LinkedHashMap<String, String>();
	/**
	 * Sorted by node key, so equal content always prints the same way whatever the source map's
	 * order.
	 */
	private TreeMap<Integer, Integer> nodeTraversalInfo;
	private boolean isSnapshotView;
	private boolean isMinimized;
	private String color;
	private int viewHeight;
	
	public DimensionViewCacheKeyGenerator (ZSession zsession, TableView tv, ViewerCube viewerCube) {
		
		cubeMetaId = zsession.getCubeMeta().getId();
		DimensionMeta dimMeta = tv.getDimension();
		dimensionName = dimMeta.getName();
		dimensionDisplayName = dimMeta.getDisplayName();
		color = viewerCube.getDimension(dimensionName).getColorEncoding();
		ACUser user = zsession.getUser();
		userLocale = user.getLocale();
		numberFormat = user.getNumberFormat();
		StringBuilder sb = new StringBuilder();
		viewerCube.buildFeedbackMenuStr(dimensionName, sb);
		feedbackMenu = sb.toString();
		
		// This is 1-based: a row offset of 0 gives a startIndex of 1.
		startIndex = tv.getRowOffset() + 1;
		EMDimensionPreferences dp = tv.getDimensionPreferences();
		numOfRows =  dp.getEffectiveTopN();
		// The preferred expand level plus one, capped at the dimension's level count. A preference
		// of 2 on a 5-level dimension gives 3; on a 2-level dimension it gives 2.
		dimensionExpandLevel = Math.min(tv.getDimension().getLevels(), dp.getExpandLevels()+1);
	 	   
		// TreeSet copies put node ids in numeric order, so the same nodes in a different list
		// order yield the same key.
		if(CollectionOperations.isNotEmpty(tv.getExpandedList()))
			expandedNodes = new TreeSet<Integer>(tv.getExpandedList());
		
		if(CollectionOperations.isNotEmpty(tv.getCollapsedList()))
			collapsedNodes = new TreeSet<Integer>(tv.getCollapsedList());
		
		// Starts as an empty set but is replaced by the map's entry for this dimension, which is
		// null when there is none. That set is referenced, not copied, so its contents are read
		// when getCacheKey runs.
		checkedNodes = new TreeSet<Integer>();
		if(zsession.getCheckedNodeMap() != null) {
			checkedNodes = zsession.getCheckedNodeMap().get(tv.getDimension().getName());
		}
		Cube cube = CubeServiceProvider.getCubeService().getCube(zsession.getCubeMeta().getId());
		
		// The leaf filter clause for this cube and session goes into the key, so views under
		// different filters never share an entry.
		filterClause = FilterService.getInstance().getLeafConstraintClause(cube, zsession, viewerCube.isSessionFilterIncluded(), true);
		
		rowPopupAttributesEnabled = dp.getPopupViewAttributeColumnMetas().size()>0;
		// A measure sort takes precedence over a column sort. With neither set, sortByAttribute
		// stays null and prints as null.
		if(dp.getSortByMeasure() != null) {
			sortByAttribute = dp.getSortByMeasure().getId();
		} else if(dp.getSortByColumn() != null) {
			sortByAttribute = dp.getSortByColumn().getId();
		}
		sortDesc = dp.isSortDescending();
		for(ColumnMeta col :dp.getViewableAttributes()) {
			attributesPref.put(col.getName(), col.getDisplayName());
		}
		
		if(dp.getPopupViewAttributeColumnMetas().size()>0)
			isSnapshotView=true;
		
		boolean isMainView = false;
    	//Logic of getting the main view: the first table view of the context view
    	String mainDimension = zsession.getContextView().getTableViews().get(0).getDimension().getName();
    	// Names are compared ignoring case, so "Region" and "region" both count as the main view.
    	if(mainDimension.equalsIgnoreCase(dimMeta.getName())) {
    		isMainView=true;
    	}
    	/*
    	 * Preference setting act as a key and if these change we need to evict the entry out of the cache.
    	 */
		Set<EMMeasurePreferences> allMeasurePrefs = ApplicationContextLocator.getBean("userPreferencesManager", UserPreferencesService.class)
        		.getMeasurePreferences(zsession.getUser(),tv.getDimension().getCubeMeta());
        // In the main view, a measure is listed when visible there, and its total, labelled "Total
        // " plus the display name, is added only if the total is visible too. Other views use the
        // left-visible flag and never add totals.
        for(EMMeasurePreferences mPref : allMeasurePrefs){
        	
        	//If we are in dim view then decide whether to display based on visible_main 
        	if(isMainView) {
	                if(mPref.isVisibleMain()){
	                	measuresDisplayed.put(mPref.getMeasureMeta().getName(),mPref.getMeasureMeta().getDisplayName());
	                	if(mPref.isTotalVisibleMain()){
	                		measuresTotal.put(mPref.getMeasureMeta().getName(),"Total "+mPref.getMeasureMeta().getDisplayName());
	                	}
	               }
        	} else {
			  if(mPref.isVisibleLeft()){
	                  measuresDisplayed.put(mPref.getMeasureMeta().getName(),mPref.getMeasureMeta().getDisplayName());
	              }
        	}
       	}
        
    	// Snapshot, minimized state and height come from the viewer's dimension settings, so
    	// toggling any of them changes the key.
    	isSnapshotView = viewerCube.getDimension(dimensionName).isRowSnapshotEnabled();
    	isMinimized = viewerCube.getDimension(dimensionName).isMinimized();
    	viewHeight = viewerCube.getDimension(dimensionName).getViewHeight();
    	
		if (CollectionOperations.isNotEmpty(tv.getNodeTraversalInfo())) {
			nodeTraversalInfo = new TreeMap<Integer, Integer>(tv.getNodeTraversalInfo());
		}
	}

	/**
	 * Fields are written in a fixed order, and null fields appear as the text null. Sets and maps
	 * print through their own toString.
	 */
	private String getCacheString() {
		StringBuilder sb = new StringBuilder();
		sb.append("cubeMetaId").append(KEY_VALUE_DELIMITER).append(cubeMetaId).append(DELIMITER);
		sb.append("DimensionName").append(KEY_VALUE_DELIMITER).append(dimensionName).append(DELIMITER);
		sb.append("DimensionDisplayName").append(KEY_VALUE_DELIMITER).append(dimensionDisplayName).append(DELIMITER);
		sb.append("UserLocale").append(KEY_VALUE_DELIMITER).append(userLocale).append(DELIMITER);
		sb.append("NumberFormat").append(KEY_VALUE_DELIMITER).append(numberFormat).append(DELIMITER);
		sb.append("FeedbackMenu").append(KEY_VALUE_DELIMITER).append(feedbackMenu).append(DELIMITER);
		sb.append("StartIndex").append(KEY_VALUE_DELIMITER).append(startIndex).append(DELIMITER);
		sb.append("NumOfRows").append(KEY_VALUE_DELIMITER).append(numOfRows).append(DELIMITER);
		sb.append("DimensionExpandLevel").append(KEY_VALUE_DELIMITER).append(dimensionExpandLevel).append(DELIMITER);
		sb.append("ExpandedNodes").append(KEY_VALUE_DELIMITER).append(expandedNodes).append(DELIMITER);
		sb.append("CollapsedNodes").append(KEY_VALUE_DELIMITER).append(collapsedNodes).append(DELIMITER);
		sb.append("CheckedNodes").append(KEY_VALUE_DELIMITER).append(checkedNodes).append(DELIMITER);
		sb.append("FilterClause").append(KEY_VALUE_DELIMITER).append(filterClause).append(DELIMITER);
		sb.append("RowPopupAttributesEnabled").append(KEY_VALUE_DELIMITER).append(Boolean.toString(rowPopupAttributesEnabled)).append(DELIMITER);
		sb.append("SortByAttribute").append(KEY_VALUE_DELIMITER).append(sortByAttribute).append(DELIMITER);
		sb.append("SortDesc").append(KEY_VALUE_DELIMITER).append(Boolean.toString(sortDesc)).append(DELIMITER);
		sb.append("AttributesPref").append(KEY_VALUE_DELIMITER).append(attributesPref).append(DELIMITER);
		sb.append("measuresDisplayed").append(KEY_VALUE_DELIMITER).append(measuresDisplayed).append(DELIMITER);
		// Left out when empty, which is always the case for views other than the main one.
		if(!measuresTotal.isEmpty()) {
			sb.append("measuresTotal").append(KEY_VALUE_DELIMITER).append(measuresTotal).append(DELIMITER);
		}
		sb.append("isSnapshotView").append(KEY_VALUE_DELIMITER).append(isSnapshotView).append(DELIMITER);
		sb.append("isVisible").append(KEY_VALUE_DELIMITER).append(isMinimized).append(DELIMITER);
		sb.append("color").append(KEY_VALUE_DELIMITER).append(color).append(DELIMITER);
		sb.append("viewHeight").append(KEY_VALUE_DELIMITER).append(viewHeight).append(DELIMITER);
		sb.append("NodeTraversalInfo").append(KEY_VALUE_DELIMITER).append(nodeTraversalInfo).append(DELIMITER);

		return sb.toString();
	}
	
	public String getCacheKey() {
		// sha512Hex returns 128 lowercase hex characters whatever the input length. It is
		// recomputed on every call.
		String key = DigestUtils.sha512Hex(getCacheString());
		return key;
	}

}
