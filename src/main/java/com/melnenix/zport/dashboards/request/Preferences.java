/*
 * Holds one integer preference, maxInnerDimNodes, which starts at 0.
 */
package com.melnenix.zport.dashboards.request;

public class Preferences {
	private int maxInnerDimNodes = 0;

	public int getMaxInnerDimNodes() {
		return maxInnerDimNodes;
	}

	public void setMaxInnerDimNodes(int maxInnerDimNodes) {
		this.maxInnerDimNodes = maxInnerDimNodes;
	}
}
