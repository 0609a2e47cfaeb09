/*
 * Tree node holding a caption, an optional data object, an ID and an ordered list of children. add
 * links a child both ways by setting its parent before storing it. Nodes built without an explicit
 * ID get a number from a class-wide counter as their ID, so such nodes get distinct IDs within one
 * loading of the class. getRootNodeName follows parent links to the top and caches that node's
 * caption.
 */
package com.dorsavik.web.table;

import java.util.ArrayList;

/**
 * Default implementation of tree node.
 *
 * Effect:  Encapsulate a tree node.
 *
 **/
public class DefaultWebTreeNodeModel implements WebTreeNodeModel
{
    private WebTreeNodeModel ivParent;
    private ArrayList        ivChildren = new ArrayList();
    private String           ivCaption;
    private String           ivID;
    private String           ivRootNodeName; // Cache result
    private Object           ivData;
    /**
     * Shared by all instances; getUniqueID reads and increments it under the class lock, so
     * concurrent constructors do not get the same number.
     */
    private static int       ivUniqueID=0;

    public DefaultWebTreeNodeModel(String caption)
    {
        this(caption, null);
    }
    
    public DefaultWebTreeNodeModel(String caption, Object data)
    {
        this(caption, data, ""+getUniqueID());
    }
    
    public DefaultWebTreeNodeModel(String caption, Object data, String id)
    {
        ivCaption = caption;
        ivData = data;
        ivID = id;
    }
    
    private synchronized static int getUniqueID()
    {
        return ivUniqueID++;
    }
    
    public String getID()
    {
       return ivID;
    }
    
    public String getCaption()
    {
        return ivCaption;
    }
    
    public WebTreeNodeModel getParent()
    {
        return ivParent;
    }
    
    public int getChildCount()
    {
        return ivChildren.size();
    }
    
    public WebTreeNodeModel getChildAt(int index)
    {
        return (WebTreeNodeModel)ivChildren.get(index);
    }

    public void setParent(WebTreeNodeModel parent)
    {
        ivParent = parent;
    }

    public void add(DefaultWebTreeNodeModel child)
    {
       // Only DefaultWebTreeNodeModel children can be added, since setParent is called on them
       // directly.
       child.setParent(this);
       ivChildren.add(child);
    }

    public void setData(Object obj)
    {
      ivData = obj;
    }
    
    public Object getData()
    {
      return ivData;
    }
   
    public String getRootNodeName()
    {
        // Computed on the first call only; if the node is later placed under a different root, the
        // cached caption is still returned.
        if (ivRootNodeName == null)
        {
            WebTreeNodeModel it = this;
            while (it.getParent() != null)
            {
                it = it.getParent();
            }

            ivRootNodeName = it.getCaption();
        }
        return ivRootNodeName;
    }

}
