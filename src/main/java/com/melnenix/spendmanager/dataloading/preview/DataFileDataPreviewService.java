/*
 * Builds a preview of a data file by reading its first records through a file item reader and
 * converting each raw field set into a Record. The public entry checks that the dataset is a
 * DataFile and delegates to the private previewData. That method creates the reader via
 * createItemReader, opens it, reads and transforms up to ten items, and closes the reader in a
 * finally block. The transformer is built only once the first item arrives, because a file without
 * imported fields gets default fields named from that first row.
 */
package com.melnenix.spendmanager.dataloading.preview;

import com.melnenix.spendmanager.components.cube.spi.cmdd.defaultbuilders.DataFileFieldUtils;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.DataFile;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Field;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.SourceDataset;
import com.melnenix.spendmanager.components.cube.spi.io.data.Record;
import com.melnenix.spendmanager.components.cube.spi.io.data.RecordMetadata;
import com.melnenix.spendmanager.dataloading.builder.exceptions.DataLoadJobBuildingFailedException;
import com.melnenix.spendmanager.dataloading.builder.readers.FileItemReaderBuilder;
import com.melnenix.spendmanager.dataloading.spi.etl.transformation.FieldSetHolder;
import com.melnenix.spendmanager.dataloading.spi.etl.transformation.RecordMapping;
import com.melnenix.spendmanager.dataloading.spi.etl.transformation.RecordMappingTransformation;
import com.melnenix.spendmanager.dataloading.spi.preview.DataPreviewService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.batch.item.ExecutionContext;
import org.springframework.batch.item.ItemReader;
import org.springframework.batch.item.support.AbstractBufferedItemReaderItemStream;
import org.springframework.batch.item.transform.ItemTransformer;
import org.springframework.util.Assert;

public class DataFileDataPreviewService implements DataPreviewService {
	private static final Logger logger = Logger
			.getLogger(DataFileDataPreviewService.class);

	public List<Record> previewData(SourceDataset datasource) {
		// Assert.isInstanceOf throws IllegalArgumentException for any other SourceDataset subtype,
		// so only data files can be previewed here.
		Assert.isInstanceOf(DataFile.class, datasource, "Expecting instance of '"
				+ DataFile.class.getName() + "' type. "
				+ "The type used is '" + datasource.getClass().getName() + "'");

		return previewData((DataFile) datasource);
	}

	/**
	 * Reads at most the first ten records of the data file.
	 */
	@SuppressWarnings("unchecked")
	private List<Record> previewData(DataFile dataFile) {
		List<Record> previewRecords = new ArrayList<Record>();
		int recordNum = 10;

		// creating item reader
		AbstractBufferedItemReaderItemStream itemReader = createItemReader(dataFile);
		ItemTransformer itemTransformer = null;
		ExecutionContext batchExecutionCtx = new ExecutionContext();

		// opening item reader
		itemReader.open(batchExecutionCtx);

		Object o = null;
		try {
			// read() runs before the size check, so once ten records are collected one more item
			// is read and discarded. A null read ends the loop early for shorter files.
			while ((o = itemReader.read()) != null && previewRecords.size() < recordNum) {
				Assert.isInstanceOf(FieldSetHolder.class, o,
                        "Expecting FieldSet type: the type used is " + o.getClass());
				
				// transform FieldSet to Record
				FieldSetHolder fieldSetHolder = (FieldSetHolder) o;
				if (itemTransformer == null) {
					// When no fields are defined, names taken from the first row's FieldSet are
					// added as default fields on the data file, giving createItemTransformer,
					// which reads getFields(), something to map.
					if (dataFile.getFields() == null || dataFile.getFields().size() == 0) { // Guard against fields not imported
						String[] fieldNames = (fieldSetHolder.getFieldSet()).getNames();
						DataFileFieldUtils.addDefaultFields(dataFile, fieldNames);
					} 
					
					itemTransformer = createItemTransformer(dataFile);
				}
				
				Object r = itemTransformer.transform(fieldSetHolder);
				Assert.isInstanceOf(Record.class, r,
                        "Expecting Record type: the type used is " + r.getClass());
				
				Record record = (Record)r;
				previewRecords.add(record);
			}
		} catch (Exception e) {
			// Any read, assertion or transform failure is logged and rethrown unchecked, so
			// callers never receive a partial list.
			logger.error("Failed to preview data. Error: ", e);
			throw new RuntimeException("Failed to preview data. Error: ", e);
		} finally {
			itemReader.close(batchExecutionCtx);
		}

		return previewRecords;
	}
	
	
    /**
     * Uses FileItemReaderBuilder and casts the result, since previewData needs the open and close
     * methods of AbstractBufferedItemReaderItemStream; a reader of another type fails the cast
     * with ClassCastException.
     */
    private AbstractBufferedItemReaderItemStream createItemReader(DataFile dataFile) {
        FileItemReaderBuilder fileReader = new FileItemReaderBuilder();
        ItemReader itemReader = null;
        try {
        	itemReader = fileReader.createItemReader(dataFile);
		} catch (DataLoadJobBuildingFailedException e) {
			logger.error("Failed to create item reader. Error: ", e);
			throw new RuntimeException("Failed to create item reader. Error: ", e);
		}
        
        return (AbstractBufferedItemReaderItemStream)itemReader;
    }
    
    
    /**
     * Builds an identity mapping in which each field name maps to itself, so each Record carries
     * the file's fields under their own names; a repeated name yields a single map entry.
     */
    private ItemTransformer createItemTransformer(DataFile dataFile) throws Exception {
    	// create RecordMetadata from the DataFile fields
    	List < ? extends Field > recordFields = dataFile.getFields();
    	RecordMetadata recordMetaData = new RecordMetadata( ( List < Field > ) recordFields);

    	// each field is mapped to itself
    	Map<String, Object> fieldMapping = new HashMap<String, Object>();
    	
    	for ( Field f : recordFields) {
    		fieldMapping.put(f.getName(), f.getName());
    	}
    	
    	// create RecordMapping and set mapping and RecordMetadata
    	RecordMapping recordMapping = new RecordMapping();
    	recordMapping.setFieldMapping(fieldMapping);
    	recordMapping.setRecordMetadata(recordMetaData);
    	
    	// create RecordMappingTransformation and set the RecordMapping for it
    	RecordMappingTransformation recordMappingTransformation = new RecordMappingTransformation();
    	recordMappingTransformation.setRecordMapping(recordMapping);
    	
    	return recordMappingTransformation;
    }
}
