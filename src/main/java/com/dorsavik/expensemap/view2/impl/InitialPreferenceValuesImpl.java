/*
 * Carries five string-keyed hashtables of starting values: dimension roots, list order states,
 * dimension minimized flags, dimension heights and expand levels. All of them are Integer-valued
 * except the minimized flags, which hold Boolean. Each table is replaced whole by its setter and
 * returned as is by its getter, so caller and holder share one table. All five stay null until
 * set, and create returns a new instance in that state.
 */
package com.dorsavik.expensemap.view2.impl;

import com.dorsavik.expensemap.view2.InitialPreferenceValues;
import com.dorsavik.expensemap.view2.InitialPreferenceValuesHome;

import java.util.Hashtable;

public class InitialPreferenceValuesImpl implements InitialPreferenceValuesHome, InitialPreferenceValues {

	/** "dimensionRoots" property */
	public Hashtable<String, Integer> dimensionRoots;

	/** "listOrderStates" property */
	public Hashtable<String, Integer> listOrderStates;

	/** "dimensionMins" property */
	public Hashtable<String, Boolean> dimensionMins;

	/** "dimensionHeights" property */
	public Hashtable<String, Integer> dimensionHeights;

	/** "dimExpandLevels" property */
	public Hashtable<String, Integer> dimExpandLevels;

	public Hashtable<String, Integer> getDimensionRoots() {
		return this.dimensionRoots;
	}

	/**
	 * Stores the table as given, not a copy; as a Hashtable it rejects null keys and values put
	 * into it later.
	 */
	public void setDimensionRoots(final Hashtable<String, Integer> val) {
		this.dimensionRoots = val;
	}

	public Hashtable<String, Integer> getListOrderStates() {
		return this.listOrderStates;
	}

	public void setListOrderStates(final Hashtable<String, Integer> val) {
		this.listOrderStates = val;
	}

	public Hashtable<String, Boolean> getDimensionMins() {
		return this.dimensionMins;
	}

	public void setDimensionMins(final Hashtable<String, Boolean> val) {
		this.dimensionMins = val;
	}

	public Hashtable<String, Integer> getDimensionHeights() {
		return this.dimensionHeights;
	}

	public void setDimensionHeights(final Hashtable<String, Integer> val) {
		this.dimensionHeights = val;
	}

	public Hashtable<String, Integer> getDimExpandLevels() {
		return this.dimExpandLevels;
	}

	public void setDimExpandLevels(final Hashtable<String, Integer> val) {
		this.dimExpandLevels = val;
	}

	/**
	 * The new instance has every table null, so callers must set a table before reading entries
	 * from it.
	 */
	public InitialPreferenceValues create() {
		return new InitialPreferenceValuesImpl();
	}
}
