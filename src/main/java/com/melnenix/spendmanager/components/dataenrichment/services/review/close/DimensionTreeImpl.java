/*
 * Stages changes to one dimension's category tree in memory, reads the existing tree through a
 * search service over an index, and writes the staged changes to the database in one commit. init
 * must run first: it builds the search service, continues node ids from the database's last
 * identity, reads the legacy id prefix, and builds the root node. addNode and createNode hand out
 * ids and batch new nodes by match id, while moveNode, changeNodeName and updateHirarchy record
 * moves, renames and path-to-leaf mappings. updateStructureInIndex puts the batched nodes into the
 * index so later searches find them, commit applies all staged changes, and cleanUp releases the
 * search service.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.review.close;

import com.fendano.Utility.EPASSConfig;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DimensionAuxDaoInterface;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DimensionDaoInterface;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.exceptions.TreeMergingFailedException;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.DimensionNode;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

/**
 * This is a wrapper class over dimension instances, name-value, children and parent relationships are not maintained by this class,
 * these information is directly accessed from index when ever required.
 *
 */
public class DimensionTreeImpl implements DimensionTreeInterface {

	private static final Logger log = Logger.getLogger(DimensionTreeImpl.class);

	/**
	 * Id given to the root node in init; nothing in this class changes it, so the root always has
	 * id 0.
	 */
	private int rootNodeId = 0;
	/**
	 * Replaced in init by the DAO's root legacy id when legacy ids are supported, and by null
	 * otherwise; the empty string only holds before init.
	 */
	private String rootLegacyId = "";

	// Responsible for all the interaction with lucene index and database
	private DimensionSearchService searchService;
	

	// Contains instances newly created for the current set match instances
	private  Map<String,DimensionNode> addNodeBatch = new HashMap<String,DimensionNode>();

	// contains instance which has to be moved in database
	private Map<Integer,Integer> moveNodeMap = new HashMap<Integer,Integer>();

	// contains category which should be renamed in database
	private Map<Integer,String> changeNameMap = new HashMap<Integer,String>();

	// Map of full hierarchy path to the leaf node for that hierarchy path
	private Map<String,DimensionNode>  hirarchyPathToNodeIdMapping = new HashMap<String,DimensionNode >();
	
	// This holds the next unique dimension instance identifier for current dimension, this value will be set while tree for dimension is being initilized.
	private int currentIdentity = 0;

	// This flag hold whether Legacy id is supported for the requested dimension
	private boolean legacyIdSupported = false;

	/**
	 * Set in init from configuration, with a missing property turned into an empty string, so
	 * generated legacy ids then look like "-251".
	 */
	private String legacyIdPrefix;

	/**
	 * Dimension table DAO taken from the parameters in init; it supplies the starting identity and
	 * performs every database write in commit.
	 */
	DimensionDaoInterface dimentionDao;

	/**
	 * The same match DAO the search service is built from; commit reads its table metadata and
	 * creates and drops its index around the writes.
	 */
	DimensionAuxDaoInterface auxDao;
	
	/**
	 * Built in init and handed out by getRootNode as the same instance, so a caller that sets its
	 * match id changes it for every later caller.
	 */
	DimensionNode rootNode; 

	/* (non-Javadoc)
	 * @see com.melnenix.spendmanager.components.dataenrichment.services.review.close.DimensionTreeInterface#init(com.melnenix.spendmanager.components.dataenrichment.services.review.close.TreeMergeParameterVO, javax.sql.DataSource)
	 */
	public void init(TreeMergeParameterVO param, DataSource dataSource) throws TreeMergingFailedException {

		// Built first, so an index or DAO failure here ends init before any DAO field or identity
		// is set; both failures are rethrown as TreeMergingFailedException.
		try {
			searchService = new DimensionSearchService(param.getDimensionMetaInfo(),param.getMatchDao());

		} catch (IOException e) {
			log.error("IO Exception trying to fetch data for creating indexes for a dimension", e);
			throw new TreeMergingFailedException("Failed to access Index files: ", e);
		}catch (DaoFailedException e) {
			log.error("IO Exception trying to fetch data for creating indexes for a dimension", e);
			throw new TreeMergingFailedException("Failed to access Index files: ", e);
		}

		dimentionDao = param.getDimensionDao();

		auxDao = param.getMatchDao();

		try {
			// New ids continue after the last stored one: a last identity of 250 gives the first
			// added node 251 and the next 252. Ids are only reserved in memory until commit
			// inserts them.
			currentIdentity = dimentionDao.getLastIdentity() + 1;

			legacyIdPrefix = EPASSConfig.getInstance().getProperty("classification.legacy.id.prefix");

			legacyIdPrefix = (null == legacyIdPrefix) ? "" : legacyIdPrefix;


			// Gets legacy instance id for root node.
			if (dimentionDao.isLegacyIdSupported()) {
				rootLegacyId = dimentionDao.getLegacyInstanceIdForRoot();
				legacyIdSupported = true;
			} else {
				rootLegacyId = null;
				legacyIdSupported = false;
			}

			// The root carries only an id and a legacy id, with no name or parent.
			rootNode = new DimensionNode();
			rootNode.setId(rootNodeId);
			rootNode.setLegacyId(rootLegacyId);
			
		} catch (DaoFailedException e) {
			throw new TreeMergingFailedException("Tree merging failed: error accessing dimension table", e);
		}
	}


