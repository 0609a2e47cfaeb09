/*
 * Orders tree nodes by the string value of one named attribute, with virtual sum nodes held at
 * fixed places. Regular nodes come first, then sum-of-visible-children nodes, then
 * sum-of-hidden-children nodes, whatever the sort direction. Regular nodes are compared through a
 * locale collator on upper-cased values, and the result is reversed for descending sorts. Ties
 * fall back to node id, which is never reversed.
 */
package com.melnenix.service.cube.util;

import com.melnenix.service.cube.data.SortAttribute;
import com.melnenix.service.cube.data.TreeNode;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class TreeNodeAttributeComparator implements Comparator<TreeNode>
{
  private SortAttribute sortAtt;
  private Collator collator;

  public TreeNodeAttributeComparator(SortAttribute sortAtt,Locale locale)
  {
    this.sortAtt = sortAtt;
    // A null locale gives the collator for the JVM's default locale.
    collator = locale != null ? Collator.getInstance(locale) : Collator.getInstance();
  }

  public int compare(TreeNode o1, TreeNode o2)
  {
    int order = 0;
    // These checks return before the direction flag is read, so virtual nodes stay at the end even
    // in descending sorts.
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
    
    String attName = sortAtt.getSortColumnName();
    String att1 = o1.getAtributeValue(attName);
    String att2 = o2.getAtributeValue(attName);
    // A null value sorts after any non-null value; two nulls count as equal here and fall through to the id tie-break.
    if((null != att1) && (null != att2)){
    	// Both values are upper-cased first, so "apple" against "Banana" compares "APPLE" with
    	// "BANANA" and gives a negative result.
    	order = collator.compare(att1.toUpperCase(),att2.toUpperCase());
    } else if (att1 != att2) {
    	order = (null == att1) ? 1 : -1;
    }
    
    // Reversal also flips null placement, so in a descending sort null values come before non-null
    // ones.
    if (!sortAtt.isAscendingSort())
      order = -order;
    
    if(order==0)
    {
      // The id tie-break runs after reversal, so equal values always list in ascending id order.
      order = Double.compare(o1.getId(),o2.getId());
    }
    return order;
  }
}
