/*
 * Finds, for each source dimension entry in a classification request, the best-scoring nodes of a
 * target dimension and stores them in the request's MatchedListData, where a lower score means a
 * closer match. getBestMatches first copies the request into instance fields through
 * setAttributes, then takes one of two paths. classifyForEd streams target rows through a row
 * handler and scores each row against every source entry directly. classifyForUnspsc loads target
 * rows into a map keyed by code, then lets a commodity classifier from the last published UNSPSC
 * knowledge base version propose codes. Both paths cap the matches kept per source entry at
 * bestmatchesConfiguredValue and evict a weaker match to admit a better one.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.classification;

import com.fendano.Framework.Grid.dataenrichment.dataaccess.DataEnrichmentDBHelper;
import com.fendano.Framework.Grid.dataenrichment.dataaccess.DimensionEntryCreator;
import com.melnenix.kdd.analysis.projectionapi.DimensionEntry;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DataEnrichmentDaoHelper;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DataEnrichmentDaoProvider;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DimensionDaoInterface;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.exceptions.ClassificationFailedException;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.ClassificationInfoVO;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.MatchedDimension;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.MatchedListData;
import com.melnenix.spendmanager.components.knowledgebase.spi.classification.BestMatch;
import com.melnenix.spendmanager.components.knowledgebase.spi.classification.ClassificationMatch;
import com.melnenix.spendmanager.components.knowledgebase.spi.classification.Classifier;
import com.melnenix.spendmanager.components.knowledgebase.spi.valueobjects.PublishedKnowledgeBaseInfoVo;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;
import com.ibatis.sqlmap.client.event.RowHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import javax.sql.DataSource;

/**
 * @class ExistingDimentionClassifier
 * @brief  This class is used for doing classification on already existing dimension 
 * Classification services can be performed using this class.
 * 
 */
public class ExistingDimentionClassifier extends AbstractClassifier {
 
    /**
     * Each field below is overwritten from the request on every getBestMatches call and then read
     * by both classify methods, so it holds only the current request's values.
     */
    String targetDimensionName;
    
    String targetKnownAttributes;
    
    String targetDimensionNameColName;
    
    DataSource dataSource;
    
    /**
     * Together with endIndex, the row range of the target dimension handed to the DAO as strings;
     * only target nodes inside this range can be matched.
     */
    int startIndex;
    
    int endIndex;
    
    /**
     * Source entries to classify; when this is null or empty, both paths return matchedListVO
     * unchanged without querying anything.
     */
    Collection dimensionEntryList;
    
    /**
     * Result holder supplied by the caller; both paths add to it in place and return this same
     * object.
     */
    MatchedListData matchedListVO;
    
    /**
     * Upper bound on the lower-is-closer score: a candidate is kept only when its score is less
     * than or equal to this value.
     */
    double minMatchScore;
    
    DataSource kbDataSource;
    
    /**
     * When true, getBestMatches takes the UNSPSC classifier path instead of direct comparison
     * against target rows.
     */
    boolean isDefaultUNSPSCDimension;
    
    boolean doVenodrSemantics;
    
	/**
	 * Returns the caller's MatchedListData after filling it; a DaoFailedException from the direct
	 * path is wrapped in ClassificationFailedException, while the UNSPSC path converts all of its
	 * failures itself.
	 */
	public MatchedListData getBestMatches(ClassificationInfoVO classificationInfo) throws ClassificationFailedException {
		
		
		// Must run before either path, since both read only the instance fields set here and never
		// the request object.
		setAttributes(classificationInfo);
		
		MatchedListData returnList=null;
		
		try{
			
		
		if(isDefaultUNSPSCDimension) {

        	returnList=classifyForUnspsc();
        	
        } else {
        	
        	returnList=classifyForEd();
        	
        }
		
		} catch (DaoFailedException ex) {
			
			throw new ClassificationFailedException("Classification failed.", ex);
			
		}
		
		return returnList;
		
	}
	
private void setAttributes(ClassificationInfoVO classificationVO){
	
	this.targetDimensionName=classificationVO.getTargetDimensionName();
	
	this.targetKnownAttributes=classificationVO.getTargetKnownAttributes();
	
	this.targetDimensionNameColName=classificationVO.getTargetDimensionColumnName();
	
	this.dataSource=classificationVO.getCubeDataSource();
	
	this.startIndex=classificationVO.getStartIndex();
	
	this.endIndex=classificationVO.getEndIndex();
	
	this.dimensionEntryList=classificationVO.getDimensionEntryList();
	
	this.matchedListVO=classificationVO.getMatchedListVO();
	
	this.minMatchScore=classificationVO.getMinMatchScore();
	
	this.kbDataSource=classificationVO.getKbDataSource();
	
	this.isDefaultUNSPSCDimension=classificationVO.isDefaultUNSPSCDimension();
	
	this.doVenodrSemantics=classificationVO.isDoVenodrSemantics();
	
}

