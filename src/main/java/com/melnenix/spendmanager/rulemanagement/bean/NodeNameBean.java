package com.melnenix.spendmanager.rulemanagement.bean;

/**
 * Id and name of a dimension node, as read from a dimension table to show the nodes a rule
 * names.
 */
public class NodeNameBean {

	/**
	 * Kept as text whatever the column type in the dimension table; both fields stay null until
	 * set.
	 */
	private String nodeId;

	private String nodeName;

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}
}
