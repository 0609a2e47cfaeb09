/*
 * Mutable holder of one sort choice: whether to sort by a measure or an attribute, whether to
 * reverse the order, and the name of that measure or attribute.
 */
package com.melnenix.zport.dashboards.service.olap.impl;

import com.melnenix.zport.dashboards.service.olap.SortAttribute;

/**
 * Default implementation of {@link SortAttribute}.
 *
 */
public class SortAttributeImpl implements SortAttribute {

		/**
		 * When true, TreeNodeSortUtil uses the measure comparator; the default false selects the
		 * attribute comparator.
		 */
		private boolean measure;

		private boolean descendingSort;

		private String sortAttributeName;

		@Override
		public boolean isMeasure() {
			return measure;
		}

		public void setMeasure(boolean measure) {
			this.measure = measure;
		}

		@Override
		public boolean isDescendingSort() {
			return descendingSort;
		}

		public void setDescendingSort(boolean descendingSort) {
			this.descendingSort = descendingSort;
		}

		@Override
		public String getSortAttributeName() {
			return sortAttributeName;
		}

		public void setSortAttributeName(String sortAttributeName) {
			this.sortAttributeName = sortAttributeName;
		}

}
