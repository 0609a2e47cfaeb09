/*
 * Mutable holder for one dimension's name, member number and level, and its own factory, as create
 * returns an instance with a null name and zero member and level.
 */
package com.dorsavik.expensemap.view2.impl;

import com.dorsavik.expensemap.view2.DimensionState;
import com.dorsavik.expensemap.view2.DimensionStateHome;

public class DimensionStateImpl implements DimensionStateHome, DimensionState {

	/** "name" property */
	public String name;

	/** "member" property */
	public int member;

	/** "level" property */
	public int level;

	public String getName() {
		return this.name;
	}

	public void setName(final String val) {
		this.name = val;
	}

	/**
	 * ContextViewImpl.hasContextFilters treats member 0 as no filter on this dimension and any
	 * other value as an active one.
	 */
	public int getMember() {
		return this.member;
	}

	public void setMember(final int val) {
		this.member = val;
	}

	public int getLevel() {
		return this.level;
	}

	public void setLevel(final int val) {
		this.level = val;
	}

	public DimensionState create() {
		return new DimensionStateImpl();
	}
}
