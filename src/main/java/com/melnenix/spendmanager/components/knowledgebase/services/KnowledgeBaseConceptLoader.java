/*
 * Loads concepts from a CSV feed file into a newly created concept table for one knowledge base
 * type and target version. loadConcepts sets up the DAO, creates the table, calls load, then
 * creates the indexes and fills the tree paths. load treats the first non-blank line as a header
 * that must validate, and maps each later row by the header's column indexes. Short or invalid
 * rows are recorded in errors and skipped, and valid rows are inserted in batches. errors and
 * recordCounter are instance state, so getErrors and isLoadingSuccessful report on the loads this
 * instance has run.
 */
package com.melnenix.spendmanager.components.knowledgebase.services;

import com.melnenix.spendmanager.components.knowledgebase.services.dao.KnowledgeBaseConceptDaoInterface;
import com.melnenix.spendmanager.components.knowledgebase.services.dao.KnowledgeBaseDaoProvider;
import com.melnenix.spendmanager.components.knowledgebase.spi.exceptions.ConceptDaoAccessException;
import com.melnenix.spendmanager.components.knowledgebase.spi.exceptions.ConceptDataValidationFailedException;
import com.melnenix.spendmanager.components.knowledgebase.spi.exceptions.ConceptLoadingFailedException;
import com.melnenix.spendmanager.components.knowledgebase.spi.valueobjects.ConceptDataVO;
import com.melnenix.spendmanager.components.knowledgebase.spi.valueobjects.KnowledgeBaseServiceVO;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class KnowledgeBaseConceptLoader {

	KnowledgeBaseServiceVO kbVo;
	/**
	 * Counts each line the parser returns, including the header and skipped blank lines, so
	 * Record#7 in a message is the seventh line returned.
	 */
	int recordCounter=0;
	List errors = new ArrayList();
	
	public KnowledgeBaseConceptLoader(KnowledgeBaseServiceVO kbVo){	
		this.kbVo= kbVo;		
	}
	
	
	/**
	 * The root concept is not counted in batchCount, so the first insert holds batchSize plus one
	 * concepts. With batchSize 2 and rows A and B, the first createConcepts call receives root, A
	 * and B. The final call inserts whatever is left, which may be an empty list.
	 */
	private void load(String conceptFilePath , KnowledgeBaseConceptDaoInterface conceptDao, ConceptDataVO rootConcept, int batchSize) throws IOException , ConceptDaoAccessException , ConceptDataValidationFailedException , ConceptLoadingFailedException, DaoFailedException{
		List conceptInsertList= new ArrayList();
		String sdaFeedFilePath= conceptFilePath;
		CSVFileLineParser csvParser = new CSVFileLineParser(sdaFeedFilePath);
		try{
		String[] nextLine=null;
		ConceptDataVO conceptVo = null;
		ConceptDataVO conceptHeaderVo = null;
		
		int batchCount=0;
		boolean isHeader = true;
		conceptInsertList.add(rootConcept);
		while ((nextLine = csvParser.getNextLine()) != null) {

			recordCounter++;
			// Blank lines before the header are skipped, and the first non-blank line becomes the
			// header even if it fails validation.
			if(isHeader){
				if(isRecordEmpty(nextLine)){
					continue;
				}
				conceptHeaderVo = new ConceptDataVO();
				conceptHeaderVo.setHeader(nextLine);
				isHeader=false;
				// A header that fails validation aborts the whole load instead of being added to
				// the per-row errors.
				if(!conceptHeaderVo.validateHeader()){
					String errors = conceptHeaderVo.getValidationErrors();
					throw new ConceptDataValidationFailedException("Concept file is not in the expected format.\n"+errors);
				}
				continue;
			}
			
			conceptVo = new ConceptDataVO();
			Integer conceptIdIndex= conceptHeaderVo.getColumnIndex("CONCEPT ID");
			Integer conceptNameIndex=conceptHeaderVo.getColumnIndex(ConceptDataVO.NAME_COLUMN);
			Integer conceptParentIdIndex = conceptHeaderVo.getColumnIndex(ConceptDataVO.PARENT_ID_COLUMN);
			// Source and language columns may be absent from the header, which is why their
			// indexes are null-checked below while id, name and parent are used directly.
			Integer sourceIndex = conceptHeaderVo.getColumnIndex(ConceptDataVO.SOURCE);
			Integer languageIndex =conceptHeaderVo.getColumnIndex(ConceptDataVO.LANGUAGE);
			// A row shorter than the header is rejected. For example, with a 5-column header, a
			// 3-column row records "expected 5 but found only 3". A blank line after the header
			// records "Empty record found" instead.
			if(nextLine.length< conceptHeaderVo.getNumberOfColumns()){
				// The limit is checked before adding, so with 100 errors already recorded, the
				// next bad row throws ConceptLoadingFailedException and no more than 100 messages
				// are kept.
				raiseExceptionIfErrorsReachedMaxNumber();
				if(isRecordEmpty(nextLine)){
					errors.add("Record#"+recordCounter + ": Empty record found.");
				}else{
					errors.add("Record#"+recordCounter + ": Insufficient number of columns: expected " +conceptHeaderVo.getNumberOfColumns() + " but found only "+ nextLine.length +".");
				}
				continue;
			}
			conceptVo.setId(nextLine[conceptIdIndex]);
			conceptVo.setKbName(nextLine[conceptNameIndex]);
			conceptVo.setKbParentId(nextLine[conceptParentIdIndex]);	
			if(null != sourceIndex){
				conceptVo.setSource(nextLine[sourceIndex]);
			}
			if(null != languageIndex){
				conceptVo.setLanguage(nextLine[languageIndex]);
			}

			// Every concept takes its type from the root concept, whatever the feed file contains.
			conceptVo.setKbType(rootConcept.getKbType());

			if(!conceptVo.validate()){
				raiseExceptionIfErrorsReachedMaxNumber();
				errors.add("Record#"+recordCounter+ ": Concept data validation failed: "+conceptVo.getValidationErrors());
				continue;				
			}
				
			conceptInsertList.add(conceptVo);			
		    // Once batchSize valid concepts have been queued, they are inserted and the list is
		    // cleared. Rows already inserted stay in the table even if a later batch fails.
		    if(++batchCount == batchSize ) {
		    	conceptDao.createConcepts(conceptInsertList);
		    	batchCount=0;
		    	conceptInsertList.clear();
		    	
		    }
			
			
		}
	    conceptDao.createConcepts(conceptInsertList);	 
		
		}finally{
			// Releases the feed file also when loading stops early.
			csvParser.close();
		}
	}
	
	public void loadConcepts()throws ConceptLoadingFailedException{
		
		try{
			// The directory and file name are joined directly, so the directory has to end with a
			// file separator already.
			String conceptSourceFilePath= kbVo.getSourceDirectoryPath() + kbVo.getSourceConceptFileName();
			Double finalKbVersion = kbVo.getTargetKnowledgeBaseVersion();
			String kbType = kbVo.getKnowledgeBaseType();
			KnowledgeBaseConceptDaoInterface conceptDao = KnowledgeBaseDaoProvider.getConceptDaoImpl();
			// The Double version is turned into text, so a version of 2.0 becomes the string "2.0"
			// in the DAO metadata.
			conceptDao.init(kbType, finalKbVersion.toString());
			conceptDao.createConceptTable();
			
			ConceptDataVO  rootConcept = kbVo.getRootConcept();
			load(conceptSourceFilePath , conceptDao, rootConcept, kbVo.getBatchSize());
			// Indexing and tree-path filling run only after every batch is inserted, and they are
			// skipped if load throws. ConceptLoadingFailedException from the error limit is not
			// caught below, so it reaches the caller unchanged.
			conceptDao.createIndexOnConceptTable();
			conceptDao.populateFullTreePaths();
		}catch(ConceptDaoAccessException e){
			throw new ConceptLoadingFailedException("Error accessing Concept Dao: KnowledgeBase Loading failed.",e);
		}catch(IOException e){
			throw new ConceptLoadingFailedException("Error accessing concept input feed file: KnowledgeBase Loading failed.",e);
		}catch(ConceptDataValidationFailedException e){
			throw new ConceptLoadingFailedException("Validation of concept data failed: KnowledgeBase Loading failed.",e);			
		}catch(DaoFailedException e){
			throw new ConceptLoadingFailedException("Error accessing Concept Dao: KnowledgeBase Loading failed.",e);
		}
		
		
	}
	
	
	
	public List getErrors(){
		return errors;
	}
	
	/**
	 * This returns true only when no row-level errors were recorded. A load that stopped with an
	 * exception before any row error was added also returns true.
	 */
	public boolean isLoadingSuccessful(){
		boolean isSuccess=false;
		if(errors.isEmpty()){
			isSuccess=true;
		}
		return isSuccess;		
	}

	/**
	 * Checks if the data line is empty
	 * @param line
	 * @return
	 */
	private boolean isRecordEmpty(String[] line){
		
		boolean isEmpty=false;
		// Only a line that parses to one field that is blank after trimming counts as empty. For
		// example, ",," gives three fields and is not treated as empty.
		if(line.length == 1 && line[0].trim().equals("")){
			isEmpty=true;
		}
		return isEmpty;
	}
	
	/**
	 * Checks if the max number of allowed errors has reached and if yes, throws an exception
	 * @throws ConceptLoadingFailedException
	 */
	private void raiseExceptionIfErrorsReachedMaxNumber()throws ConceptLoadingFailedException{
		
		if(errors.size() >= 100){
			throw new ConceptLoadingFailedException("Too many errors found during concept loading.");
		}
	}
}
