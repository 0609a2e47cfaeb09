/*
 * Supplies Comparator implementations over AnalyticReportHeaderVO, each ordering by a single
 * property: text fields through a locale Collator, the creation date through its own compareTo,
 * and the template flag through Boolean order. The direction is fixed at construction, and
 * descending order swaps the two arguments rather than negating the result, so equal elements
 * still compare as zero. A caller picks one comparator and hands it to a sort; no state is shared
 * between instances.
 */
package com.melnenix.analytics.common.util;

import com.melnenix.analytics.common.valueobjects.AnalyticReportHeaderVO;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * The outer class has no members of its own; it only groups the static nested comparators, which
 * are created directly with new.
 */
public class AnalyticReportListComparator {

	@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "SE_COMPARATOR_SHOULD_BE_SERIALIZABLE", justification = "Not used to construct a serializable ordered collection")
	public static class AnalyticReportNameComparator implements
			Comparator<AnalyticReportHeaderVO> {
		/**
		 * A Collator orders text by the locale's rules, not by UTF-16 code unit as
		 * String.compareTo does: String.compareTo puts "Banana" before "apple" because 'B' (66) is
		 * less than 'a' (97), while a collator compares letters first and puts "apple" first.
		 */
		private Collator collator;
		private boolean sortDesc;

		public AnalyticReportNameComparator(Locale locale, boolean sortDesc) {
			// A null locale falls back to the Collator for the JVM's default locale.
			this.collator = (locale != null) ? Collator.getInstance(locale)
					: Collator.getInstance();
			this.sortDesc=sortDesc;
		}

		@Override
		public int compare(AnalyticReportHeaderVO o1, AnalyticReportHeaderVO o2) {
			// Swapping o1 and o2 reverses the order: for names "A" and "B", ascending compares "A"
			// to "B" and returns a negative value, while descending compares "B" to "A" and
			// returns a positive one.
			if(sortDesc)
			return this.collator.compare(o2.getName(), o1.getName());
			else
				return this.collator.compare(o1.getName(), o2.getName());
		}
	}

	@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "SE_COMPARATOR_SHOULD_BE_SERIALIZABLE", justification = "Not used to construct a serializable ordered collection")
	public static class AnalyticReportDescriptionComparator implements
			Comparator<AnalyticReportHeaderVO> {
		private Collator collator;
		private boolean sortDesc;

		public AnalyticReportDescriptionComparator(Locale locale, boolean sortDesc) {
			this.collator = (locale != null) ? Collator.getInstance(locale)
					: Collator.getInstance();
			this.sortDesc=sortDesc;
		}

		@Override
		public int compare(AnalyticReportHeaderVO o1, AnalyticReportHeaderVO o2) {
			// Descriptions that the collator treats as equal return zero in both directions, so
			// their relative order is left to the sort.
			if(sortDesc)
			return this.collator.compare(o2.getDescription(), o1.getDescription());
			else
				return this.collator.compare(o1.getDescription(), o2.getDescription());
		}
	}

	@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "SE_COMPARATOR_SHOULD_BE_SERIALIZABLE", justification = "Not used to construct a serializable ordered collection")
	public static class AnalyticReportCreatedDateComparator implements
			Comparator<AnalyticReportHeaderVO> {
		private boolean  sortDesc;
		public AnalyticReportCreatedDateComparator(boolean sortDesc) {
			this.sortDesc=sortDesc;
		}

		@Override
		public int compare(AnalyticReportHeaderVO o1, AnalyticReportHeaderVO o2) {
			// The date on the object whose compareTo is called must be non-null, or a
			// NullPointerException is thrown; descending order puts the newest report first.
			if(sortDesc)
			return o2.getDateCreated().compareTo(o1.getDateCreated());
			else
				return o1.getDateCreated().compareTo(o2.getDateCreated());
			
		}
	}

	@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "SE_COMPARATOR_SHOULD_BE_SERIALIZABLE", justification = "Not used to construct a serializable ordered collection")
	public static class AnalyticReportCreatedByComparator implements
			Comparator<AnalyticReportHeaderVO> {
		private Collator collator;
		private boolean sortDesc;
		public AnalyticReportCreatedByComparator(Locale locale, boolean sortDesc) {
			this.collator = (locale != null) ? Collator.getInstance(locale)
					: Collator.getInstance();
			this.sortDesc=sortDesc;
		}

		@Override
		public int compare(AnalyticReportHeaderVO o1, AnalyticReportHeaderVO o2) {
			// Orders by the creator's display name as shown, not by any user identifier.
			if(sortDesc)
				return this.collator.compare(o2.getUserDisplayName(), o1.getUserDisplayName());
			else
				return this.collator.compare(o1.getUserDisplayName(), o2.getUserDisplayName());

		}
	}

	@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "SE_COMPARATOR_SHOULD_BE_SERIALIZABLE", justification = "Not used to construct a serializable ordered collection")
	public static class AnalyticReportTypeComparator implements
			Comparator<AnalyticReportHeaderVO> {
		private boolean sortDesc;
		
		public AnalyticReportTypeComparator(boolean sortDesc) {
			this.sortDesc=sortDesc;
		}

		@Override
		public int compare(AnalyticReportHeaderVO o1, AnalyticReportHeaderVO o2) {
			// Boolean.compareTo puts false before true, so ascending order lists non-template
			// reports first and descending order lists templates first.
			if(sortDesc)
				return Boolean.valueOf(o2.isTemplate()).compareTo(Boolean.valueOf(o1.isTemplate()));
			else
				return Boolean.valueOf(o1.isTemplate()).compareTo(Boolean.valueOf(o2.isTemplate()));
		}
	}

	@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "SE_COMPARATOR_SHOULD_BE_SERIALIZABLE", justification = "Not used to construct a serializable ordered collection")
	public static class AnalyticReportStatusComparator implements
			Comparator<AnalyticReportHeaderVO> {
		private Collator collator;
		private boolean sortDesc;
		public AnalyticReportStatusComparator(Locale locale, boolean sortDesc) {
			this.collator = (locale != null) ? Collator.getInstance(locale)
					: Collator.getInstance();
			this.sortDesc=sortDesc;
		}

		@Override
		public int compare(AnalyticReportHeaderVO o1, AnalyticReportHeaderVO o2) {
			// Sorting uses the display status label, so the order follows the shown text under the
			// collator.
			if(sortDesc)
			return this.collator.compare(o2.getDisplayStatus(), o1
					.getDisplayStatus());
			else
				return this.collator.compare(o1.getDisplayStatus(), o2
						.getDisplayStatus());
		}
	}

	@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "SE_COMPARATOR_SHOULD_BE_SERIALIZABLE", justification = "Not used to construct a serializable ordered collection")
	public static class AnalyticReportTypesComparator implements
			Comparator<AnalyticReportHeaderVO> {
		private Collator collator;
		private boolean sortDesc;
		
		public AnalyticReportTypesComparator(Locale locale, boolean sortDesc) {
			this.collator = (locale != null) ? Collator.getInstance(locale)
					: Collator.getInstance();
			this.sortDesc=sortDesc;
		}

		@Override
		public int compare(AnalyticReportHeaderVO o1, AnalyticReportHeaderVO o2) {
			// Each comparison reads getType().getRuleType() on both elements, so every element
			// must have a non-null type, or a NullPointerException is thrown.
			if(sortDesc)
				return this.collator.compare(o2.getType().getRuleType(),o1.getType().getRuleType());
			else
				return this.collator.compare(o1.getType().getRuleType(),o2.getType().getRuleType());
		}
	}
}
