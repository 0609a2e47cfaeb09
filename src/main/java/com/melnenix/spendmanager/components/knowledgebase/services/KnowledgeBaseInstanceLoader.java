/*
 * Loads knowledge-base instances from a CSV feed into the instance table. loadInstances prepares
 * the DAO, creates the table from the attribute metadata held by attributeLoader, streams the file
 * through load, and then builds the indexes. The first non-empty record is the header, and its
 * ATTR_ columns are mapped by position to attribute ids. A bad record adds a message to errors
 * instead of stopping the load, until the error cap is reached, and valid records are inserted in
 * batches. recordCounter, errors and the header map accumulate on the instance, so each loader is
 * good for one load.
 */
package com.melnenix.spendmanager.components.knowledgebase.services;

import com.melnenix.spendmanager.components.knowledgebase.services.dao.KnowledgeBaseDaoProvider;
import com.melnenix.spendmanager.components.knowledgebase.services.dao.KnowledgeBaseInstanceDaoInterface;
import com.melnenix.spendmanager.components.knowledgebase.spi.exceptions.InstanceDaoAccessException;
import com.melnenix.spendmanager.components.knowledgebase.spi.exceptions.InstanceDataValidationFailedException;
import com.melnenix.spendmanager.components.knowledgebase.spi.exceptions.InstanceLoadingFailedException;
import com.melnenix.spendmanager.components.knowledgebase.spi.exceptions.KnowledgeBaseLoadingFailedException;
import com.melnenix.spendmanager.components.knowledgebase.spi.valueobjects.AttributeDataVO;
import com.melnenix.spendmanager.components.knowledgebase.spi.valueobjects.InstanceDataVO;
import com.melnenix.spendmanager.components.knowledgebase.spi.valueobjects.KnowledgeBaseServiceVO;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class KnowledgeBaseInstanceLoader
{
	KnowledgeBaseServiceVO kbVo;

	KnowledgeBaseAttributeLoader attributeLoader;

	/**
	 * Maps a header column position to an attribute id, meaning the upper-cased header with its
	 * prefix removed. It is filled once, from the header.
	 */
	Map<Integer, String> attributeHeaderIndexMap = new HashMap<Integer, String>();

	/**
	 * Counts every record read, including the header and empty records, so "Record#N" gives the
	 * 1-based position in the feed.
	 */
	int recordCounter = 0;
	List errors = new ArrayList();
	
	public KnowledgeBaseInstanceLoader(KnowledgeBaseServiceVO kbVo, KnowledgeBaseAttributeLoader attributeLoader)
	{
		this.kbVo = kbVo;
		this.attributeLoader = attributeLoader;
	}

	/**
	 * The table is created before loading and indexed after it. The path is a plain concatenation,
	 * so the directory must end with a separator, for example "/data/kb/" + "inst.csv". IO,
	 * validation and DAO failures are rewrapped as InstanceLoadingFailedException.
	 */
	public void loadInstances() throws KnowledgeBaseLoadingFailedException, InstanceLoadingFailedException
	{
		String instanceSourceFilePath = kbVo.getSourceDirectoryPath() + kbVo.getSourceInstanceFileName();
		Double finalKbVersion = kbVo.getTargetKnowledgeBaseVersion();
		String kbType = kbVo.getKnowledgeBaseType();

		KnowledgeBaseInstanceDaoInterface instanceDao = KnowledgeBaseDaoProvider.getInstanceDaoImpl();
		instanceDao.init(kbType, finalKbVersion.toString());

		try
		{
			Map attributeMetaData = attributeLoader.getAttributes();

			instanceDao.createInstanceTable(attributeMetaData);

			load(instanceSourceFilePath, instanceDao, kbVo.getBatchSize());
			
			instanceDao.createIndexOnInstanceTable();
		}
		catch (IOException e)
		{
			throw new InstanceLoadingFailedException("IO error while accessing instance feed file.", e);
		}
		catch (InstanceDataValidationFailedException e)
		{
			throw new InstanceLoadingFailedException("Instance data validation failed.", e);
		}
		catch (InstanceDaoAccessException e)
		{
			throw new InstanceLoadingFailedException("Failed to access instance table.", e);
		} catch (DaoFailedException e)
		{
			throw new InstanceLoadingFailedException("Failed to access instance table.", e);
		}
	}

	/**
	 * Empty records before the header are skipped, and a header that fails validation stops the
	 * load at once. With batchSize 3 and 7 valid records, inserts happen at 3 and 6, and the final
	 * call inserts 1. If batchSize is zero or less, the counter never matches it, so every row
	 * goes in the final call.
	 */
	public void load(String instanceFilePath, KnowledgeBaseInstanceDaoInterface instanceDao, int batchSize) throws KnowledgeBaseLoadingFailedException, IOException,
			InstanceDataValidationFailedException, InstanceDaoAccessException, InstanceLoadingFailedException, DaoFailedException
	{
		List<InstanceDataVO> instanceInsertList = new ArrayList<InstanceDataVO>();

		CSVFileLineParser csvParser = new CSVFileLineParser(instanceFilePath);
		try
		{
		String[] nextLine = null;
		InstanceDataVO instanceVo = null;
		InstanceDataVO instanceHeaderVo = null;
		int batchCount = 0;
		boolean isHeader = true;
		while ((nextLine = csvParser.getNextLine()) != null)
		{
			recordCounter++;
			if (isHeader)
			{
				if (!isRecordEmpty(nextLine))
				{
					instanceHeaderVo = new InstanceDataVO();
					instanceHeaderVo.setHeader(nextLine);
					// The attribute positions are recorded before the header is validated.
					populateAttributeColumnNames(nextLine);
					isHeader = false;

					if (!instanceHeaderVo.validateHeader())
					{
						String errors = instanceHeaderVo.getValidationErrors();
						throw new InstanceDataValidationFailedException("Instance file is not in the expected format.\n" + errors);
					}
				}
				continue;
			}
			// nextLine is a data record.
			instanceVo = new InstanceDataVO();
			// Column indexes are looked up again for each record. The id, concept id and name
			// indexes are unboxed with no null check, while source and language are optional.
			Integer instanceIdIndex = instanceHeaderVo.getColumnIndex(InstanceDataVO.INSTANCE_ID);
			Integer conceptIdIndex = instanceHeaderVo.getColumnIndex(InstanceDataVO.CONCEPT_ID);
			Integer instanceNameIndex = instanceHeaderVo.getColumnIndex(InstanceDataVO.INSTANCE_NAME);
			Integer sourceIndex = instanceHeaderVo.getColumnIndex(InstanceDataVO.SOURCE);
			Integer languageIndex = instanceHeaderVo.getColumnIndex(InstanceDataVO.LANGUAGE);

			// Only short records are rejected, and extra trailing fields are ignored. With a
			// 6-column header and a 4-field record, the message reads "expected 6 but found only
			// 4". The cap is checked before the message is added.
			if(nextLine.length < instanceHeaderVo.getNumberOfColumns()){
				raiseExceptionIfErrorsReachedMaxNumber();
				if(isRecordEmpty(nextLine))
				{
					errors.add("Record#" + recordCounter + ": Empty record found.");
				}
				else
				{
					errors.add("Record#" + recordCounter + ": Insufficient number of columns: expected " + instanceHeaderVo.getNumberOfColumns()
							+ " but found only " + nextLine.length + ".");
				}
				continue;
			}
			
			instanceVo.setId(nextLine[instanceIdIndex]);
			instanceVo.setConceptId(nextLine[conceptIdIndex]);
			instanceVo.setName(nextLine[instanceNameIndex]);
			
			if(null != sourceIndex) {
				instanceVo.setSource(nextLine[sourceIndex]);
			}
			
			if(null != languageIndex) {
				instanceVo.setLanguage(nextLine[languageIndex]);
			}

			// Attributes are attached before validation so that validate sees the complete value
			// object.
			populateInstanceAttributes(instanceVo, nextLine);

			if (!instanceVo.validate())
			{
				raiseExceptionIfErrorsReachedMaxNumber();
				errors.add("Record#" + recordCounter + ": Instance data validation failed: " + instanceVo.getValidationErrors());
				continue;
			}

			instanceInsertList.add(instanceVo);

			// The same list is cleared and reused once createInstances returns from its batch
			// insert.
			if (++batchCount == batchSize)
			{
				instanceDao.createInstances(instanceInsertList);
				batchCount = 0;
				instanceInsertList.clear();
			}
		}

		// Flushes the remainder, and runs even when that remainder is empty.
		instanceDao.createInstances(instanceInsertList);
		}
		finally
		{
			// Releases the feed file also when loading stops early.
			csvParser.close();
		}
	}

	/**
	 * Matches the "ATTR_" prefix after upper-casing, then keeps the text after the first
	 * underscore. For example, "attr_color_code" at column 4 maps 4 to "COLOR_CODE".
	 */
	private void populateAttributeColumnNames(String[] columnNames)
	{
		String potentialAttributeName = null;
		String attributeColumnNameAppend = "ATTR_";
		for (int i = 0; i < columnNames.length; i++)
		{
			potentialAttributeName = columnNames[i].toUpperCase();
			if (potentialAttributeName.startsWith(attributeColumnNameAppend))
			{
				potentialAttributeName = potentialAttributeName.substring(potentialAttributeName.indexOf('_') + 1);
				attributeHeaderIndexMap.put(i, potentialAttributeName);
			}
		}
	}

	/**
	 * Each value is stored untrimmed under the attribute's name from attributeLoader, not under
	 * its id, and blank values are skipped. Indexing is within bounds because load has already
	 * rejected records shorter than the header.
	 */
	private void populateInstanceAttributes(InstanceDataVO instanceVo, String[] nextLine)
	{
		Iterator<Entry<Integer, String>> attributeItr = attributeHeaderIndexMap.entrySet().iterator();

		while (attributeItr.hasNext())
		{
			Entry<Integer, String> entry = attributeItr.next();
			Integer index = entry.getKey();
			String attributeId = entry.getValue();

			String attributeValue = nextLine[index];

			if (attributeValue.trim().length() > 0)
			{
				AttributeDataVO attribute = attributeLoader.getAttribute(attributeId);
				String attributeName = attribute.getName();
				instanceVo.addAttribute(attributeName, attributeValue);
			}
		}
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List getErrors(){
		return errors;
	}
	
	public boolean isLoadingSuccessful()
	{
		boolean isSuccess = false;

		if (errors.isEmpty())
		{
			isSuccess = true;
		}
		return isSuccess;
	}

	/**
	 * A record counts as empty only if it is a single blank field: [" "] is empty, but ["",""] is
	 * not.
	 */
	private boolean isRecordEmpty(String[] line)
	{
		boolean isEmpty = false;

		if (line.length == 1 && line[0].trim().equals(""))
		{
			isEmpty = true;
		}
		return isEmpty;
	}
	/**
	 * The cap is checked before a message is added, so 100 messages are kept and the 101st bad
	 * record throws.
	 */
	private void raiseExceptionIfErrorsReachedMaxNumber() throws InstanceLoadingFailedException
	{
		if (errors.size() >= 100)
		{
			throw new InstanceLoadingFailedException("Too many errors found during instance loading.");
		}
	}
}
