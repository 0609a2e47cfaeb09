/*
 * Builds the tree of nodes for a crosstab dimension axis. Each node carries an id, a level, a
 * dimension, a parent link, optional children, attributes and summed measures, with attribute and
 * measure names stored lowercased so lookups ignore case. getKey derives a node's path by walking
 * up the parent chain. sortAndTrimChildren walks the tree top down: it orders each child list with
 * a comparator built from the children's dimension, cuts the list to that dimension's display
 * limit, and can fold the cut nodes into a SumOfRestNode appended as the last child.
 */
package com.melnenix.zport.crosstab.data;

import com.melnenix.viewer.crosstab.request.Dimension;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * 
 * <b>THIS CLASS IS USED TO GENERATE THE TREE STRUCTURED DATASET REPRESENTING THE NODES IN A
 * CROSSTAB DIMENSION</b>
 * 
 */
public class TreeNode {

	private static final Logger logger = Logger.getLogger(TreeNode.class);

	private int treeNodeId;

	private Dimension dimension;

	/**
	 * Used in getKey and as the final tie-break in both comparators; sortAndTrimChildren gives its
	 * sum-of-rest node the id 0.
	 */
	private int nodeId;

	private int nodeLevel;

	private TreeNode parent;

	/**
	 * Stays null until the first addChild, so getChildren returns null for a node that never had
	 * children.
	 */
	private List<TreeNode> children;

	/**
	 * Keys are lowercased, a null value is kept as an empty string, and insertion order is
	 * preserved.
	 */
	private Map<String, Object> attributes;

	/**
	 * Created by the first sumMeasure; until then getMeasureNames returns null and getMeasure
	 * throws.
	 */
	private Map<String, Double> measures = null;

	private Map<String, Double> intersectionMeasures = null;

	/**
	 * When true, sortAndTrimChildren leaves this node's child list untouched but still recurses
	 * into the children.
	 */
	private boolean sorted;

	public int getTreeNodeId() {
		return treeNodeId;
	}

	public void setTreeNodeId(int treeNodeId) {
		this.treeNodeId = treeNodeId;
	}

	/**
	 * @return the dimension
	 */
	public Dimension getDimension() {
		return dimension;
	}

	/**
	 * @param dimension
	 *            the dimension to set
	 */
	public void setDimension(Dimension dimension) {
		this.dimension = dimension;
	}

	/**
	 * @return the nodeId
	 */
	public int getNodeId() {
		return nodeId;
	}

	/**
	 * @param nodeId
	 *            the nodeId to set
	 */
	public void setNodeId(int nodeId) {
		this.nodeId = nodeId;
	}

	/**
	 * @return the nodeLevel
	 */
	public int getNodeLevel() {
		return nodeLevel;
	}

	/**
	 * @param nodeLevel
	 *            the nodeLevel to set
	 */
	public void setNodeLevel(int nodeLevel) {
		this.nodeLevel = nodeLevel;
	}

	/**
	 * @return the parent
	 */
	public TreeNode getParent() {
		return parent;
	}

	/**
	 * @param parent
	 *            the parent to set
	 */
	public void setParent(TreeNode parent) {
		this.parent = parent;
	}

	/**
	 * @return the children
	 */
	public List<TreeNode> getChildren() {
		return children;
	}

	/**
	 * Add a child and make this node its parent
	 * 
	 * @param child
	 */
	public void addChild(TreeNode child) {
		if (children == null) {
			children = new ArrayList<TreeNode>(0);
		}
		children.add(child);
		// Setting the parent here makes the child's getKey start with this node's key.
		child.setParent(this);
	}

	/**
	 * Adds to any running total under the lowercased name: sumIntersectionMeasure("Count", 2) then
	 * ("count", 3) leaves count = 5.0.
	 */
	public void sumIntersectionMeasure(String measureName, double measureValue) {
		double newVal = measureValue;
		if (null == intersectionMeasures)
			intersectionMeasures = new HashMap<String, Double>();
		Double num = intersectionMeasures.get(measureName.toLowerCase());
		if (num != null)
			newVal += num;
		intersectionMeasures.put(measureName.toLowerCase(), newVal);
	}

	public double getIntersectionMeasure(String measureName) {
		// Unboxing throws NullPointerException when the name has no entry, and the lookup itself
		// throws if nothing was ever summed, because the map is still null.
		return intersectionMeasures.get(measureName.toLowerCase());
	}
	
	protected Set<String> getIntersectionMeasureNames() {
		if(intersectionMeasures != null)
			return intersectionMeasures.keySet();
		else return null;
	}

	public void sumMeasure(String measureName, double measureValue) {
		double newVal = measureValue;
		if (null == measures)
			measures = new HashMap<String, Double>();
		Double num = measures.get(measureName.toLowerCase());
		if (num != null)
			newVal += num;
		measures.put(measureName.toLowerCase(), newVal);
	}

	/**
	 * Any node compared by the measure comparator must already hold the sort measure, or compare
	 * throws here.
	 */
	public double getMeasure(String measureName) {
		return measures.get(measureName.toLowerCase());
	}

