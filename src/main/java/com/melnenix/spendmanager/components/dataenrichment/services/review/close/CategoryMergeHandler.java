/*
 * Places each matched dimension node under the node that its matched hierarchy id path resolves
 * to, working through a DimensionTreeInterface. When no node with the same name already sits under
 * that target, the node is moved there and its index entry is rewritten with the new parent and an
 * empty legacy id. When one does, the found node's new-category flag decides the direction. If it
 * is set, the incoming node takes over the found node's children and hierarchy id. Otherwise the
 * found node takes the incoming node's children, and the incoming node is renamed with a numeric
 * suffix.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.review.close;

import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.CategoryMatchVO;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.DimensionNode;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class CategoryMergeHandler {
	/**
	 * Each element is cast to CategoryMatchVO, so any other element type throws
	 * ClassCastException.
	 */
	List categoryMatches;	
	DimensionTreeInterface dimentionTree;
	/**
	 * Suffix for renamed duplicates, shared by every match this instance handles, even across
	 * repeated mergeCategories calls.
	 */
	int duplicateCategoryVersion = 1;
	
	public CategoryMergeHandler(List categoryMatches, DimensionTreeInterface dimentionTree) {
		this.categoryMatches = categoryMatches;		
		this.dimentionTree = dimentionTree;
	}
	
	public void mergeCategories() throws IOException {
		Iterator categoryMatchIterator = categoryMatches.iterator();
		while(categoryMatchIterator.hasNext()) {
			CategoryMatchVO categoryMatch = (CategoryMatchVO)categoryMatchIterator.next();
			DimensionNode nodeUnderConsideration = new DimensionNode();
			nodeUnderConsideration.setId(categoryMatch.getDimentionId());
			nodeUnderConsideration.setName(categoryMatch.getDimentionName());
			String targetHierarchyIdPath = categoryMatch.getMatchedHirarchyIdPath();
			// The result is unboxed with intValue, so a path that resolves to null throws
			// NullPointerException.
			Integer targetId = dimentionTree.getTargetNodeId(targetHierarchyIdPath);
			
			// A duplicate is only a same-named node under the target parent, and the probe node
			// carries only an id and a name.
			DimensionNode foundNode = dimentionTree.searchForNode(nodeUnderConsideration.getName(), targetId.intValue());
			if(null == foundNode) {
				dimentionTree.moveNode(nodeUnderConsideration, targetId.intValue());
				// Parent and legacy id are set on the local node after the move so that
				// updateNodeInIndex stores the new parent.
				nodeUnderConsideration.setParentId(targetId.intValue());
				nodeUnderConsideration.setLegacyId("");
				dimentionTree.updateNodeInIndex(nodeUnderConsideration);
				continue;
			}else { //duplicate found...					
				mergeDuplicateCategories(foundNode,nodeUnderConsideration,targetId.intValue());
			}						
		}		
	}

	private void mergeDuplicateCategories(DimensionNode foundNode, DimensionNode nodeUnderConsideration, int targetId) throws IOException {
		// The found node is the new category here, so it yields: its children go under the
		// incoming node, and its hierarchy id is replaced by the incoming node's id.
		if (foundNode.isNewCategory()) {
			List childrenIds = dimentionTree.getAllChildren(foundNode.getId());
			Iterator nodeListIterator = childrenIds.iterator();
			
			nodeUnderConsideration.setParentId(targetId);
			nodeUnderConsideration.setLegacyId("");
			dimentionTree.updateNodeInIndex(nodeUnderConsideration);
			
			while (nodeListIterator.hasNext()) {
				DimensionNode node = (DimensionNode) nodeListIterator.next();
				// Each child of the found node is re-parented under the incoming node's id.
				dimentionTree.moveNodeAndUpdateIndex(node,nodeUnderConsideration.getId().intValue());
			}
			dimentionTree.moveNode(nodeUnderConsideration, targetId);
			dimentionTree.replaceHirarchyId(foundNode.getId().intValue(),nodeUnderConsideration.getId().intValue());
		} else {
			//move all children of node under consideration to the identical duplicate node(found node)			
			List childrenIds = dimentionTree.getAllChildren(nodeUnderConsideration.getId().intValue());			
			Iterator nodeListIterator = childrenIds.iterator();
			while (nodeListIterator.hasNext()) {
				DimensionNode node = (DimensionNode) nodeListIterator.next();
				dimentionTree.moveNodeAndUpdateIndex(node,foundNode.getId().intValue());				
			}
			// Postfix increment uses the value first; with the counter at 1, "Paper" becomes
			// "Paper - 1" and the counter becomes 2.
			String newNodeName = nodeUnderConsideration.getName() + " - " + duplicateCategoryVersion++;
			dimentionTree.changeNodeName(nodeUnderConsideration.getId().intValue(), newNodeName);
			// The local name is also updated so the index entry written below carries the suffixed
			// name.
			nodeUnderConsideration.setName(newNodeName);
			dimentionTree.moveNode(nodeUnderConsideration, targetId);
			nodeUnderConsideration.setParentId(targetId);
			nodeUnderConsideration.setLegacyId("");
			dimentionTree.updateNodeInIndex(nodeUnderConsideration);
		}
	}
}
