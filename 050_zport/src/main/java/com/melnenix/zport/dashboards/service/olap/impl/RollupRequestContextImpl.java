/*
 * Carries the parameters of one rollup request over a dimension tree: the dimension and its root,
 * the levels to reach and expand to, a page window given by begin index and limit, sort order,
 * locale, the ids of nodes to expand, collapse or start from, an SQL filter, the measures and
 * detail columns involved, and a currency conversion factor. Callers fill it through setters and
 * read it back, and most members just store a value. The derived members answer from the stored
 * state: node lookups treat a null set as empty, the top-level ids are rendered as a parenthesised
 * list, and the cube and hybrid measure lists are filtered from all measures once and then cached.
 */
package com.melnenix.zport.dashboards.service.olap.impl;

import com.melnenix.zport.dashboards.service.olap.DetailColumn;
import com.melnenix.zport.dashboards.service.olap.Dimension;
import com.melnenix.zport.dashboards.service.olap.Measure;
import com.melnenix.zport.dashboards.service.olap.RollupRequestContext;
import com.melnenix.zport.dashboards.service.olap.SortAttribute;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class RollupRequestContextImpl implements RollupRequestContext {

    private Dimension dimension;

    private int desiredLevel;

    private int defaultExpandLevel;

    private int beginIndex;

    private int limit;

    private SortAttribute sortAttribute;

    /**
     * Ids of nodes the request asks to open; isExpanded and getExpandedNodeCount treat a null set
     * as empty.
     */
    private Set<Integer> expandedNodes;

    /**
     * Ids of nodes the request asks to close; isCollapsed treats a null set as holding none.
     */
    private Set<Integer> collapsedNodes;

    private Map<Integer, Integer> nodeTraversalInfo;

    /**
     * Raw SQL condition text; when it is null or blank, isTopOfCubeQuery reports true.
     */
    private String filterSqlWhereClause;

    /**
     * Node ids rendered by getTopLevelNodesSelectClause; null and empty both mean there are none.
     */
    private Set<Integer> topLevelNodes;

    private Locale locale;

    private int rootNodeId;

    private int rootLevel;

    private List<Measure> displayMeasures;

    /**
     * Cache built from allMeasures by getCubeMeasures; it stays null until that first call.
     */
    private List<Measure> cubeMeasures;

    /**
     * Cache built from allMeasures by getHybridMeasures; it stays null until that first call.
     */
    private List<Measure> hybridMeasures;

    private List<Measure> allMeasures;

    private List<DetailColumn> displayAttributes;

    private List<DetailColumn> attributesToPopulate;

    /**
     * Stays 0.0 unless set, since no other member writes it.
     */
    private double virtualCurrencyConversionFactor;

    @Override
    public Dimension getDimension() {
        return dimension;
    }

    @Override
    public void setDimension(Dimension dimension) {
        this.dimension = dimension;
    }

    @Override
    public int getDesiredLevel() {
        return desiredLevel;
    }

    @Override
    public void setDesiredLevel(int desiredLevel) {
        this.desiredLevel = desiredLevel;
    }

    @Override
    public int getDefaultExpandLevel() {
        return defaultExpandLevel;
    }

    @Override
    public void setDefaultExpandLevel(int defaultExpandLevel) {
        this.defaultExpandLevel = defaultExpandLevel;
    }

    @Override
    public int getBeginIndex() {
        return beginIndex;
    }

    @Override
    public void setBeginIndex(int beginIndex) {
        this.beginIndex = beginIndex;
    }

    @Override
    public int getLimit() {
        return limit;
    }

    @Override
    public void setLimit(int limit) {
        this.limit = limit;
    }

    @Override
    public SortAttribute getSortAttribute() {
        return sortAttribute;
    }

    @Override
    public Locale getLocale() {
        return locale;
    }

    @Override
    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    @Override
    public void setSortAttribute(SortAttribute sortAttribute) {
        this.sortAttribute = sortAttribute;
    }

    @Override
    public Set<Integer> getExpandedNodes() {
        return expandedNodes;
    }

    @Override
    public void setExpandedNodes(Set<Integer> expandedNodes) {
        this.expandedNodes = expandedNodes;
    }

    @Override
    public Set<Integer> getCollapsedNodes() {
        return collapsedNodes;
    }

    @Override
    public void setCollapsedNodes(Set<Integer> collapsedNodes) {
        this.collapsedNodes = collapsedNodes;
    }

    @Override
    public Map<Integer, Integer> getNodeTraversalInfo() {
        return nodeTraversalInfo;
    }

    @Override
    public void setNodeTraversalInfo(Map<Integer, Integer> nodeTravelsalInfo) {
        this.nodeTraversalInfo = nodeTravelsalInfo;
    }

    public int getExpandedNodeCount() {
        // A null set counts as zero expanded nodes rather than failing.
        if (this.expandedNodes == null) {
            return 0;
        }
        return this.expandedNodes.size();
    }

    public Set<Integer> getTopLevelNodes() {
        return topLevelNodes;
    }

    public void setTopLevelNodes(Set<Integer> topLevelNodes) {
        this.topLevelNodes = topLevelNodes;
    }

    public boolean hasTopLevelNodes() {
        return this.topLevelNodes != null && this.topLevelNodes.size() > 0;
    }

    public String getTopLevelNodesSelectClause() {
        // With no ids, the trimming step below would remove the opening parenthesis itself and
        // yield ")", so the call fails early; callers check hasTopLevelNodes first.
        if (!hasTopLevelNodes()) {
            throw new IllegalStateException(
                    "There are no top level nodes in the request.");
        }
        // Builds a comma-separated id list in parentheses: ids {3, 8} give "(3,", then "(3,8,",
        // and after the last comma is dropped, "(3,8)". The id order follows the set's iteration
        // order.
        StringBuilder sb = new StringBuilder("(");
        for (Integer topLevelNode : topLevelNodes) {
            sb.append(topLevelNode).append(",");
        }
        // remove the ending ","
        sb.setLength(sb.length() - 1);
        sb.append(")");
        return sb.toString();
    }

    public String getFilterSqlWhereClause() {
        return filterSqlWhereClause;
    }

    public void setFilterSqlWhereClause(String filterSqlWhereClause) {
        this.filterSqlWhereClause = filterSqlWhereClause;
    }

    public boolean isTopOfCubeQuery() {
        // Whitespace-only filter text counts as no filter, so "  " is a top-of-cube query just
        // like null.
        return this.filterSqlWhereClause == null
                || this.filterSqlWhereClause.trim().length() == 0;
    }

    public boolean isCollapsed(final int nodeId) {
        // A null set means no node is collapsed; the int id is boxed for the lookup.
        if (collapsedNodes != null && collapsedNodes.contains(nodeId)) {
            return true;
        }
        return false;
    }

    public boolean isExpanded(final int nodeId) {
        // A null set means no node is expanded.
        if (expandedNodes != null && expandedNodes.contains(nodeId)) {
            return true;
        }
        return false;

    }

    /**
     * @return the rootNodeId
     */
    public int getRootNodeId() {
        return rootNodeId;
    }

    /**
     * @param rootNodeId
     *            the rootNodeId to set
     */
    public void setRootNodeId(int rootNodeId) {
        this.rootNodeId = rootNodeId;
    }

    public int getRootLevel() {
        return rootLevel;
    }

    public void setRootLevel(int rootLevel) {
        this.rootLevel = rootLevel;
    }

    /**
     * these measures should be returned to the client
     */
    public List<Measure> getDisplayMeasures() {
        return displayMeasures;
    }

    public void setDisplayMeasures(List<Measure> displayMeasures) {
        this.displayMeasures = displayMeasures;
    }

    /**
     * returns list of regular (non-calculated) measures, built lazily from
     * all measures
     */
    public List<Measure> getCubeMeasures() {
        // Built once, on the first call, by keeping the measures whose isCalculatedMeasure is
        // false. allMeasures must be set by then, and a later setAllMeasures does not rebuild this
        // cached list.
        if (cubeMeasures == null) {
            cubeMeasures = new ArrayList<Measure>();
            for (Measure m : allMeasures) {
                if (!m.isCalculatedMeasure()) {
                    cubeMeasures.add(m);
                }
            }
        }
        return cubeMeasures;
    }
    
    public List<Measure> getHybridMeasures() 
    {
        // Filled once, on the first call, with every measure whose isHybrid is true, under the
        // same rule as getCubeMeasures: allMeasures must be set first, and later changes to it are
        // not picked up. The test ignores isCalculatedMeasure, so a measure can appear both here
        // and in the cube list.
        if (hybridMeasures == null) {
            hybridMeasures = new ArrayList<Measure>();
            for (Measure m : allMeasures) 
            {
                if (m.isHybrid()) 
                {
                    hybridMeasures.add(m);
                }
            }
        }
        
        return hybridMeasures;
    }    

    /**
     * all measures of the request, both regular and calculated
     */
    public List<Measure> getAllMeasures() {
        return allMeasures;
    }

    public void setAllMeasures(List<Measure> allMeasures) {
        this.allMeasures = allMeasures;
    }

    /**
     * these detail attributes should be returned to the client
     */
    public List<DetailColumn> getDisplayAttributes() {
        return displayAttributes;
    }

    public void setDisplayAttributes(List<DetailColumn> displayAttributes) {
        this.displayAttributes = displayAttributes;
    }

    /**
     * these detail attributes should be populated on the nodes
     */
    public final List<DetailColumn> getAttributesToPopulate() {
        return attributesToPopulate;
    }

    public final void setAttributesToPopulate(
            List<DetailColumn> attributesToPopulate) {
        this.attributesToPopulate = attributesToPopulate;
    }

    public double getVirtualCurrencyConversionFactor() {
        return virtualCurrencyConversionFactor;
    }

    public void setVirtualCurrencyConversionFactor(
            double virtualCurrencyConversionFactor) {
        this.virtualCurrencyConversionFactor = virtualCurrencyConversionFactor;
    }
}
