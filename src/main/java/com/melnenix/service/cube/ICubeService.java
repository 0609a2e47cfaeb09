/*
 * Declares cube lookups over dimension hierarchies: building node paths as strings or arrays,
 * fetching, listing and searching nodes, testing for leaf and large nodes, and mapping time
 * periods or VSM ids to node ids. Because it extends ICubeCacheService, any implementation must
 * also provide the cube and node lookups declared there.
 */
package com.melnenix.service.cube;

import com.melnenix.service.cube.cache.ICubeCacheService;
import com.melnenix.service.cube.data.Cube;
import com.melnenix.service.cube.data.Dimension;
import com.melnenix.service.cube.data.DimensionNode;
import com.melnenix.service.cube.data.SearchAttributes;
import com.melnenix.service.cube.data.TreeNode;
import com.melnenix.service.cube.exception.CubeException;
import com.dorsavik.expensemap.model3.DataSet;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface ICubeService extends ICubeCacheService {

	public String getHierarchyStr(Cube cube, Dimension dimension, int nodeId);

	public DimensionNode[] getHierarchy(Cube cube, Dimension dimension, int nodeId);
	
	public String getHierarchyForDimensionAttribute(Cube cube, Dimension dimension, String attribute, int nodeId);

	public List<TreeNode> getSearchNodes(Cube cube, Dimension dimension, SearchAttributes searchAttributes);
	
	public boolean isLeafNode(Cube cube, Dimension dimension, int nodeId);
	/**
	 * Unlike its neighbours this check takes no cube, and the caller supplies the threshold, for
	 * example the value from getLargeNodeThreshold.
	 */
	public boolean isLargeNode(Dimension dimension, int nodeId, int largeNodeThreshold);
	public DimensionNode getNode(Cube cube, Dimension dimension, int nodeId);
	/**
	 * Overload of getNode that names the cube by string instead of passing a Cube object.
	 */
	public DimensionNode getNode(String cubeName, Dimension dimension, int nodeId);
	
	public int getLargeNodeThreshold();

	public abstract List<DimensionNode> getAllNodes(Cube cube, String dimensionName, String sortOrder, boolean desc)
			throws CubeException;
	
	/**
	 * Takes an extra filter clause string on top of the search attributes that getSearchNodes
	 * uses.
	 */
	public abstract int getSearchNodesCount(Cube cube, Dimension dimension, SearchAttributes sa, String filterClause);
	
	/**
	 * The period bounds are passed as strings, and the dataset gives the database to query.
	 */
	public int[] getNodesForTimePeriod(Cube cube, String timeDimension, String startTimestamp, String endTimestamp,DataSet dataSet);
	
	
	/**
	 * Returns lists of integer node ids keyed by string; like getNodesForTimePeriod, it takes a
	 * DataSet naming the database to query.
	 */
	Map<String, List<Integer>> getSpendNodesForVSMIds(Cube cube, String dimension, Set<String> vsmIds, DataSet dataSet);
	
}