	/* (non-Javadoc)
	 * @see com.melnenix.spendmanager.components.dataenrichment.services.review.close.DimensionTreeInterface#searchForNode(java.lang.String, int)
	 */
	public DimensionNode searchForNode(String name, int parentId) throws IOException {

		return searchService.searchForChild(name,parentId);
	}

	/* (non-Javadoc)
	 * @see com.melnenix.spendmanager.components.dataenrichment.services.review.close.DimensionTreeInterface#getAllChildren(int)
	 */
	public List getAllChildren(int parentId) throws IOException {
		return searchService.getChildren(parentId);
	}

	/* (non-Javadoc)
	 * @see com.melnenix.spendmanager.components.dataenrichment.services.review.close.DimensionTreeInterface#isNodeParent(int)
	 */
	public boolean isNodeParent(int id) throws IOException {
		return searchService.doesInstanceHasChildren(id);
	}

	/* (non-Javadoc)
	 * @see com.melnenix.spendmanager.components.dataenrichment.services.review.close.DimensionTreeInterface#addNode(java.lang.String, int, java.lang.String, java.lang.String)
	 */
	public DimensionNode addNode(String name, int parentId, String legacyParentId, String matchId) {

		// The id is read before the counter is incremented, so each call takes the current value
		// and leaves the next one for the following call.
		int nodeId = currentIdentity;

		DimensionNode dimentionNode = new DimensionNode();
		dimentionNode.setName(name);
		dimentionNode.setParentId(parentId);
		dimentionNode.setMatchId(matchId);
		dimentionNode.setId(nodeId);
		// legacyIdPrefix, used for readable format of legacy ids.
		if (legacyIdSupported) {
			dimentionNode.setLegacyParentId(legacyParentId);
			dimentionNode.setLegacyId(legacyIdPrefix+"-"+nodeId);
		}

		// Keyed by match id, so a second add with the same match id replaces the earlier batch
		// entry while the counter still advances. checkIfNodeWasCreatedBefore lets callers look up
		// an existing entry first.
		addNodeBatch.put(matchId, dimentionNode);
		currentIdentity++;
		return dimentionNode;
	}

	/* (non-Javadoc)
	 * @see com.melnenix.spendmanager.components.dataenrichment.services.review.close.DimensionTreeInterface#moveNode(com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.DimensionNode, java.lang.Integer)
	 */
	public void moveNode(DimensionNode node, Integer targetParentId ) throws IOException {

		// Only recorded here; the node itself and the index are left unchanged. A later move of
		// the same node id replaces this one, and moveCategories applies the result in commit.
		moveNodeMap.put(node.getId(), targetParentId);
	}

	/* (non-Javadoc)
	 * @see com.melnenix.spendmanager.components.dataenrichment.services.review.close.DimensionTreeInterface#moveNodeAndUpdateIndex(com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.DimensionNode, java.lang.Integer)
	 */
	public void moveNodeAndUpdateIndex(DimensionNode node, Integer targetParentId ) throws IOException {
		// The move is recorded, then the node's parent is set before the index update, so the
		// index entry written reflects the new parent.
		moveNode(node, targetParentId);
		node.setParentId(targetParentId);
		updateNodeInIndex(node);
	}

