package com.melnenix.zport.dashboards.service.olap.impl;

import com.melnenix.zport.dashboards.service.olap.SortAttribute;
import com.melnenix.zport.dashboards.service.olap.TreeNode;

import java.util.Comparator;

/**
 * Utility class used for sorting {@link TreeNode TreeNodes} based on an measures's values.
 *
 */
public class TreeNodeMeasureComparator implements Comparator<TreeNode>{

	//instance variables
	private SortAttribute sortAtt;

	/**
	 * Constructor
	 * @param sortAtt The sort order and measure name for which sorts are based
	 */
	public TreeNodeMeasureComparator(SortAttribute sortAtt) {
		this.sortAtt = sortAtt;
	}

	/*
	 * (non-Javadoc)
	 * @see java.util.Comparator#compare(Object, Object)
	 */
	@Override
	public int compare(TreeNode o1, TreeNode o2) {

		int order = 0;

		// virtual nodes (type 4) sort last
		if(o1.getNodeType() == 4) {
			return o2.getNodeType() == 4 ? 0 : 1;
		}
		if(o2.getNodeType() == 4) {
			return -1;
		}

		// then summary nodes (type 5)
		if(o1.getNodeType() == 5) {
			return o2.getNodeType() == 5 ? 0 : 1;
		}
		if(o2.getNodeType() == 5) {
			return -1;
		}

		// The measure must exist on both nodes, because a null value throws at the doubleValue
		// call.
		Number number1 = o1.getMeasureValue(sortAtt.getSortAttributeName());
		Number number2 = o2.getMeasureValue(sortAtt.getSortAttributeName());

		// Double.compare places NaN above every other value and orders -0.0 below 0.0.
		order = Double.compare(number1.doubleValue(), number2.doubleValue());

		if(sortAtt.isDescendingSort()){
			order = -order;
		}

		// Ties are broken by ascending id even when sorting descending, because the negation has
		// already been applied.
		if(order == 0){
			order = Double.compare(o1.getId(), o2.getId());
		}

		return order;


	}

}
