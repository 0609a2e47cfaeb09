/*
 * Holds two lists of dimension states, one for dimension states and one for constraints. Both
 * start empty, and the getters hand back the live lists, so callers fill them in place.
 */
package com.dorsavik.expensemap.view2.impl;

import com.dorsavik.expensemap.view2.ContextState;
import com.dorsavik.expensemap.view2.ContextStateHome;
import com.dorsavik.expensemap.view2.DimensionState;

import java.util.ArrayList;
import java.util.List;

public class ContextStateImpl implements ContextStateHome, ContextState {

	/** "dimensionStates" property */
	public List<DimensionState> dimensionStates = new ArrayList<DimensionState>(0);

	/** "constraints" property */
	public List<DimensionState> constraints = new ArrayList<DimensionState>(0);

	public List<DimensionState> getDimensionStates() {
		return this.dimensionStates;
	}

	public List<DimensionState> getConstraints() {
		return this.constraints;
	}

	/**
	 * Ignores this instance's contents; each call gives a new object with its own empty lists.
	 */
	public ContextState create() {
		return new ContextStateImpl();
	}
}