	/**
	 * Returns the live key set, or null when nothing was summed; SumOfRestNode uses the null to
	 * skip the node.
	 */
	protected Set<String> getMeasureNames() {
		if(measures != null)
			return measures.keySet();
		else
			return null;
	}
	/**
	 * Get the value of attribute
	 */
	public Object getAttribute(String attributeName) {
		if (attributes != null) {
			return attributes.get(attributeName.toLowerCase());
		} else {
			return null;
		}
	}

	/**
	 * Set the value of attribute, storing null as an empty string
	 */

	public void addAttribute(String attributeName, Object attribute) {
		if (attributes == null) {			
			attributes = new LinkedHashMap<String, Object>(0);
		}
		attributes.put(attributeName.toLowerCase(), (attribute == null ? "" : attribute));
	}

	/**
	 * Get the value of key
	 */
	public String getKey() {
		// The key is the parent's key followed by the dimension name and the id. A root in
		// dimension region with id 0 gives region:0, and its child in product with id 7 gives
		// region:0:product:7. The dimension must be set on this node and on every ancestor.
		StringBuilder keyBuilder = new StringBuilder();
		if (parent != null) {
			return keyBuilder.append(parent.getKey()).append(":").append(dimension.getName()).append(
					":").append(nodeId).toString();
		} else {
			return keyBuilder.append(dimension.getName()).append(":").append(nodeId).toString();
		}
	}

	public void printTree(int depth) {
		for (int i = 0; i < depth; i++) {
			logger.info("\t");
		}
		if (children != null) {
			for (TreeNode child : children) {
				child.printTree(depth + 1);
			}
		}
	}
	
	public boolean isSorted() {
		return sorted;
	}
	
	public void setSorted(boolean sorted) {
		this.sorted = sorted;
	}

	public void sortAndTrimChildren(boolean sumOfRestRequired) {

		if (children == null || children.isEmpty()) {
			return;
		}
		
		if(!sorted) {
			// The first child's dimension supplies both the comparator and the display limit for
			// the whole list, so the siblings are expected to share one dimension.
			Dimension childDim = children.get(0).getDimension();
			Collections.sort(children, getComparator(childDim));
			// For example, a limit of 3 with 5 children keeps the first 3 after sorting. The last
			// 2 are summed into the virtual node when one is requested, and they are removed in
			// either case.
			if (children.size() > childDim.getMaxNodesToDisplay()) {
				// subList is a view of children, so the clear below removes these nodes from this
				// node.
				List<TreeNode> childrenToTruncate = children.subList(childDim.getMaxNodesToDisplay(),
						children.size());
				TreeNode virtualNode = null;
				if(sumOfRestRequired) {
					virtualNode = new SumOfRestNode();
					virtualNode.setDimension(childDim);
					virtualNode.setNodeId(0);
					// The virtual node takes the level of the nodes it replaces and the id 0.
					virtualNode.setNodeLevel(children.get(0).getNodeLevel());
					virtualNode.setParent(this);
					for(TreeNode childToTruncate:childrenToTruncate) {
						((SumOfRestNode)virtualNode).addNode(childToTruncate);
					}
				}
				// Summing must come before this clear, because clearing the view empties the very
				// range the loop above read.
				childrenToTruncate.clear();
				if(sumOfRestRequired) {
					// Appended after the kept children, so it stays last whatever its measures
					// are.
					addChild(virtualNode);
				}
			}
		}

		for (TreeNode child : children) {
			// Recursion also reaches the virtual node, which has no children, but the subtrees of
			// the removed nodes are never visited.
			child.sortAndTrimChildren(sumOfRestRequired);
		}
	}

	public Comparator<TreeNode> getComparator(final Dimension d) {
		final String sortAttributeColumnName = d.getSortAttributeColumnName();
		if (d.isSortByMeasure()) {
			return new Comparator<TreeNode>() {
				public int compare(TreeNode o1, TreeNode o2) {
					int order = 0;
					order = Double.compare(o1.getMeasure(sortAttributeColumnName), o2
							.getMeasure(sortAttributeColumnName));
					if (d.isSortDesc()) {
						order = -order;
					}
					// Ties fall back to ascending node id. This runs after the flip, so tied
					// values keep ascending id order in both directions.
					if (order == 0)
						order = Double.compare(o1.getNodeId(), o2.getNodeId());
					return order;
				}
			};
		} else {
			return new Comparator<TreeNode>() {
				public int compare(TreeNode o1, TreeNode o2) {
					int order = 0;
					Object attr1 = o1.getAttribute(sortAttributeColumnName);
					Object attr2 = o2.getAttribute(sortAttributeColumnName);
					String att1 = attr1 == null ? null : attr1.toString();
					String att2 = attr2 == null ? null : attr2.toString();
					// A missing attribute sorts after any set value; two missing attributes are
					// ordered by node id.
					if (att1 != null && att2 != null) {
						// Values are uppercased and compared with a Collator for the default
						// locale.
						order = Collator.getInstance().compare(att1.toUpperCase(),
								att2.toUpperCase());
					} else if (att1 != att2) {
						order = att1 == null ? 1 : -1;
					}
					// In descending order this also moves nodes with a missing attribute to the
					// front.
					if (d.isSortDesc()) {
						order = -order;
					}
					if (order == 0)
						order = Double.compare(o1.getNodeId(), o2.getNodeId());
					return order;
				}
			};
		}
	}
}
