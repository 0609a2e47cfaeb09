package com.melnenix.zport.dashboards.service.olap;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * A node of the rolled-up result tree; nodes can be real dimension nodes or virtual nodes that
 * hold sums.
 */
public interface TreeNode {
	
	/**
	 * Node type codes; there is no constant for 2.
	 */
	int NODE_TYPE_DIMENSION = 1;

	int NODE_TYPE_VIRTUAL_ROOT = 3;
	int NODE_TYPE_VIRTUAL_SUM_OF_HIDDEN_CHIDLREN = 4;
	int NODE_TYPE_VIRTUAL_SUM_OF_VISIBLE_CHILDREN = 5;
	
	/**
	 * Codes for attribute value types.
	 */
	int TYPE_DECIMAL = 1;
	int TYPE_NUMBER = 2;
	int TYPE_DATE = 3;
	int TYPE_STRING = 4;
	int TYPE_INT = 5;
	int TYPE_DATETIME = 6;
	
	TreeNode getParent();
	void setParent(TreeNode parent);
	
	int getId();
	void setId(int id);
	
	String getName();
	void setName(String name);
	
	int getLevel();
	void setLevel(int level);
	
	int getNodeType();
	void setNodeType(int type);
	
	int getActualChildCount();
	void setActualChildCount(int count);
	/**
	 * Counts all children, including those that are not kept as child nodes.
	 */
	void incrementActualChildCount();
	
	boolean isLeafNode();
	void setLeafNode(boolean leafNode);
	
	int getBeginIndex();
	void setBeginIndex(int beginIndex);
	
	boolean removeChild(TreeNode child);
	void addChild(TreeNode child);
	TreeNode[] getChildren();
	void clearChildrenList();
	
	Number getMeasureValue(String measureName);
	Map<String, Double> getMeasuresMap();
	/**
	 * Adds value to the measure's running total on this node.
	 */
	void sumMeasure(String measureName, double value);
	
	String getAtributeValue(String attributeName);
	void addAttribute(String name, String atrbiuteValue);
	
	void dispose();
	
	void sortImmediateChildren(Comparator<TreeNode> comparator);
	
	/**
	 * Inserts a child node at the given position, e.g. so that the sum of rest of collapsed
	 * and virtual child node can be placed at the correct location on the UI.
	 * @param index location where the child has to be inserted.
	 * @param child The child node.
	 */
	void addChild(int index, TreeNode child);
	
	/**
	 * True when some children are folded into a sum-of-rest virtual child.
	 */
	boolean hasHiddenChildNodes();
	TreeNode getSumOfRestOfVirtualChild();
	
	/**
	 * Adds measure value to the tree node depending upon the measure is a pure cube measure
	 * or a hybrid one.
	 * @param measure Measure to be added.
	 * pre {@link Measure#isHybrid()} has to be false.
	 * @param hybridMeasuresInCalculatedMeasure 
	 */
	void addMeasureValueToTreeNodeIfRequired(Measure measure, List<Measure> hybridMeasuresInCalculatedMeasure);
}