	/* (non-Javadoc)
	 * @see com.melnenix.spendmanager.components.dataenrichment.services.review.close.DimensionTreeInterface#changeNodeName(java.lang.Integer, java.lang.String)
	 */
	public void changeNodeName(Integer nodeId, String newName) {
		// Recorded only; the last name given to a node id wins, and renameCategory applies it in
		// commit.
		changeNameMap.put(nodeId, newName);
	}

	/* (non-Javadoc)
	 * @see com.melnenix.spendmanager.components.dataenrichment.services.review.close.DimensionTreeInterface#addNodeToIndex(com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.DimensionNode)
	 */
	public void addNodeToIndex(DimensionNode node) throws IOException {

		searchService.addInstance(node);

	}

	/* (non-Javadoc)
	 * @see com.melnenix.spendmanager.components.dataenrichment.services.review.close.DimensionTreeInterface#updateNodeInIndex(com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.DimensionNode)
	 */
	public void updateNodeInIndex(DimensionNode node) throws IOException {

		searchService.updateInstance(node);

	}

	/* (non-Javadoc)
	 * @see com.melnenix.spendmanager.components.dataenrichment.services.review.close.DimensionTreeInterface#createNode(java.lang.String, int, java.lang.String, java.lang.String)
	 */
	public DimensionNode createNode(String name, int parentId, String legacyParentId, String matchId) throws IOException {

		// Same as addNode, except the node is flagged as a new category.
		DimensionNode newNode = addNode( name,  parentId,  legacyParentId,  matchId);
		newNode.setNewCategory(true);
		return newNode;
	}

	/* (non-Javadoc)
	 * @see com.melnenix.spendmanager.components.dataenrichment.services.review.close.DimensionTreeInterface#commit(boolean, java.lang.String, java.lang.String, java.lang.Integer)
	 */
	public void commit(boolean isMatchedAgainstInstance, String kbType, String kbVersion, Integer placementType) throws TreeMergingFailedException{

		try {
			try {
				// Both metadata keys must be present, because the values are dereferenced
				// directly.
				String matchTable = auxDao.getMetaDataAttributes().get("match-table").toString();
				String matchIdColumn = auxDao.getMetaDataAttributes().get("match-id-column").toString();
				// The aux index exists only for the duration of the writes; the finally block
				// drops it whether they succeed or throw.
				auxDao.createIndex();
				// Inserts run before the moves and placements, which may refer to ids handed out
				// by addNode.
				dimentionDao.insertNodes(addNodeBatch, kbType, kbVersion);
				dimentionDao.moveCategories(moveNodeMap);
				dimentionDao.renameCategory(changeNameMap);
				dimentionDao.moveInstances(hirarchyPathToNodeIdMapping, placementType, matchTable, matchIdColumn);
				// Match information is written only when both the KB type and the version are
				// given.
				if (null != kbVersion && null != kbType) {
					dimentionDao.updateMatchInfo(isMatchedAgainstInstance, kbType, kbVersion, matchTable, matchIdColumn);

				} 
				dimentionDao.makeRollupDirty();
			} finally {
				auxDao.dropIndex();
			}
		} catch (DaoFailedException e) {
			// Only DAO failures are wrapped; the staged maps are kept as they are.
			throw new TreeMergingFailedException("Tree merging failed: error dimension/aux table", e);
		}
	}

	/* (non-Javadoc)
	 * @see com.melnenix.spendmanager.components.dataenrichment.services.review.close.DimensionTreeInterface#updateStructureInIndex()
	 */
	public void updateStructureInIndex() throws IOException {
		// Opens the writer, adds every batched node, closes the writer, then refreshes the
		// searcher so searchForNode sees the new nodes. Nodes removed from the batch by
		// replaceHirarchyId are not added.
		openForUpdate();
		Object[] addedNodes = addNodeBatch.entrySet().toArray();
		for (int i = 0; i < addedNodes.length; i++) {
			Map.Entry<String,DimensionNode> entry = (Map.Entry<String,DimensionNode>) addedNodes[i];
			DimensionNode node = entry.getValue();
			addNodeToIndex(node);
		}
		closeAfterUpdate();
		refresh();
	}

	/* (non-Javadoc)
	 * @see com.melnenix.spendmanager.components.dataenrichment.services.review.close.DimensionTreeInterface#closeAfterUpdate()
	 */
	public void closeAfterUpdate() throws IOException {
		searchService.closeIndexWriter();
	}

