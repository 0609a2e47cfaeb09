package com.dorsavik.web.table;

/**
 * Interface describing a tree spread over a 2-D table.
 */ 
public interface WebTreeModel {
    /**
     * The tree is reached through its root node.
     */
    public WebTreeNodeModel getRoot();
}
