package com.melnenix.service.cube.data;

import com.melnenix.service.cube.util.TreeNodeAttributeComparator;
import com.melnenix.service.cube.util.TreeNodeMeasureComparator;
import com.dorsavik.expensemap.view.MeasureInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * This class holds various attributes required to construct the DimensionView
 * tree.
 * 
 */
public class TreeNodeAttributes {

    private int rootId = 0;
    private int rootLevel = 0;
    /**
     * A limit of -1 is the default when no sibling limit is set.
     */
    private int limit = -1;
    /**
     * The begin index defaults to 1, so sibling paging is one-based by default.
     */
    private int beginIndex = 1;
    private int desiredLevel; // level in the tree structure from root to which
                              // the nodes need to be returned.
    private int defaultExpandLevel = 1;
    private int totalDimensionLevels;
    private String filterSqlWhereClause = null; // dynamic where clause that has
                                                // the drill down cell
    private String dimensionName; // used to add a criteria field to dimension
                                  // columns to make sure nodes are only going
                                  // no be displayed in a view
    private String dimensionDisplayName; // used to add a criteria field to
                                         // avoid the ambiguity in displaying name columns 
    private SortAttribute sortAttribute;
    private SearchAttributes searchAttributes;
    /**
     * These are lists, so contains() is a linear scan and the same id can be added more than once.
     */
    private List<Integer> collapsedNodes;
    private List<Integer> expandedNodes;
    /**
     * This map is exposed and replaced by reference, not copied.
     */
    private Map<Integer, Integer> nodeTravelsalInfo;
    private List<DetailColumn> columnsForDisplay;
    private List<DetailColumn> columnsToPopulate;
    private List<Measure> measuresForDisplay;
    private List<MeasureInfo> hybridMeasuresForDisplay;
	private List<MeasureInfo> dynamicMaskMeasures;
    private Locale locale;
    private boolean expandAllToNextLevel = false;
    
    private List<Integer> expandChildNodes;
    
    private Set<Integer> checkedNodes;

    private Set<Integer> topLevelNodes;

    private double virtualCurrencyConversionFactor;

    private String username;
    private Map<String,String> attributeTypes;
    private Comparator<TreeNode> comparator;

    public TreeNodeAttributes() {

        // These lists all start non-null, so the add methods below never need a null check.
        columnsForDisplay = new ArrayList<DetailColumn>(10);
        columnsToPopulate = new ArrayList<DetailColumn>(10);
        measuresForDisplay = new ArrayList<Measure>(10);
        hybridMeasuresForDisplay = new ArrayList<MeasureInfo>(0);
        dynamicMaskMeasures = new ArrayList<MeasureInfo>();
        collapsedNodes = new ArrayList<Integer>();
        expandedNodes = new ArrayList<Integer>();
        expandChildNodes = new ArrayList<Integer>();
        nodeTravelsalInfo= new HashMap<Integer, Integer>();

    }
    
    public Map<Integer, Integer> getNodeTravelsalInfo() {
		return nodeTravelsalInfo;
	}

	public void setNodeTravelsalInfo(Map<Integer, Integer> nodeTravelsalInfo) {
		this.nodeTravelsalInfo = nodeTravelsalInfo;
	}

	/**
     * Retrieves and returns the identifier of the root node. This is the parent
     * to the set of nodes being populated.
     * 
     * @return Root node identifier.
     */
    public int getRootNodeId() {
        return rootId;
    }

    /**
     * Sets the root identifier.
     * 
     * @param id Root node identifier.
     */
    public void setRootNodeId(int id) {
        rootId = id;
    }

    /**
     * Retrieves and returns the level of the root node.
     * 
     * @return Root node's level.
     */
    public int getRootLevel() {
        return rootLevel;
    }

    /**
     * Set the level for the root node.
     * 
     * @param level The root node's level.
     */
    public void setRootLevel(int level) {
        rootLevel = level;
    }

    /**
     * Retrieves and returns count of siblings that need to be returned at each
     * tree level.
     * 
     * @return Maximum number of immediate children to be returned by a node
     *         population from the EO layer.
     */
    public int getLimt() {
        return limit;
    }

    /**
     * Sets the count for the siblings to be returned at each level.
     * 
     * @param limit Number of siblings.
     */
    public void setLimit(int limit) {
        this.limit = limit;
    }

    /**
     * Retrieves and returns the index to use when start fetching siblings for
     * each level.
     * 
     * @return Index to start fetching children.
     */
    public int getBeginIndex() {
        return beginIndex;
    }

    /**
     * Sets the index to be used when fetching children nodes for each tree
     * level.
     * 
     * @param index Index to start getting the children for each level.
     */
    public void setBeginIndex(int index) {
        beginIndex = index;
    }

