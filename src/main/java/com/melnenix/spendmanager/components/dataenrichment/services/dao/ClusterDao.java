/*
 * Declares the data access behind clustering of dimension nodes. It covers finding nodes and
 * parents eligible for clustering, creating and renaming cluster parents, moving elements between
 * clusters, updating review and rollup flags, and running two stored procedures. Large reads are
 * streamed row by row to a Spring RowCallbackHandler or an iBATIS RowHandler rather than returned
 * as lists. Apart from the two init overloads, every method declares DaoFailedException.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.dao;

import com.melnenix.spendmanager.components.dataenrichment.services.clustering.ClusterEntry;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.MatchedDimension;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;
import com.ibatis.sqlmap.client.event.RowHandler;

import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.jdbc.core.RowCallbackHandler;

public interface ClusterDao {

    /**
     * Together with the DataSource overload, this sets where later calls run: either a connection
     * name or a DataSource, plus a schema.
     */
    void init(String connectionName, String schema);

    void init(DataSource dataSource, String schemaName); 

    /**
     * Processes the nodes eligible for clustering using a row call back handler.
     * 
     * @param rowCallbackHandler
     * @throws com.melnenix.spendmanager.coreservices.dao.DaoFailedException
     */
    public void processNodesForClusteringWithRowCallbackHandler(RowCallbackHandler rowCallbackHandler, String parentNodeName, 
    		String maxClusterSize, String minClusterSize, String clusterId, String prefix, String dimensionName) throws DaoFailedException;

    /**
     * Takes the same size limits and cluster id as the streaming method above, all as strings, but
     * returns the parent ids as a list.
     */
    public List<Integer> getParentIdsForClustering(String parentNodeName, String maxClusterSize, String minClusterSize, String clusterId) throws DaoFailedException;

    public Integer getNodeCountForGivenRange(String fromNodeId, String toNodeId) throws DaoFailedException;

    /**
     * Streams matching rows to the handler rather than returning them; the later overload takes
     * only the handler.
     */
    public void getNodesWithRowHandler(RowHandler rowHandler, 
    		String fromNodeId, String nodeLimit, String prefix) throws DaoFailedException;

    public void deleteClusterParents() throws DaoFailedException;

    public void resetClusterStatusOnElements() throws DaoFailedException;

    /**
     * attributeMap is a raw Map, so the compiler checks neither its key types nor its value types.
     */
    public void changeStatusOfAllFilteredNodes(String status, Map attributeMap) throws DaoFailedException;

    public void getClusterDetailsWithRowHandler(RowHandler rowHandler, 
    		Map attributeMap, String dimensionName) throws DaoFailedException;

    public void updateClusterReviewStatus(String userName, String reviewStatus, String clusterId) throws DaoFailedException;

    /**
     * The rollup and review flags are passed separately, so either can be set without the other.
     */
    public void updateClusterRollupDirtyFlags(boolean rollupDirtyFlag, boolean reviewDirtyFlag, 
    		String userName, String dimensionName) throws DaoFailedException;

    public void updateNodeNameAndDescription(String clusterNodeId, String parentName, String description) throws DaoFailedException;

    public Integer renameClusterParentWithNameOfGivenElement(String elementNodeId, String clusterNodeId) throws DaoFailedException;

    public void getDimensionDensityInformationWithRowHandler(RowHandler rowHandler) throws DaoFailedException;

    public void getNodesWithRowHandler(RowHandler rowHandler) throws DaoFailedException;

    public MatchedDimension getNodeDetails(String clusterNodeId) throws DaoFailedException;

    /**
     * Here parameterMap is a String, and the handler comes last, whereas the other row-handler
     * methods take it first.
     */
    public void getNodeDetailsForGivenConditionWithRowHandler(String parameterMap, String clusterId, RowHandler handler) throws DaoFailedException;

    public Integer getClusterParentsCount(Map conditions) throws DaoFailedException;

    /**
     * Takes the same kind of conditions map as getClusterParentsCount, bounded by startIndex and
     * endIndex.
     */
    public List<MatchedDimension> getPaginatedListOfClusterParents(Map conditions, String prefix, boolean keyValue, Integer startIndex,
                                                           Integer endIndex, String arguments) throws DaoFailedException;

    /**
     * Returns members as MatchedDimension, the type getNodeDetails returns for a single node.
     */
    public List<MatchedDimension> getClusterMembers(String[] detailsMap) throws DaoFailedException;

    public void deleteAllRejectedClusterParents() throws DaoFailedException;

    public void makeClusterRollupDirty(String userName) throws DaoFailedException;

    public void moveClusterElement(String clusterNodeId, String elementNodeId) throws DaoFailedException;

    public void updateClusterInfo(List<ClusterEntry> clusterEntries, String clusterNodeId) throws DaoFailedException;

    /**
     * Unlike the other writes, this returns an int, and it takes every identifier as a String.
     */
    public int createClusterParent(String clusterNodeId, String nodeName, String nodeDesc, 
    		String configId, String clusterId, String englishLanguageId) throws DaoFailedException;

    /**
     * Both procedure calls return nothing, so their effect shows only in later reads.
     */
    void executeClusteringCloseReviewProcedure(String userName, String reviewStatus) throws DaoFailedException;
    
    void executeFindClusterSpendCountProcedure() throws DaoFailedException;
   
    /**
     * Returns a raw Map, so callers must cast its keys and values.
     */
    public Map getMetaDataAttributes() throws DaoFailedException;

}
