/*
 * Reads fact_meta.csv from a cube's feed directory and uses it to set the sizes of the cube's fact
 * data fields. Each CSV row becomes a Record through a transformer built from the first row's
 * column names. Every column whose name matches a fact field id, ignoring case, sets that field's
 * size. The updated cube is then placed into the stored CMDD model, which is serialised and saved
 * back to the cube registry.
 */
package com.melnenix.spendmanager.components.cube.cmdd;

import com.fendano.Utility.EPASSConfig;
import com.melnenix.spendmanager.components.cube.cmdd.entities.DataFileFieldImpl;
import com.melnenix.spendmanager.components.cube.spi.cmdd.CubeCmddUtils;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddModel;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Cube;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CubeDatasetField;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.DataFileField;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Fact;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Field;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryService;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryServiceProvider;
import com.melnenix.spendmanager.components.cube.spi.io.data.Record;
import com.melnenix.spendmanager.components.cube.spi.io.data.RecordMetadata;
import com.melnenix.spendmanager.dataloading.builder.readers.FileItemReaderBuilder;
import com.melnenix.spendmanager.dataloading.spi.etl.transformation.FieldSetHolder;
import com.melnenix.spendmanager.dataloading.spi.etl.transformation.RecordMapping;
import com.melnenix.spendmanager.dataloading.spi.etl.transformation.RecordMappingTransformation;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.batch.item.ExecutionContext;
import org.springframework.batch.item.support.AbstractBufferedItemReaderItemStream;
import org.springframework.batch.item.transform.ItemTransformer;
import org.springframework.util.Assert;

public class UpdateFactRecordMeta {

	private static final Logger log = Logger.getLogger(UpdateFactRecordMeta.class);	
	
	/**
	 * Throws a RuntimeException wrapping the cause if the file is missing, a value is not an
	 * integer, or any step of the save fails.
	 */
	public Map<String, Integer> updateFactMeta(Cube cube) {
		Map<String, Integer> factMetaMap = new HashMap<String, Integer>();
		try {
			CubeRegistryService cubeRegistry = CubeRegistryServiceProvider.getCubeRegistry();
			CubeConfiguration configuration = cubeRegistry.findCubeConfiguration(cube.getCubeId());
			String cubeRootDir = EPASSConfig.getInstance().getProperty("epass.sa.ddl.cube.rootdirectory");
			// For example, a root directory of /data/cubes and a feed directory of spend give
			// /data/cubes/spend/fact_meta.csv where the separator is /.
			String feedDirectory = cubeRootDir +File.separator+configuration.getFeedDirectory()+File.separator+"fact_meta.csv";		

			InputStream inputStream = new FileInputStream(feedDirectory);
			AbstractBufferedItemReaderItemStream itemReader = createItemReader(inputStream, "fact_meta.csv");
   
			ExecutionContext batchExecutionCtx = new ExecutionContext();
			// The reader must be opened with an execution context before read is called.
			itemReader.open(batchExecutionCtx);
	 
			ItemTransformer itemTransformer = null;
			Object object = null;
			FieldSetHolder fieldSetHolder = null;
			String[] fieldNames = null;
			Map<String, Object> context = new HashMap<String, Object>();
			Fact fact = cube.getFact();
			// Reading stops when read returns null at the end of the file. With several rows, each
			// row overwrites the sizes set by earlier rows.
			while((object = itemReader.read()) != null) {
				fieldSetHolder = (FieldSetHolder) object;
				// Column names are captured from the first row and reused for all later rows.
				if(fieldNames == null) {
					fieldNames = fieldSetHolder.getFieldSet().getNames();
				}
				
				Assert.isInstanceOf(FieldSetHolder.class, object, "Expecting FieldSet type: the type used is "+object.getClass());
				
				// The transformer is built once, from the first row's columns, and reused for
				// every row.
				if(itemTransformer == null) {
					itemTransformer = getItemTransformer(fieldSetHolder);
				}	
				
				Object r = itemTransformer.transform(fieldSetHolder);
				
				Assert.isInstanceOf(com.melnenix.spendmanager.components.cube.spi.io.data.Record.class, r, "Expecting Record type: the type used is "+r.getClass());
				
				Record record = (Record) r;

				// each column of the meta file holds the size of the fact field with the same id
				String fieldName = null;
				for(String str : fieldNames) {
					fieldName = str;
					// A missing value becomes the text null, which new Integer rejects with a
					// NumberFormatException, ending the whole update.
					String fieldValue = String.valueOf(record.getFieldValue(fieldName));
					for(CubeDatasetField dataFileField : fact.getDataFields()) {
						// Only the first fact field whose id matches is updated, and columns that
						// match no field are ignored. For example, a column AMOUNT holding 18 sets
						// the size of field amount to 18.
						if(dataFileField.getId().equalsIgnoreCase(fieldName)) {
							dataFileField.setSize(new Integer(fieldValue));
							 break;
						}
					}
				}								
			}		
			
			String cmdd = configuration.getCmdd();
			// The stored CMDD is parsed to get a model whose cube is then replaced by the updated
			// one.
			CmddModel cmddModel = CubeCmddUtils.toModel(cmdd);
			
			cube.setFact(fact);
			cmddModel.setCube(cube);
						
			cmdd = CubeCmddUtils.toXml(cmddModel);		
			configuration.setCmdd(cmdd);
			cubeRegistry.saveCubeConfiguration(configuration);
			
		} catch(Exception e) {
			log.error("Failed update the fact ", e);
			throw new RuntimeException("Failed update the fact ", e);
		}
		return factMetaMap;
		
	}
	
