/*
 * Loads a knowledge base from per-scenario feed files, then checks the published rows and the
 * generated index directories. A scenario test sets baseDir and calls performTest, which reads
 * kb_type from the scenario's knowledgebase.properties, submits the load through KbServiceProvider
 * and waits for it, then reads back the published version. verifyResults compares concept and
 * instance rows, selected by the numeric ids in the feed files, with an XML dataset through
 * DbUnit. verifyIndexTrainingFiles checks the index directories before the KB is cleaned. setUp
 * opens the JDBC connection, statement and DbUnit wrapper for each test, and tearDown closes them.
 */
package com.melnenix.spendmanager.components.test.knowledgebase;

import com.fendano.Utility.EPASSConfig;
import com.fendano.Utility.StringUtility;
import com.melnenix.spendmanager.framework.unittest.FrameworkTestConstants;
import com.melnenix.spendmanager.framework.unittest.KbServiceProvider;
import com.melnenix.spendmanager.framework.unittest.ServerTestCase;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.log4j.Logger;
import org.dbunit.Assertion;
import org.dbunit.database.DatabaseConnection;
import org.dbunit.dataset.IDataSet;
import org.dbunit.dataset.ITable;
import org.dbunit.dataset.NoSuchTableException;
import org.dbunit.dataset.xml.XmlDataSet;

public class LoadKbJobProcessorTest extends ServerTestCase {
	
	private static final Logger log = Logger.getLogger(LoadKbJobProcessorTest.class);
	
	/**
	 * Assigned in setUp and closed in tearDown, so each test method gets its own connection.
	 */
	Connection con = null;
	Statement stat = null;
	org.dbunit.database.DatabaseConnection connection = null;
	
	private static EPASSConfig config = EPASSConfig.getInstance();
	
	
	/**
	 * Scenario root directory, which must be set before performTest because the properties, data
	 * and validation files are all resolved below it.
	 */
	String baseDir = null;	
	public LoadKbJobProcessorTest( String name ) {
		super( name );
	}
	public static Test suite() {
		TestSuite testsuit = new TestSuite( LoadKbJobProcessorTest.class );
		return testsuit;
	}
	
	public static void main( String[] args ) {		
		TestRunner.run( LoadKbJobProcessorTest.class );
		assertTrue( true );
	}
	
	
	/**
	 * Any failure to open the KB connection fails the test at once with the cause's message.
	 */
	protected void setUp() {
		try {
			con = KbServiceProvider.getKbDbConnection();
			
			stat = con.createStatement();
		
			connection = new org.dbunit.database.DatabaseConnection(con);
	    	
		} catch (Exception e) {
			log.error("Cannot get connection to KB DB", e);
			fail("LoadkB unit test case fail in setup: "+e.getMessage());
		}	
	}
		
	/**
	 * Closes in the reverse order of creation: statement, DbUnit wrapper, then the JDBC connection
	 * it wraps.
	 */
	protected void tearDown() {
		try {
			stat.close();
			connection.close();
			con.close();

				
		} catch (SQLException e) {
			log.error("Cannot close connections to KB DB", e);
			fail("LoadkB unit test case fail in teardown: "+e.getMessage());
		}
		
	}
	
	public void testLoadKbScenarioOne() {
		// performTest expects data, validation and knowledgebase.properties under this directory.
		baseDir = getTestLocationPath() + "/knowledgebase/loading/scenario1";
		
		try {
			performTest();
		} catch (Exception e) {
			log.error("Got an unexpected exception", e);
			fail("Load kB unit test case fail in testLoadKbScenarioOne(): "+e.getMessage());
		}
	}

	public void testLoadKbScenarioTwo() {
	}
	
	
	public void testLoadKbScenarioThree() {
		baseDir = getTestLocationPath() + "/knowledgebase/loading/scenario3";
		
		try {
			performTest();
		} catch (Exception e) {
			log.error("Got an unexpected exception", e);
			fail("Load kB unit test case fail in testLoadKbScenarioThree(): "+e.getMessage());
		}
	}
	
