/*
 * Reads the knowledge base attribute CSV named by the service value object, treating the first
 * non-empty record as a header that fixes the column positions. Each later record is checked for
 * its column count and passed to AttributeDataVO.validate; valid records are indexed by id and by
 * name, and invalid ones add a numbered message to the error list. File and header problems abort
 * with AttributeLoadingFailedException, while record problems only accumulate, so callers check
 * isLoadingSuccessful and getErrors after loadAttributes.
 */
package com.melnenix.spendmanager.components.knowledgebase.services;

import com.melnenix.spendmanager.components.knowledgebase.spi.exceptions.AttributeDataValidationFailedException;
import com.melnenix.spendmanager.components.knowledgebase.spi.exceptions.AttributeLoadingFailedException;
import com.melnenix.spendmanager.components.knowledgebase.spi.valueobjects.AttributeDataVO;
import com.melnenix.spendmanager.components.knowledgebase.spi.valueobjects.KnowledgeBaseServiceVO;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class KnowledgeBaseAttributeLoader {

	private static final Logger logger = Logger.getLogger(KnowledgeBaseAttributeLoader.class);
	KnowledgeBaseServiceVO kbVo;
	/**
	 * Counts every record read, empty ones included, so each message gives the record's position
	 * in the file.
	 */
	int recordCounter=0;
	/**
	 * Holds one message per rejected record; loadAttributes never clears it, so a second call
	 * keeps the first run's errors.
	 */
	List errors=new ArrayList();
	/**
	 * Maps each attribute id to its record; getAttribute looks ids up here.
	 */
	Map<String,AttributeDataVO> attributeNamesMap=new HashMap();
	
	/** Consolidated attribute names map assists to quickly identify out whether an attribute already exists in the attributes file or not. */
	Map<String,AttributeDataVO> consolidatedAttributeNamesMap=new HashMap();
	
	/**
	 * @param kbVo
	 */
	public KnowledgeBaseAttributeLoader(KnowledgeBaseServiceVO kbVo){
		this.kbVo=kbVo;
	}
	
	/**
	 * Reads the attribute file; invalid records are collected in the error list.
	 */
	public void loadAttributes() throws AttributeLoadingFailedException
	{
		// The directory path and file name are concatenated directly, so the directory value must
		// end with a separator.
		String attributeFilePath=kbVo.getSourceDirectoryPath()+kbVo.getSourceAttributetFileName();
		CSVFileLineParser csvParser = null;
		try {
			csvParser = new CSVFileLineParser(attributeFilePath);
			String[] nextLine=null;
			boolean isHeader=true;
			AttributeDataVO attributeHeader=null;
			while((nextLine=csvParser.getNextLine())!=null){
				recordCounter++;
				
				if(isHeader){
					// Empty records before the header are skipped without an error; the first
					// non-empty record must pass validateHeader, or the load stops.
					if( !isRecordEmpty( nextLine) ){
						isHeader=false;
						attributeHeader=new AttributeDataVO();
						attributeHeader.setHeader(nextLine);
						if( !attributeHeader.validateHeader() ){
							String errors = attributeHeader.getValidationErrors();
							throw new AttributeDataValidationFailedException(
                  "Attribute file is not in the expected format.\n" + 
                  errors);
						}
					}
				}
				else{//The current record is not Header record
					AttributeDataVO attributeDataVo = new AttributeDataVO();
					// The column indices come from the header, so the columns may appear in any
					// order; they are looked up again for each record.
					Integer idColumnIndex = attributeHeader.getColumnIndex(AttributeDataVO.ATTRIBUTE_ID);
					Integer nameColumnIndex = attributeHeader.getColumnIndex(AttributeDataVO.ATTRIBUTE_NAME);
          Integer conceptIdColumnIndex = attributeHeader.getColumnIndex(AttributeDataVO.CONCEPT_ID);
          Integer dataTypeColumnIndex = attributeHeader.getColumnIndex(AttributeDataVO.DATA_TYPE);
          Integer defaultValueColumnIndex = attributeHeader.getColumnIndex(AttributeDataVO.DEFAULT_VALUE);
          Integer minRangeColumnIndex = attributeHeader.getColumnIndex(AttributeDataVO.MIN_RANGE);
          Integer maxRangeColumnIndex = attributeHeader.getColumnIndex(AttributeDataVO.MAX_RANGE);
          
					// Only records shorter than the header are rejected, and extra columns are
					// ignored. A blank line parses to one empty value, so it is reported as an
					// empty record.
					if( nextLine.length < attributeHeader.getNumberOfColumns() ){
						if( isRecordEmpty( nextLine ) ){
							errors.add("Record#" + recordCounter + ": Empty record found.");
						}else{
							errors.add("Record#" + recordCounter + ": Insufficient number of columns: expected " + 
                         attributeHeader.getNumberOfColumns() + " but found only " + nextLine.length + ".");
						}
						continue;
					}
					else{//Record has required number of fields
						attributeDataVo.setId(nextLine[idColumnIndex.intValue()]);
          	attributeDataVo.setConceptId(nextLine[conceptIdColumnIndex.intValue()]);
          	attributeDataVo.setDataType(nextLine[dataTypeColumnIndex.intValue()]);
          	attributeDataVo.setName(nextLine[nameColumnIndex.intValue()]);
          	attributeDataVo.setMinRange(nextLine[minRangeColumnIndex.intValue()]);
          	attributeDataVo.setMaxRange(nextLine[maxRangeColumnIndex.intValue()]);
          	attributeDataVo.setDefaultValue(nextLine[defaultValueColumnIndex.intValue()]);

							if ( !attributeDataVo.validate() ){
								this.errors.add(
                                    "Record#" + recordCounter + ": Attribute data validation failed: " + 
                                    attributeDataVo.getValidationErrors() );
							}
	      			else{
	      			    // A later valid record with the same id or name replaces the earlier one
	      			    // in the matching map.
	      			    this.attributeNamesMap.put(nextLine[idColumnIndex.intValue()],attributeDataVo);
	      					this.consolidatedAttributeNamesMap.put(nextLine[nameColumnIndex.intValue()],attributeDataVo);
	      			}
	      		}
				}
			}//End while
		}
		catch (FileNotFoundException e) {
      final String message = "Attribute loading failed.";
      logger.error(message);
      throw new AttributeLoadingFailedException(message, e);
		} catch (IOException e) {
		  final String message = "Attribute loading failed.";
      logger.error(message);
      throw new AttributeLoadingFailedException(message, e);
		} catch (AttributeDataValidationFailedException e) {
		  final String message = "Attribute loading failed.";
      logger.error(message);
      throw new AttributeLoadingFailedException(message, e);
		} finally {
			// Releases the attribute file also when loading stops early.
			if (csvParser != null) {
				// Close failures are ignored so they don't hide the exception being thrown.
				try {
					csvParser.close();
				} catch (IOException ignore) {
				}
			}
		}
	}
	
	/**
	 * getAttributes
	 * */
	public Map getAttributes()
	{
		// Keyed by attribute name, not by id; the live map is returned.
		return this.consolidatedAttributeNamesMap;
	}
	
	/**
	 * getAttribute
	 * */
	public AttributeDataVO getAttribute(String id)
	{
		return this.attributeNamesMap.get(id);
	}
	
	/**
	 * getErrors
	 * */
	public List getErrors()
	{
		return this.errors;
	}
	
	/**
	 * isLoadingSuccessful
	 * */
	public boolean isLoadingSuccessful()
	{
		boolean isSuccess=false;
		// Success means no record errors; an empty file, or one with only blank lines, also counts
		// as success, with empty maps.
		if(this.errors.isEmpty())
			isSuccess=true;
		return isSuccess;
	}
	
	private boolean isRecordEmpty( String[] line ){
		boolean isEmpty = false;
		// The parser yields exactly one column for a blank line, and that value trims to empty.
		if( ( line.length == 1 )
		    && line[0].trim().equals( "" ) ){
			isEmpty = true;
		}

		return isEmpty;
	}
}
