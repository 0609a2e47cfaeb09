package com.dorsavik.expensemap.framework.collection;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Null-safe emptiness checks and sorted insertion for collections.
 */
public class CollectionOperations {

	/**
	 * Only static helpers, so no instances.
	 */
	private CollectionOperations() {
	}

	/**
	 * @return true when the collection is null or has no elements.
	 */
	public static boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}

	/**
	 * @return true when the map is null or has no entries.
	 */
	public static boolean isEmpty(Map<?, ?> map) {
		return map == null || map.isEmpty();
	}

	public static boolean isNotEmpty(Collection<?> collection) {
		return !isEmpty(collection);
	}

	public static boolean isNotEmpty(Map<?, ?> map) {
		return !isEmpty(map);
	}

	/**
	 * Inserts the element before the first element the comparator orders after it, so a list kept
	 * sorted by this method stays sorted; an element equal to ones already present goes after
	 * them, keeping the order of insertion among equals.
	 *
	 * @param list a list already sorted by the comparator
	 * @param element the element to add
	 * @param comparator the order of the list
	 */
	public static <T> void addInSortedOrder(List<T> list, T element, Comparator<? super T> comparator) {
		// The end of the list is the default, used when no element orders after the new one, and
		// for an empty list.
		int index = list.size();
		for (int i = 0; i < list.size(); i++) {
			// Strictly greater, so equal elements are passed over. Example: inserting 3 into [1,
			// 3, 3, 5] puts it at index 3, before 5.
			if (comparator.compare(list.get(i), element) > 0) {
				index = i;
				break;
			}
		}
		list.add(index, element);
	}
}
