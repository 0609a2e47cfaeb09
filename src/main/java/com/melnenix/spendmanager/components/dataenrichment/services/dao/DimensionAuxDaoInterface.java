package com.melnenix.spendmanager.components.dataenrichment.services.dao;

import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.CategoryMatchVO;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.ClassificationReviewSearchCriteriaVO;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;
import com.ibatis.sqlmap.client.event.RowHandler;

import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

/**
 * contract of the methods which all those DAOs must implements which deal with the auxilary tables
 * @see DimensionMatchDaoImpl
 * @see KnowledgeBaseMatchDaoImpl
 *
 */
public interface DimensionAuxDaoInterface extends BaseMatchDao{

	/**
	 * initializes this DAO impl with the cubeId and dimeanesionName
	 * @param cubeId
	 * @param dimensionName
	 */
    public void init(String cubeId,String dimensionName);

	/**
	 * Alternative to init(cubeId, dimensionName) that takes the data source directly and no
	 * dimension name.
	 */
	public void init(DataSource dataSource, String cubeId);
    
   /**
     * get meta data attributes
     * @return map contains attrs
    * @throws DaoFailedException 
     */
    public Map getMetaDataAttributes() throws DaoFailedException;
	
    /**
     * creates match table. match table contains meta data information needed for the dimension meta data page like confidence bars or match status
     * @throws DaoFailedException
     */
	public void createMatchTable() throws DaoFailedException;
	
    /**
     * creates and removes the training table which will eventually store the positive and negative keywords from the review queue
     * @param trainingTableName
     * @throws DaoFailedException
     */
    public void createTrainingTable(String trainingTableName) throws DaoFailedException;
    
    /**
     * creates index on match table
     * @throws DaoFailedException
     */
    public void createIndexOnMatchTable() throws DaoFailedException;
    
    /**
     * drops index on match table
     * @throws DaoFailedException
     */
    public void dropIndexOnMatchTable() throws DaoFailedException;
    
    /**
     * updates training set
     * @param trainingDimensionName
     * @throws DaoFailedException
     */
    public void updateTrainingSet(String trainingDimensionName)throws DaoFailedException;

	/**
	 * Looks up matches for a single node id rather than for search criteria.
	 */
	public List getOtherBestMatches(String nodeId)throws DaoFailedException;
    
    /**
     * gets best matches count
     * @param criteria search criteria
     * @return number of rows
     * @throws DaoFailedException
     */
	public Integer getBestMatchesCount( ClassificationReviewSearchCriteriaVO criteria)throws DaoFailedException;
	
    /**
     * gets paginated list of best matches
     * @param criteria
     * @param sortColumnName
     * @param orderToSort
     * @param startRow
     * @param endRow
     * @param idColumnName
     * @return paginated list
     * @throws DaoFailedException
     */
	public List getPaginatedListOfBestMatches(ClassificationReviewSearchCriteriaVO criteria,String sortColumnName,boolean orderToSort,Integer startRow,Integer endRow,String idColumnName)throws DaoFailedException;
	
    /**
     * gets best matches(list)
     * @param criteria
     * @return 
     * @throws DaoFailedException
     */
	public List getBestMatches( ClassificationReviewSearchCriteriaVO criteria)throws DaoFailedException;

	/**
	 * Pages by page number and page size. getPaginatedListOfBestMatches pages by start and end
	 * rows instead. The caller supplies the sql text.
	 */
	public List getUnclassifiedDimensionNodes(String sql, boolean isDescending, String uniqueIdColumnName,String sortColumnName, int page, int pageSize, boolean showMatchedRows, String searchOption ) throws DaoFailedException;
	
	/**
	 * Returns a primitive int, so there is never a null result.
	 */
	public int getNumberOfMatches()throws DaoFailedException; 
	
	
    /**
     * gets all matched hierarchy paths from dimension tree 
     * @return
     * @throws DaoFailedException
     */
	public List getAllMatchedHirarchyPaths()throws DaoFailedException; 
	
	public List getCategoryMatches() throws DaoFailedException; 
	
	public CategoryMatchVO getMatch(String dimensionTreeId) throws DaoFailedException; 
	
	public List getMatchesForGivenCriteria( ClassificationReviewSearchCriteriaVO criteria,String searchOption)throws DaoFailedException; 

	/**
	 * Two overloads. This one sets one numeric status and returns an int. The next one takes a
	 * list of best matches and returns nothing.
	 */
	public int updateMatchStatus(Integer matchId, int status)throws DaoFailedException;

	public void updateMatchStatus(Integer matchId, List<CategoryMatchVO> bestMatches)throws DaoFailedException;
    
	/**
	 * The status here is a boxed Integer, so the type allows null, unlike the int taken by
	 * updateMatchStatus.
	 */
	public void updateMatchStatusForGivenId(Integer id,Integer categoryMatchStatus)  throws DaoFailedException;
	
	public void updateStatusOfBestMatches(List<CategoryMatchVO> bestMatches)  throws DaoFailedException;
	
	public void createNewMatchs(List<CategoryMatchVO> categoryMatches)throws DaoFailedException;
	
	public void setPreviouslyAcceptedMatchStatus(boolean matchCriteria)throws DaoFailedException;
	
	public void deleteNonAcceptedMatches() throws DaoFailedException;
	
	/**
	 * createIndex and dropIndex are declared separately from createIndexOnMatchTable and
	 * dropIndexOnMatchTable above.
	 */
	public void createIndex() throws DaoFailedException;
	
	public void dropIndex() throws DaoFailedException;
	

	/**
	 * change review status from 'Awaiting Review' (0) to 'Matches selected' (2) for all selected matches ever after
	 * user finishes review by providing his approvals/disapprovals.
	 * @param criteria
	 */
	public void changeReviewStatusForAllSelectedMatches( ClassificationReviewSearchCriteriaVO criteria)throws DaoFailedException;

	
	/**
	 * indexes dimension tree nodes for faster and more efficient match process
	 * @throws DaoFailedException
	 */
	public void indexDimensionTreeNodesHavingNoMatches(RowHandler rowHandler)throws DaoFailedException;
	
	
}
