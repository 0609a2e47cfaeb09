package com.melnenix.viewer.controllers.feedback;

import com.melnenix.viewer.feedback.FeedbackVO;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Comparators of the feedback list: by source and destination text with the user's collation,
 * and by the value of a measure; each ascending and descending. Missing values sort first in
 * ascending order.
 */
public class FeedbackListComparator {

	/**
	 * Compares two texts with the collator; a null text comes before any other.
	 */
	private static int compareText(Collator collator, String s1, String s2) {
		// Null handling happens here, before the collator is called, so a null text never reaches
		// Collator.compare.
		if (s1 == null) {
			return s2 == null ? 0 : -1;
		}
		if (s2 == null) {
			return 1;
		}
		return collator.compare(s1, s2);
	}

	/**
	 * Compares the values of the named measure; a missing value comes before any other.
	 */
	private static int compareMeasure(String measureName, FeedbackVO o1, FeedbackVO o2) {
		// A feedback with no measure map at all is treated the same as one lacking this measure.
		Double d1 = o1.getMeasureValues() == null ? null : o1.getMeasureValues().get(measureName);
		Double d2 = o2.getMeasureValues() == null ? null : o2.getMeasureValues().get(measureName);
		if (d1 == null) {
			return d2 == null ? 0 : -1;
		}
		if (d2 == null) {
			return 1;
		}
		// Double.compareTo puts NaN above every other value and -0.0 below 0.0.
		return d1.compareTo(d2);
	}

	private static Collator getCollator(Locale locale) {
		// A null locale falls back to the default locale's collator.
		return (locale != null) ? Collator.getInstance(locale) : Collator.getInstance();
	}

	public static class FeedbackSourceComparatorASC implements Comparator<FeedbackVO> {
		/**
		 * The collator is fixed when the comparator is built; changing the locale needs a new
		 * comparator.
		 */
		private Collator collator;

		public FeedbackSourceComparatorASC(Locale locale) {
			this.collator = getCollator(locale);
		}

		public int compare(FeedbackVO o1, FeedbackVO o2) {
			return compareText(collator, o1.getSource(), o2.getSource());
		}
	}

	public static class FeedbackSourceComparatorDESC implements Comparator<FeedbackVO> {
		private Collator collator;

		public FeedbackSourceComparatorDESC(Locale locale) {
			this.collator = getCollator(locale);
		}

		public int compare(FeedbackVO o1, FeedbackVO o2) {
			// Swapping the operands reverses the whole order, so null sources sort last when
			// descending.
			return compareText(collator, o2.getSource(), o1.getSource());
		}
	}

	public static class FeedbackDestinationComparatorASC implements Comparator<FeedbackVO> {
		private Collator collator;

		public FeedbackDestinationComparatorASC(Locale locale) {
			this.collator = getCollator(locale);
		}

		public int compare(FeedbackVO o1, FeedbackVO o2) {
			return compareText(collator, o1.getDestination(), o2.getDestination());
		}
	}

	public static class FeedbackDestinationComparatorDESC implements Comparator<FeedbackVO> {
		private Collator collator;

		public FeedbackDestinationComparatorDESC(Locale locale) {
			this.collator = getCollator(locale);
		}

		public int compare(FeedbackVO o1, FeedbackVO o2) {
			return compareText(collator, o2.getDestination(), o1.getDestination());
		}
	}

	public static class FeedbackMeasureComparatorASC implements Comparator<FeedbackVO> {
		private String measureName;

		/**
		 * @param measureName the display name of the measure, as the feedback's measure values
		 *            are keyed
		 */
		public FeedbackMeasureComparatorASC(String measureName) {
			this.measureName = measureName;
		}

		public int compare(FeedbackVO o1, FeedbackVO o2) {
			return compareMeasure(measureName, o1, o2);
		}
	}

	public static class FeedbackMeasureComparatorDESC implements Comparator<FeedbackVO> {
		private String measureName;

		public FeedbackMeasureComparatorDESC(String measureName) {
			this.measureName = measureName;
		}

		public int compare(FeedbackVO o1, FeedbackVO o2) {
			// With the operands swapped, missing measure values sort last when descending.
			return compareMeasure(measureName, o2, o1);
		}
	}
}
