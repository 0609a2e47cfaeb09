/*
 * Carries out the review stage of classification. The three update methods repoint a dimension's
 * or a transaction's match to a target the reviewer chose. resolveConflicts carries a review row's
 * status over to rows whose knowledge-base paths it contains, and the search methods return the
 * candidates a reviewer picks from. Each update method follows the same sequence: get a DAO from
 * DataEnrichmentDaoProvider, init it with the input set id as cube id and a SQL-formatted entity
 * name, read the current match, and clear its status. It then tries to set the new status on the
 * row for the target, and inserts a fresh match row with score "0" only when no row was updated.
 * DAO failures are logged and rethrown as EPASSApplicationException. The class keeps no state
 * besides its static logger.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.review;

import com.fendano.ApplicationServices.SessionService;
import com.fendano.BusinessLogic.Constant.ReviewStatusType;
import com.fendano.Framework.Grid.dataenrichment.dataaccess.DEClassificationDBHelper;
import com.fendano.Utility.Exception.EPASSApplicationException;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DataEnrichmentDaoProvider;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DimensionAuxDaoInterface;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DimensionDaoInterface;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.TransactionMatchDao;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.CategoryMatchVO;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.ClassificationInfoStruct;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.DimensionNode;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.ReviewDimensionStruct;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.ReviewTransactionStruct;
import com.melnenix.spendmanager.components.knowledgebase.spi.KnowledgeBaseServiceInterface;
import com.melnenix.spendmanager.components.knowledgebase.spi.KnowledgeBaseServiceProvider;
import com.melnenix.spendmanager.components.knowledgebase.spi.exceptions.KnowledgeBaseServiceInitializationFailedException;
import com.melnenix.spendmanager.components.knowledgebase.spi.valueobjects.ConceptDataVO;
import com.melnenix.spendmanager.components.knowledgebase.spi.valueobjects.KnowledgeBaseServiceVO;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;
import com.melnenix.spendmanager.coreservices.jobs.JobData;
import com.melnenix.spendmanager.coreservices.jobs.JobService;
import com.melnenix.spendmanager.coreservices.jobs.JobServiceProvider;
import com.melnenix.spendmanager.utility.SqlUtils;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

public class ClassificationReviewHelper {
    
	private static final Logger log = Logger.getLogger(ClassificationReviewHelper.class);
	
	
	
	/**
	 * This method is updating the matched concept id in the KB match table using the given match concept id
	 * and the reviewer status.
	 * 
	 * @param sessionService <code>SessionService</code>
	 * @param dimId DimensionId.
	 * @param targetId Calculated or Manually selected KB concept Id.
	 * @param infoStruct <code>ClassificationInfoStruct</code>
	 */
	public void updateKBAuxRecords(SessionService sessionService, String dimId, String targetId,
            ClassificationInfoStruct infoStruct) throws EPASSApplicationException{

	    try{
    			// Get the cube id and dimension name.
    			String cubeId = infoStruct.getInputSetId().toString();
    			String dimensionName = infoStruct.getDimensionToEnrich();
    			// The dimension name is formatted by SqlUtils before it reaches the DAO, so the
    			// DAO is keyed by the formatted name, not the raw one.
    			dimensionName = SqlUtils.formatEntityForSQL(dimensionName);
    
    			// Get the knowledgebase match aux dao impl instance.
    			DimensionAuxDaoInterface matchDao = DataEnrichmentDaoProvider.getKnowledgeBaseMatchDaoImpl();
    			
    			// The DAO is bound to this cube and dimension here, before any match is read or
    			// updated through it below.
    			matchDao.init(cubeId, dimensionName);
    
    			// Initialize the KB service.
    			KnowledgeBaseServiceInterface kbService = KnowledgeBaseServiceProvider.getKnowledgeBaseServiceImpl();
    			KnowledgeBaseServiceVO kbServiceVo = new  KnowledgeBaseServiceVO();
    			kbServiceVo.setKnowledgeBaseType(infoStruct.getKnowledgebaseType());
    			// The version number is given in parentheses within the version info.
    			String kbVersionInfo = infoStruct.getKnowledgebaseVersion();
    			// The version is taken from between the first "(" and the first ")"; for example,
    			// "Spend KB (2.5)" yields "2.5", which parses to 2.5. A version string with no ")"
    			// makes substring throw StringIndexOutOfBoundsException, and non-numeric text
    			// makes parseDouble throw NumberFormatException; neither is caught in this method.
    			String version = kbVersionInfo.substring(kbVersionInfo.indexOf("(")+1, kbVersionInfo.indexOf(")"));
    			kbServiceVo.setTargetKnowledgeBaseVersion(Double.parseDouble(version));
    			// The service is initialised here, before getConcept is called further down.
    			kbService.init(kbServiceVo);
    
    			
    			// The current match is read before any status changes. Its dimension id and name
    			// are reused only if a new record has to be created below.
    			CategoryMatchVO matchVo = matchDao.getMatch(dimId);
    			
    			// Reset the status of the old match.
    			matchDao.updateMatchStatus(Integer.valueOf(5), Integer.parseInt(dimId));
    			
    			// Update the status of this match.
    			int updateCount = matchDao.updateMatchStatus(Integer.valueOf(2), targetId , Integer.parseInt(dimId));
    			
    			// A count below 1 means no existing row pairs this dimension with targetId, so the
    			// status update matched nothing and a new match row is inserted instead.
    			if(updateCount<1)
    			{
    				// The concept supplies the match id and, for Supplier knowledge bases, the
    				// tree paths that the new row stores.
    				ConceptDataVO conceptVo = kbService.getConcept(targetId);
    				
    				// Create a new record for this match.
    				CategoryMatchVO newManualMatch = new CategoryMatchVO();
    				newManualMatch.setDimentionId(matchVo.getDimentionId());
    				newManualMatch.setDimentionName(matchVo.getDimentionName());
    				newManualMatch.setMatchId(conceptVo.getId());
    				newManualMatch.setScore("0");
    				String fullTreePath = null, fullTreePathIds = null;
    				// Only the Supplier type gets paths, and both paths are extended with the
    				// dimension itself. For example, path "A>B" with name "Acme" becomes
    				// "A>B>Acme", and ids "1>2" with dimId "7" become "1>2>7-Acme". For every
    				// other type, both paths stay null.
    				if("Supplier".equals(infoStruct.getKnowledgebaseType()))
    				{    					
    					fullTreePath=conceptVo.getFullTreePath() +">"+matchVo.getDimentionName();
    					fullTreePathIds = conceptVo.getFullTreePathIds() +">"+dimId +"-"+ matchVo.getDimentionName();
    				}
    				newManualMatch.setMatchedHirarchyPath(fullTreePath);
    				newManualMatch.setMatchedHirarchyIdPath(fullTreePathIds);
    				newManualMatch.setPreviouslyAcceptedMatch(false);
    				// Status 2 matches the status that the update above tried to set on an
    				// existing row, so either path leaves the target with the same status.
    				newManualMatch.setStatus(2);
    				List<CategoryMatchVO> matchList = new ArrayList<>();
    				matchList.add(newManualMatch);
    				matchDao.createNewMatchs(matchList);
    			}
	    }catch(DaoFailedException e){
	            // A DAO failure at any step is logged and wrapped, so callers see only
	            // EPASSApplicationException.
	            log.error("Failed to retrieve data from auxiliary table.", e);
	            throw new EPASSApplicationException("Failed to retrieve data from auxiliary table.", null, e);
	        } catch (KnowledgeBaseServiceInitializationFailedException e) {
	            // A knowledge-base initialisation failure is wrapped without being logged here.
	            throw new EPASSApplicationException("Failed to get concept info from kb service", null, e);
			} 
	   
	}

	/**
	 * Repoints a transaction's match to targetId. The old match is cleared, and the target is
	 * marked NOTSURE if a row for it exists; otherwise a new NOTSURE row is inserted with paths
	 * from the target dimension tree. sessionService and dataSource are not read.
	 */
	public void updateTransactionRecords(SessionService sessionService, String transId, String targetId,
            ClassificationInfoStruct infoStruct, DataSource dataSource) throws EPASSApplicationException{
	    log.debug("In AuxiliaryTableDBHelper's updateTransactionRecords method..........begin");

	    // The match DAO and the dimension DAO are both initialised on the target dimension, not on
	    // the source dimension.
	    String targetDimensionName = SqlUtils.formatEntityForSQL(infoStruct.getTargetDimension());
	    String cubeId = infoStruct.getInputSetId().toString();
	    try{
    			TransactionMatchDao matchDao = DataEnrichmentDaoProvider.getTransactionMatchDaoImpl();
    			matchDao.init(cubeId, targetDimensionName);		
    			DimensionDaoInterface dimensionDao = DataEnrichmentDaoProvider.getDimensionDaoImpl();			
    			dimensionDao.init(cubeId, targetDimensionName);
    			
    			// The transaction's current match is read first. Its name is carried into any new
    			// record, and the VO itself is used to clear the old status.
    			CategoryMatchVO matchVo = matchDao.getMatch(transId);
    			String transactionNodeName = matchVo.getDimentionName();    			
    
    			// Clear the status of the old match.
    			List<CategoryMatchVO> matchList = new ArrayList<>();
    			matchList.add(matchVo);
    			// Unlike the dimension variants, the old match is cleared by passing its VO in a
    			// list rather than its id.
    			matchDao.updateMatchStatus(ReviewStatusType.EMPTY_STATUS,matchList );
    			
    			// Mark this match as not sure.
    			int updateCount = matchDao.updateMatchStatus(ReviewStatusType.NOTSURE, targetId , Integer.parseInt(transId));
    		
    			// When no row for targetId exists, the target node's path and id path come from
    			// the target dimension. A new row is then inserted through the
    			// transaction-specific create method.
    			if(updateCount<1){
    				// Get the Dimension Node for the matched concept Id.
    				DimensionNode dimensionNode = dimensionDao.getFullTreePathInfo(targetId);  	
    				
    				String fullTreePath=dimensionNode.getFullTreePath();
    				String fullTreePathIds = dimensionNode.getFullTreeIdPath();
    	
    				// Create a new record for this match.
    				CategoryMatchVO newMatch = new CategoryMatchVO();
    				// transId has already been parsed in the status update above, so a non-numeric
    				// id fails there with NumberFormatException before this point.
    				newMatch.setDimentionId(Integer.parseInt(transId));
    				newMatch.setDimentionName(transactionNodeName);
    				newMatch.setMatchId(targetId);
    				newMatch.setScore("0");
    				
    				newMatch.setMatchedHirarchyPath(fullTreePath);
    				newMatch.setMatchedHirarchyIdPath(fullTreePathIds);    					
    				
    				// NOTSURE is set to match the status the update above applies to an existing
    				// row.
    				newMatch.setStatus(ReviewStatusType.NOTSURE);
    				List<CategoryMatchVO> newMatchList =  new ArrayList<>();
    				newMatchList.add(newMatch);
    				matchDao.createNewMatchsForTransactionClassification(newMatchList);
    			}
	    }catch(DaoFailedException e){
	            log.error("Failed to retrieve data from auxiliary table.", e);
	            throw new EPASSApplicationException("Failed to retrieve data from auxiliary table.", null, e);
	        } 
	}
	
	
	
	/**
	 * This method is updating the matched concept id in the source dimension match table using the given match concept id
	 * and the reviewer status.
	 * 
	 * @param sessionService <code>SessionService</code>
	 * @param dimId DimensionId.
	 * @param targetId Calculated or Manually selected target dimension concept Id.
	 * @param infoStruct <code>ClassificationInfoStruct</code>
	 * @param dataSource <code>DataSource</code>
	 */
	public void updateAuxRecords(SessionService sessionService, String dimId, String targetId,
            ClassificationInfoStruct infoStruct, DataSource dataSource ) throws EPASSApplicationException{
	    log.debug("In AuxiliaryTableDBHelper's updateAuxRecords method..........begin");
	    // Get the cube id and dimension name.
	    String cubeId = infoStruct.getInputSetId().toString();
	    String dimensionName = infoStruct.getDimensionToEnrich();
	    dimensionName = SqlUtils.formatEntityForSQL(dimensionName);
	    String targetDimensionName = SqlUtils.formatEntityForSQL(infoStruct.getTargetDimension());
	    try{
			
			// dimId is parsed once and reused. A non-numeric value throws NumberFormatException,
			// which is not caught here.
			int sourceDimensinId = Integer.parseInt(dimId);
			DimensionDaoInterface dimensionDao = DataEnrichmentDaoProvider.getDimensionDaoImpl();
			dimensionDao.init(cubeId, dimensionName);		
			
			DimensionAuxDaoInterface matchDao = DataEnrichmentDaoProvider.getDimensionMatchDaoImpl(); 
					
			matchDao.init(cubeId, dimensionName);
	
			// A second dimension DAO is initialised on the target dimension, because the new match
			// row's paths describe the target node, not the source dimension.
			DimensionDaoInterface targetDimensionDao = DataEnrichmentDaoProvider.getDimensionDaoImpl();			
			targetDimensionDao.init(cubeId, targetDimensionName);
					
			// The source match name is read before its status is cleared, and is copied into any
			// new row.
			CategoryMatchVO match = matchDao.getMatch(dimId);
			String matchName = match.getDimentionName();
	
			// Clear the status of the old match.
			matchDao.updateMatchStatus(ReviewStatusType.EMPTY_STATUS, sourceDimensinId);
			
			// Mark this match as not sure.
			int updateCount = matchDao.updateMatchStatus(ReviewStatusType.NOTSURE, targetId , sourceDimensinId);
			
			// No row for targetId exists under this source dimension, so a new manual match is
			// built from the target node's paths and the source id and name.
			if(updateCount<1){
				// Get the Dimension Node for the matched concept Id.
				DimensionNode targetNode = targetDimensionDao.getFullTreePathInfo(targetId);  	
				String fulTreePath=targetNode.getFullTreePath();
				String fullTreePathId=targetNode.getFullTreeIdPath();
	
				// Create a new record for this match.
				CategoryMatchVO newManualMatch = new CategoryMatchVO();
				newManualMatch.setDimentionId(sourceDimensinId);
				newManualMatch.setDimentionName(matchName);
				newManualMatch.setMatchId(targetId);
				newManualMatch.setScore("0");
				
				newManualMatch.setMatchedHirarchyPath(fulTreePath);
				newManualMatch.setMatchedHirarchyIdPath(fullTreePathId);	
				
				newManualMatch.setPreviouslyAcceptedMatch(false);
				newManualMatch.setStatus(2);
				List<CategoryMatchVO> matchList = new ArrayList<>();
				matchList.add(newManualMatch);
				matchDao.createNewMatchs(matchList);
			}
	    }catch(DaoFailedException e){
	            log.error("Failed to retrieve data from auxiliary table.", e);
	            throw new EPASSApplicationException("Failed to retrieve data from auxiliary table.", null, e);
	        } 
	}
	
	/**
	 * This method will resolve the conflicts that may arise when the same knowledgebase record is mapped to multiple dimension 
	 * records while review stage. By traversing through the list of objects it identifies any conflicts and then resolves the 
	 * conflict.
	 * 
	 * @param reviewDimensionStruct ReviewDimensionStruct[] 
	 * @return ReviewDimensionStruct[] 
	 */
	public ReviewDimensionStruct[] resolveConflicts(ReviewDimensionStruct[] reviewDimensionStruct){
		log.debug("In resolveConflicts method ... start");
		// A null input returns null. An empty array passes through both loops unchanged.
		if(null == reviewDimensionStruct){
			return null;
		}
		
		int structArrSize = reviewDimensionStruct.length;
		
		ReviewDimensionStruct reviewDimStruct = null;
		
		String fullTreePathWrtKB = "";
		String fullTreePathWrtKB1 = "";
		Integer status = null;
		
		// The array is changed in place in one pass, in index order. A status raised on a later
		// row is seen when the outer loop reaches that row, so it can spread further. An ACCEPT
		// pass can overwrite a NOTSURE set earlier, but a NOTSURE pass changes only REJECT rows.
		for(int firstIndex=0; firstIndex<structArrSize; firstIndex++){
			
			reviewDimStruct = reviewDimensionStruct[firstIndex];
			fullTreePathWrtKB  = reviewDimStruct.getHierarchyPathInKnowledgeBase();
			
			// A null path is treated as "". A row whose path is "" matches only other "" paths,
			// and those are skipped as equal, so such a row changes nothing.
			if(null == fullTreePathWrtKB){
				fullTreePathWrtKB = "";
			}
			
			status = reviewDimStruct.getStatus();
			
			// fullTreePathWrtKB.indexOf(fullTreePathWrtKB1, 0) !=-1 -- to check whether fullTreePathWrtKB contain fullTreePathWrtKB1.
			// !fullTreePathWrtKB.equals(fullTreePathWrtKB1)          -- to make sure both the strings are not the same.
			if(ReviewStatusType.ACCEPT.equals(status)){
				// Rows whose path occurs inside the accepted row's path and is not equal to it,
				// with a ">" somewhere after that path's length, are set to ACCEPT. For example,
				// if accepted "X>Y>Z" meets "X>Y", substring(3) is ">Z", so that row is accepted.
				// The row itself is skipped because its path is equal. A row with path "" is also
				// raised whenever the accepted path contains ">".
				for(int secondIndex=0; secondIndex<structArrSize; secondIndex++){
					fullTreePathWrtKB1 = reviewDimensionStruct[secondIndex].getHierarchyPathInKnowledgeBase();
					if(null!=fullTreePathWrtKB1 && fullTreePathWrtKB.indexOf(fullTreePathWrtKB1, 0) !=-1 
							&& !fullTreePathWrtKB.equals(fullTreePathWrtKB1) && fullTreePathWrtKB.substring(fullTreePathWrtKB1.length()).indexOf(">")!=-1){
						reviewDimensionStruct[secondIndex].setStatus(status);
					}
				}
			}else if(ReviewStatusType.NOTSURE.equals(status)){
				// The same path test applies as in the ACCEPT branch, but only rows currently in
				// REJECT are raised, and they are raised to NOTSURE.
				for(int secondIndex=0; secondIndex<structArrSize; secondIndex++){
					fullTreePathWrtKB1 = reviewDimensionStruct[secondIndex].getHierarchyPathInKnowledgeBase();
					if(null!=fullTreePathWrtKB1 && fullTreePathWrtKB.indexOf(fullTreePathWrtKB1, 0) !=-1 && 
							!fullTreePathWrtKB.equals(fullTreePathWrtKB1) && fullTreePathWrtKB.substring(fullTreePathWrtKB1.length()).indexOf(">")!=-1 &&
							ReviewStatusType.REJECT.equals(reviewDimensionStruct[secondIndex].getStatus())){
						reviewDimensionStruct[secondIndex].setStatus(status);
					}
				}
			}
		}
		log.debug("In resolveConflicts method ... start");
		return reviewDimensionStruct;
	}
	
	/**
	 * This method is to search the knowledgebase records.
	 * 
	 * @param kbType String.
	 * @param kbVersion String.
	 * @param nameSearchCriteria String.
	 * @return  ReviewDimensionStruct[]
	 * @throws EPASSApplicationException, RemoteException
	 */	
	public ReviewDimensionStruct[] searchKnowledgebaseData(String kbType,String kbVersion, String nameSearchCriteria)
			throws EPASSApplicationException, RemoteException {
		log.debug("In searchKnowledgebaseData method ... start");

		Connection kbConn = null;
		try {
			String searchingName = nameSearchCriteria;
			DEClassificationDBHelper deClassificationDBHelper = new DEClassificationDBHelper();

			ReviewDimensionStruct[] searchResults = null;

			// The search by type, version and name runs entirely in DEClassificationDBHelper, and
			// its array is returned unchanged.
			searchResults = deClassificationDBHelper.searchKnowledgebaseData(kbType, kbVersion, searchingName);

			log.debug("In searchKnowledgebaseData method ... end");
			return searchResults;
		} finally {
			try {
				if (null != kbConn && !kbConn.isClosed()) {
					kbConn.close();
				}
			} catch (Exception e) {
				log.error("err.dataenrich.failed_to_close.connection", e);
				throw new EPASSApplicationException("err.dataenrich.failed_to_close.connection", null, e);
			}
		}
	}
	
	/**
	 * This method is to search the data from target dimension table.
	 * 
	 * @param dimensionName String 
	 * @param inputsetId inputsetId
	 * @param nameSearchCriteria String.
	 * @return  ReviewDimensionStruct[]
	 * @throws EPASSApplicationException, RemoteException
	 */
	public ReviewDimensionStruct[] searchTargetDimensionData(String dimensionName,Integer inputsetId, String nameSearchCriteria) throws EPASSApplicationException, RemoteException {		
		
		String searchingName = nameSearchCriteria;
		
		DimensionDaoInterface dimensionDao = DataEnrichmentDaoProvider.getDimensionDaoImpl();
		// The DAO is initialised outside the try block, so only the search below is wrapped into
		// EPASSApplicationException. A null inputsetId throws NullPointerException here.
		dimensionDao.init(inputsetId.toString(), SqlUtils.formatEntityForSQL(dimensionName));		
		
		List<DimensionNode> dimensionNodes = null;
		try {
			dimensionNodes = dimensionDao.searchOnDimensionName( searchingName);
		} catch (DaoFailedException e) {
			log.error("err.dataenrich.failed.to.search.dimension.table.data.from.db",e);
			throw new EPASSApplicationException("err.dataenrich.failed.to.search.dimension.table.data.from.db",null,e);			
		}
		
		// One result is created per node, in DAO order. The field named for the knowledge-base
		// path holds the dimension node's full tree path here, and the id is stored as a string.
		ReviewDimensionStruct[] searchResults	= new ReviewDimensionStruct[dimensionNodes.size()];
		ReviewDimensionStruct dimStruct = null; 		
		int index=0;
		for (DimensionNode dimensionNode : dimensionNodes) {			
			dimStruct = new ReviewDimensionStruct();			
			dimStruct.setDimid(dimensionNode.getId()+"");
			dimStruct.setHierarchyPathInKnowledgeBase(dimensionNode.getFullTreePath());	
			searchResults[index++] = dimStruct;
		}
		
		return searchResults;
	}
	
	/**
	 * This method is to search the data from source dimensions table.
	 * 
	 * 
	 * @param inputsetId inputsetId
	 * @param dimensionName String 
	 * @param nameSearchCriteria String.
	 * @param transId String.
	 * @return  ReviewTransactionStruct[]
	 * @throws EPASSApplicationException, RemoteException
	 */
	public ReviewTransactionStruct[] searchTransactionData(Integer inputsetId,String dimensionName, String nameSearchCriteria, String transId) throws EPASSApplicationException, RemoteException {
		// The same formatted name is used to init both the transaction match DAO and the dimension
		// DAO below.
		dimensionName = SqlUtils.formatEntityForSQL(dimensionName);
		String searchingName = nameSearchCriteria;
		
		List<DimensionNode> dimensionNodes = null;
		ReviewTransactionStruct[] searchResults = null;
		ReviewTransactionStruct revTransStruct=null;
		try{
			TransactionMatchDao transactionMatchDao = DataEnrichmentDaoProvider.getTransactionMatchDaoImpl();
			transactionMatchDao.init(inputsetId.toString(), dimensionName);
			
			CategoryMatchVO match = transactionMatchDao.getMatch(transId);
			// The matched entry name of the given transaction is copied into every result, so each
			// candidate shows the entry being reclassified.
			String fieldEntry=match.getDimentionName();
			
			DimensionDaoInterface dimensionDao = DataEnrichmentDaoProvider.getDimensionDaoImpl();			
			dimensionDao.init(inputsetId.toString(), dimensionName);
			
			dimensionNodes = dimensionDao.searchOnDimensionName( searchingName);	
			
			// The array is sized exactly to the node count, and each slot is filled once in DAO
			// order.
			searchResults	= new ReviewTransactionStruct[dimensionNodes.size()];
			
			int index=0;
			for (DimensionNode dimensionNode : dimensionNodes) {
				revTransStruct = new ReviewTransactionStruct();
				revTransStruct.setDimension_sys_id(dimensionNode.getId());
				revTransStruct.setEntrymatched(fieldEntry);
				
				String dimensionFullTreePathValue = dimensionNode.getFullTreePath();
				// A null tree path or description becomes "", so callers never receive null in
				// these fields.
				dimensionFullTreePathValue  = dimensionFullTreePathValue == null ? "" : dimensionFullTreePathValue;
				
				revTransStruct.setHierarchypath(dimensionFullTreePathValue);
				
				String dimensionDescValue = dimensionNode.getDescription();
				dimensionDescValue = dimensionDescValue == null ? "" : dimensionDescValue ;
				revTransStruct.setDescription(dimensionDescValue);
				searchResults[index++] = revTransStruct;
			}
		} catch (DaoFailedException e) {
			log.error("err.dataenrich.failed.to.search.dimension.table.data.from.db",e);
			throw new EPASSApplicationException("err.dataenrich.failed.to.search.dimension.table.data.from.db",null,e);			
		}
		
		return searchResults;
	}
	
	
	/**
	 * Looks up the job by id through JobService and returns that job's property map directly.
	 * sessionService is not read.
	 */
	public Map getJobAttributes(SessionService sessionService,
			int jobId) throws EPASSApplicationException, RemoteException{
		
		JobService jobController = JobServiceProvider.getJobService();        
        JobData jobState = jobController.findJob(jobId);	       
       return jobState.getPropertiesMap();
	}
}
