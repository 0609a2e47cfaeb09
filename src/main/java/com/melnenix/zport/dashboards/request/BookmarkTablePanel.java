/*
 * Holds the table-only data of a bookmark panel on top of what BookmarkPanel inherits: the
 * attributes to show, the sets of expanded and collapsed node ids, and the node traversal map.
 */
package com.melnenix.zport.dashboards.request;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * BookmarkTablePanel class to get the JSON data into the bean.
 */
public class BookmarkTablePanel extends BookmarkPanel {

	/**
	 * Each Attribute carries a name, column type and display name through DetailColumn. The getter
	 * returns this same list, so a caller's changes show up here.
	 */
	private List<Attribute> displayAttributes;
	/**
	 * These sets and the map are stored and returned as given, not copied, and stay null until
	 * set.
	 */
	private Set<Integer> userExpandedNodes;
	private Set<Integer> userCollapsedNodes;
	private Map<Integer, Integer> nodeTraversalInfo;

	/**
	 * @return {@link Attribute}
	 */
	public List<Attribute> getDisplayAttributes() {
		return displayAttributes;
	}
	public void setDisplayAttributes(List<Attribute> displayAttributes) {
		this.displayAttributes = displayAttributes;
	}
	/**
	 * @return userExpandedNodes
	 */
	public Set<Integer> getUserExpandedNodes() {
		return userExpandedNodes;
	}
	/**
	 * @param userExpandedNodes
	 */
	public void setUserExpandedNodes(Set<Integer> userExpandedNodes) {
		this.userExpandedNodes = userExpandedNodes;
	}
	/**
	 * @return userCollapsedNodes
	 */
	public Set<Integer> getUserCollapsedNodes() {
		return userCollapsedNodes;
	}
	/**
	 * @param userCollapsedNodes
	 */
	public void setUserCollapsedNodes(Set<Integer> userCollapsedNodes) {
		this.userCollapsedNodes = userCollapsedNodes;
	}
	/**
	 * @return nodeTraversalInfo
	 */
	public Map<Integer, Integer> getNodeTraversalInfo() {
		return nodeTraversalInfo;
	}
	/**
	 * @param nodeTraversalInfo
	 */
	public void setNodeTraversalInfo(Map<Integer, Integer> nodeTraversalInfo) {
		this.nodeTraversalInfo = nodeTraversalInfo;
	}

}
