/*
 * Holds one axis of a crosstab as a set of nodes with a leaf subset and an index of nodes by
 * overall tree level. Nodes enter through addAllNode as leaves and are taken out of the leaf set
 * by addParentNode once they turn out to have children. An overall level is computed from a
 * per-dimension depth map, so each dimension's levels stack below the preceding dimensions'.
 */
package com.melnenix.viewer.crosstab.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CrosstabTree {

	private Set<CrosstabTreeNode> nodeList;
	private Set<CrosstabTreeNode> leafNodeList = new LinkedHashSet<CrosstabTreeNode>(2);
	private Map<String, Integer> depthMap;
	private Map<Integer, List<CrosstabTreeNode>> nodesByLevelMap;


	/**
	 * depthMap is assigned only after createRootNode returns.
	 */
	public CrosstabTree(Map<String, Integer> depthMap) {
		nodeList =  new LinkedHashSet<CrosstabTreeNode>(2);
		nodesByLevelMap = new HashMap<Integer, List<CrosstabTreeNode>>(2);
		createRootNode();
		this.depthMap = depthMap;
	}

	protected void createRootNode() {}

	/**
	 * Every node starts as a leaf; callers must call addParentNode later for nodes that get
	 * children.
	 */
	public void addAllNode(CrosstabTreeNode node){
		nodeList.add(node);
		leafNodeList.add(node);
		node.setLeaf(true);
		node.setTreeLevel(getTreelevel(node));
		addNodeByLevel(node);
	}

	public void addParentNode(CrosstabTreeNode node){
		leafNodeList.remove(node);
		node.setLeaf(false);
	}

	private void addNodeByLevel(CrosstabTreeNode node) {
		if(!nodesByLevelMap.containsKey(node.getTreeLevel()))
			nodesByLevelMap.put(node.getTreeLevel(), new ArrayList<CrosstabTreeNode>());
		List<CrosstabTreeNode> nodesByLevel = nodesByLevelMap.get(node.getTreeLevel());
		nodesByLevel.add(node);
	}
	public Set<CrosstabTreeNode> getLeafNodes(){
		return leafNodeList ;
	}

	/**
	 * Returns null for a level that has no nodes.
	 */
	public List<CrosstabTreeNode> getNodesByTreeLevels(int level) {
		return nodesByLevelMap.get(level);
	}


	/**
	 * Sums the depths of the dimensions that precede the node's dimension in depthMap's iteration
	 * order, then adds the node's own level. With {Region:2, Product:3}, a Product node at level 1
	 * gets 2+1=3. A dimension missing from the map gets the sum of all depths.
	 */
	private int getTreelevel(CrosstabTreeNode node) {
		int treeLevel = 0;
		for(Map.Entry<String, Integer> entry: depthMap.entrySet()){
			if(entry.getKey().equals(node.getDimName()))
				break;
			treeLevel += entry.getValue();
		}
		return treeLevel+node.getLevel();
	}
}
