/*
 * Declares the lookups for loaded cubes and their dimension nodes that CubeCacheManager implements
 * and ICubeService extends: cube presence and retrieval, single nodes, node lists, and two kinds
 * of leaf-node detail.
 */
package com.melnenix.service.cube.cache;

import com.melnenix.service.cube.data.Cube;
import com.melnenix.service.cube.data.Dimension;
import com.melnenix.service.cube.data.DimensionNode;
import com.melnenix.service.cube.data.DimensionNodeLeafDetail;

import java.util.List;

public interface ICubeCacheService {

	Cube getCube(String cubeName);

	boolean isCubeLoaded(String cubeName);

	DimensionNode getNode(Cube cube, Dimension dimension, int nodeId);

	DimensionNodeLeafDetail getLeafNodes(Cube cube, Dimension dimension, DimensionNode dimNode);
	
	/**
	 * Same inputs as getLeafNodes; CubeCacheManager serves it from a separate region.
	 */
	DimensionNodeLeafDetail getLeafNodesForDimensionalViewer(Cube cube, Dimension dimension, DimensionNode dimNode);

	List<DimensionNode> getNodes(Cube cube, Dimension dimension, List<Integer> nodeIds);
}
