/*
 * One node of a rollup tree, holding an id, level, type, summed measure values per column,
 * attribute values and an ordered child list. The parent link is set only through addChild. The
 * child list is created on first add, so getChildren returns null for a node that never had
 * children or had a non-empty list cleared. The type is fixed at construction and defaults to a
 * dimension node.
 */
package com.melnenix.zport.crosstab.service.olap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TreeNode {

    public static final int NODE_TYPE_DIMENSION = 1;
    public static final int NODE_TYPE_VIRTUAL_ROOT = 3;
    /**
     * Both comparators sort nodes of this type after all other nodes, and OlapService creates them
     * when it trims a page.
     */
    public static final int NODE_TYPE_VIRTUAL_SUM_OF_HIDDEN_CHIDLREN = 4;

    private int id;
    private int level;

    private int type;
    /**
     * Kept separately from the child list size, so it still reports the full count after children
     * are trimmed.
     */
    private int actualChildCount;

    private List<TreeNode> childrenList;

    private String name;

    /**
     * Created on the first sumMeasure call.
     */
    private Map<String, Double> measures;
    private Map<String, Object> attributes;
    private TreeNode parent;

    public TreeNode() {
        this.type = NODE_TYPE_DIMENSION;
    }

    public TreeNode(int type) {
        this.type = type;
    }

    /**
     * @return TreeNode,
     */
    public TreeNode getParent() {
        return parent;
    }

    /**
     * should be set via add only
     * @param parent void,
     */
    private void setParent(TreeNode parent) {
        this.parent = parent;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getNodeType() {
        return type;
    }

    public int getActualChildCount() {
        return actualChildCount;
    }

    public void setActualChildCount(int count) {
        this.actualChildCount = count;
    }

    public void incrementActualChildCount() {
        this.actualChildCount++;
    }

    public void addChild(TreeNode child) {
        // Lazily allocated; once the list is cleared and set to null, the next add creates a new
        // one.
        if (null == childrenList) {
            childrenList = new ArrayList<TreeNode>(100);
        }
        childrenList.add(child);
        // A node added under a second parent points only to the latest parent but stays in both
        // child lists.
        child.setParent(this);
    }

    public List<TreeNode> getChildren() {
        return childrenList;
    }

    public void clearChildrenList() {
        // An already-empty list is left as it is, so getChildren can return either null or an
        // empty list.
        if (childrenList != null && childrenList.size() > 0) {
            childrenList.clear();
            childrenList = null;
        }
    }

    /**
     * @param measure
     * @return Number,
     */
    public Number getMeasureValue(String measure) {
        // Returns null both when no measure was ever summed and when this name is absent; the
        // measure comparator calls doubleValue on the result.
        if (null == measures) {
            return null;
        } else {
            Number num = measures.get(measure);
            return num;
        }

    }

    /**
     * sums a measure value to current value. If empty adds it
     * @param measureName
     */
    public void sumMeasure(String measureName, double value) {
        // The value is added to any stored value, e.g. stored 5.0 plus 2.5 stores 7.5; with
        // nothing stored, 2.5 is stored as is.
        double newVal = value;
        if (null == measures) {
            measures = new HashMap<String, Double>();
        }
        Number num = measures.get(measureName);
        if (num != null) {
            newVal += num.doubleValue();
        }
        measures.put(measureName, new Double(newVal));
    }

    /**
     * @param attributeColumnName
     * @return Object,
     */
    public Object getAtributeValue(String attributeColumnName) {
        if (null == attributes) {
            return null;
        }
        return attributes.get(attributeColumnName);
    }

    /**
     * @param attributeColumnName - Column name on which sorting etc needs to be done
     * @param value
     */
    public void addAttribute(String attributeColumnName, Object value) {
        if (null == attributes) {
            // Insertion order is kept for attribute iteration.
            attributes = new LinkedHashMap<String, Object>(10);
        }
        attributes.put(attributeColumnName, value);
    }

    /**
     * Sorts only own children nodes
     * @param comparator void,
     */
    public void sortImmediateChildren(Comparator<TreeNode> comparator) {
        if (childrenList != null && childrenList.size() > 0) {
            // The sort is stable, and both comparators break ties by id, so equal values end up in
            // id order.
            Collections.sort(childrenList, comparator);
        }
    }

}
