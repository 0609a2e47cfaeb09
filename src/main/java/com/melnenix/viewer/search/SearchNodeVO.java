package com.melnenix.viewer.search;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the dimension search results or of the saved search members: the node, its level,
 * its display name (or parent hierarchy), and the formatted measure and attribute values shown
 * beside it, in column order.
 */
public class SearchNodeVO {

	private int nodeId;

	private int level;

	private String displayName;

	/** "enabled", or "disabled" for a node of a large dimension that can't be drilled. */
	private String largeLeafNode;

	private List<String> measureValues = new ArrayList<String>();

	private List<String> attributeValues = new ArrayList<String>();

	/**
	 * The large-leaf flag stays null until setLargeLeafNode is called, and both value lists start
	 * empty.
	 */
	public SearchNodeVO(int nodeId, int level, String displayName) {
		this.nodeId = nodeId;
		this.level = level;
		this.displayName = displayName;
	}

	public int getNodeId() {
		return this.nodeId;
	}

	public int getLevel() {
		return this.level;
	}

	public String getDisplayName() {
		return this.displayName;
	}

	public String getLargeLeafNode() {
		return this.largeLeafNode;
	}

	public void setLargeLeafNode(String largeLeafNode) {
		this.largeLeafNode = largeLeafNode;
	}

	/**
	 * The live list is returned, so callers see values added later through addMeasureValue. Values
	 * must be added in column order.
	 */
	public List<String> getMeasureValues() {
		return this.measureValues;
	}

	public void addMeasureValue(String measureValue) {
		this.measureValues.add(measureValue);
	}

	public List<String> getAttributeValues() {
		return this.attributeValues;
	}

	public void addAttributeValue(String attributeValue) {
		this.attributeValues.add(attributeValue);
	}
}
