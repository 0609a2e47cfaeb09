package com.melnenix.zport.crosstab.data;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A node that stands in for trimmed siblings and carries the sum of their measures.
 */
public class SumOfRestNode extends TreeNode {

	private Set<Integer> hiddenNodes = new LinkedHashSet<Integer>();
	
	public void addNode(TreeNode aNode) {
		// The id set makes adding the same node twice a no-op, so its measures are counted once; a
		// node with no measures (a null name set) is recorded but contributes nothing to the sums.
		if(hiddenNodes.add(aNode.getNodeId()) && aNode.getMeasureNames() != null) {
			for(String m : aNode.getMeasureNames()) {
				sumMeasure(m, aNode.getMeasure(m));
			}
		}
	}
}
