/*
 * Orders tree nodes by the measure named in the SortAttribute, ascending or descending according
 * to its flag. Virtual sum-of-visible-children nodes follow all ordinary nodes, and virtual
 * sum-of-hidden-children nodes follow everything, whatever the sort direction. Equal measures fall
 * back to node id.
 */
package com.melnenix.zport.dashboards.service.olap.impl;

import com.melnenix.zport.dashboards.service.olap.SortAttribute;
import com.melnenix.zport.dashboards.service.olap.TreeNode;

import java.util.Comparator;

/**
 * TreeNode comparator that uses measure value to compare two nodes.
 */

public class TreeNodeMeasureComparator implements Comparator<TreeNode> {
    private SortAttribute sortAtt;

    public TreeNodeMeasureComparator(SortAttribute sortAtt) {
        this.sortAtt = sortAtt;
    }

    @Override
    public int compare(TreeNode o1, TreeNode o2) {
        int order = 0;
        // nodes of type 4, then type 5, always go last
        // else sort nodes on the basis of the measure value
        if (o1.getNodeType() == TreeNode.NODE_TYPE_VIRTUAL_SUM_OF_HIDDEN_CHIDLREN) {
            // Both virtual checks run before any measure lookup, so these rows are never compared
            // by value. A hidden-children sum paired with a visible-children sum returns 1, which
            // puts it last.
            return o2.getNodeType() == TreeNode.NODE_TYPE_VIRTUAL_SUM_OF_HIDDEN_CHIDLREN ? 0 : 1;
        } else if (o2.getNodeType() == TreeNode.NODE_TYPE_VIRTUAL_SUM_OF_HIDDEN_CHIDLREN) {
            return -1;
        } else if (o1.getNodeType() == TreeNode.NODE_TYPE_VIRTUAL_SUM_OF_VISIBLE_CHILDREN) {
            return o2.getNodeType() == TreeNode.NODE_TYPE_VIRTUAL_SUM_OF_VISIBLE_CHILDREN ? 0 : 1;
        } else if (o2.getNodeType() == TreeNode.NODE_TYPE_VIRTUAL_SUM_OF_VISIBLE_CHILDREN) {
            return -1;
        }
        Number number1 = o1.getMeasureValue(this.sortAtt
                .getSortAttributeName());
        Number number2 = o2.getMeasureValue(this.sortAtt
                .getSortAttributeName());

        order = Double.compare(number1.doubleValue(), number2.doubleValue());

        if (this.sortAtt.isDescendingSort()) {
            order = -order;
        }
        // The id tie-break runs after the direction flip, so nodes with equal measures stay in
        // ascending id order even in a descending sort.
        if (order == 0) {
            order = Double.compare(o1.getId(), o2.getId());

        }
        return order;
    }
}
