/*
 * Demonstrates the DataFile preview service by building DataFile metadata through the cube model
 * builder and its entity factory. Each case asks the provider for the DataFile preview service and
 * reads the file at a fixed local path. The size assertions expect exactly 10 records, so they
 * hold only while that file exists and yields that many. The cases vary the field delimiter, the
 * text qualifier, the header flag and the declared fields to show how each setting shapes the
 * records.
 */
package com.melnenix.spendmanager.dataloading.spi.preview;

import com.melnenix.spendmanager.components.cube.spi.cmdd.CubeCmddBuilder;
import com.melnenix.spendmanager.components.cube.spi.cmdd.CubeCmddBuilderProvider;
import com.melnenix.spendmanager.components.cube.spi.cmdd.defaultbuilders.DataFileFieldUtils;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddEntityFactory;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddModel;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.DataFile;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Field;
import com.melnenix.spendmanager.components.cube.spi.io.data.Record;

import java.util.List;

import junit.framework.TestCase;

/**
 * DataPreviewService demo tests
 */
public class DataPreviewServiceDemoTest extends TestCase {
	
	
	/**
	 * Null delimiter and qualifier with no header put each whole line in one field, so the first
	 * record's value is the raw first line, quotes and pipes included.
	 */
	public void test_previewDataFile_recordAsOneField() throws Exception {
		String FIELD_NAME = "ALL_RECORD_IN_ONE_FIELD";
		String[] fieldNames = {FIELD_NAME};
		DataFile dataFile = createDataFileForPreview(fieldNames );
		dataFile.setFirstLineIsHeader(false);
		
		// set field delimiter and text qualifier to null to simulate "single field mode" 
		dataFile.setFieldDelimiter(null);
		dataFile.setTextQualifier(null);
		
		// The provider returns a service only for DataFile.class; any other type throws a
		// RuntimeException.
		DataPreviewService previewService = DataPreviewServiceProvider.getDataPreviewService( DataFile.class );
		List<Record> records = previewService.previewData(dataFile);
		assertEquals(10, records.size() );
		
		String extectedFieldValue = "'NODE_ID1'|'NAME'|'DESCRIPTION'|'PARENT_ID'|'STATE_FREE_TEXT'|'Date1'|'status1'|'cost1'";
		assertEquals(extectedFieldValue, records.get(0).getFieldValue(FIELD_NAME).toString());
		
		for ( Record r: records ) {
			System.out.println(r);
		}
	}

	/**
	 * Passes an empty array, not null, so addDefaultFields is still called but with zero names.
	 */
	public void test_previewDelimitedDataFile_withNoFieldsDefined() throws Exception {
		String[] noFieldNames = new String[0];
		DataFile dataFile = createDataFileForPreview(noFieldNames);
		
		DataPreviewService previewService = DataPreviewServiceProvider.getDataPreviewService( DataFile.class );
		List<Record> records = previewService.previewData(dataFile);
		assertEquals(10, records.size() );
		for ( Record r: records ) {
			System.out.println(r);
		}
	}
	
	/**
	 * Only one field is declared, while the file's lines carry more delimited columns.
	 */
	public void test_previewDelimitedDataFile_withFieldsDefined() throws Exception {
		String[] fieldNames = {"STATE_FREE_TEXT" };
		DataFile dataFile = createDataFileForPreview(fieldNames );
		
		DataPreviewService previewService = DataPreviewServiceProvider.getDataPreviewService( DataFile.class );
		List<Record> records = previewService.previewData(dataFile);
		assertEquals(10, records.size() );
		for ( Record r: records ) {
			System.out.println(r);
		}
	}
	
	/**
	 * Builds a pipe-delimited, single-quote-qualified UTF-8 file whose first line is a header;
	 * callers may then override these settings.
	 */
	private DataFile createDataFileForPreview(String[] fieldNames) throws Exception {
		CubeCmddBuilder modelBuilder = CubeCmddBuilderProvider.getCubeCmddBuilder();
		
		CmddModel model = modelBuilder.createNewCmddModel();
		CmddEntityFactory factory = model.getCmddEntityFactory();
		
		DataFile dataFile = factory.createDataFile();
		
		dataFile.setFieldDelimiter("|");
		dataFile.setTextQualifier("'"); 

	    dataFile.setLocation("C:\\TEMP\\ItemReader\\cc.csv"); 

		dataFile.setEncoding("UTF-8");
		dataFile.setFileId("FILE_TEST");
		dataFile.setFileType("Delimited");
		dataFile.setFileName("cc.csv");
		dataFile.setFirstLineIsHeader(true);
		
		// A null array skips adding default fields; an empty array still calls the utility.
		if ( fieldNames != null ) DataFileFieldUtils.addDefaultFields(dataFile, fieldNames);
		return dataFile;
	}
	
	/**
	 * Uses comma delimiters and double quotes and adds no fields, then prints each record with its
	 * metadata field names so their order can be checked by eye.
	 */
	public void test_fieldOrder() throws Exception {
		CubeCmddBuilder modelBuilder = CubeCmddBuilderProvider.getCubeCmddBuilder();
		
		CmddModel model = modelBuilder.createNewCmddModel();
		CmddEntityFactory factory = model.getCmddEntityFactory();
		
		DataFile dataFile = factory.createDataFile();
		
		dataFile.setFieldDelimiter(",");
		dataFile.setTextQualifier("\""); 
	    dataFile.setLocation("C:\\TEMP\\test_datapreview\\cc.csv"); 
		dataFile.setEncoding("UTF-8");
		dataFile.setFileId("FILE_TEST");
		dataFile.setFileType("Delimited");
		dataFile.setFileName("cc.csv");
		dataFile.setFirstLineIsHeader(true);
		
		DataPreviewService previewService = DataPreviewServiceProvider.getDataPreviewService( DataFile.class );
		List<Record> records = previewService.previewData(dataFile);
				
		for (Record r: records ) {
			System.out.println(r);
			System.out.println(r.getMetadata().getFieldNames());
			for ( Field field: r.getMetadata().getFieldMetadata() ) {
				System.out.println(field.getName());
			}
		}
	}
}
