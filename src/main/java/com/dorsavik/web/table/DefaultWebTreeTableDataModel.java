/*
 * Maps a row tree and a column tree onto a table grid. The top-left corner and the body come from
 * a pluggable data provider, the column headers from the column tree and the row headers from the
 * row tree. Expansion state is a set of node IDs, and each count, header size and node lookup is
 * recomputed from the trees and that set on every call, so setIsExpanded takes effect on the next
 * getData. Linear mode lists every visible node in one header line in pre-order. Aggregate mode
 * stacks tree levels across several header lines and gives each node a span over its visible
 * leaves, built by genCell, getOrigin and getNumLeafNodes.
 */
package com.dorsavik.web.table;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Example implementation of WebTreeTableDataModel.
 *
 * Effect:
 *   This class performs the mapping between the row-, column-tree and the non-header area.
 *
 * Not MT-safe.
 */

public class DefaultWebTreeTableDataModel extends AbstractWebTableDataModel implements WebTreeTableDataModel
{
    /**
     * Node ID mapped to itself; presence means expanded. Row and column nodes share this map, so
     * nodes with the same ID in either tree expand together.
     */
    private HashMap ivExpanded = new HashMap();
    private WebTreeModel ivRowTree;
    private WebTreeModel ivColumnTree;
    private int          ivRowTreeMode;
    private int          ivColumnTreeMode;
    /**
     * The default provider fills the corner and body areas with a new cell for each position.
     */
    private WebTreeTableDataProvider ivNonHeaderProvider = new DefaultWebTreeTableDataProvider();

    /**
     * Null trees are rejected by the setters. The modes are only checked when a header size is
     * computed, which throws a RuntimeException for an unknown value.
     */
    public DefaultWebTreeTableDataModel(WebTreeModel rowTree, int rowTreeMode, 
                                        WebTreeModel columnTree, int columnTreeMode)
    {
        setRowTree(rowTree);
        setColumnTree(columnTree);
        setRowTreeMode(rowTreeMode);
        setColumnTreeMode(columnTreeMode);
    }

    /** Set the data provider that provides data for the non-header area. */
    public void setNonHeaderDataProvider(WebTreeTableDataProvider provider)
    {
        ivNonHeaderProvider = provider;
    }
    
    public WebTreeModel getRowTree()
    {
        return ivRowTree;
    }

    public WebTreeModel getColumnTree()
    {
        return ivColumnTree;
    }

    public void setRowTree(WebTreeModel rowTree)
    {
        if (rowTree == null) throw new IllegalArgumentException("rowTree may not be null");
        ivRowTree = rowTree;
    }

    public void setColumnTree(WebTreeModel columnTree)
    {
        if (columnTree == null) throw new IllegalArgumentException("columnTree may not be null");
        ivColumnTree = columnTree;
    }

    public int getRowTreeMode()
    {
        return ivRowTreeMode;
    }

    public void setRowTreeMode(int val)
    {
        ivRowTreeMode = val;
    }

    public int getColumnTreeMode()
    {
        return ivColumnTreeMode;
    }

    public void setColumnTreeMode(int val)
    {
        ivColumnTreeMode = val;
    }

    // Calculate the maximum depth of the sub-tree rooted at "parent"
    private int getMaxDepth(WebTreeNodeModel parent)
    {
	  getExpandedNodeIDs();
	  int depth=0;
      // Returns 1 for a collapsed node, and otherwise one more than the deepest of its expanded
      // children; an expanded node with no expanded children gives 2. Example: a root with one
      // expanded child whose children are collapsed gives 3, so an aggregate header is 3-1=2 lines
      // deep.
      if (getIsExpanded(parent))
      {
        int childDepth = 1;
        int childCount = parent.getChildCount();
        for (int index=0; index<childCount; index++)
        {
          WebTreeNodeModel node = parent.getChildAt(index);
          if (getIsExpanded(node))
          {
            childDepth = Math.max(childDepth, getMaxDepth(node));
          }
        }
        depth = childDepth;
      }
      return depth+1;
    }

    public int getRowHeaderSize()
    {
        // Linear mode always uses one header line; aggregate uses one line per expanded level
        // below the root.
        if (ivRowTreeMode == TREE_MODE_LINEAR)
        {
            return 1;
        }
        else if (ivRowTreeMode == TREE_MODE_AGGREGATE)
        {
            return getMaxDepth(ivRowTree.getRoot())-1;
        }

        throw new RuntimeException("Unrecognized mode:"+ivRowTreeMode);
    }

