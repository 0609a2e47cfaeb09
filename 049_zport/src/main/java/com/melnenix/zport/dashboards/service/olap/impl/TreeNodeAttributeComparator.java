package com.melnenix.zport.dashboards.service.olap.impl;

import com.melnenix.zport.dashboards.service.olap.SortAttribute;
import com.melnenix.zport.dashboards.service.olap.TreeNode;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Utility class used for sorting {@link TreeNode TreeNodes} based on an attribute's values.
 *
 */
public class TreeNodeAttributeComparator implements Comparator<TreeNode> {

	// instance variables
	private SortAttribute sortAtt;
	private Collator collator;

	/**
	 * Constructor
	 * @param sortAtt The sort order and attribute name for which sorts are based
	 * @param locale The locale in which sort order should be based.  Null if locale specific sorts are not required.
	 */
	public TreeNodeAttributeComparator(SortAttribute sortAtt, Locale locale) {
		this.sortAtt = sortAtt;
		// Without a locale the default locale's collator is used, so string order then depends on
		// the JVM's default.
		this.collator = locale != null ? Collator.getInstance(locale) : Collator.getInstance();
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

		String attName = sortAtt.getSortAttributeName();

		String att1 = o1.getAtributeValue(attName);
		String att2 = o2.getAtributeValue(attName);

		// A null value sorts after any other value; two nulls fall back to id order.
		if(att1 != null && att2 != null){
			// Uppercasing first lets case differences tie, leaving them to the id tie-break.
			order = collator.compare(att1.toUpperCase(), att2.toUpperCase());
		} else if(att1 != att2){
			order = att1 == null ? 1 : -1;
		}

		if(sortAtt.isDescendingSort()){
			order = -order;
		}

		// Ties are broken by ascending id even in a descending sort, because this runs after the
		// negation.
		if(order == 0){
			order = Double.compare(o1.getId(), o2.getId());
		}

		return order;
	}
}
