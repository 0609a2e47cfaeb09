/*
 * Supplies comparators for sorting CrosstabViewBean rows of the tabulation list. Two abstract
 * bases hold the compare logic, one for text and one for dates, and each concrete class only picks
 * the bean getter that feeds it. Both bases work out the ascending result first and negate it for
 * descending, so null values sort first ascending and last descending.
 */
package com.melnenix.viewer.crosstab.controllers;

import com.melnenix.viewer.crosstab.valueobjects.CrosstabViewBean;

import java.text.Collator;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * Orders of the tabulation list: by name, submitter or status (in the user's language, ignoring
 * case) and by submission or completion date, each ascending or descending. Missing values come
 * first in ascending order.
 */
public final class CrosstabListComparator {

	/**
	 * Only a holder of nested comparators, so it is never instantiated.
	 */
	private CrosstabListComparator() {
	}

	/**
	 * Base of the text orders.
	 */
	abstract static class CrosstabTextComparator implements Comparator<CrosstabViewBean> {

		private final Collator collator;
		private final Locale locale;
		private final boolean descending;

		CrosstabTextComparator(Locale locale, boolean descending) {
			this.locale = locale;
			// Built from the same locale as the lowercasing, so letters order by that language's
			// rules rather than by char code.
			this.collator = Collator.getInstance(locale);
			this.descending = descending;
		}

		protected abstract String getText(CrosstabViewBean view);

		public int compare(CrosstabViewBean o1, CrosstabViewBean o2) {
			// A null text becomes the empty string, which the collator puts before any non-empty
			// text; lowercasing first makes "Alpha" and "alpha" compare equal.
			String s1 = getText(o1) == null ? "" : getText(o1).toLowerCase(locale);
			String s2 = getText(o2) == null ? "" : getText(o2).toLowerCase(locale);
			int result = collator.compare(s1, s2);
			// Negating flips the order: a collator result of -1 for "a" against "b" becomes 1 when
			// descending.
			return descending ? -result : result;
		}
	}

	/**
	 * Base of the date orders.
	 */
	abstract static class CrosstabDateComparator implements Comparator<CrosstabViewBean> {

		private final boolean descending;

		CrosstabDateComparator(boolean descending) {
			this.descending = descending;
		}

		protected abstract Date getDate(CrosstabViewBean view);

		public int compare(CrosstabViewBean o1, CrosstabViewBean o2) {
			Date d1 = getDate(o1);
			Date d2 = getDate(o2);
			int result;
			if (d1 == null) {
				// Null dates come before any date in ascending order: d1 null with d2 set gives
				// -1, and two nulls tie.
				result = d2 == null ? 0 : -1;
			} else {
				result = d2 == null ? 1 : d1.compareTo(d2);
			}
			// Applied after the null handling, so descending puts null dates last.
			return descending ? -result : result;
		}
	}

	public static class CrosstabNameComparator extends CrosstabTextComparator {

		public CrosstabNameComparator(Locale locale, boolean descending) {
			super(locale, descending);
		}

		protected String getText(CrosstabViewBean view) {
			return view.getName();
		}
	}

	public static class CrosstabSubmittedByComparator extends CrosstabTextComparator {

		public CrosstabSubmittedByComparator(Locale locale, boolean descending) {
			super(locale, descending);
		}

		protected String getText(CrosstabViewBean view) {
			return view.getSubmittedBy();
		}
	}

	public static class CrosstabStatusComparator extends CrosstabTextComparator {

		public CrosstabStatusComparator(Locale locale, boolean descending) {
			super(locale, descending);
		}

		protected String getText(CrosstabViewBean view) {
			return view.getStatus();
		}
	}

	public static class CrosstabSubmittedDateComparator extends CrosstabDateComparator {

		public CrosstabSubmittedDateComparator(boolean descending) {
			super(descending);
		}

		protected Date getDate(CrosstabViewBean view) {
			return view.getDateSubmitted();
		}
	}

	public static class CrosstabCompletedDateComparator extends CrosstabDateComparator {

		public CrosstabCompletedDateComparator(boolean descending) {
			super(descending);
		}

		protected Date getDate(CrosstabViewBean view) {
			return view.getDateCompleted();
		}
	}
}