	public void testLoadKbScenarioFour() {
	}
	
	
	public void performTest() throws Exception{
		Map testProperties = readKbTestProperties();		
		String kbType = (String) testProperties.get(KbTestProperties.KB_TYPE);
		
		String version =  KbServiceProvider.getAvailableVersionNo(kbType);
		
        // Copies baseDir/data into the feed directory and blocks until the load job completes; a
        // failed or timed-out job surfaces as a RuntimeException.
        KbServiceProvider.loadKbAndCreateIndexFiles(sdmRequest, baseDir+"/data", kbType, FrameworkTestConstants.TESTCASE_KB_TAG, null);
        
        // Read back after loading because the table names and index directory names below are
        // built from the published version.
        version =  KbServiceProvider.getCurrentVersionNo(kbType);
        
        verifyResults(kbType, version);
        
        verifyIndexTrainingFiles(kbType, version, null);
        
        // Reached only when every check passed; an assertion failure propagates past this call and
        // leaves the loaded KB in place.
        KbServiceProvider.cleanKb(sdmRequest, kbType, version);
        
	}
	
	
	public void verifyResults(String kbType, String version){
		
		String feedDir = StringUtility.fixDirectory(config.getProperty("epass.sa.kb.feed.dir")); 
		
		String conceptFilePath = feedDir + config.getStringParameter("epass.sa.kb.feed.concept");		
		String attributeFilePath = feedDir + config.getStringParameter("epass.sa.kb.feed.attribute");		
		String instanceFilePath = feedDir + config.getStringParameter("epass.sa.kb.feed.instance");
		
		// The dots in the version become underscores, so kbType UNSPSC with version 1.0 gives the
		// table UNSPSC_publish_concept_1_0.
		String conceptTable = kbType+"_publish_concept_"+version.replace('.','_');
		
		String instanceTable = kbType+"_publish_instance_"+version.replace('.','_');
		
		String ids = "";
		
		try {
			
			// ids is a comma-joined list such as 10,11,12 placed straight into the IN clause; an
			// empty list skips the query, since "in ()" is not valid SQL.
			ids = getDataFromFile(conceptFilePath);
			
			if (!ids.equals("")) {
				// The column aliases must match the column names of the expected "concept" table
				// in the XML dataset.
				verifyResultsByDbUnit("concept", "select id,kb_name as name,kbpid as parentId from "+conceptTable+" where id in ("+ids+") order by id");			
			}			
			
			ids = getDataFromFile(attributeFilePath);
			
			if (!ids.equals("")) {
			}			
			
			ids = getDataFromFile(instanceFilePath);
			
			if (!ids.equals("")) {
				verifyResultsByDbUnit("instance", "select id,kb_name as name,kbid as conceptId from "+instanceTable+" where id in ("+ids+") order by id");
			}
			
			if (!ids.equals("")) {
			}		
		} catch(Exception e){	
			log.error("Got an unexpected exception", e);
			fail("Load kB unit test case fail during verification of data: "+e.getMessage());
		}
	}
	
	public void verifyResultsByDbUnit(String tableName, String query) throws Exception{
			// The query result is named tableName so that it can be paired with the table of the
			// same name in the expected dataset.
			ITable actualTable = connection.createQueryTable(tableName, query);			
	
			IDataSet expectedDataSet = new XmlDataSet(new FileReader(new File(baseDir+"/validation/expectedDataSet.xml")));
			ITable expectedTable = null;
			
			try{
				
				expectedTable = expectedDataSet.getTable(tableName);
				
			}catch(NoSuchTableException e){
				
				// A table absent from the expected dataset means zero expected rows, so the check
				// passes only when the query also returned none.
				if (actualTable.getRowCount()==0)
					return;
				else
					fail("Records in Expected dataset=0, but Actual records in database= " +actualTable.getRowCount());
				
			}catch(Exception e){
				throw e;
			}
			
			// DbUnit compares row by row, which is why both queries order by id.
			Assertion.assertEquals(expectedTable,actualTable);	
		
	}
	public void verifyIndexTrainingFiles(String kbType, String version, String oldVersion){
		
		String sourcePath = null;
		
		// The index root depends on kbType; the versioned directory is
		// root/testcasekbtag/_<version>, e.g. version 2.0 gives root/testcasekbtag/_2_0.
		if(FrameworkTestConstants.UNSPSC.equalsIgnoreCase(kbType))
			sourcePath =  config.getProperty("epass.sa.kb.training.data.files.location");
		else if("Supplier".equalsIgnoreCase(kbType))
			sourcePath = config.getStringParameter("epass.sa.kb.vendor.index.directory");
		
		String tempPath = sourcePath + "/" + FrameworkTestConstants.TESTCASE_KB_TAG + "/_" + version.replace('.','_');
		
		checkIndexFilesExistence(tempPath, kbType);
		
		// When oldVersion is given, the earlier version's directory must also still hold a full
		// set of index files.
		if (oldVersion!=null){
			tempPath = sourcePath + "/" + FrameworkTestConstants.TESTCASE_KB_TAG + "/_" + oldVersion.replace('.','_');
			checkIndexFilesExistence(tempPath, kbType);
		}		
	}
	
