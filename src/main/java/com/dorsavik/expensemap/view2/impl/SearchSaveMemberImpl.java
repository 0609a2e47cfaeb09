/*
 * Mutable record for one saved search member: a string node id, node name and parents hierarchy,
 * an int level and a measures string. Each field is read and written through a plain getter and
 * setter with no checks. create acts as the factory and returns an instance with null strings and
 * level zero.
 */
package com.dorsavik.expensemap.view2.impl;

import com.dorsavik.expensemap.view2.SearchSaveMember;
import com.dorsavik.expensemap.view2.SearchSaveMemberHome;

public class SearchSaveMemberImpl implements SearchSaveMemberHome, SearchSaveMember {

	/** "nodeID" property */
	public String nodeID;

	/** "nodeName" property */
	public String nodeName;

	/** "parentsHierarchy" property */
	public String parentsHierarchy;

	/** "level" property */
	public int level;

	/** "measures" property */
	public String measures;

	public String getNodeID() {
		return this.nodeID;
	}

	public void setNodeID(final String val) {
		this.nodeID = val;
	}

	public String getNodeName() {
		return this.nodeName;
	}

	public void setNodeName(final String val) {
		this.nodeName = val;
	}

	public String getParentsHierarchy() {
		return this.parentsHierarchy;
	}

	/**
	 * The hierarchy is kept as one string exactly as given; nothing here parses or checks it.
	 */
	public void setParentsHierarchy(final String val) {
		this.parentsHierarchy = val;
	}

	public int getLevel() {
		return this.level;
	}

	public void setLevel(final int val) {
		this.level = val;
	}

	public String getMeasures() {
		return this.measures;
	}

	public void setMeasures(final String val) {
		this.measures = val;
	}

	public SearchSaveMember create() {
		return new SearchSaveMemberImpl();
	}
}