    /**
     * Retrieves and returns the depth of the nodes to be returned from this
     * member
     * 
     * @return How depth of nodes below this member to be returned.
     */
    public int getDesiredLevel() {
        return desiredLevel;
    }

    /**
     * Sets the desired depth for the nodes to come back from this member's
     * level.
     * 
     * @param desiredLevel Level of the tree for which nodes need to be
     *            returned. Level +1 from root means only immediate children are
     *            returned.
     */
    public void setDesiredLevel(int desiredLevel) {
        this.desiredLevel = desiredLevel;
    }

    /**
     * Get expand level
     * 
     * The number of levels in the navigation panel to be expanded on load.
     * 
     * @return The default expand level defined for the user.
     */
    public int getDefaultExpandLevel() {
        return defaultExpandLevel;
    }

    /**
     * Set expand level
     * 
     * @param defaultExpandLevel Number of levels to be expanded on load.
     */
    public void setDefaultExpandLevel(int defaultExpandLevel) {
        this.defaultExpandLevel = defaultExpandLevel;
    }

    /**
     * Returns the name of the dimension to be returned.
     * 
     * @return Dimension Name
     */
    public String getDimensionName() {
        return dimensionName;
    }

    /**
     * Sets the name of the dimension so that the nodes go back from the correct
     * dimension.
     * 
     * @param dimensionName Dimension name.
     */
    public void setDimensionName(String dimensionName) {
        this.dimensionName = dimensionName;
    }
    
    /**
     * Returns the display name of the dimension to be returned.
     * 
     * @return Dimension display name
     */
    public String getDimensionDisplayName() {
        return dimensionDisplayName;
    }

    /**
     * Sets the display name of the dimension so that the nodes go back from the correct
     * dimension.
     * 
     * @param dimensionDisplayName Dimension display name.
     */
    public void setDimensionDisplayName(String dimensionDisplayName) {
        this.dimensionDisplayName = dimensionDisplayName;
    }
    
    /**
     * Check if an internal node identifier is in the collapsed nodes list.
     * 
     * @param id An internal node identifier to check.
     * @return True, if the node with the given id is collapsed; otherwise
     *         return false.
     */
    public boolean isCollapsed(int id) {
        // The int is boxed to an Integer, so this check compares values, not references.
        return collapsedNodes.contains(id);
    }

    /**
     * Adds the specified node identifier to the collapsed nodes.
     * 
     * @param nodeId Identifier of a node to be set as collapsed.
     */
    public void addCollapsedNode(int nodeId) {
        collapsedNodes.add(nodeId);
    }

    /**
     * Clears the collapsed nodes list.
     */
    public void clearCollapsedNodeList() {
        collapsedNodes.clear();
    }

    /**
     * @param id An internal node identifier to check.
     * @return True, if the node with the given id is expanded; otherwise return
     *         false.
     */
    public boolean isExpanded(int id) {
        return expandedNodes.contains(id);
    }

    /**
     * Adds the specified node to the expanded nodes list.
     * 
     * @param id Identifier of a node to be set as expanded.
     */
    public void addExpandedNode(int id) {
        expandedNodes.add(id);
    }

    /**
     * Clears the expanded node list.
     */
    public void clearExpandedNodeList() {
        expandedNodes.clear();
    }

    /**
     * Find the number of expanded nodes.
     * 
     * @return The number of expanded dimension nodes.
     */
    public int getExpandedNodeCount() {
        return expandedNodes.size();
    }

    /**
     * @return List of column names to be shown in the detail view in the
     *         requested order.
     */
    public List<DetailColumn> getAttributesForDisplay() {
        // This is a read-only view of the live list, so later addAttribute() calls appear in it.
        return Collections.unmodifiableList(columnsForDisplay);
    }

    /**
     * Add a column to the detail view column list.
     * 
     * @param column Column to be added to the column list.
     */
    public void addAttribute(DetailColumn column) {
        columnsForDisplay.add(column);
    }

    /**
     * @return Unmodifiable list of columns to be populated.
     */
    public List<DetailColumn> getAttributesToPopulate() {
        return Collections.unmodifiableList(columnsToPopulate);
    }

    // adds field on the master table where criteria must band to show only
    // selected members.
    public void addAttributeToPopulate(DetailColumn column) {
        columnsToPopulate.add(column);
    }

    /**
     * @return Array of measures to be shown in the detail view in the requested
     *         order.
     */
    public Measure[] getMeasuresForDisplay() {
        // This returns a new array, so changing it does not affect the stored list.
        return measuresForDisplay.toArray(new Measure[measuresForDisplay.size()]);
    }

    /**
     * Add a measure to the detail view measure list.
     * 
     * @param measure Measure to be added.
     */
    public void addMeasure(Measure measure) {
        measuresForDisplay.add(measure);
    }

