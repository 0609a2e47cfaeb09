/*
 * A clusterable transaction that holds an id and an enrich value string. compare measures how far
 * the enrich value is from a DimensionEntry's name as 1 minus the Jaro similarity, with both
 * strings run through the vendor erase patterns first.
 */
package com.melnenix.kdd.analysis.projectionapi;

import com.melnenix.kdd.parsers.FilterPattern;
import com.melnenix.kdd.parsers.VendorPatterns;
import com.wcohen.ss.Jaro;
import com.wcohen.ss.api.StringDistance;

/**
 * An entry that can be clustered
 *
 */
public class TransactionEntry implements HilbertEntry {
	private static StringDistance jaroDistance = new Jaro().getDistance();
	private static FilterPattern[] emptyPatterns = VendorPatterns.getErasePatterns();

	private int transactionId;
	private double[] enrichFieldValue;
	private String enrichValue;

	public String getEnrichValue() {
		return enrichValue;
	}

	public void setEnrichValue(String enrichValue) {
		this.enrichValue = enrichValue;
	}

	public void setEnrichFieldValue(String enrichFieldValue) {
		this.enrichValue = enrichFieldValue;
	}

	public double[] getEnrichFieldValue() {
	    return enrichFieldValue;
	}

	public int getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(int transactionId) {
		this.transactionId = transactionId;
	}

	/*
	* Distance between the enrich value and the name of the given dimension entry.
	*/
	public double compare(HilbertEntry entry) {
		// The argument must be a DimensionEntry, otherwise a ClassCastException is thrown.
		DimensionEntry sourceDimensionEntry = (DimensionEntry) entry;
		// With no enrich value the distance stays at 1, the largest distance.
		double nameDistance = 1;
		if(this.getEnrichValue() != null) {
			nameDistance -= jaroDistance.score(filter(this.getEnrichValue()),filter(sourceDimensionEntry.getName()));
		}

		return nameDistance;
	}

        private String filter(String val){
	    	String value = val;
			// Unlike DimensionEntry.filter, every erase pattern is always applied in array order,
			// with no lowercasing, added space or trim.
			for(int i = 0; i < emptyPatterns.length; i++){
				value = emptyPatterns[i].filter(value);
			}
			return value;
	    }
}
