/*
 * Holds the root node given at construction and hands it out; the tree itself lives in the nodes.
 */
package com.dorsavik.web.table;

public class DefaultWebTreeModel implements WebTreeModel
{
    private WebTreeNodeModel ivRoot;
    
    public DefaultWebTreeModel(WebTreeNodeModel root)
    {
        ivRoot = root;
    }

    public WebTreeNodeModel getRoot()
    {
        return ivRoot;
    }
    
    
}
