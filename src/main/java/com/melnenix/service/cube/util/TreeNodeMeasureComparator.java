/*
 * Orders tree nodes by the numeric value of the measure whose name equals the sort column name. It
 * places virtual sum nodes the same way as the attribute comparator: regular nodes first, then
 * sum-of-visible-children, then sum-of-hidden-children, in both directions. The measures are
 * copied from an array into a list when the comparator is built. Ties, and the case where no
 * measure matches, fall back to ascending node id.
 */
package com.melnenix.service.cube.util;

import com.melnenix.service.cube.data.Measure;
import com.melnenix.service.cube.data.SortAttribute;
import com.melnenix.service.cube.data.TreeNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class TreeNodeMeasureComparator implements Comparator<TreeNode>
{
  private SortAttribute sortAtt;
  private List<Measure> measures ;
  public TreeNodeMeasureComparator(SortAttribute sortAtt,Measure[] measuresArr)
  {
    this.sortAtt = sortAtt;
    // Only the array's elements are kept, so reassigning the caller's array slots later does not
    // change this comparator.
    measures = new ArrayList<Measure>();
    for(Measure m : measuresArr)
    {
      measures.add(m);
    }
  }
  
  public int compare(TreeNode o1, TreeNode o2)
  {
    int order = 0;
    if(o1.getNodeType().equals(TreeNode.NodeType.NODE_TYPE_VIRTUAL_SUM_OF_HIDDEN_CHIDLREN))
	{
		return o2.getNodeType().equals(TreeNode.NodeType.NODE_TYPE_VIRTUAL_SUM_OF_HIDDEN_CHIDLREN) ? 0 : 1;
	}
	if(o2.getNodeType().equals(TreeNode.NodeType.NODE_TYPE_VIRTUAL_SUM_OF_HIDDEN_CHIDLREN))
	{
		return -1;
	}
	if(o1.getNodeType().equals(TreeNode.NodeType.NODE_TYPE_VIRTUAL_SUM_OF_VISIBLE_CHILDREN))
	{
		return o2.getNodeType().equals(TreeNode.NodeType.NODE_TYPE_VIRTUAL_SUM_OF_VISIBLE_CHILDREN) ? 0 : 1;
	}
	if(o2.getNodeType().equals(TreeNode.NodeType.NODE_TYPE_VIRTUAL_SUM_OF_VISIBLE_CHILDREN))
	{
		return -1;
	}
    // The first measure with a matching name decides the order. If no name matches, order stays 0
    // and only the id tie-break applies.
    for(Measure measure : measures )
    {
      if(measure.getName().equals(sortAtt.getSortColumnName()))
      {
        Number number1 = o1.getMeasureValue(measure);
        Number number2 = o2.getMeasureValue(measure);
        // Values are compared as doubles, so an Integer 3 and a Double 2.5 compare correctly
        // (giving 1).
        order = Double.compare(number1.doubleValue(),number2.doubleValue());
        break;
      }
    }
    if (!sortAtt.isAscendingSort())
      order = -order;
    if(order==0)
    {
      // The id tie-break is applied after reversal, so ties always list in ascending id order.
      order = Double.compare(o1.getId(),o2.getId());
    }
    return order;
  }
}
