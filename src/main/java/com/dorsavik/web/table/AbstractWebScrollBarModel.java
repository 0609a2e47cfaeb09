package com.dorsavik.web.table;

public abstract class AbstractWebScrollBarModel implements WebScrollBarModel {

	/**
	 *   set the scroll bar to the next page
	 */
	public void moveNextPage() {
		// The upper bound is max minus page size, so the last page stays full; e.g. max 100, page
		// 20, value 70 gives 80, not 90.
		int nextValue = Math.min(getValue() + getPageSize(), getMax() - getPageSize());
		setValue(nextValue);
	}
	/**
	 *  move the scroll bar to the previous page
	 */
	public void movePreviousPage() {
		// The result never goes below min, so a partial first page snaps to min.
		int nextValue = Math.max(getValue() - getPageSize(), getMin());
		setValue(nextValue);
	}

	/**
	 *  move the scroll bar to the next item
	 */
	public void moveNextItem() {
		// Uses the same upper bound as moveNextPage, so single steps stop where the last full page
		// starts.
		int nextValue = Math.min(getValue() + 1, getMax() - getPageSize());
		setValue(nextValue);
	}
	/**
	 *   move the scroll bar to the previous item
	 */
	public void movePreviousItem() {
		int nextValue = Math.max(getValue() - 1, getMin());
		setValue(nextValue);
	}

	/**
	 *  move the scroll bar all the way to the last element
	 */
	public void moveLast() {
		// If page size exceeds max minus min, this value falls below min.
		setValue(getMax() - getPageSize());
	}

	/**
	 *  move the scroll bar all the way to the first element
	 */
	public void moveFirst() {
		setValue(getMin());
	}
}
