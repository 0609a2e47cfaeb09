package com.melnenix.spendmanager.components.dataenrichment.services.dao;

import com.fendano.BusinessLogic.Helper.SmallFootprintRow;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.DimensionNode;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.HierarchyEditsSearchCriteriaVo;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;
import com.ibatis.sqlmap.client.event.RowHandler;

import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

/**
 * Contract for DAOs that read and edit one dimension tree. Most methods take node ids as String,
 * but deleteDimensionNodes and getDimensionNodesWithCustomRowHandler take Integer ids.
 */
public interface DimensionDaoInterface {
	
	/**
	 * initializes this DAO impl with the cubeId and dimeanesionName
	 * @param cubeId
	 * @param dimensionName
	 */
    public void init(String cubeId,String dimensionName);

	/**
	 * Alternative to init(cubeId, dimensionName) that takes the data source directly and has no
	 * dimension name.
	 */
	public void init(DataSource dataSource, String cubeId);
	
    /**
     * @param dimensionName fully qualified dimension name
     */
    public void setDimensionName(String  dimensionName);


	/**
	 * this method is responsible to initialize the linesource of ibatis 
	 */
	public void intiSqlMapClientTemplate();
	
	/**
	 * Rows are streamed to the given handler instead of being collected into a list.
	 */
	public DimensionNode getDimensionNodesWithFullTreePathWithRowHandler(String sql,String sortColumnName , String idColumnName ,String whereClause,String orderBy,RowHandler handler)throws DaoFailedException;
	
	
	/**
	 * @param nodeId may be the node id or tree_path
	 * @return the row of the dimension with tree_path,level,id,parent_id column only
	 * @throws DaoFailedException
	 */
	public DimensionNode getFullTreePathInfo(String nodeId)throws DaoFailedException;
	
	/**
	 * Takes the same criteria VO as searchDimensionWithCustomHandler, so a count and its rows come
	 * from one set of criteria.
	 */
	public Integer getCountOfDimensionSearchResults(HierarchyEditsSearchCriteriaVo hierarchyEditsSearchCriteriaVo)throws DaoFailedException;
	
	public void searchDimensionWithCustomHandler(HierarchyEditsSearchCriteriaVo hierarchyEditsSearchCriteriaVo,List<String> ids,RowHandler rowHandler )throws DaoFailedException;
	
	public List<SmallFootprintRow> getSmallFootPrintOfChildrenNodes(String parentId, String orderingField)throws DaoFailedException; 
	
	public void getDimensionNodesWithCustomRowHandler(List<Integer> ids, List<String> columnNames, RowHandler rowHandler) throws DaoFailedException ;

		
	/**
	 * @param nodeId
	 * @return dimensionNode VO object
	 * @throws DaoFailedException
	 */
	public DimensionNode getDimensionNode( String nodeId)throws DaoFailedException; 
	
	
	/** 
	 * @return map where keys is list of ids of the nodes
	 * @throws DaoFailedException
	 */
	public   Map<Integer,Integer> getDimensionNodeIdParentIdMapping()throws DaoFailedException;
	
	public void deleteDimensionNodes( List<Integer> nodeIds)throws DaoFailedException;
	
	public void moveChildrenUnderParentOfExistingParent( String nodeId)throws DaoFailedException;
	
	public Double  getSpendAssociatedWithDimensionNode( String nodeId)throws DaoFailedException; 
	
	/**
	 * Returns a primitive int, so this call cannot return null.
	 */
	public int  getNonZeroSpendTransactionCount( String nodeId)throws DaoFailedException; 
	
	/** 
	 * @param nodeId
	 * @return dimension node name
	 * @throws DaoFailedException
	 */
	public String getDimensionNodeName( String nodeId)throws DaoFailedException; 
	
	/** 
	 * @return newly inserted node id using ibatis in memory stack
	 * @throws DaoFailedException
	 */
	public  String getNewlyInsertedNodeId( )throws DaoFailedException; 
	
	public  void updateNodeNameAndDescription( String nodeId,String nodeName,String descritpion)throws DaoFailedException; 
	
	public void updateNodeIdAndParentId( String oldNodeId,String newNodeId,String newParentId)throws DaoFailedException; 
	
	public int addNode( String nodeName,String parentNodeId,String descritpion) throws DaoFailedException; 
	
	public int moveNode( String newParentId,String nodeId,boolean isUpdatingLegacyId) throws DaoFailedException; 
	
	public  DimensionNode getUncategorizedNode() throws DaoFailedException; 
	
	public int  getLastIdentity() throws DaoFailedException; 
	
	/** 
	 * Returns all dimension nodeIDs matching the dimNodeValue in parameter
	 * @param dimensionName
	 * @return list of dimension nodeIDs
	 * @throws DaoFailedException
	 */
	public List searchOnDimensionName(String dimensionName) throws DaoFailedException;
	
	/**
	 * renameCategory, moveCategories and moveInstances take an untyped Map, so the compiler checks
	 * none of its keys or value types.
	 */
	public void renameCategory(Map parameters) throws DaoFailedException;

	public void moveCategories(Map parameters) throws DaoFailedException;

	public void moveInstances(Map parameters, int operationOrder,String newParentSysId, String oldParentSysId) throws DaoFailedException;

	/**
	 * Keys of legacyIdToSysIdMapping are legacy ids, as the parameter name states.
	 */
	public void insertNodes(Map<String,DimensionNode> legacyIdToSysIdMapping,String dimensionId,String parentId ) throws DaoFailedException;

	public Integer getMaxLegacyInstanceId()throws DaoFailedException;
	
	public String getLegacyInstanceIdForRoot()throws DaoFailedException; 

	public boolean isLegacyIdSupported()throws DaoFailedException;
	
	public int updateMatchInfo(boolean allowNonLeafMatch, String sysId, String matchSucceeded,String tableName, String databaseColumnName)throws DaoFailedException;
	
	public void makeRollupDirty()throws DaoFailedException;
	/**
	 * String-returning counterpart of FactDao.getStartEndIndex, with a sort direction and a where
	 * clause added.
	 */
	public String getStartEndIndex(boolean desc,String sql , String idColumnName,String uniqueIdColumnName, int indexToFind ,String whereClause)throws DaoFailedException;
	public List  getChildIdsForGivenSysId(String sysId)throws DaoFailedException;

	public Integer getLevelForGivenSysId(String sysId)throws DaoFailedException;
}