	/**
	 * Both the standard and accumulated subdirectories must exist and hold exactly three entries
	 * each; for UNSPSC, boosting/lexicon.csv must exist too.
	 */
	public void checkIndexFilesExistence(String directoryPath, String kbType){
		File fileStd = new File(directoryPath+"/standard");
		File fileAccumulated = new File(directoryPath+"/accumulated");
		if ( fileStd.exists() && fileStd.isDirectory()) {
			String[] fileList = fileStd.list();
			if (fileList.length != 3)
				fail("All three index files not presents in 'standard' directory," +
						"files count is: "+fileList.length+"'standard'Directory path: "+directoryPath);
		}	
		else 
			fail("Directory not exist "+directoryPath);
		
		if ( fileAccumulated.exists() && fileAccumulated.isDirectory() ) {
			String[] fileList = fileAccumulated.list();
			if (fileList.length != 3)
				fail("All three index files not presents in 'accumulated' directory," +
						"files count is: "+fileList.length+" Directory path: "+directoryPath);
		}	
		else
			fail("'accumulated' Directory not exist "+directoryPath);
		
		if(FrameworkTestConstants.UNSPSC.equalsIgnoreCase(kbType)){
			File fileBoosting = new File(directoryPath+"/boosting/lexicon.csv");
			if (!fileBoosting.exists()){
				fail("boosting/lexicon.csv does not exist "+directoryPath);		
			}
		}	
	}
	
	public void checkFileExistence(String fileFullPath){
		File file = new File(fileFullPath);
		if (!file.exists() || !file.isFile()){
			fail("File not exit "+fileFullPath);				
		}	
	}
	
	
	/**
	 * Collects the first comma-separated field of every line after the header, keeping only fields
	 * that parse as an Integer: lines "5,a", "x,b", "7,c" give "5,7".
	 */
	public String getDataFromFile(String filePath) throws Exception{
		
	    String ids ="";
	    String temp = "";
	    boolean skip = false;
	    
		try {
			FileReader file = new FileReader(filePath);
			LineNumberReader lineReader=new LineNumberReader(file);
						
			StringTokenizer strtoknizer = null;
			
			// the first line is a header and is skipped
			String line = lineReader.readLine();
			line = lineReader.readLine();
			
			while (line != null){
				strtoknizer = new StringTokenizer(line, ",");
				// Blank lines yield no token and are passed over.
				if (strtoknizer.hasMoreTokens()){
					temp = strtoknizer.nextToken();
					try{
						new Integer(temp);
						skip = false;
					} catch(NumberFormatException e){
						skip = true;
					}					
					if (!skip) ids = ids +","+temp;
				}				
				line = lineReader.readLine();				
			}						
		} catch (Exception e) {
			log.error("Got an unexpected exception while reading data from file: "+filePath, e);
			throw e;
		}
		
		// Removes the leading comma that the loop adds before every id.
		if (!ids.equals("")) ids = ids.substring(1);
			
		return ids;		
	}
	
	/**
	 * The Properties object is returned as the Map, so the keys are the raw property names.
	 */
	public Map readKbTestProperties() throws Exception{
		Properties properties = new Properties();
		try{
			
			InputStream in = new BufferedInputStream(new FileInputStream(baseDir+"/knowledgebase.properties"));
			properties.load(in);
			return properties;
		} catch (Exception e) {
			log.error("Tests misconfigured. Cannot load test configuration knowledgebase.properties", e);
			throw e;
		}	
	}

	private static class KbTestProperties {
		/**
		 * Property name read from the scenario's knowledgebase.properties to choose the KB type.
		 */
		public static final String KB_TYPE = "kb_type";
	}
}
