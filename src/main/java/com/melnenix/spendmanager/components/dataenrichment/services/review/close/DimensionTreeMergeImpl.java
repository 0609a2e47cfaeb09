package com.melnenix.spendmanager.components.dataenrichment.services.review.close;

import com.melnenix.spendmanager.components.dataenrichment.services.dao.DimensionAuxDaoInterface;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.exceptions.TreeMergingFailedException;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.DimensionNode;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.sql.DataSource;

/**
 * This class fetches all the matched hierarchy paths from the underlying aux table and then creates corresponding nodes if missing in database.
 * Then moves the matched instances to the matched position by making corresponding update to database table.
 * This is orchestrator class and uses lower level classes to achieve its functions.   
 *
 */
public class DimensionTreeMergeImpl implements DimensionTreeMergeInterface {

	// Name of the dimension , for which merging has to be performed ( TreeMergeParameterVO object )
	private String dimentionName;
	
	// Name of the aux table for given dimension.
	private String auxTableName;

	// Indicates whether the merging has to be performed against existing instance of dimention.
	private boolean isMatchedAgainstInstance;
	
	// Determines whether a full hierarchy path has to be used in case of new instance creation. 
	// In non full hierarchy path case , only leaf node is created during merging.
	private boolean isFullTreePathEnabled;
	
	// Contains KB type, which indicates which KB was used for matching.		
	private String kbType;
	
	// Indicates which version of KB was used to perform matching.
	private String kbVersion;
	
	// Specifies how the positions are added to positions table.
	private Integer placementType;
	
	private DataSource dataSource;
	
	private DimensionMetaInformationVO metaInfo;
	
	private String rootMatchId;

	// Map from category-id to category name.
	private HashMap<String,String> categoryIdToNameMappings = new HashMap<String, String>();
	
