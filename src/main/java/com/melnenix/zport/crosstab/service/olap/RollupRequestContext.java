/*
 * Holds the request settings for one dimension: levels, paging, sorting, expanded and collapsed
 * node ids, measure column and filter. OlapService reads these to fetch, prune, sort and page a
 * TreeNode rollup. The fields are plain mutable state with no checks. OlapService sets the
 * top-level node set just before fetching the rollup and resets it to null afterwards. The sort
 * fields must be set before the first getComparator call, because the comparator is built once and
 * then reused.
 */
package com.melnenix.zport.crosstab.service.olap;

import com.melnenix.viewer.crosstab.request.MeasureVO;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/*** This class contains user submitted client specific parameters
     and metadata information which is later on used in the logic
 * of how to display a multi-dimensional crossTab grid

 */
public class RollupRequestContext {
    private String dimensionName;
    private int totalDimensionLevels;

    private int desiredLevel;
    private int defaultExpandLevel;
    private int beginIndex;
    private int limit;
    private String sortAttributeColumnName;
    /**
     * Defaults to true, so unless it is cleared the comparator sorts by measure value and
     * OlapService skips refreshing sort attributes.
     */
    private boolean sortByMeasure = true;
    private boolean sortDesc;
    private Set<Integer> expandedNodes;
    private Set<Integer> collapsedNodes;
    /**
     * Maps a node id to the 1-based position where that node's page of children starts.
     */
    private Map<Integer, Integer> nodeTraversalInfo;

    private String rollupMeasureColumnName;
    private String filterSqlWhereClause;
    /**
     * Filled by OlapService only while it asks for the rollup of known top-level nodes, and null
     * at other times.
     */
    private Set<Integer> topLevelNodes;
    private Locale locale;

    /**
     * Built lazily by getComparator and cached from then on.
     */
    private Comparator<TreeNode> comparator;

    private long crosstabId;
    
    // MultiFact
    private List<MeasureVO> hybridMeasures;
    
    public RollupRequestContext() {

    }

    public String getDimensionName() {
        return dimensionName;
    }

    public void setDimensionName(String dimensionName) {
        this.dimensionName = dimensionName;
    }

    public int getTotalDimensionLevels() {
        return totalDimensionLevels;
    }

    public void setTotalDimensionLevels(int totalDimensionLevels) {
        this.totalDimensionLevels = totalDimensionLevels;
    }

    public int getDesiredLevel() {
        return desiredLevel;
    }

    public void setDesiredLevel(int desiredLevel) {
        this.desiredLevel = desiredLevel;
    }

    public int getDefaultExpandLevel() {
        return defaultExpandLevel;
    }

    public void setDefaultExpandLevel(int defaultExpandLevel) {
        this.defaultExpandLevel = defaultExpandLevel;
    }

    public int getBeginIndex() {
        return beginIndex;
    }

    public void setBeginIndex(int beginIndex) {
        this.beginIndex = beginIndex;
    }

