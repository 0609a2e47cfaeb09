package com.melnenix.spendmanager.components.dataenrichment.services.review.close;

import com.melnenix.spendmanager.components.dataenrichment.services.spi.exceptions.TreeMergingFailedException;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.DimensionNode;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

/**
 * The interface will provide basic methods to work with Instances for a dimension.
 *
 */
public interface DimensionTreeInterface {


	/**
	 * Fetches necessary information for classification tree for the dimension, this method needs to be called prior to calling any other methods of this class.
	 * @param treeMergeParamVO
	 * @param dataSource
	 * @throws TreeMergingFailedException
	 */
	public void init(TreeMergeParameterVO treeMergeParamVO, DataSource dataSource) throws TreeMergingFailedException;

	/**
	 * Searches for dimension node with given 'name' and 'parentId' , returns DimensionNode and null if element is not found 
	 * @param name
	 * @param parentId
	 * @return
	 * @throws IOException
	 */
	public DimensionNode searchForNode(String name, int parentId) throws IOException;


	/**
	 * Find and returns all the child of node with node id = 'parentId'
	 * @param parentId
	 * @return
	 * @throws IOException
	 */
	public List getAllChildren(int parentId) throws IOException;

	/**
	 * Checks weather node with given 'id' is a parent node
	 * @param id
	 * @return
	 * @throws IOException
	 */
	public boolean isNodeParent(int id) throws IOException;


	/**
	 * This method creates a dimension node with given 'name' under parent node with id - 'parentId'. The created node will be added to database during commit.
	 * @param name 
	 * @param parentId
	 * @param legacyParentId
	 * @param matchId
	 * @return
	 */
	public DimensionNode addNode(String name, int parentId, String legacyParentId, String matchId);

	
	/**
	 * Records a move of 'node' under new parent ( Indicated by 'targetParentId'), the database is updated during commit. 
	 * @param node
	 * @param targetParentId
	 * @throws IOException
	 */
	
	public void moveNode(DimensionNode node, Integer targetParentId) throws IOException;
	
	/**
	 * Performs a node move ( As in {@link #moveNode(DimensionNode, Integer)}) and updates the node in the lucene index right away. 
	 * @param node
	 * @param targetParentId
	 * @throws IOException
	 */
	
	public void moveNodeAndUpdateIndex(DimensionNode node, Integer targetParentId) throws IOException;
	
	/**
	 * Changes the name of the node to 'newName'
	 * @param nodeId
	 * @param newName
	 */
	public void changeNodeName(Integer nodeId, String newName);

	
	/**
	 * Adds the node to index associated with given dimension
	 * @param node
	 * @throws IOException
	 */
	public void addNodeToIndex(DimensionNode node) throws IOException;

	/**
	 * Update the node in index associated with the given dimension
	 * @param node
	 * @throws IOException
	 */
	public void updateNodeInIndex(DimensionNode node) throws IOException;

	
	/**
	 * This method creates a dimension node with given 'name' under parent node with id - 'parentId', as {@link #addNode(String, int, String, String)} does,
	 * and marks it as a new category.
	 * @param name
	 * @param parentId
	 * @param legacyParentId
	 * @param matchId
	 * @return
	 * @throws IOException
	 */
	public DimensionNode createNode(String name, int parentId, String legacyParentId, String matchId)  throws IOException ;

	/**
	 * Writes the changes to database: adds the nodes requested by {@link #addNode(String, int, String, String)}, applies the moves and renames,
	 * moves the matched instances to their new positions and updates the match information; supporting indices will be removed afterwards.
	 * @param isMatchedAgainstInstance
	 * @param kbType
	 * @param kbVersion
	 * @param placementType
	 * @throws TreeMergingFailedException
	 */
	public void commit(boolean isMatchedAgainstInstance, String kbType, String kbVersion, Integer placementType) throws TreeMergingFailedException;

	/**
	 * Updates the new categories added in lucene index.
	 * @throws IOException
	 */
	public void updateStructureInIndex() throws IOException ;

	/**
	 * Closes the index.
	 * @throws IOException
	 */
	public void closeAfterUpdate() throws IOException ;

	/**
	 * Refresh the underlying lucene index.
	 * @throws IOException
	 */
	public void refresh() throws IOException;

	/**
	 * Opens the underlying index for changes.
	 * @throws IOException
	 */
	public void openForUpdate() throws IOException;

	/**
	 * Returns the map of hierarchy path to the node at that hierarchy path.
	 * @return
	 */
	public Map getHirarchyPathToNodeIdMapping();

	/**
	 * If a newly added leaf node is already existing in index, this method is responsible for making changes at identity and related instances , nodes.
	 * @param oldId
	 * @param newId
	 */
	public void replaceHirarchyId(int oldId, int newId) ;


	/**
	 * Updates new hirerchy to maping from path to node-id map.
	 * @param hierarchyPath
	 * @param nodeId
	 */
	public void updateHirarchy(String hierarchyPath, DimensionNode nodeId);

	
	/**
	 * Retrives the id of leaf node at given hierarchy. 
	 * @param hierarchyPath
	 * @return
	 */
	public Integer getTargetNodeId(String hierarchyPath);

	/**
	 * Returns the legacy ID of the root node
	 * @return
	 */
	public String getRootLegacyId();

	/**
	 * Returns the root node identity. 
	 * @return
	 */
	public int getRootNodeId() ;

	/**
	 * Checks for the node, for which newly node has to be created, exists in newly node batch.
	 * @param matchId
	 * @return
	 */
	public DimensionNode checkIfNodeWasCreatedBefore(String matchId); 

	/**
	 * Release all the underlying resources, should be called always when tree for dimension is not required ( After every tree merge operation )
	 */
	public void cleanUp() ;
	
	/**
	 * Returns the root node. 
	 * @return DimensionNode
	 */

	public DimensionNode getRootNode();
}
