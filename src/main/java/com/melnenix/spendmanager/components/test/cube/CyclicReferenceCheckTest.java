package com.melnenix.spendmanager.components.test.cube;

import com.melnenix.spendmanager.components.test.TestUtils;
import com.melnenix.spendmanager.coreservices.jobs.events.JobEvent;
import com.melnenix.spendmanager.coreservices.jobs.events.JobEventService;
import com.melnenix.spendmanager.coreservices.jobs.events.JobEventServiceProvider;
import com.melnenix.spendmanager.framework.unittest.ServerTestCase;
import com.melnenix.spendmanager.framework.unittest.TestCube;
import com.melnenix.spendmanager.framework.unittest.TestCubeProvider;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Properties;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;
import org.springframework.util.StringUtils;

/**
 * Tests for cube validations
 * 
 */
public class CyclicReferenceCheckTest extends ServerTestCase {

  /**
   * Runs the cyclic reference check job on a test cube and compares each error file with the
   * expected cycles in a properties file.
   */
  private static final Logger log = Logger.getLogger(CyclicReferenceCheckTest.class);
  private String CUBE_DATA_LOCATION = "";

  private static final String CYCLIC_CHECK = "CyclicCheck";
  
  Properties props = new Properties();
  
  public CyclicReferenceCheckTest(String name) {
    super(name);
  }

  public static Test suite() {
    return new TestSuite(CyclicReferenceCheckTest.class);
  }

  @Override
  public void setUp() throws Exception {
    // The cube data and the properties file sit under the same validations directory.
    CUBE_DATA_LOCATION = getTestLocationPath()+"/cube/validations";
    InputStream in = new BufferedInputStream(new FileInputStream(CUBE_DATA_LOCATION + "/"
		    + CYCLIC_CHECK +"/cycliccheck.properties"));
    props.load(in);
  }

  public void testCyclicReferenceCheck() throws Exception {

    TestCube testCube = null;

    try {
      testCube = TestCubeProvider.loadCube(sdmRequest, CUBE_DATA_LOCATION, "CyclicCheck");

    	List<String> namesList = TestUtils.getSimpleDimensionNames(testCube);
    	String names = StringUtils.collectionToCommaDelimitedString(namesList);
      // run the Cyclic Reference Check job
    	Integer	jobId = TestUtils.doCycleReferenceCheckJob(sdmRequest, names,testCube);

      // get the list of files of cyclic reference check
      String errorPath=testCube.getErrorDirectoryPathForJob(jobId);
      File[] listOfFiles = new File(errorPath).listFiles();	
      // verify the result
      verifyResult(listOfFiles, errorPath);
      
      // get the related JobEvents
      JobEventService jobEventService = JobEventServiceProvider.getJobEventService();
      List<JobEvent> jobEvents = jobEventService.getEvents(jobId);
      // One job event is expected per error file.
      assertEquals(listOfFiles.length, jobEvents.size());
      
      for (JobEvent jobEvent : jobEvents) {
        log.info("job event: " + jobEvent.toString());        
        assertNotNull(jobEvent.getResourceLink());
        URL url = new URL(jobEvent.getResourceLink());
        // The resource link must be a file URL, or toURI and new File will throw.
        File f = new File(url.toURI());
        assertTrue(f.exists());  
      }

    } catch (Exception e) {
      log.error("Got an unexpected exception", e);
      fail("error in testCyclicReferenceCheck  " + e.getMessage());
    } finally {
      // The cube is removed even when the test fails, so the next run can load it again.
      if (testCube != null) {
        TestCubeProvider.removeCube(sdmRequest, testCube);
      }
    }
  }
  
  private void verifyResult(File[] listOfErrorFiles, String errorPath)throws Exception {

	  boolean match=true;
	  String errorMessage ="";
	  StringBuffer errorFileBuffer = new StringBuffer();
	  // for each error file in the list of error files
	  for (int i = 0; i < listOfErrorFiles.length; i++)  {
		  //if listOfErrorFiles[i] is a file. The only child objects in the results directory are files
		  if (listOfErrorFiles[i].isFile()) {
			  String fileName = listOfErrorFiles[i].getName();
			  // Error files are named "<dimension>_..."; a name without an underscore makes
			  // substring throw.
			  String dimName = fileName.substring(0, fileName.indexOf("_"));
			  //Read the contents of the error file to list of characters.
			  FileReader fr = new FileReader(errorPath + File.separator + listOfErrorFiles[i].getName());
			  //BufferedReader reads the list of characters and form a record
			  BufferedReader br = new BufferedReader(fr);
			  try {
				  String record;
				  //Read each record till the last line of the file
				  while ((record = br.readLine()) != null) {
					  //Skip empty lines
					  if (record.length() > 0) {
						  // Only the last {...} group of each line is kept; this throws if a line
						  // has no braces.
						  errorFileBuffer.append(record.substring(record.lastIndexOf("{"), record.lastIndexOf("}") + 1));
						  errorFileBuffer.append(",");
					  }
				  }
				  //Drop the trailing comma
				  errorFileBuffer.delete(errorFileBuffer.length()-1,errorFileBuffer.length());
				  // The case-insensitive match is against the "<dim>_expected_cycles" property; a
				  // missing property never matches.
				  if (!errorFileBuffer.toString().equalsIgnoreCase(props.getProperty(dimName + "_expected_cycles"))) {
					  match = false;					  
					  errorMessage +="cyclic reference failed for "+dimName+": actual_cycles are "+errorFileBuffer.toString()+"but expected_cycles are "
					  +props.getProperty(dimName + "_expected_cycles")+"\n";
				  }
				  // The buffer is cleared so the next file's cycles are not added on top of these.
				  errorFileBuffer.delete(0, errorFileBuffer.length());
			  } catch (IOException e) {
				  log.error("Got an IO exception", e);
			  } finally {
				  // close the open reference to the input stream.
				  if(fr != null) fr.close();
				  if(br != null) br.close();
			  }
		  }
	  }
	  // Mismatches are gathered for all files and reported together in one assertion.
	  assertEquals(errorMessage,match,true);
  }
}