    public int getColumnHeaderSize()
    {
        if (ivColumnTreeMode == TREE_MODE_LINEAR)
        {
            return 1;
        }
        else if (ivColumnTreeMode == TREE_MODE_AGGREGATE)
        {
            return getMaxDepth(ivColumnTree.getRoot())-1;
        }

        throw new RuntimeException("Unrecognized mode:"+ivColumnTreeMode);
    }


    /**
     * Both modes count from the tree root: linear counts every visible node, aggregate counts only
     * the leaf positions that the expanded nodes open up.
     */
    private int calcVisibleNodes(WebTreeModel tree, WebTreeNodeModel parent, int mode)
    {
        if (mode == TREE_MODE_LINEAR)
        {
            // Traverse tree, counting expanded parent nodes as well:
            return calcVisibleNodesImpl(parent, false);
        }
        else
        {
            // Traverse tree, terminate at leafs. As the tree is expanded the
            // measurement will be impacted.
            return calcVisibleNodesImpl(parent, true);
        }
    }

    /**
     * Starts at 1 for a collapsed parent. An expanded parent counts its children, then each
     * expanded child adds its own count, minus one in leaf mode because it stops being a leaf.
     * Example: root children A, B and C, with only A expanded over two children: linear gives
     * 3+2=5, leaf mode 3-1+2=4. In leaf mode an expanded child with no children removes its own
     * slot and adds nothing.
     */
    private int calcVisibleNodesImpl(WebTreeNodeModel parent, boolean leaf)
    {
      getExpandedNodeIDs();
	  int count = 1;
      int childCount = parent.getChildCount();

      if (getIsExpanded(parent))
      {
          count = childCount;
      }

      for (int index=0; index<childCount; index++)
      {
          WebTreeNodeModel node = parent.getChildAt(index);
          if (getIsExpanded(node))
          {
              if (leaf) { count --; } // Parent items are not counted as leafs
              count += calcVisibleNodesImpl(node, leaf);
          }
      }
      return count;
    }

    // Store a mutable integer offset. Used when passing the offset between methods so that
    // it can be manipulated at the callee.
    class OffsetObj
    {
        public OffsetObj(int index)
        {
            offset = index;
        }
        public int offset;
    }

    // Return the number of visible children. (Excluding parent)
    private int getChildSpace(WebTreeNodeModel parent)
    {
        // The number of leaf positions under parent, which is the width or height of an expanded
        // node's block in aggregate headers.
        return calcVisibleNodesImpl(parent, true);
    }

    // depth is 0-based, counted from the children of "parent"
    private WebTreeNodeModel getNodeToDisplayImpl(WebTreeNodeModel parent, int offset, int depth)
    {
        // Each child owns a window of leaf positions, one position if collapsed. Depth 0 returns
        // the child whose window holds offset; deeper levels recurse into that child with offset
        // made relative to its window. Example: root children A (expanded over a1 and a2) and B.
        // Offset 1 at depth 1 enters A at offset 1 and returns a2. Offset 2 at depth 1 reaches
        // collapsed B and returns null, since B's cell already spans that level.
        int currentLocation = 0;

        for (int index=0;index < parent.getChildCount();index++)
        {
            WebTreeNodeModel child = parent.getChildAt(index);

            int childspace = 1;
            if (getIsExpanded(child))
            {
                childspace = getChildSpace(child);
            }

            int windowEnd = currentLocation + childspace;

            if (depth == 0)
            {
                if (offset < windowEnd) // Look at outer node!
                {
                    return child;
                }
                else if (currentLocation > offset)
                {
                    return null;
                }
            }
            else if (depth>0)
            {
                if (windowEnd > offset)
                {
                    if (getIsExpanded(child))
                    {
                        return getNodeToDisplayImpl(child, offset - currentLocation, depth - 1);
                    }
                    else // Node is not expanded so inner-most nodes cannot be displayed
                    {
                        return null;
                    }
                }
            }

            currentLocation += childspace;
        }

        return null;
    }

    private WebTreeNodeModel getNodeToDisplay(WebTreeNodeModel parent, int offset, int depth, int mode)
    {
        WebTreeNodeModel res = null;
        if (mode == TREE_MODE_LINEAR)
        {
            // Linear mode ignores depth and counts the offset through a pre-order walk.
            res = getNodeToDisplayImpl(parent, new OffsetObj(offset));
        }
        else if (mode == TREE_MODE_AGGREGATE)
        {
            res = getNodeToDisplayImpl(parent, offset, depth);
        }
        else throw new IllegalArgumentException("Unrecognized mode:"+mode);
        return res;
    }