    /**
     * Reset the measure list with a new one.
     * 
     * @param newMeasureList List of measures.
     */
    public void resetMeasures(List<Measure> newMeasureList) {
        // The caller's list is kept by reference. It must be non-null, and if it is unmodifiable,
        // addMeasure() will fail.
        measuresForDisplay = newMeasureList;
    }
    
    public List<MeasureInfo> getDynamicMaskMeasures(){
    	return dynamicMaskMeasures;
    }
    
    public void addDynamicMaskMeasures(MeasureInfo dynamicMaskMeasure){
    	// Duplicates are not checked.
    	dynamicMaskMeasures.add(dynamicMaskMeasure);
    }

    /**
     * @return Array of hybrid measures to be shown in the detail view in the
     *         requested order.
     */
    public MeasureInfo[] getHybridMeasuresForDisplay() {
        return hybridMeasuresForDisplay.toArray(
        						new MeasureInfo[hybridMeasuresForDisplay.size()]);
    }

    /**
     * Add a hybrid measure to the detail view hybrid measure list.
     * 
     * @param measureInfo MeasureInfo.
     */
    public void addHybridMeasure(MeasureInfo measureInfo) {
        hybridMeasuresForDisplay.add(measureInfo);
    }

    /**
     * If data has to be sorted at the client side, this determines how data
     * should be sorted.
     * 
     * @return Sort attributes on which required columns should be sorted.
     */
    public SortAttribute getSortAttribute() {
        return sortAttribute;
    }

    /**
     * Sets the sort attribute for the result data.
     * 
     * @param sortAttribute Sort attribute for sorting the client data.
     */
    public void setSortAttribute(SortAttribute sortAttribute) {
        this.sortAttribute = sortAttribute;
    }

    /**
     * Returns the filter where clause to be used for this request
     * getTreeNodes(...)
     * 
     * @return Filter WHERE clause.
     */
    public String getFilterSqlWhereClause() {
        return filterSqlWhereClause;
    }

    /**
     * Sets the filter where clause for this getTreeNode request.
     * 
     * @param filterSqlWhereClause Filter where clause.
     */
    public void setFilterSqlWhereClause(String filterSqlWhereClause) {
        this.filterSqlWhereClause = filterSqlWhereClause;
    }

    /**
     * Checks whether the SQL where clause for the cube query is empty.
     * 
     * @return True, if the SQL where clause is empty; otherwise return false.
     */
    public boolean isTopOfCubeQuery() {
        // A clause made only of whitespace also counts as a top-of-cube query.
        return ((filterSqlWhereClause == null) || (filterSqlWhereClause.trim().length() == 0));
    }

    /**
     * Searched visit values using the supplied search attribute object to
     * retrieve tree nodes for a user search.
     * 
     * @return Search attributes from the request data.
     */
    public SearchAttributes getSearchAttributes() {
        return searchAttributes;
    }

    /**
     * Stores the search attributes for this retrieve of nodes from the database
     * layer.
     * 
     * @param searchAttributes Search attributes for this database fetch- from
     *            the client.
     */
    public void setSearchAttributes(SearchAttributes searchAttributes) {
        this.searchAttributes = searchAttributes;
    }

    /**
     * Gets EO MDM dimension levels.
     * 
     */
    public int getTotalDimensionLevels() {
        return totalDimensionLevels;
    }

    /**
     * Sets EO MDM dimension levels.
     * 
     * @param totalDimensionLevels Total number of dimension levels.
     */
    public void setTotalDimensionLevels(int totalDimensionLevels) {
        this.totalDimensionLevels = totalDimensionLevels;
    }

    /**
     * Get the user logged in locale.
     * 
     * @return the currently logged in user's locale.
     */
    public Locale getLocale() {
        return this.locale;
    }

    /**
     * Set the user logged in locale.
     * 
     * @param locale The currently logged in user's locale.
     */
    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    
	/**
     * Getter for expandAllToNextLevel
     * @return the expandAllToNextLevel
     */
    public boolean isExpandAllToNextLevel() {
        return expandAllToNextLevel;
    }


    /**
     * Setter for expandAllToNextLevel
     * 
     * @param expandAllToNextLevel the expandAllToNextLevel to set
     */
    public void setExpandAllToNextLevel(boolean expandAllToNextLevel) {
        this.expandAllToNextLevel = expandAllToNextLevel;
    }


	/**
	 * @param id Node identifier to check.
	 * @return true if the children of the node are to be expanded.
	 */
	public boolean isExpandChildNodes(int id) {
		// The same as returning expandChildNodes.contains(id).
		if(expandChildNodes.contains(id)){
			return true;
		}else
		return false;
	}

