/*
 * Holds a locale-aware comparator that sorts access-control users by display name, in either
 * ascending or descending order.
 */
package com.melnenix.util;

import com.dorsavik.acl.model.ACUser;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class UserListComparator {
	public static class UserDisplayNameComparator implements Comparator<ACUser> {
		private Collator collator ;
		private boolean sortDesc;
		
		public UserDisplayNameComparator(Locale locale, boolean sortDesc){
			// When the locale is null, the collator for the JVM default locale is used.
			collator = (locale!=null? Collator.getInstance(locale) : Collator.getInstance());
			this.sortDesc = sortDesc;
		}
		/**
		 * Descending order swaps the arguments passed to the collator rather than negating its
		 * result, so ties still compare as zero.
		 */
		public int compare(ACUser o1, ACUser o2) {
			// if return 1, then swap the position of two objects.
			if (this.sortDesc)
				return collator.compare(o2.getDisplayName(), o1.getDisplayName());
			else
				return collator.compare(o1.getDisplayName(), o2.getDisplayName());

		}
	}

}