    private WebTreeNodeModel getNodeToDisplayImpl(WebTreeNodeModel parent, OffsetObj offset)
    {
        // Pre-order walk of expanded nodes, with the shared counter dropping by one per node
        // passed. With A expanded over a1 and a2, then B, positions 0 to 3 give A, a1, a2 and B.
        // Null means the offset lies beyond the visible nodes.
        for (int index=0; index<parent.getChildCount(); index++)
        {
            WebTreeNodeModel item = parent.getChildAt(index);
            if (offset.offset == 0)
            {
                // Found node
                return item;
            }
            offset.offset--;
            if (getIsExpanded(item))
            {
                WebTreeNodeModel res = getNodeToDisplayImpl(item, offset);
                if (res != null)
                {
                	// Found node
                    return res;
                }
            }
        }
        // Not found
        return null; 
    }

    public int getDataRowCount()
    {
        // Body rows plus the column header lines above them; getDataColumnCount mirrors this with
        // the row header width.
        return calcVisibleNodes(ivRowTree, ivRowTree.getRoot(), ivRowTreeMode) + getColumnHeaderSize();
    }

    public int getDataColumnCount()
    {
        return calcVisibleNodes(ivColumnTree, ivColumnTree.getRoot(), ivColumnTreeMode) + getRowHeaderSize();
    }

    private WebTableCell genCell(int row, int column, WebTreeNodeModel node, boolean isRowNode)
    {
        int originRow = row;
        int originColumn = column;

        boolean isExpanded = getIsExpanded(node);

        int childspace = 1;
        if (isExpanded) childspace = getChildSpace(node); // Number of items if expanded, else 1

        // A value of 1 means the node is collapsed; such a node stretches across the remaining
        // header levels.
        int depth = getMaxDepth(node);
        int depthSpan = 1;
        int nodeLevel = WebTreeUtil.getLevel(node);
        int rowspan = 1;
        int colspan = 1;

        int maxNodeLevel=0;
        if (isRowNode)
            maxNodeLevel = getRowHeaderSize();
        else
            maxNodeLevel = getColumnHeaderSize();

        if (depth == 1) // Child is not expanded
        {
            // Example: with a header size of 2 and a node level of 1, the span is 2-1+1=2 levels.
            depthSpan = maxNodeLevel-nodeLevel+1;
        }

        // In linear mode the cell keeps span 1 and its origin is the requested position. In
        // aggregate mode it spans its leaf block and takes the block's first position as origin,
        // so renderCell can shorten the spans for positions inside the block.
        if (isRowNode)
        {
            if (ivRowTreeMode == TREE_MODE_AGGREGATE)
            {
                rowspan = childspace;
                colspan = depthSpan;

                int[] res   = getOrigin(node, isRowNode);
                originRow   = res[0];
                originColumn= res[1];
            }
        }
        else /* is column */
        {
            if (ivColumnTreeMode == TREE_MODE_AGGREGATE)
            {
                rowspan = depthSpan;
                colspan = childspace;

                int[] res   = getOrigin(node, isRowNode);
                originRow   = res[0];
                originColumn= res[1];
            }
        }
        WebTreeCell cell = new WebTreeCell(rowspan, colspan,
                originRow, originColumn, node, getIsSelected(row, column), isExpanded);

        return cell;
    }

    // Return the number of collapsed (leaf) nodes that precede upToNode
    private int getNumLeafNodes(WebTreeNodeModel root, WebTreeNodeModel upToNode)
    {
        // Throws if upToNode is never reached, for example when one of its ancestors is collapsed.
        OffsetObj offset = new OffsetObj(0);
        boolean res = getNumLeafNodes(root, upToNode, offset);
        if (!res)
        {
            throw new RuntimeException("Did not find node in tree:"+upToNode.getCaption());
        }
        return offset.offset;
    }

    // Return true if upToNode was found below parent, counting the leaf nodes passed in num.
    // FALSE if 'upToNode' is not in this sub-tree.
    private boolean getNumLeafNodes(WebTreeNodeModel parent, WebTreeNodeModel upToNode, OffsetObj num)
    {
        // Walks children in order, descending only into expanded nodes and counting each collapsed
        // node passed; an expanded node adds nothing itself. Nodes are matched with equals.
        int childCount = parent.getChildCount();
        for (int index=0; index <childCount; index++)
        {
            WebTreeNodeModel node = parent.getChildAt(index);
            if (node.equals(upToNode))
            {
                // Found target node
                return true;
            }
            if (getIsExpanded(node))
            {
                // Traverse children to locate target
                boolean found = getNumLeafNodes(node, upToNode, num);
                if (found)
                {
                    // Found target node
                    return true;
                }
            }
            else // Node is collapsed, so it is a leaf
            {
                num.offset++;
            }
        }
        // Did not find target node
        return false;
    }

