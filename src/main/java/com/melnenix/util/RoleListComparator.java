/*
 * Holds a locale-aware comparator that sorts access-control roles by name, in either ascending or
 * descending order.
 */
package com.melnenix.util;

import com.dorsavik.acl.model.ACRole;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class RoleListComparator {
	public static class RoleNameComparator implements Comparator<ACRole> {
		private Collator collator ;
		private boolean sortDesc;
		public RoleNameComparator(Locale locale, boolean sortDesc){
			// When the locale is null, the collator for the JVM default locale is used.
			collator = (locale!=null? Collator.getInstance(locale) : Collator.getInstance());
			this.sortDesc = sortDesc;
		}
		/**
		 * Descending order swaps the two arguments instead of negating the result, so the collator
		 * decides the order both ways.
		 */
		public int compare(ACRole o1, ACRole o2) {
			// if return 1, then swap the position of two objects.
			if (this.sortDesc)
				return collator.compare(o2.getName(), o1.getName());
			else
				return collator.compare(o1.getName(), o2.getName());

		}
	}

}