	/* (non-Javadoc)
	 * @see com.melnenix.spendmanager.components.dataenrichment.services.review.close.DimensionTreeInterface#refresh()
	 */
	public void refresh() throws IOException {
		searchService.refreshIndexSearcher();
	}

	/* (non-Javadoc)
	 * @see com.melnenix.spendmanager.components.dataenrichment.services.review.close.DimensionTreeInterface#openForUpdate()
	 */
	public void openForUpdate() throws IOException {
		searchService.openIndexWriter();
	}

	/* (non-Javadoc)
	 * @see com.melnenix.spendmanager.components.dataenrichment.services.review.close.DimensionTreeInterface#getHirarchyPathToNodeIdMapping()
	 */
	public Map getHirarchyPathToNodeIdMapping() {
		// Returns the field itself, not a copy, so callers' changes reach what commit passes to
		// moveInstances.
		return hirarchyPathToNodeIdMapping;
	}

	/* (non-Javadoc)
	 * @see com.melnenix.spendmanager.components.dataenrichment.services.review.close.DimensionTreeInterface#replaceHirarchyId(int, int)
	 */
	public void replaceHirarchyId(int oldId, int newId) {
		// Iterating over an array snapshot lets the map be written inside the loop. Each mapped
		// node with oldId takes newId and leaves the add batch, so commit will not insert it. For
		// example, with ids 251 and 40, the node becomes 40 and its path now points at the
		// existing node. The identity counter is not rolled back.
		Object[] entries = hirarchyPathToNodeIdMapping.entrySet().toArray();
		for (int i = 0; i < entries.length; i++) {
			Map.Entry<String,DimensionNode> entry = (Map.Entry<String,DimensionNode>) entries[i];
			DimensionNode node = entry.getValue();
			int currentValue = node.getId();
			if (currentValue == oldId) {
				String key = entry.getKey();
				node.setId(newId);
				hirarchyPathToNodeIdMapping.put(key, node);
				addNodeBatch.remove(node.getMatchId());
			}
		}
	}


	/* (non-Javadoc)
	 * @see com.melnenix.spendmanager.components.dataenrichment.services.review.close.DimensionTreeInterface#updateHirarchy(java.lang.String, com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.DimensionNode)
	 */
	public void updateHirarchy(String hierarchyPath, DimensionNode nodeId) {
		// A later call for the same path replaces the earlier node.
		hirarchyPathToNodeIdMapping.put(hierarchyPath,nodeId);
	}

	/* (non-Javadoc)
	 * @see com.melnenix.spendmanager.components.dataenrichment.services.review.close.DimensionTreeInterface#getTargetNodeId(java.lang.String)
	 */
	public Integer getTargetNodeId(String hierarchyPath) {
		// The path must already be mapped through updateHirarchy, since the node is dereferenced
		// without a check.
		DimensionNode node = hirarchyPathToNodeIdMapping.get(hierarchyPath);
		return node.getId();
	}

	/* (non-Javadoc)
	 * @see com.melnenix.spendmanager.components.dataenrichment.services.review.close.DimensionTreeInterface#getRootLegacyId()
	 */
	public String getRootLegacyId() {
		return rootLegacyId;
	}

	/* (non-Javadoc)
	 * @see com.melnenix.spendmanager.components.dataenrichment.services.review.close.DimensionTreeInterface#getRootNodeId()
	 */
	public int getRootNodeId() {
		return rootNodeId;
	}

	/* (non-Javadoc)
	 * @see com.melnenix.spendmanager.components.dataenrichment.services.review.close.DimensionTreeInterface#checkIfNodeWasCreatedBefore(java.lang.String)
	 */
	public DimensionNode checkIfNodeWasCreatedBefore(String matchId) {
		// Returns the batched node for this match id, or null. Nodes removed by replaceHirarchyId
		// are no longer found here.
		return addNodeBatch.get(matchId);
	}

	/* (non-Javadoc)
	 * @see com.melnenix.spendmanager.components.dataenrichment.services.review.close.DimensionTreeInterface#cleanUp()
	 */
	public void cleanUp() {
		// Releases the search service; mergeDimentionTree calls this in its finally block.
		searchService.releaseResources();
	}


	/* (non-Javadoc)
	 * @see com.melnenix.spendmanager.components.dataenrichment.services.review.close.DimensionTreeInterface#getRootNode()
	 */
	public DimensionNode getRootNode()  {
		 return rootNode;
	}
}