	/**
	 * @param id Node identifier whose children are to be expanded.
	 */
	public void addExpandChildNodes(int id) {
		// This keeps the list free of duplicates, unlike the collapsed and expanded lists.
		if(!expandChildNodes.contains(id)){
			expandChildNodes.add(id);
		}
	}

	
    /**
     * Returns the set of checked nodes from the navigation panel badged with
     * the request on first load of view page.
     * 
     * @return List of dimension ids for checked items.
     */
    public final Set<Integer> getCheckedNodes() {
        // This may be null if the checked nodes were never set.
        return checkedNodes;
    }

    /**
     * Sets the set dimension ids for the request to be handled on the first
     * load.
     * 
     * @param checkedNodes Set of dimension id; what was selected from the
     *            navigation panel.
     */
    public final void setCheckedNodes(Set<Integer> checkedNodes) {
        this.checkedNodes = checkedNodes;
    }

    /**
     * Username of the currently logged in user.
     * 
     * @return the username of the currently logged in user.
     */
    public String getUsername() {
        return username;
    }

    /**
     * Set the username of the currently logged in user.
     * 
     * @param username The username of the currently logged in user.
     */
    public void setUsername(String username) {
        this.username = username;
    }

    public Set<Integer> getTopLevelNodes() {
        return topLevelNodes;
    }

    public void setTopLevelNodes(Set<Integer> topLevelNodes) {
        this.topLevelNodes = topLevelNodes;
    }

    /**
     * Returns if the cube query has top level nodes or not.
     * 
     * @return Whether it has top level nodes or not.
     */
    public boolean hasTopLevelNodes() {
    	
        return (topLevelNodes != null && topLevelNodes.size() > 0);
    }

    /**
     * @return Top level node ids as a comma separated list in parentheses.
     */
    public String getTopLevelNodesSelectClause() {
    	
        // Callers must first check hasTopLevelNodes(). Calling this when the set is empty or null
        // throws IllegalStateException.
        if(!hasTopLevelNodes()) throw new IllegalStateException("There are no top level nodes in the request."); 
        
        StringBuilder sb = new StringBuilder("(");
        for(Integer level : topLevelNodes) {
            
            // Set iteration order decides the order of the ids in the output.
            sb.append(level).append(",");
        }
        // This removes the trailing comma. For example, ids 3, 7 and 9 give "(3,7,9)". The set is
        // never empty here, so there is always a comma to remove.
        sb.setLength(sb.length()-1);
        sb.append(")");
		return sb.toString();
	}

	public Map<String,String> getAttributeTypes(){
    	// The map is built once, from the display columns present at the first call. Columns added
    	// afterwards are not picked up. If names repeat, the last column's type is kept.
    	if(attributeTypes == null){
     			attributeTypes = new LinkedHashMap<String, String>(0);
     			for (DetailColumn dc : getAttributesForDisplay()) { 
					attributeTypes.put(dc.getName(), dc.getDataType());
			}
    	}
    	return attributeTypes;
    }
    
    public List<Integer> getExpandedNodes(){
    	return expandedNodes;
    }

    /**
     * Returns the currency conversion factor used to scale down currency
     * values.
     * 
     * @return Virtual currency conversion factor.
     */
    public double getVirtualCurrencyConversionFactor() {
        return virtualCurrencyConversionFactor;
    }

    /**
     * Sets the currency conversion factor to return currency values.
     * 
     * @param virtualCurrencyConversionFactor Virtual currency conversion
     *            factor.
     */
    public void setVirtualCurrencyConversionFactor(double virtualCurrencyConversionFactor) {
        this.virtualCurrencyConversionFactor = virtualCurrencyConversionFactor;
    }

    /**
     * Returns the <code>Comparator</code> to be used for sorting of 
     * <code>TreeNode</code>.
     * 
     * @return Comparator to be used for sorting of <code>TreeNode</code>.
     */
    public Comparator<TreeNode> getComparator() {
    	
    	// The comparator is cached after the first call, so later changes to the sort attribute,
    	// measures or locale have no effect on it.
    	if (comparator != null) {
    		
    		return comparator;
    	}
    	
        // sortAttribute must be set before the first call, or this line throws
        // NullPointerException.
        if(sortAttribute.isMeasure()) {
        	
            // The measure comparator is given a snapshot array of the measures for display at this
            // point.
            comparator = new TreeNodeMeasureComparator(sortAttribute, getMeasuresForDisplay());
        } else {
            comparator = new TreeNodeAttributeComparator(sortAttribute, locale);            
        }
		return comparator;
	}

    @Override
    public String toString() {
    	
    	return "[TreeNodeAttributes] rootId:" + rootId + ", rootLevel:" + rootLevel + ", dimensionName:" 
    			+ dimensionName + ", totalDimensionLevels:" + totalDimensionLevels + ", expandAllToNextLevel:" 
    			+ expandAllToNextLevel;
    }
}