	/**
	* 	  This method captures best matches for the set of DimensionEntry objects against the
	* 	  nodes of the target dimension, read through a row handler.
	* @return the matched list data
	* @throws DaoFailedException 
	*/
	private MatchedListData classifyForEd()throws DaoFailedException{
		
		// With no source entries there is nothing to compare, so the DAO is never initialised or
		// queried.
		if(dimensionEntryList == null || dimensionEntryList.size() < 1 )
			return matchedListVO;
		
		int noOfBestmatchesCaptured = 0;
		log.debug("in captureBestMatches method of ExistingDimentionClassifier ... start");
		
		// Key under which each row carries the target node's system id, derived from the target
		// dimension name.
		final String targetDimensionSysIdColName= DataEnrichmentDaoHelper.getSystemIdColumnName(targetDimensionName);
		// The anonymous row handler reads these final locals, whose values are fixed when
		// classifyForEd builds it.
		final boolean doVenodrSemanticsFinal = doVenodrSemantics;
    	final DimensionEntryCreator dimensionEntryCreator = new DimensionEntryCreator();;
        
        final double minMatchScoreFinal = minMatchScore;
        
        final DimensionDaoInterface dimensionDao = DataEnrichmentDaoProvider.getDimensionDaoImpl();
        // Binds the DAO to the cube data source and target dimension; this must happen before the
        // row query at the end of the method.
        dimensionDao.init(dataSource,targetDimensionName);        
        
        final String targetDimensionNameColNameFinal = targetDimensionNameColName; 
        final String targetKnownAttributesFinal = targetKnownAttributes;
        
        // handleRow runs once per target row and compares that row against every source entry, so
        // the work grows as rows times entries.
        RowHandler rowHandler = new RowHandler( ) {
            
            
            public void handleRow( Object valueObject ) {  
            	
            	
        	    Map row = (Map)valueObject;
            	// The id column value is read as a Number and narrowed to int.
            	int id = ((Number)row.get(targetDimensionSysIdColName)).intValue();
            	
            	MatchedDimension match = null;
            	String name = (String)row.get(targetDimensionNameColNameFinal);
            	                	                
            	                
            	Map<String, String> attributeNameValueMap = new HashMap<String, String>();
            	// targetKnownAttributes is a comma-separated list of column names; tokens are not
            	// trimmed, so "a, b" looks up the key " b", and a column missing from the row
            	// stores a null value.
            	if ((targetKnownAttributesFinal != null) && (targetKnownAttributesFinal.trim().length() > 0)) {
            		
            		StringTokenizer stk = new StringTokenizer(targetKnownAttributesFinal, ",");
            		while (stk.hasMoreElements()) {
            			
            			String attrName = stk.nextToken();
            			String attrValue = (String)row.get(attrName);
            			attributeNameValueMap.put(attrName, attrValue);
            		}
            	}
            	                	                
            	// The tree path names and ids of the target row are copied into every match
            	// created from it.
            	String fullTreePathIds = (String)row.get("dimension_full_tree_path_ids");
            	String fullTreePath = (String)row.get("dimension_full_tree_path");
            	                	
            	                	                
            	// The target entry is built once per row and reused for all source entries
            	// compared against it.
            	DimensionEntry targetDimensionEntry = dimensionEntryCreator.createDimensionEntryObject(id, name, attributeNameValueMap, doVenodrSemanticsFinal);
            	Iterator it = dimensionEntryList.iterator();
            	while(it.hasNext()) {
            		
            		DimensionEntry dimensionEntry = (DimensionEntry)it.next();
            		int dimensionId = dimensionEntry.getDimensionSysId();
            		// Matches kept so far for this source entry, keyed by its system id as a
            		// string; this is null until the first match for that entry is added.
            		ArrayList dimensionMap = matchedListVO.getMatchedDimensionList(Integer.toString(dimensionId));
                	
            		if(dimensionMap != null) {
            			
            			log.debug("the arraylist size is:::"+dimensionMap.size());
            		}
            		
            		boolean createNewMatchedDimension = Boolean.FALSE;
            		
                	// The threshold and eviction tests below treat a lower score as a closer
                	// match.
                	double score = targetDimensionEntry.compare(dimensionEntry);
                	
                	log.debug("score = " + score);
    				// Inclusive threshold: with minMatchScore 0.4, a score of 0.4 is considered
    				// and 0.41 is dropped.
    				if (score <= minMatchScoreFinal) {
    					log.debug("score is less than minMatchScore::::: " + "score = " + score + "minMatchScore::: " + minMatchScoreFinal);
    					// The number of matches already kept for this source entry is the size of
    					// its list, and this branch is taken whenever it is below
    					// bestmatchesConfiguredValue.
    					if((dimensionMap == null ? 0 : dimensionMap.size()) < bestmatchesConfiguredValue) {
    						
    						createNewMatchedDimension = Boolean.TRUE;
    					} else {
    						
    						// When the list is full, the entry at the position returned by
    						// getHighestScoreObject is evicted only if the new score is strictly
    						// smaller, so the list size stays at the cap; if that entry scores
    						// 0.3, a new 0.2 replaces it but a new 0.3 does not.
    						int iLowestScorePos = getHighestScoreObject(dimensionMap, Boolean.TRUE);
    						MatchedDimension matchedDimensionTemp = (MatchedDimension) dimensionMap.get(iLowestScorePos);
    						if(score < matchedDimensionTemp.getScore()) {
    							dimensionMap.remove(iLowestScorePos);
    							createNewMatchedDimension = Boolean.TRUE;
    						}
    					}
    				}
    				log.debug("createNewMatchedDimension = " + createNewMatchedDimension);
    				if (createNewMatchedDimension) {						
    					// Records the source id and name, the target id as text, the score and the
    					// target row's tree path; resetStatus then runs over the updated list for
    					// this source entry.
    					match = new MatchedDimension(dimensionEntry.getDimensionSysId(), dimensionEntry.getDimensionNodeName(),targetDimensionEntry.getDimensionSysId()+"", score, fullTreePath, fullTreePathIds, 5, Boolean.FALSE);    				
    					matchedListVO.addToMatchedDimensionList(match,Integer.toString(dimensionEntry.getDimensionSysId()));
    					resetStatus(matchedListVO.getMatchedDimensionList(Integer.toString(dimensionId)), Boolean.TRUE);
    					
    				}
				
            }                
        }
	}; 
	// Drives handleRow for each returned row; matchedListVO holds the final matches only after
	// this call returns.
	dimensionDao.getDimensionNodesWithFullTreePathWithRowHandler(startIndex+"", endIndex+"", targetKnownAttributes, targetDimensionNameColName,null, rowHandler);                                       
        
		log.debug("in captureBestMatches method of ExistingDimentionClassifier ... end");
		
		return matchedListVO;
	}
    
    
    
    