	private AbstractBufferedItemReaderItemStream createItemReader(InputStream input, String fileName) {
		FileItemReaderBuilder fileReader = new FileItemReaderBuilder();
		
		AbstractBufferedItemReaderItemStream itemReader = null;
		try{
			// The builder's result is cast through Object to the buffered reader type. Any other
			// reader type raises a ClassCastException, which is wrapped as a RuntimeException.
			itemReader = (AbstractBufferedItemReaderItemStream)(Object)fileReader.createInputStreamItemReader(fileName, input);
		}catch(Exception e) {
			log.error("Failed to create item reader. Error: ",e);
			throw new RuntimeException("Failed to create item reader. Error: ",e);
		}
		
		return itemReader;
	}
	
	private ItemTransformer getItemTransformer(FieldSetHolder fieldSetHolder) throws Exception {
		String[] fieldNames = fieldSetHolder.getFieldSet().getNames();
		List<DataFileField> fields = createFields(fieldNames);
		return createItemTransformer(fields);
	}
	
	/**
	 * Every column becomes a string field of size 255, with its id and name both equal to the
	 * column name.
	 */
	private List<DataFileField> createFields(String[] fieldNames) {
		List<DataFileField> createdFields = new ArrayList<DataFileField>();
		for (int i = 0; i < fieldNames.length; i++) {
			DataFileField field = new DataFileFieldImpl();
			field.setId(fieldNames[i]);
			field.setName(fieldNames[i]);
			field.setDataType("string");
			field.setSize(255);
			createdFields.add(field);
		}	
		return createdFields;
	}
 private ItemTransformer createItemTransformer(List<DataFileField> recordFields) throws Exception {
	  
	  RecordMetadata recordMetaData = new RecordMetadata(recordFields);
    
	  Map<String, Object> fieldMapping = new HashMap<String, Object>();
    // Each field name maps to itself, so record values are looked up by the CSV column names, as
    // the loop in updateFactMeta does.
    for (Field f : recordFields) {
      	fieldMapping.put(f.getName(), f.getName());
    }
    RecordMapping recordMapping = new RecordMapping();
		recordMapping.setFieldMapping(fieldMapping);
		recordMapping.setRecordMetadata(recordMetaData);
		
		RecordMappingTransformation recordMappingTransformation = new RecordMappingTransformation();
		recordMappingTransformation.setRecordMapping(recordMapping);
		return recordMappingTransformation;
	  
	}
}
