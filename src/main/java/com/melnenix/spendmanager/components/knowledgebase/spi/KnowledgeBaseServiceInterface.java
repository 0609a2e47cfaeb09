/*
 * Declares the lifecycle of a knowledge base: setting it up from a KnowledgeBaseServiceVO, loading
 * data, reporting load status, building index files, training against a DataSource, cleaning, and
 * searching for or fetching concepts. Each kind of failure has its own checked exception, except
 * getConcept, which throws DAO failures directly. The interface itself enforces no call order.
 */
package com.melnenix.spendmanager.components.knowledgebase.spi;

import com.melnenix.spendmanager.components.knowledgebase.spi.exceptions.CleanKnowledgeBaseFailedException;
import com.melnenix.spendmanager.components.knowledgebase.spi.exceptions.KnowledgeBaseIndexCreationFailedException;
import com.melnenix.spendmanager.components.knowledgebase.spi.exceptions.KnowledgeBaseLoadingFailedException;
import com.melnenix.spendmanager.components.knowledgebase.spi.exceptions.KnowledgeBaseServiceInitializationFailedException;
import com.melnenix.spendmanager.components.knowledgebase.spi.exceptions.SearchKnowledgeBaseFailedException;
import com.melnenix.spendmanager.components.knowledgebase.spi.exceptions.TrainingKnowledgeBaseFailedException;
import com.melnenix.spendmanager.components.knowledgebase.spi.valueobjects.ConceptDataVO;
import com.melnenix.spendmanager.components.knowledgebase.spi.valueobjects.KnowledgeBaseServiceVO;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;
import com.ibatis.sqlmap.client.event.RowHandler;

import java.util.List;

import javax.sql.DataSource;

/**
 * Generic interface for Knowledge base loading activities.
 */
public interface KnowledgeBaseServiceInterface {
     
     /**
      * This is a string value, not a number, so compare it with equals.
      */
     public static final String NOTIFICATION_USER = "0";
     public static final String ERROR_FILE_NAME = "error.csv";
     /**
      * Maximum number of errors to be reported.
      */
     public static final long MAX_NUMBER_OF_ERRORS_TO_BE_REPORTED = 100;
    
     public void init (KnowledgeBaseServiceVO kbServiceVO) 
         throws KnowledgeBaseServiceInitializationFailedException;
    
     /**
      * Knowledge base loading
      */
     public String loadKnowledgeBase() 
         throws KnowledgeBaseLoadingFailedException;
    
     /**
      * Method allows to check status of Knowledge base loading activity.
      */
     boolean isKnowledgeBaseLoadingSuccessful();
    
     // Index generation
     public void generateKnowledgeBaseIndexFiles() 
         throws KnowledgeBaseIndexCreationFailedException;
    
     public void trainKnowledgeBase(DataSource dataSource) 
         throws TrainingKnowledgeBaseFailedException;
    
     /**
      * Returns a raw List, so this declaration does not fix the element type.
      */
     public List cleanKnowledgeBase() 
         throws CleanKnowledgeBaseFailedException;
    
     /**
      * Results are pushed to the RowHandler one row at a time rather than returned, which is why
      * the method returns nothing.
      */
     public void searchConceptsWithRowHandler(
                  String serachQuery, RowHandler rowHandler) 
         throws SearchKnowledgeBaseFailedException;
    
     public ConceptDataVO getConcept(String conceptId) throws DaoFailedException;
 }