	// List of List, which contains list (collection of id's of categories) of categories, which has to be added to tree under root, one per hierarchy path.
	private List<List> filteredHierarchyPathIdList = new ArrayList<List>();

	
	// List containing the hierarchy id paths, in the same order as filteredHierarchyPathIdList.
	private List<String> hierarchyPathIdList = new ArrayList<String>();

	
	/* (non-Javadoc)
	 * @see com.melnenix.spendmanager.components.dataenrichment.services.review.close.DimensionTreeMergeInterface#mergeDimentionTree(com.melnenix.spendmanager.components.dataenrichment.services.review.close.TreeMergeParameterVO, javax.sql.DataSource)
	 */
	public  void mergeDimentionTree(TreeMergeParameterVO treeMergeParamVO, DataSource dataSource) throws TreeMergingFailedException {

		metaInfo = treeMergeParamVO.getDimensionMetaInfo();
		
		dimentionName = metaInfo.getDimensionName();

		auxTableName = metaInfo.getAuxTableName();
		
		isMatchedAgainstInstance = treeMergeParamVO.isInstanceMatch();
		
		kbType = treeMergeParamVO.getKbType();
			
		kbVersion = treeMergeParamVO.getKbVersion();
		
		placementType = treeMergeParamVO.getPlacementType();
		
		this.dataSource = dataSource;
		
		isFullTreePathEnabled = treeMergeParamVO.isFullTreePathEnabled();
		
		DimensionTreeInterface dimentionTree = null;

		DimensionAuxDaoInterface auxDao = treeMergeParamVO.getMatchDao();

		try {
			// With no matches nothing is merged; returning here also means init and cleanUp never
			// run.
			if (auxDao.getNumberOfMatches() <= 0)
				return;

		} catch (DaoFailedException exception) {
			throw new TreeMergingFailedException(
					"Error in accesing aux table, Failed to get match count."
							+ dimentionName, exception);
		}
		try {

			// Can be null if reflective creation failed, which would make the finally block throw
			// NullPointerException.
			dimentionTree = DimensionTreeProvider.getDimensionTreeImpl();
			
			dimentionTree.init(treeMergeParamVO, dataSource);
			
			// Paths must be parsed first, because mergeStructure reads the lists and name map this
			// call fills.
			filterHierarchyPaths(auxDao);
			
			mergeStructure(dimentionTree );			
			
			List categoryMatches = auxDao.getCategoryMatches();

			int noOfCategoryMatches = categoryMatches.size();

			if (noOfCategoryMatches > 0) {
				// Category matches are applied only after the structure exists, so they can refer
				// to the newly created nodes.
				CategoryMergeHandler handler = new CategoryMergeHandler(categoryMatches,dimentionTree);
				handler.mergeCategories();
			}
			
			// Index changes have been made already, but the database changes all happen in this
			// single step.
			dimentionTree.commit(isMatchedAgainstInstance, kbType, kbVersion, placementType);
			
			
		} catch (IOException exception) {
			throw new TreeMergingFailedException(
					"Error in accessing Index files, Failed to merge tree for dimension:"
					+ dimentionName, exception);
		} 
		catch (DaoFailedException e) {
			throw new TreeMergingFailedException("Tree merging failed: error accessing aux table", e);
		}finally {
			
			// Runs on failure too, so index resources are released whatever happens.
			dimentionTree.cleanUp();
			
		}
			

	}

	
	/**
	 * Creates the categories for the filtered hierarchy paths and maps each hierarchy path to its leaf node; an empty path maps to the root node.
	 * @param dimentionTree
	 * @throws IOException
	 */
	private void mergeStructure (DimensionTreeInterface  dimentionTree) throws IOException {

		DimensionNode node = null;
		for (int count = 0 ; count < filteredHierarchyPathIdList.size() ; count++) {
			List hirarchy = filteredHierarchyPathIdList.get(count);
			if (hirarchy.isEmpty()) {
				node  = dimentionTree.getRootNode();
				// A path that reduces to nothing after filtering maps to the root, which gets the
				// first root id seen among the paths.
				node.setMatchId(rootMatchId);
			}
			else {
				node = createMatchedHirarchy (dimentionTree,hirarchy);
			}

			dimentionTree.updateHirarchy(hierarchyPathIdList.get(count), node);
		}
		dimentionTree.updateStructureInIndex();
	}

	
	/**
	 * Create missing categories for the given hierarchy path 'hirarchyPath' and returns the leaf node.
	 * @param dimentionTree
	 * @param hirarchyPath
	 * @throws IOException
	 */
	private DimensionNode createMatchedHirarchy(DimensionTreeInterface  dimentionTree, List hirarchyPath) throws IOException {

		int parentId = dimentionTree.getRootNodeId();

		String legacyParentId = dimentionTree.getRootLegacyId();

		String nodeName = "";
		
		String matchId = "";
		
		DimensionNode dimentionNode = null;
		
		Integer nodeId = null;
		
		Iterator<String> nodeIterator = hirarchyPath.iterator();
		
		while (nodeIterator.hasNext()) {
			
			matchId = nodeIterator.next();
			
			nodeName = categoryIdToNameMappings.get(matchId);

			// The batch is checked first so a category already created for an earlier path is
			// reused and not created twice.
			dimentionNode = dimentionTree.checkIfNodeWasCreatedBefore(matchId);
			
			if (null == dimentionNode) {
				// Only looks one level below the current parent, so the same name under a
				// different parent counts as a different node.
				dimentionNode = dimentionTree.searchForNode(nodeName, parentId);
			} 

			if (null == dimentionNode) {
			
				dimentionNode = dimentionTree.createNode(nodeName, parentId, legacyParentId, matchId );

				// Once a node is missing, all nodes below it are missing too
				while (nodeIterator.hasNext()) {
					matchId = nodeIterator.next();
					nodeName = categoryIdToNameMappings.get(matchId);
					// Each new node becomes the parent of the next, for example A>B>C with A
					// missing creates A, then B under A, then C under B.
					dimentionNode = dimentionTree.createNode(nodeName, dimentionNode.getId(), dimentionNode.getLegacyId(), matchId );
				}

			}
			else  {
			// If node already exists , then mapping of node to MatchId Should be updated.
				dimentionNode.setMatchId(matchId);
				nodeId = dimentionNode.getId();
				// Descend: the next token in the path is searched under the node that was just
				// found.
				parentId = nodeId;
				legacyParentId = dimentionNode.getLegacyId();
			}
		}
		// Returns null if the path is empty; mergeStructure never calls this with an empty path.
		return dimentionNode;
	}

	
	
