/*
 * Holds two maps of dimension data and a transaction field string, and can be serialized. Both
 * maps start as empty raw HashMaps with an initial capacity of 10, so they are never null unless a
 * setter puts null there. The getters return the stored maps themselves, so changes a caller makes
 * to them change this object.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects;

import java.io.Serializable;
import java.util.HashMap;

public class DimensionKnownAttributeData implements Serializable {
	/**
	 * A raw HashMap with no type parameters, so any keys and values go in, and callers must cast
	 * what they read.
	 */
	private HashMap enrichableDimensionsInfo = new HashMap(
			DEFAULTSIZE_TEN);
	private HashMap dimensionList = new HashMap(DEFAULTSIZE_TEN);

	private String transactionFields;
	/**
	 * Used in the field initializers above; it is a compile-time constant, so it is already set
	 * when they run.
	 */
	public static final int DEFAULTSIZE_TEN = 10;

	/**
	 * Returns the live map, not a copy.
	 */
	public HashMap getDimensionList() {
		return dimensionList;
	}

	/**
	 * Replaces the map reference outright, and a null argument makes later getter calls return
	 * null.
	 */
	public void setDimensionList(HashMap dimensionList) {
		this.dimensionList = dimensionList;
	}

	public HashMap getEnrichableDimensionsInfo() {
		return enrichableDimensionsInfo;
	}

	public void setEnrichableDimensionsInfo(HashMap enrichableDimensionsInfo) {
		this.enrichableDimensionsInfo = enrichableDimensionsInfo;
	}

	public String getTransactionFields() {
		return transactionFields;
	}

	public void setTransactionFields(String transactionFields) {
		this.transactionFields = transactionFields;
	}
}
