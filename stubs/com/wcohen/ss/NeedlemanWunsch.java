package com.wcohen.ss;

import com.wcohen.ss.api.StringWrapper;

/**
 * Stands in for SecondString's NeedlemanWunsch in the version that 001 and 009 call, which can
 * give its score normalized (setIsNormalized); SecondString 0.1, the only version Maven Central
 * serves, has no such setting. This class takes the place of that jar's class of the same name
 * (the build's own classes come before the jar on the class path); the rest of the jar is used as
 * it is.
 * <p>
 * The score is the Needleman-Wunsch global alignment score of two strings: the best sum, over the
 * alignments of the two, of the character match scores of aligned characters less the gap cost of
 * each character aligned with a gap. With the default costs (0 for equal characters, -1 for
 * different ones, 1 a gap) it is minus the edit distance, 0 for equal strings. Normalized, the
 * score is 1 + score / (length of the longer string), kept within 0 and 1: with the default costs
 * 1 - edit distance / longer length, 1 for equal strings and 0 for wholly different ones.
 */
public class NeedlemanWunsch extends AbstractStringDistance {

	private CharMatchScore charMatchScore;
	private double gapCost;
	private boolean isNormalized = false;

	public NeedlemanWunsch() {
		this(CharMatchScore.DIST_01, 1.0);
	}

	/** Kept for the jar's Levenstein, which extends this class through it. */
	public NeedlemanWunsch(CharMatchScore charMatchScore, double gapCost) {
		this.charMatchScore = charMatchScore;
		this.gapCost = gapCost;
	}

	/**
	 * @param isNormalized true to have scores normalized to 0 (unlike) to 1 (equal)
	 */
	public void setIsNormalized(boolean isNormalized) {
		this.isNormalized = isNormalized;
	}

	public double score(StringWrapper s, StringWrapper t) {
		double score = alignmentScore(s, t);
		if (!isNormalized) {
			return score;
		}
		int longer = Math.max(s.length(), t.length());
		if (longer == 0) {
			return 1.0;
		}
		return Math.max(0.0, Math.min(1.0, 1.0 + score / longer));
	}

	public String explainScore(StringWrapper s, StringWrapper t) {
		return "Needleman-Wunsch alignment score of '" + s.unwrap() + "' and '" + t.unwrap() + "' = "
				+ alignmentScore(s, t) + (isNormalized ? ", normalized = " + score(s, t) : "");
	}

	private double alignmentScore(StringWrapper s, StringWrapper t) {
		int n = s.length();
		int m = t.length();
		double[] previous = new double[m + 1];
		double[] current = new double[m + 1];
		for (int j = 0; j <= m; j++) {
			previous[j] = -j * gapCost;
		}
		for (int i = 1; i <= n; i++) {
			current[0] = -i * gapCost;
			for (int j = 1; j <= m; j++) {
				double aligned = previous[j - 1] + charMatchScore.matchScore(s.charAt(i - 1), t.charAt(j - 1));
				double gapInT = previous[j] - gapCost;
				double gapInS = current[j - 1] - gapCost;
				current[j] = Math.max(aligned, Math.max(gapInT, gapInS));
			}
			double[] swap = previous;
			previous = current;
			current = swap;
		}
		return previous[m];
	}
}