	private MatchedListData classifyForUnspsc()throws DaoFailedException,ClassificationFailedException{
    	
		log.debug("in captureBestMatchesWRTEDUsingNBC method of ExistingDimentionClassifier ... start");
		
		
		// The empty check comes before the try, so no DAO or classifier is created for an empty
		// request.
		if(dimensionEntryList == null || dimensionEntryList.size() < 1 )
			return matchedListVO;
		
    	boolean createNewMatchedDimension = Boolean.FALSE;
    	DimensionEntry dimensionEntry = null;
    	ArrayList dimensionMap = null;
    	int dimensionId = 0;
    	int noOfBestmatchesCaptured = 0;
    	MatchedDimension matchedDimension = null;
    	final String targetDimensionSysIdColName= DataEnrichmentDaoHelper.getSystemIdColumnName(targetDimensionName);
		
		try{
	    	
		    DimensionDaoInterface dimensionDao = DataEnrichmentDaoProvider.getDimensionDaoImpl();
		    dimensionDao.init(dataSource,targetDimensionName);																																							
		    // Target nodes keyed by the value of their "ID" column; a later row with the same code
		    // replaces the earlier entry.
		    HashMap existingDimensions = new HashMap(0);
		    final DimensionEntryCreator dimensionEntryCreator = new DimensionEntryCreator();
		    
		    RowHandler rowHandler = new RowHandler( ) {
		        		        		        
		    	public void handleRow( Object valueObject ) {  
		    		
		    		Map row = (Map)valueObject;
		    		Map<String, String> attributeNameValueMap = new HashMap<String, String>();
		    		 		    		
		    		int id = ((Number)row.get(targetDimensionSysIdColName)).intValue();
		    		String unspscCode = (String)row.get("ID");
		    		
		    		if ((targetKnownAttributes != null) && (targetKnownAttributes.trim().length() > 0)) {
		            	
		    			StringTokenizer stk = new StringTokenizer(targetKnownAttributes, ",");
		            	while (stk.hasMoreElements()) {
		            		
		            		String attrName = stk.nextToken();
		            		String attrValue = (String)row.get(attrName);
		            		attributeNameValueMap.put(attrName, attrValue);
		            	}
		            }
		            
		            String fullTreePathIds = (String)row.get("dimension_full_tree_path_ids");
		            String fullTreePath = (String)row.get("dimension_full_tree_path");
		            
		            // Each cached entry keeps its tree path ids and names so that matches built
		            // from it can carry them later.
		            existingDimensions.put(unspscCode, dimensionEntryCreator.createDimEntryObjForNBC(id, unspscCode, attributeNameValueMap, fullTreePathIds, fullTreePath));
		                
		        }
		    	
		    }; 
		    // Fills existingDimensions before any classification runs; codes outside the start and
		    // end index range are therefore never found.
		    dimensionDao.getDimensionNodesWithFullTreePathWithRowHandler(startIndex+"", endIndex+"", targetKnownAttributes, targetDimensionNameColName,"ID", rowHandler);
		    
		    
		    String kbVersion = "";
		    // Requests published UNSPSC knowledge base versions and takes the label of the last
		    // element; with none, an empty label goes to getCommodityClassifier.
		    PublishedKnowledgeBaseInfoVo[] kbVersions = DataEnrichmentDBHelper.getPublishKnowledgeBaseVersionsInfo("UNSPSC",kbDataSource,1);
		    
		    if(kbVersions.length > 0)
		    {
		    	PublishedKnowledgeBaseInfoVo kbVersionVo = kbVersions[kbVersions.length - 1];
		        kbVersion = kbVersionVo.getVersionLabel();
		    }    
		    
			Classifier classifier = getCommodityClassifier(kbVersion);
			
			String nodeId = null;
			double score = 0;
			DimensionEntry targetDimensionEntry = null;
			// One Sample is reused, and its entry is reset to each source node name before
			// classify is called.
			Sample sample = new Sample();
			BestMatch classiifcation = null;
			
			try {
				
				Iterator it = dimensionEntryList.iterator();				
				while(it.hasNext()) {
					
					dimensionEntry = (DimensionEntry)it.next();
					dimensionId = dimensionEntry.getDimensionSysId();
					// Here the cap counts only matches added for this source entry during this
					// call, not entries already in its list.
					noOfBestmatchesCaptured = 0;					
					sample.setEntry(dimensionEntry.getDimensionNodeName());
					
					classiifcation = classifier.classify(sample);
					
					if(classiifcation != null) {
						
						// filterWeakMatches removes candidates before any scoring, and the
						// remaining matches are visited in the map's iteration order.
						Map<String,ClassificationMatch> classifications = filterWeakMatches(classiifcation.getAllMatches());
						
						for ( Iterator iterator = classifications.values().iterator() ; iterator.hasNext() ; ) {
							
							ClassificationMatch match = (ClassificationMatch) iterator.next();
							createNewMatchedDimension = Boolean.FALSE;
							nodeId = match.getConceptId();
							log.debug("nodeId :: " + nodeId);
							if(nodeId != null) {									
								
								log.debug("unspscCode :: " + nodeId);
								// Converts the classifier score to the lower-is-closer scale: a
								// match score of 0.8 gives 0.2, which passes a minMatchScore of
								// 0.3.
								score = 1-match.getScore();
								if (score <= minMatchScore) {
									log.debug("score is less than minMatchScore::::: " + "score = " + score + "minMatchScore::: " + minMatchScore);
									// A proposed code that is absent from the loaded target rows
									// is logged and skipped.
									targetDimensionEntry = (DimensionEntry)existingDimensions.get(nodeId);
									log.debug("targetDimensionEntry :: " + targetDimensionEntry);
									if (targetDimensionEntry != null) {
										
										log.debug("TargetDimensionEntry found for :: " + nodeId);
										if(noOfBestmatchesCaptured < bestmatchesConfiguredValue) {
											
											createNewMatchedDimension = true;
										} else {
											
											// The list is fetched only once the cap is reached,
											// and eviction follows the same strictly-smaller rule
											// as the direct path.
											dimensionMap = matchedListVO.getMatchedDimensionList(Integer.toString(dimensionId));
											int iLowestScorePos = getHighestScoreObject(dimensionMap, Boolean.TRUE);
											MatchedDimension matchedDimensionTemp = (MatchedDimension) dimensionMap.get(iLowestScorePos);
											if(score < matchedDimensionTemp.getScore()) {
												dimensionMap.remove(iLowestScorePos);
												createNewMatchedDimension = true;
											}
										}
										
										if (createNewMatchedDimension) {
											
											log.debug("Create New MatchedDimension...");
											// Unlike the direct path, this stores the target node
											// name (its code) instead of its id, and takes the
											// tree paths from the cached entry.
											matchedDimension = new MatchedDimension(dimensionEntry.getDimensionSysId(), dimensionEntry.getDimensionNodeName(),targetDimensionEntry.getDimensionNodeName(), score, targetDimensionEntry.getFullTreePathNames(), targetDimensionEntry.getFullTreePathIds(), 5, Boolean.FALSE);
											matchedListVO.addToMatchedDimensionList(matchedDimension,Integer.toString(dimensionId));
											resetStatus(matchedListVO.getMatchedDimensionList(Integer.toString(dimensionId)), Boolean.TRUE);
											noOfBestmatchesCaptured++;
										}
									} else {
										
										log.debug("TargetDimensionEntry object (default UNSPSC Dimension) not found for :: " + nodeId);
									}
								} else { 
									
									log.debug("Mapping Node Found...");
								}
							}
						}
					}
				}
				
			}  finally {
				
				// Runs whether the loop finishes or throws, releasing the indices held by the
				// classifier's configuration.
				classifier.getConfiguration().releaseIndices();
				
			}            
		} catch(Exception captureMatchesException) {
			
			// Any exception, DAO failures included, is logged with its stack trace and rethrown as
			// a ClassificationFailedException that does not carry the cause.
			log.error("Failed to capture best matches", captureMatchesException);
			throw new ClassificationFailedException("Classification failed.");
		}
		
		log.debug("in captureBestMatchesWRTEDUsingNBC method of ExistingDimentionClassifier ... end");
		return matchedListVO;
    }
	
	
}