	/**
	 * Extracts hirarchy paths from the aux table and filters them according to the full tree path flag.
	 * @param auxDao
	 * @throws TreeMergingFailedException
	 * @throws DaoFailedException 
	 */
	private void filterHierarchyPaths(DimensionAuxDaoInterface auxDao) throws TreeMergingFailedException, DaoFailedException {

		List matchedHierarchyPaths = auxDao.getAllMatchedHirarchyPaths();

		Iterator<Map> iterator = matchedHierarchyPaths.iterator();
		
		String fullTreePath = null;
		
		String fullTreePathId = null;
		
		Map<String,String> hierarchyPathMap = null;
		
		while (iterator.hasNext()) {
			
			hierarchyPathMap = iterator.next();

			fullTreePath = hierarchyPathMap.get("full_tree_path");
			
			fullTreePathId = hierarchyPathMap.get("full_tree_path_ids");

			// Throws NullPointerException if a row lacks either path column.
			parserHirarchyPath(fullTreePath,fullTreePathId);
			
		}
	}
	
	
	/**
	 * Splits the name path and id path into their nodes, records the category names and stores the list of category ids
	 * to be created for this hierarchy path ( only the leaf when full tree path is not enabled ).
	 * 
	 * @param path
	 * @param idPath
	 * @throws TreeMergingFailedException 
	 */
	private void parserHirarchyPath(String path, String idPath) throws TreeMergingFailedException {
		// Only the first path processed sets the root match id; for "R>A>B" it is "R", and for a
		// path without '>' it is the whole path.
		if (null == rootMatchId) {
			int index = idPath.indexOf('>');
			if (index > 0) {
				rootMatchId = idPath.substring(0,idPath.indexOf('>'));
			}
			else {
				rootMatchId = idPath;
			}
		}
		String filteredNamePath = getFilteredPath(path);
		
		String filteredIdPath = getFilteredPath(idPath);
		
		StringTokenizer tokenizer = new StringTokenizer(filteredNamePath, ">");

		StringTokenizer idTokenizer = new StringTokenizer(filteredIdPath, ">");
		
		String nodeName;
		
		ArrayList<String> idList = new ArrayList<String>();

		ArrayList<String> nameList = new ArrayList<String>();
		
		String rollId;
		
		while (tokenizer.hasMoreTokens()) {
			
			nodeName = tokenizer.nextToken();
			
			// Assumes the id path has at least as many tokens as the name path; otherwise this
			// throws NoSuchElementException.
			rollId = idTokenizer.nextToken();
			
			idList.add(rollId);
			
			nameList.add(nodeName);
		}
		if (isFullTreePathEnabled ) {
			for (int i = 0; i< idList.size() ; i++) {
				String id = idList.get(i);
				categoryIdToNameMappings.put(id, nameList.get(i));
			}
			
		} else {
			// For ids "A>B>C" only "C" is kept, so just the leaf is created, directly under the
			// root.
			if (!idList.isEmpty()) {
				String lastElement = idList.get(idList.size()-1);
				idList = new ArrayList<String>();
				idList.add(lastElement);
				categoryIdToNameMappings.put(lastElement, nameList.get(nameList.size()-1));
			}
		}
		// Keyed by the unfiltered id path, so the two lists stay in step by index.
		hierarchyPathIdList.add(idPath);
		filteredHierarchyPathIdList.add(idList);

	}



	/**
	 * Removes the root node from the path; when matched against an instance, the last node is removed first.
	 * Returns an empty string if nothing remains.
	 * @param path
	 * @return
	 * @throws TreeMergingFailedException 
	 */
	private String getFilteredPath(String path) throws TreeMergingFailedException {

		StringBuffer filteredPath = new StringBuffer(path);
		
		String finalFilteredPath = null;

		int index = 0;
		
		// An instance match ends in the instance itself, so the last token is removed first;
		// "R>A>X" becomes "R>A".
		if (isMatchedAgainstInstance) {
			// Remove the last token from path, that is the instance path content

			filteredPath = filteredPath.reverse();
			
			index = filteredPath.indexOf(">");
			
			if (index < 0) {
				// A path with no '>' cannot lose its last token, so it is rejected.
				throw new TreeMergingFailedException("Invalid hierarchy path, Path is getting evaluated to empty string after filtering, Please check the hierarchy path."); 
			}

			filteredPath = new StringBuffer(filteredPath.substring(index+1));

			filteredPath = filteredPath.reverse();

		} 
		
		index = filteredPath.indexOf(">");
		
		if (index < 0) {
			return "";
		}

		// Drops the root token: "R>A>B" becomes "A>B", and "R" alone becomes "".
		finalFilteredPath = filteredPath.substring(index+1);

		return finalFilteredPath;
	}

}
