package com.melnenix.zport.dashboards.service.olap.impl;

import com.melnenix.zport.dashboards.service.olap.SortAttribute;
import com.melnenix.zport.dashboards.service.olap.TreeNode;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Static utility class for sorting TreeNodes
 *
 */
public class TreeNodeSortUtil {

	
	/**
	 * Sorts the immediate children of the given TreeNode
	 * @param rootNode The TreeNode in which immediate children are to be sorted
	 * @param sortAtt The sort order and attribute or measure in which to sort by
	 * @param locale The locale to be used in associated with a TreeNodeAttributeComparator
	 */
	public static void sort(TreeNode rootNode, SortAttribute sortAtt, Locale locale) {
		// Either path sorts only the root's immediate children, not the nodes further down.
		if (sortAtt.isMeasure()) {
			TreeNodeMeasureComparator comp = new TreeNodeMeasureComparator(sortAtt);
			rootNode.sortImmediateChildren(comp);
		} else{
			// The locale is only used for attribute sorts; measure sorts ignore it.
			TreeNodeAttributeComparator comp = new TreeNodeAttributeComparator(sortAtt, locale);
			rootNode.sortImmediateChildren(comp);
		}
	}
	
	
	/**
	 * Sorts the given array of TreeNodes
	 * @param nodes The TreeNodes to be sorted
	 * @param sortAtt The sort order and attribute or measure in which to sort by
	 * @param locale The locale to be used in associated with a TreeNodeAttributeComparator
	 */
	public static void sort(TreeNode[] nodes, SortAttribute sortAtt, Locale locale){
		if (sortAtt.isMeasure()) {
			TreeNodeMeasureComparator comp = new TreeNodeMeasureComparator(sortAtt);
			// Arrays.sort sorts the array in place.
			Arrays.sort(nodes, comp);
		} else{
			TreeNodeAttributeComparator comp = new TreeNodeAttributeComparator(sortAtt, locale);
			Arrays.sort(nodes, comp);
		}
	}
	
	
	/**
	 * Sorts the given List of TreeNodes
	 * @param nodes The TreeNodes to be sorted
	 * @param sortAtt The sort order and attribute or measure in which to sort by
	 * @param locale The locale to be used in associated with a TreeNodeAttributeComparator
	 */
	public static void sort(List<TreeNode> nodes, SortAttribute sortAtt, Locale locale){
		if (sortAtt.isMeasure()) {
			TreeNodeMeasureComparator comp = new TreeNodeMeasureComparator(sortAtt);
			// Collections.sort sorts the list in place, so the list must be modifiable.
			Collections.sort(nodes, comp);
		} else{
			TreeNodeAttributeComparator comp = new TreeNodeAttributeComparator(sortAtt, locale);
			Collections.sort(nodes, comp);
		}
	}
}