    private WebTreeNodeModel getRoot(WebTreeNodeModel node)
    {
        while (node.getParent() != null)
        {
            node = node.getParent();
        }
        return node;
    }
    
    /** Return the row/column data coordinates of the cell that corresponds to "node" */
    public int[] getOrigin(WebTreeNodeModel node, boolean isRowNode)
    {
      // level picks the header line on the depth axis, and displacement the position along the
      // other axis, shifted past the opposite header. Example: a row node after two collapsed
      // nodes, with one column header line, gets row 2+1=3.
      int level = WebTreeUtil.getLevel(node)-1;
      int displacement = getNumLeafNodes(getRoot(node), node);

      if (isRowNode)
      {
          return new int[] {displacement+getColumnHeaderSize(), level};
      }
      else
      {
          return new int[] {level, displacement+getRowHeaderSize()};
      }
    }

    /** Maps row/column to data coordinate in tree-table-model */
    @Override
    public WebTableCell getData(int row, int column)
    {
      // Counts are recomputed from the trees here, so the range checks follow the current
      // expansion.
      if (row >= 0 && row < getDataRowCount())
      {
        if (column >= 0 && column < getDataColumnCount())
        {
        	WebTableCell cell=null;
	        // The corner where both headers meet goes to the provider, like the body.
	        if (column < getRowHeaderSize() &&
                row < getColumnHeaderSize())
            {
                  // row and column header
                  cell = ivNonHeaderProvider.getData(row, column, this);
            }
            else if (row < getColumnHeaderSize())
            {
                  // column header
                  int lineIndex = column-getRowHeaderSize();
	              // For a column header, row is the depth and the column minus the row header
	              // width is the offset along the column tree; null comes back where a spanning
	              // cell covers the position.
	              WebTreeNodeModel node = getNodeToDisplay(
                      ivColumnTree.getRoot(), lineIndex, row, ivColumnTreeMode);
	              if (node != null)
	              {
	                  cell = genCell(row, column, node, false);
	              }
            }
	        else if (column < getRowHeaderSize())
	        {
	                  // row header
	                  int lineIndex = row-getColumnHeaderSize();
	                  // Row headers mirror this, with column as the depth.
	                  WebTreeNodeModel node = getNodeToDisplay(ivRowTree.getRoot(), lineIndex, column, ivRowTreeMode);
	                  if (node != null)
	                  {
	                      cell = genCell(row, column, node, true);
	                  }
	        }
	        else
	        {
                  // non-header area
                  cell = ivNonHeaderProvider.getData(row, column, this);
	        }
	        return cell;
        }
        else
        {
          throw new IllegalArgumentException("column is out of range:"+column);
        }
      }
      else
      {
        throw new IllegalArgumentException("row out of range:"+row+" max:"+getDataRowCount());
      }
    }
    
    protected WebTableCell getNonHeaderCellValue(int row, int column)
    {
      WebTableCell res = new DefaultWebTableCell(1,1,row, column,null,null);
	  return res;
    }

    @Override
    public WebTableRectangle[] getDataSelected()
    {
      WebTableRectangle[] arr = new WebTableRectangle[0];
      return arr;
    }

    public boolean getIsExpanded(WebTreeNodeModel node)
    {
        // The root has no parent and always counts as expanded, so its children are always
        // visible.
        return ivExpanded.get(node.getID()) != null || node.getParent() == null;
    }

    public void clearExpanded()
    {
        ivExpanded.clear();
    }

    public void setIsExpanded(WebTreeNodeModel node, boolean val)
    {
        setIsExpanded(node.getID(), val);
    }

    public void setIsExpanded(String nodeID, boolean val)
    {
        if (val)
        {
            // Stores the ID as its own value; only presence matters, so repeated calls keep one
            // entry.
            ivExpanded.put(nodeID, nodeID);
        }
        else
        {
            ivExpanded.remove(nodeID);
        }
            
    }

    public String[] getExpandedNodeIDs()
    {
        // Snapshot of the keys in hash order, which is unspecified.
        Iterator iter = ivExpanded.keySet().iterator();
        String[] res = new String[ivExpanded.size()];
        int index = 0;
        while (iter.hasNext())
        {
            res[index++] = (String)iter.next();
        }
        return res;
    }
    
    class DefaultWebTreeTableDataProvider implements WebTreeTableDataProvider
    {
        public WebTableCell getData(int row, int column, WebTreeTableDataModel model)
        {
          // Returns a new cell on every call, built the same way as in getNonHeaderCellValue.
          WebTableCell ret = new DefaultWebTableCell(1, 1, row, column, null, null);
          return ret;
        }
    }
}
