package com.melnenix.zport.crosstab.service;

import com.melnenix.zport.crosstab.data.TreeNode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * A path key made of dimension names and node ids in order; dimensionNames stops a dimension name
 * from being added twice.
 */
public class TreeNodeKey implements Serializable, Comparable<TreeNodeKey> {

	private List<String> keys;
	private Set<String> dimensionNames;

	public TreeNodeKey() {
		keys = new LinkedList<String>();
		dimensionNames = new HashSet<String>(5);

	}

	public TreeNodeKey(TreeNodeKey key) {
		this();
		Iterator<String> iterate = key.getKeys().iterator();

		while (iterate.hasNext()) {
			// Only the keys list is copied; the dimension name set is copied separately below.
			keys.add(iterate.next());
		}

		iterate = key.getDimensionNames().iterator();

		while (iterate.hasNext()) {
			dimensionNames.add(iterate.next());
		}

	}

	public TreeNodeKey(String dimensionName, int nodeId) {
		this();
		addDimension(dimensionName);
		add(nodeId);
	}

	public void addDimension(String element) {
		if (!dimensionNames.contains(element)) {
			getKeys().add(element);
			dimensionNames.add(element);
		}
	}

	public void add(Integer element) {
		getKeys().add(String.valueOf(element));
	}

	/** Appends the dimension (if not yet present) and the node id of the given node to this key */
	public void add(TreeNode node) {
		addDimension(node.getDimension().getName());
		add(node.getNodeId());
	}

	public List<String> getKeys() {
		return keys;
	}

	public boolean isEmpty() {
		return getKeys().isEmpty();
	}

	public void setKeys(List<String> keys) {
		// The incoming list is copied, but the dimension set is not rebuilt from it.
		this.keys = new ArrayList<String>(keys);
	}

	public Set<String> getDimensionNames() {
		return dimensionNames;
	}

	public void setDimensionNames(Set<String> dimensionNames) {
		this.dimensionNames = dimensionNames;
	}

	/**
	 * A key entry that parses as an int is a node id; any other entry is a dimension name.
	 */
	public boolean isDimension(String key) {
		try {
			Integer.parseInt(key);
			return false; // its a node
		} catch (NumberFormatException nfe) {
			return true; // its dimension
		}
	}

	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}

		if (!(o instanceof TreeNodeKey)) {
			return false;
		}

		TreeNodeKey nodeKey = (TreeNodeKey) o;

		// Equality and hashCode use only the ordered keys list, so two keys with the same entries
		// are equal whatever their dimension sets hold.
		if (nodeKey.keys.size() != keys.size()) {
			return false;
		}
		/*
		 * If you instantiated TreeNodeKey using copy constructor then dimensionNames might be empty and dimensionNames check might fail so its better to have
		 * equals based on keys compareison only
		 */

		Iterator<String> iterateElements1 = nodeKey.keys.iterator();
		Iterator<String> thisIterateElements1 = keys.iterator();
		while (thisIterateElements1.hasNext() && iterateElements1.hasNext()) {
			if (!thisIterateElements1.next().equals(iterateElements1.next())) {
				return false;
			}
		}

		return true;
	}

	/**
	 * hash code is the combination of all the hash code of all the keys
	 */
	@Override
	public int hashCode() {
		final int PRIME = 31;
		int result = 0;

		Iterator<String> thisIterateElements = keys.iterator();
		while (thisIterateElements.hasNext()) {
			result = PRIME * result + thisIterateElements.next().hashCode();
		}
		return result;
	}

	@Override
	/**
	 * compares the keys element by element; if one key is a prefix of the other,
	 * the longer key comes after the shorter one
	 * 0 identical
	 */
	public int compareTo(TreeNodeKey treeNodeKey) {
		int BEFORE = -1;
		int EQUAL = 0;
		int AFTER = 1;

		if (treeNodeKey.equals(this)) {
			return EQUAL;
		}
		Iterator<String> thisIterateElements1 = keys.iterator();
		Iterator<String> iterateElements1 = treeNodeKey.keys.iterator();
		while (thisIterateElements1.hasNext()) {
			if (!iterateElements1.hasNext()) {
				return AFTER;
			}
			// Entries compare as strings, so "10" sorts before "9".
			int state = thisIterateElements1.next().compareTo(iterateElements1.next());
			if (state != 0) {
				return state;
			}
		}

		// Reached when this key is a strict prefix of the other key, so the shorter key sorts
		// first.
		return BEFORE;
	}

	@Override
	public String toString() {
		return getKeys().toString();
	}
}
