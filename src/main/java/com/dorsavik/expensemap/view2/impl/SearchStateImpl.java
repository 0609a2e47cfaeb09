/*
 * Holds one search's dimension and attribute strings plus a map of saved search members keyed by
 * Integer. The map is set and returned by reference, not copied, and starts null, so it must be
 * set before entries are read. create returns a new instance with all three fields null.
 */
package com.dorsavik.expensemap.view2.impl;

import com.dorsavik.expensemap.view2.SearchSaveMember;
import com.dorsavik.expensemap.view2.SearchState;
import com.dorsavik.expensemap.view2.SearchStateHome;

import java.util.Map;

public class SearchStateImpl implements SearchStateHome, SearchState {

	/** "dimension" property */
	public String dimension;

	/** "attribute" property */
	public String attribute;

	/** "searchMembers" property */
	public Map<Integer, SearchSaveMember> searchMembers;

	public String getDimension() {
		return this.dimension;
	}

	public void setDimension(final String val) {
		this.dimension = val;
	}

	public String getAttribute() {
		return this.attribute;
	}

	public void setAttribute(final String val) {
		this.attribute = val;
	}

	public Map<Integer, SearchSaveMember> getSearchMembers() {
		return this.searchMembers;
	}

	public void setSearchMembers(final Map<Integer, SearchSaveMember> val) {
		this.searchMembers = val;
	}

	public SearchState create() {
		return new SearchStateImpl();
	}
}
