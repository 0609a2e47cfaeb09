package com.melnenix.zport.dashboards.service.olap.impl;

import com.melnenix.zport.dashboards.service.olap.SortAttribute;
import com.melnenix.zport.dashboards.service.olap.TreeNode;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Orders sibling tree nodes by a text attribute using locale-aware collation.
 */
public class TreeNodeAttributeComparator implements Comparator<TreeNode> {

    private SortAttribute   sortAtt;

    private Collator                 collator;

    public TreeNodeAttributeComparator(SortAttribute sortAtt, Locale locale) {
        this.sortAtt = sortAtt;

        // Without a locale the default locale's collator is used.
        this.collator = (locale != null) ? Collator.getInstance(locale) : Collator.getInstance();
    }

    public int compare(TreeNode o1, TreeNode o2) {
        int order = 0;

        // node types 4 and 5 always sort after the other nodes
        if(o1.getNodeType() == TreeNode.NODE_TYPE_VIRTUAL_SUM_OF_HIDDEN_CHIDLREN) {
            return o2.getNodeType() == TreeNode.NODE_TYPE_VIRTUAL_SUM_OF_HIDDEN_CHIDLREN ? 0 : 1;
        }
        
        if(o2.getNodeType() == TreeNode.NODE_TYPE_VIRTUAL_SUM_OF_HIDDEN_CHIDLREN) {
            return -1;
        }
        
        if(o1.getNodeType() == TreeNode.NODE_TYPE_VIRTUAL_SUM_OF_VISIBLE_CHILDREN) {
            return o2.getNodeType() == TreeNode.NODE_TYPE_VIRTUAL_SUM_OF_VISIBLE_CHILDREN ? 0 : 1;
        }
            
        if(o2.getNodeType() == TreeNode.NODE_TYPE_VIRTUAL_SUM_OF_VISIBLE_CHILDREN) {
            return -1;
        }

        String attName = sortAtt.getSortAttributeName();
        String att1 = o1.getAtributeValue(attName);
        String att2 = o2.getAtributeValue(attName);

        if (att1 != null && att2 != null) {
            // Upper-casing first makes case differences irrelevant; a null value sorts after any
            // other value and two nulls fall through to the id order.
            order = collator.compare(att1.toUpperCase(), att2.toUpperCase());
        } else if (att1 != att2) {
            order = att1 == null ? 1 : -1;
        }

        if (this.sortAtt.isDescendingSort()) {
            order = -order;
        }

        if (order == 0) {
            // 2nd consideration: have them in the order of ids
            order = Double.compare(o1.getId(), o2.getId());
        }

        return order;
    }

}
