package com.melnenix.zport.dashboards.request;

import java.util.List;

/**
 * A filter of a bookmark panel: the dimension and the node ids kept.
 */
public class Filter {

	private String dimName;
	private String dimDisplayName;
	private List<Integer> nodes;

	public String getDimName() {
		return dimName;
	}

	public void setDimName(String dimName) {
		this.dimName = dimName;
	}

	public String getDimDisplayName() {
		return dimDisplayName;
	}

	public void setDimDisplayName(String dimDisplayName) {
		this.dimDisplayName = dimDisplayName;
	}

	public List<Integer> getNodes() {
		return nodes;
	}

	public void setNodes(List<Integer> nodes) {
		this.nodes = nodes;
	}

	/**
	 * @return the node ids joined by commas, e.g. "4,9"
	 */
	public String getNodesAsString() {
		// nodes must not be null. An empty list gives "", and a null element appears as "null".
		StringBuilder sb = new StringBuilder();
		for (Integer node : nodes) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(node);
		}
		return sb.toString();
	}

}
