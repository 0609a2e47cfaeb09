/*
 * Classifies a range of a cube dimension's nodes against a knowledge base and saves the resulting
 * matches. doClassification loads job settings with setJobInformation, fetches the source entries
 * for the given index range from the cube management grid service, and passes them to
 * doClassificationWithGivenDimentionList. That method packs the entries and settings into a
 * ClassificationInfoVO and runs KnowldgeBaseClassifier.getBestMatches. It then saves the result
 * through the knowledge base match DAO and, for Supplier and UNSPSC bases, also maps unclassified
 * nodes.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.classification;

import com.fendano.Utility.PerfStats;
import com.melnenix.spendmanager.components.cubemanagement.spi.CubeManagementGridServiceProvider;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DataEnrichmentDaoHelper;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DataEnrichmentDaoProvider;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DimensionAuxDaoInterface;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.exceptions.ClassificationFailedException;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.ClassificationInfoVO;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.ClassificationParamVo;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.MatchedListData;
import com.melnenix.spendmanager.utility.SqlUtils;

import java.util.Collection;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

/**
 * @class KnowldgeBaseClassificationServiceProvider
 * @brief This class is used for doing classification with knowledge base.
 *
 */
public class KnowldgeBaseClassificationServiceProvider extends ClassificationServiceProvider {
	private static final Logger log = Logger.getLogger(KnowldgeBaseClassificationServiceProvider.class);
	   
	public void doClassification(DataSource cubeDataSource, DataSource kbDataSource,
			ClassificationParamVo classificationVo, int startDimIndex, int endDimIndex) throws ClassificationFailedException {
		
		// Runs first because the call below reads inherited fields such as dimensionName, jobType
		// and doVenodrSemantics, which this method does not set.
		setJobInformation(classificationVo);
		
		// The dimension name is formatted for SQL, and the auxiliary table name is derived from
		// the dimension name and job type; only nodes between startDimIndex and endDimIndex are
		// fetched.
		Collection dimensionEntryList = CubeManagementGridServiceProvider.getCubeManagementGridService(
				).getDimensionList(SqlUtils.formatEntityForSQL(dimensionName), 
						DataEnrichmentDaoHelper.getAuxiliaryDimTabName(dimensionName,jobType), 
						dimensionNameColumnName, 
						cubeDataSource, 
						sourceKnownAttributes,  
						rememberStructure,
						createDateColumn,
						nodeCreationDate, 
						startDimIndex,
						endDimIndex,
						doVenodrSemantics
						);    
		
			doClassificationWithGivenDimentionList( cubeDataSource,  kbDataSource,
						 startDimIndex,  endDimIndex, dimensionEntryList);
		    log.debug("In doDimClassificationWRTKB method ... end");
	}
	
    /**
     * Can also be called directly with an entry list that is already loaded; startIndex and
     * endIndex are used only when mapping unclassified nodes.
     */
    public void doClassificationWithGivenDimentionList( DataSource cubeDataSource, DataSource kbDataSource,
    		int startIndex, int endIndex, Collection dimensionEntryList) throws ClassificationFailedException  {
		
		
        
        try {
        	  PerfStats.EventDuration ed1 = new PerfStats.EventDuration("01_doDimClassificationWRTKB()");
              PerfStats.EventDuration ed2 = null;
              
              log.debug("In doDimClassificationWRTKB method of ClassificationProcessor ... start");
              
              // With a null or empty list, nothing is classified, saved or mapped, and only the
              // timing event is ended.
              if (dimensionEntryList != null && dimensionEntryList.size() > 0){
            	  
                  log.debug("Number of DimensionEntry objects created :: " + dimensionEntryList.size());         
              
                  // Element 0 is used as the concept table name and element 1 as the instance
                  // table name.
                  String[] conceptAndInstanceTableNames = getConceptAndInstanceTableNames();
                  
               	  ClassificationInfoVO classificationVO = new ClassificationInfoVO();
               	  classificationVO.setConceptTableName(conceptAndInstanceTableNames[0]);
                  classificationVO.setInstanceTableName(conceptAndInstanceTableNames[1]);
                  classificationVO.setKbDataSource(kbDataSource);
                  classificationVO.setDimensionEntryList(dimensionEntryList);
                  classificationVO.setMinMatchScore(minMatchScore);
                  classificationVO.setKbVersion(kbVersion);
                  classificationVO.setKnownAttributes(targetKnownAttributes);
                  classificationVO.setKbType(kbType);
                  
                  MatchedListData matchedListVO= null;
                  
                  // A fresh result holder named after the dimension; getBestMatches fills it and
                  // returns it.
                  matchedListVO=new MatchedListData();
                  matchedListVO.setDimensionName(dimensionName);
                  classificationVO.setMatchedListVO(matchedListVO);
                  
                  KnowldgeBaseClassifier kbClassifier = new KnowldgeBaseClassifier();
                  matchedListVO = kbClassifier.getBestMatches(classificationVO);
                  
                  DimensionAuxDaoInterface matchDao = DataEnrichmentDaoProvider.getKnowledgeBaseMatchDaoImpl();
                  matchDao.init(cubeDataSource, dimensionName); 
                  // Matches are saved before unclassified nodes are mapped, and both steps use the
                  // same DAO bound to the cube data source and dimension.
                  saveMatches(matchedListVO,matchDao);
                  
                  if(kbType.equals("Supplier") || kbType.equals("UNSPSC")){
            	  
                	  mapUnclassifiedNodes(cubeDataSource,kbDataSource,
            		  startIndex, endIndex,  matchDao);
                  		}
              }
                        
              if(ed1 != null) ed1.endEvent();
              if(ed2 != null) ed2.endEvent();
        }
        catch (Exception e) {
        	
        	// Every exception, including a ClassificationFailedException from the classifier, is
        	// logged and rethrown as a new ClassificationFailedException with the original as
        	// cause, and the timing events are then not ended.
        	log.error("Exception during classification", e);
             throw new ClassificationFailedException("Knowldge base Classification Failed",e);
        }
    }
   
}