    /**
     * utility method for easier lookup
     *
     * @param nodeId
     * @return int, the begin index for the node's children, 1 if unknown
     */
    public int getBeginIndexForNode(int nodeId) {
        // A null map or a missing id gives 1, the first child. A stored 21 makes OlapService drop
        // the first 20 sorted children before applying the limit.
        if ((null != nodeTraversalInfo) && (null != nodeTraversalInfo.get(nodeId))) {
            return nodeTraversalInfo.get(nodeId);
        }
        return 1;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public String getSortAttributeColumnName() {
        return sortAttributeColumnName;
    }

    public void setSortAttributeColumnName(String sortAttributeColumnName) {
        this.sortAttributeColumnName = sortAttributeColumnName;
    }

    public boolean isSortByMeasure() {
        return sortByMeasure;
    }

    public void setSortByMeasure(boolean sortByMeasure) {
        this.sortByMeasure = sortByMeasure;
    }

    public boolean isSortDesc() {
        return sortDesc;
    }

    public void setSortDesc(boolean sortDesc) {
        this.sortDesc = sortDesc;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    /**
     * @return Set, ids of the expanded nodes
     */
    public Set<Integer> getExpandedNodes() {
        return expandedNodes;
    }

    public void setExpandedNodes(Set<Integer> expandedNodes) {
        this.expandedNodes = expandedNodes;
    }

    /**
     * Collapsed nodes whose children need not be serviced.
     * @return Set, ids of the collapsed nodes
     */
    public Set<Integer> getCollapsedNodes() {
        return collapsedNodes;
    }

    public void setCollapsedNodes(Set<Integer> collapsedNodes) {
        this.collapsedNodes = collapsedNodes;
    }

    /**
     * @return Map, key is node id and value is pagination index for
     * it's children
     */
    public Map<Integer, Integer> getNodeTraversalInfo() {
        return nodeTraversalInfo;
    }

    public void setNodeTraversalInfo(Map<Integer, Integer> nodeTravelsalInfo) {
        this.nodeTraversalInfo = nodeTravelsalInfo;
    }

    /**
     * @return int,
     */
    public int getExpandedNodeCount() {
        // Unlike isExpanded, this has no null check: expandedNodes must be set first, or size()
        // throws NullPointerException.
        return expandedNodes.size();
    }

    public Set<Integer> getTopLevelNodes() {
        return topLevelNodes;
    }

    public void setTopLevelNodes(Set<Integer> topLevelNodes) {
        this.topLevelNodes = topLevelNodes;
    }

    public boolean hasTopLevelNodes() {
        // False for both a null set and an empty one.
        return (topLevelNodes != null && topLevelNodes.size() > 0);
    }

    public String getTopLevelNodesSelectClause() {
        // Without this guard an empty set would leave only "(", and trimming the last character
        // would reduce the result to ")".
        if (!hasTopLevelNodes()) {
            throw new IllegalStateException("There are no top level nodes in the request.");
        } else {
            // Builds an SQL-style list in the set's iteration order; for ids 3 and 7 the builder
            // holds "(3,7," before trimming.
            StringBuilder sb = new StringBuilder("(");
            for (Integer topLevelNode : topLevelNodes) {
                sb.append(topLevelNode).append(",");
            }
            // Drops the trailing comma, so "(3,7," becomes "(3,7)".
            sb.setLength(sb.length() - 1);
            sb.append(")");
            return sb.toString();
        }
    }

    public String getRollupMeasureColumnName() {
        return rollupMeasureColumnName;
    }

    public void setRollupMeasureColumnName(String rollupMeasureColumnName) {
        this.rollupMeasureColumnName = rollupMeasureColumnName;
    }

    public String getFilterSqlWhereClause() {
        return filterSqlWhereClause;
    }

    public void setFilterSqlWhereClause(String filterSqlWhereClause) {
        this.filterSqlWhereClause = filterSqlWhereClause;
    }

    public boolean isTopOfCubeQuery() {
        // A null filter or one of only whitespace counts as no filter.
        return (filterSqlWhereClause == null || filterSqlWhereClause.trim().length() == 0);
    }

    /**
     * @param nodeId
     * @return boolean - true if node is collapsed
     */
    public boolean isCollapsed(int nodeId) {
        // A null set means no node is collapsed.
        if (collapsedNodes != null) {
            if (collapsedNodes.contains(nodeId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param nodeId
     * @return boolean - true if node is expanded
     */
    public boolean isExpanded(int nodeId) {
        if (expandedNodes != null) {
            if (expandedNodes.contains(nodeId)) {
                return true;
            }
        }
        return false;
    }

	public Comparator<TreeNode> getComparator() {
        // Once cached, later changes to the sort column, direction, locale or sortByMeasure have
        // no effect on the returned comparator.
        if (comparator != null) {
            return comparator;
        } else {
            if (isSortByMeasure()) {
                // The sort column name is used here as a measure key, but in the attribute
                // comparator it is used as an attribute key.
                comparator = new TreeNodeMeasureComparator(sortAttributeColumnName, sortDesc);
            } else {
                comparator = new TreeNodeAttributeComparator(sortAttributeColumnName, sortDesc, locale);
            }
        }
        return comparator;
    }

    public long getCrosstabId() {
        return crosstabId;
    }

    public void setCrosstabId(long crosstabId) {
        this.crosstabId = crosstabId;
    }

	public List<MeasureVO> getHybridMeasures() {
		return hybridMeasures;
	}

	public void setHybridMeasures(List<MeasureVO> hybridMeasures) {
		this.hybridMeasures = hybridMeasures;
	}
    
}
