/*
 * Adds to a cross-tab panel the state of a table view: the dimension shown, the attributes to
 * display, the node ids the user expanded or collapsed, and an integer-to-integer map of node
 * traversal data. The setters keep the given collection references rather than copying them, so
 * later changes by the caller show through.
 */
package com.melnenix.zport.dashboards.request;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class CrossTabTablePanel extends CrossTabPanel {
	private DimensionImpl dimension;
	private List<Attribute> displayAttributes;
	/**
	 * Integer ids of nodes the user expanded. userCollapsedNodes holds those collapsed, and the
	 * class does nothing to stop an id from appearing in both.
	 */
	private Set<Integer> userExpandedNodes;
	private Set<Integer> userCollapsedNodes;
	private Map<Integer, Integer> nodeTraversalInfo;

	public DimensionImpl getDimension() {
		return dimension;
	}

	public void setDimension(DimensionImpl dimension) {
		this.dimension = dimension;
	}

	public List<Attribute> getDisplayAttributes() {
		return displayAttributes;
	}

	public void setDisplayAttributes(List<Attribute> displayAttributes) {
		this.displayAttributes = displayAttributes;
	}

	public Set<Integer> getUserExpandedNodes() {
		return userExpandedNodes;
	}

	public void setUserExpandedNodes(Set<Integer> userExpandedNodes) {
		this.userExpandedNodes = userExpandedNodes;
	}

	public Set<Integer> getUserCollapsedNodes() {
		return userCollapsedNodes;
	}

	public void setUserCollapsedNodes(Set<Integer> userCollapsedNodes) {
		this.userCollapsedNodes = userCollapsedNodes;
	}

	public Map<Integer, Integer> getNodeTraversalInfo() {
		return nodeTraversalInfo;
	}

	public void setNodeTraversalInfo(Map<Integer, Integer> nodeTraversalInfo) {
		this.nodeTraversalInfo = nodeTraversalInfo;
	}
}
