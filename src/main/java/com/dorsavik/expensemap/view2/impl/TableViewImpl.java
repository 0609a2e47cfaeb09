/*
 * Holds the view state of one dimension table: expansion flags, the expanded and collapsed node id
 * sets, paging fields, sort settings and per-node scroll indexes. The dimension and its
 * preferences are kept only as ids and are loaded on each access from services fetched by bean
 * name through ApplicationContextLocator. The paging methods derive the next row offset from the
 * preferences' effective top-N page size and rowCount, then record both the offset and a
 * TableViewUtil offset type. The context view supplies the session user needed the first time
 * preferences are loaded, so setContextView must come before the first preferences access.
 */
package com.dorsavik.expensemap.view2.impl;

import com.melnenix.cubem.service.DimensionMetaService;
import com.melnenix.cubem.service.UserPreferencesService;
import com.melnenix.service.cube.data.SortAttribute;
import com.melnenix.util.ApplicationContextLocator;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.EMDimensionPreferences;
import com.dorsavik.expensemap.view.PreferenceUtil;
import com.dorsavik.expensemap.view.TableViewUtil;
import com.dorsavik.expensemap.view2.ContextView;
import com.dorsavik.expensemap.view2.DimensionState;
import com.dorsavik.expensemap.view2.TableView;
import com.dorsavik.expensemap.view2.TableViewHome;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TableViewImpl implements TableViewHome, TableView {

	/** "expanded" property */
	private boolean expanded;

	/** "numRowsVisible" property */
	private int numRowsVisible;

	/**
	 * Kept in step with expandToLevel by its setter.
	 */
	private boolean expandAllToNextLevel;

	/** "rowOffsetType" property */
	private int rowOffsetType;

	/** "rowOffset" property */
	private int rowOffset;

	/** "rowCount" property */
	private int rowCount;

	/** "expandToLevel" property */
	private int expandToLevel;

	/** "sortColumn" property */
	private String sortColumn;

	/** "sortOrder" property */
	private String sortOrder;

	/** "expandedList" property */
	private Set<Integer> expandedList = new LinkedHashSet<Integer>(0);

	/** "nodeTraversalInfo" property */
	private Map<Integer, Integer> nodeTraversalInfo = new HashMap<Integer, Integer>(0);

	/** "multipleKeeps" property */
	private List<DimensionState> multipleKeeps = new ArrayList<DimensionState>(0);

	/** "multipleKeepsTemp" property */
	private List<DimensionState> multipleKeepsTemp = new ArrayList<DimensionState>(0);

	/** "contextView" property */
	private ContextView contextView;

	/** "dimensionState" property */
	private DimensionState dimensionState;

	/** "sortAttribute" property */
	private SortAttribute sortAttribute;

	/** "dimensionPreferences" property */
	private String dimensionPreferences;

	/** "dimension" property */
	private String dimension;

	/** "collapsedList" property */
	private Set<Integer> collapsedList = new HashSet<Integer>(0);

	private boolean visible;

	/**
	 * ContextViewImpl.swapReport sets this false on both table views it swaps.
	 */
	private boolean useViewCache;

	public boolean isExpanded() {
		return this.expanded;
	}

	public void setExpanded(final boolean val) {
		this.expanded = val;
	}

	public int getNumRowsVisible() {
		return this.numRowsVisible;
	}

	public void setNumRowsVisible(final int val) {
		this.numRowsVisible = val;
	}

	public boolean isExpandAllToNextLevel() {
		return expandAllToNextLevel;
	}

	/**
	 * Setting true raises expandToLevel by one. When the level is still 0 it first starts from the
	 * preferences' expand level plus one, so a preference level of 2 ends at 4. That first step
	 * needs getDimensionPreferences to return an object. Setting false changes only the flag.
	 */
	public void setExpandAllToNextLevel(boolean expandAllToNextLevel) {
		this.expandAllToNextLevel = expandAllToNextLevel;

		if (expandAllToNextLevel) {
			// Time to increment expand level
			if (this.expandToLevel == 0) {
				EMDimensionPreferences dimPrefs = getDimensionPreferences();
				expandToLevel = dimPrefs.getExpandLevels() + 1;
			}

			this.expandToLevel++;
		}
	}

	public int getRowOffsetType() {
		return this.rowOffsetType;
	}

	public void setRowOffsetType(final int val) {
		this.rowOffsetType = val;
	}

	public int getRowOffset() {
		return this.rowOffset;
	}

	public void setRowOffset(final int val) {
		this.rowOffset = val;
	}

	public int getRowCount() {
		return this.rowCount;
	}

	public void setRowCount(final int val) {
		this.rowCount = val;
	}

	public int getExpandToLevel() {
		return this.expandToLevel;
	}

	public void setExpandToLevel(final int val) {
		this.expandToLevel = val;
	}

	public String getSortColumn() {
		return this.sortColumn;
	}

	public void setSortColumn(final String val) {
		this.sortColumn = val;
	}

	public String getSortOrder() {
		return this.sortOrder;
	}

	public void setSortOrder(final String val) {
		this.sortOrder = val;
	}

	/**
	 * Returns the live set, so callers' changes alter this view's expansion state.
	 */
	public Set<Integer> getExpandedList() {
		return this.expandedList;
	}

	/**
	 * Joins the expanded ids with commas in insertion order, which the LinkedHashSet keeps; 7, 3
	 * and 9 give "7,3,9", and an empty set gives an empty string.
	 */
	public String getExpandedNodesAsString() {
		StringBuilder buf = new StringBuilder();

		boolean notFirst = false;
		for (Integer node : expandedList) {
			if (notFirst) {
				buf.append(",");
			}

			buf.append(node);
			notFirst = true;
		}

		return buf.toString();
	}

	public List<DimensionState> getMultipleKeeps() {
		return this.multipleKeeps;
	}

	public List<DimensionState> getMultipleKeepsTemp() {
		return this.multipleKeepsTemp;
	}

	public ContextView getContextView() {
		return this.contextView;
	}

	public void setContextView(final ContextView val) {
		this.contextView = val;
	}

	public DimensionState getDimensionState() {
		return this.dimensionState;
	}

	public void setDimensionState(final DimensionState val) {
		this.dimensionState = val;
	}

	public SortAttribute getSortAttribute() {
		return this.sortAttribute;
	}

	public void setSortAttribute(final SortAttribute val) {
		this.sortAttribute = val;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * On the first call, when no id is cached, this loads the preferences for the session user and
	 * this view's dimension through PreferenceUtil and caches only the id. Later calls fetch by
	 * that id from the userPreferencesManager bean each time. It returns null while no context
	 * view or session is attached.
	 */
	public EMDimensionPreferences getDimensionPreferences() {
		if (dimensionPreferences == null) {
			// No context view or session available yet
			if (contextView == null || contextView.getZSession() == null) {
				return null;
			}

			EMDimensionPreferences dimPrefs = PreferenceUtil.getDimensionPreferences(contextView.getZSession().getUser(),
					getDimension());

			dimensionPreferences = dimPrefs.getId();
			return dimPrefs;
		}

		UserPreferencesService uPrefs = ApplicationContextLocator.getBean("userPreferencesManager", UserPreferencesService.class);
		return uPrefs.getDimensionPreferences(dimensionPreferences);
	}

	/**
	 * Only the id is kept; null clears it, so the next getter call reloads through PreferenceUtil.
	 */
	public void setDimensionPreferences(final EMDimensionPreferences val) {
		// The dimension preferences is lazily loaded
		if (val == null) {
			dimensionPreferences = null;
		} else {
			dimensionPreferences = val.getId();
		}
	}

	/**
	 * Resolves the stored id through the dimensionMetaService bean on every call. It returns null
	 * when no id is set and throws RuntimeException when the id is set but not found.
	 */
	public DimensionMeta getDimension() {
		if (dimension == null) {
			return null;
		}

		DimensionMetaService dimMetaService = ApplicationContextLocator.getBean("dimensionMetaService",
				DimensionMetaService.class);
		DimensionMeta dimMeta = dimMetaService.getDimensionMetaById(dimension);

		if (dimMeta == null) {
			throw new RuntimeException("Failed to get DimensionMeta object with id " + dimension);
		}

		return dimMeta;
	}

	public void setDimension(final DimensionMeta val) {
		// The dimension is lazily loaded by its id
		if (val == null) {
			dimension = null;
		} else {
			dimension = val.getId();
		}
	}

	public Set<Integer> getCollapsedList() {
		return this.collapsedList;
	}

	public void setCollapsedList(final Set<Integer> val) {
		this.collapsedList = val;
	}

	public Map<Integer, Integer> getNodeTraversalInfo() {
		return nodeTraversalInfo;
	}

	public void setNodeTraversalInfo(Map<Integer, Integer> nodeTraversalInfo) {
		this.nodeTraversalInfo = nodeTraversalInfo;
	}

	public boolean isUseViewCache() {
		return useViewCache;
	}

	public void setUseViewCache(boolean useViewCache) {
		this.useViewCache = useViewCache;
	}

	/**
	 * Paging is needed only when rowCount exceeds the top-N page size. With top-N 25 and 20 rows
	 * it returns false and also resets the offset to 0 with type GETNONE; with 30 rows it returns
	 * true and leaves the offset alone.
	 */
	public boolean isPagingEnabled() {
		EMDimensionPreferences prefs = getDimensionPreferences();
		// Get the number of top level nodes to display for the dimension
		int nTopn = prefs.getEffectiveTopN();

		if (nTopn >= this.rowCount) {
			resetRowOffsetOnTableView();
			return false;
		}

		return true;
	}

	public void resetRowOffsetOnTableView() {
		setRowOffsetType(TableViewUtil.GETNONE);
		setRowOffset(0);
	}

	/**
	 * Moves forward one page only if that page starts before rowCount. With top-N 25 and 60 rows
	 * the offset goes 0, 25, 50; then 75 is not below 60, so it returns false and leaves 50. A
	 * single page also returns false with no change.
	 */
	public boolean getNextPage() {
		EMDimensionPreferences prefs = getDimensionPreferences();

		// Get the number of top level nodes to display for the dimension
		int nTopn = prefs.getEffectiveTopN();
		int totalNumOfTopLevelNodes = this.rowCount;

		if (nTopn >= totalNumOfTopLevelNodes) {
			return false;
		}

		int offset = this.rowOffset + nTopn;

		if (offset >= totalNumOfTopLevelNodes) {
			// No more pages
			return false;
		}

		setRowOffsetType(TableViewUtil.GETNEXT);
		setRowOffset(offset);
		return true;
	}

	/**
	 * Steps back one page and clamps at 0, so offset 10 with top-N 25 becomes 0. It returns false
	 * with no change when already at 0 or when everything fits on one page.
	 */
	public boolean getPrevPage() {
		EMDimensionPreferences prefs = getDimensionPreferences();
		// Get the number of top level nodes to display for the dimension
		int nTopn = prefs.getEffectiveTopN();
		int totalNumOfTopLevelNodes = this.rowCount;

		if (nTopn >= totalNumOfTopLevelNodes) {
			return false;
		}

		if (this.rowOffset <= 0) {
			return false;
		}

		int offset = this.rowOffset - nTopn;

		if (offset < 0) {
			offset = 0;
		}

		setRowOffsetType(TableViewUtil.GETPREVIOUS);
		setRowOffset(offset);
		return true;
	}

	/**
	 * Sets offset 0 with type GETFIRST only when more than one page exists; otherwise it returns
	 * false and changes nothing.
	 */
	public boolean getFirstPage() {
		int totalNumOfTopLevelNodes = this.rowCount;
		EMDimensionPreferences prefs = getDimensionPreferences();

		// Get the number of top level nodes to display for the dimension
		int nTopn = prefs.getEffectiveTopN();

		if (nTopn >= totalNumOfTopLevelNodes) {
			return false;
		}

		setRowOffsetType(TableViewUtil.GETFIRST);
		setRowOffset(0);
		return true;
	}

	/**
	 * The last page starts at (ceil(rowCount / topN) - 1) * topN, divided in double so the
	 * fraction rounds up. For 60 rows and top-N 25, ceil(2.4) is 3 and the offset is 50. Unlike
	 * the other page moves this always returns true; 20 rows with top-N 25 gives offset 0.
	 */
	public boolean getLastPage() {
		double totalNumOfTopLevelNodes = this.rowCount;
		EMDimensionPreferences prefs = getDimensionPreferences();

		// Get the number of top level nodes to display for the dimension
		int nTopn = prefs.getEffectiveTopN();

		double numPages = Math.ceil(totalNumOfTopLevelNodes / nTopn);
		int lastPageBeginIndex = (((int) numPages - 1) * nTopn);

		setRowOffsetType(TableViewUtil.GETLAST);
		setRowOffset(lastPageBeginIndex);
		return true;
	}

	/**
	 * Zeroing expandToLevel makes the next setExpandAllToNextLevel(true) restart from the
	 * preferences' expand level.
	 */
	public void collapseAll() {
		this.collapsedList.clear();
		this.expandedList.clear();
		this.expandToLevel = 0;
	}

	/**
	 * After this call the node is in collapsedList and not in expandedList; expandNode does the
	 * reverse.
	 */
	public void collapseNode(int nodeId) {
		expandedList.remove(nodeId);
		collapsedList.add(nodeId);
	}

	public void expandNode(int nodeId) {
		expandedList.add(nodeId);
		collapsedList.remove(nodeId);
	}

	/**
	 * Records the index last scrolled to for a node, replacing any earlier index for it.
	 */
	public void scrollNode(int nodeId, int index) {
		nodeTraversalInfo.put(nodeId, index);
	}

	public TableView create() {
		return new TableViewImpl();
	}
}
