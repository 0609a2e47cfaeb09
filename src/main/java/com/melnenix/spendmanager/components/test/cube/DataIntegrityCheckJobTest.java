/*
 * JUnit 3 server tests that load the CubeIntegrity test cube, run the data integrity check job on
 * it with chosen rules, and check both the job's statuses and the error files it writes. setUp
 * loads the cube and the CubeIntegrity.properties file, which supplies dimension names, expected
 * error file names and expected key lists, and each test reads its inputs from those properties.
 * Several tests first change data through a JdbcTemplate on the cube database so that a known
 * violation exists, then run the job. After the job, the error folder for the job id is listed,
 * matching files are parsed into sorted integer sets, and their printed form is compared with the
 * expected property text. Each test removes the cube in its finally block and clears testCube so
 * tearDown does not remove it a second time.
 */
package com.melnenix.spendmanager.components.test.cube;

import com.melnenix.spendmanager.components.cube.common.CubeHelper;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.DbView;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Dimension;
import com.melnenix.spendmanager.components.cube.spi.cmdd.links.DimensionLink;
import com.melnenix.spendmanager.components.cube.spi.connection.CubeDataSourceService;
import com.melnenix.spendmanager.components.cube.spi.connection.CubeDataSourceServiceProvider;
import com.melnenix.spendmanager.components.cube.spi.connection.JdbcInfo;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration;
import com.melnenix.spendmanager.components.cube.spi.job.DataIntegrityJobRuleInfo;
import com.melnenix.spendmanager.components.test.TestUtils;
import com.melnenix.spendmanager.coreservices.jobs.JobData;
import com.melnenix.spendmanager.framework.unittest.ServerTestCase;
import com.melnenix.spendmanager.framework.unittest.TestCube;
import com.melnenix.spendmanager.framework.unittest.TestCubeProvider;
import com.melnenix.spendmanager.framework.unittest.TestUserSession;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.DataSource;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.StringUtils;

/**
 * sdmRequest and appConfig are not declared here and come from the ServerTestCase hierarchy.
 */
public class DataIntegrityCheckJobTest extends ServerTestCase {

	private static final Logger log = Logger.getLogger(DataIntegrityCheckJobTest.class);
	/**
	 * Set in setUp to the validations folder under the test location; getProcessedCube and the
	 * properties path both depend on it, so it must be filled before either is used.
	 */
	private String CUBE_DATA_LOCATION = "";
	/**
	 * Names both the cube loaded from CUBE_DATA_LOCATION and the folder under DDL_ROOT_DIR where
	 * the job writes its error files.
	 */
	private static final String CUBE_INTEGRITY_CHECK = "CubeIntegrity";
	/**
	 * Read when the instance is built; the error paths append to it with no separator, so the
	 * configured root must end with one.
	 */
	private String DDL_ROOT_DIR=appConfig.getCubeRootDir();
	private static final String ERROR="Error";
	/**
	 * Shared by setUp, the test method and tearDown; each test nulls it after removing the cube so
	 * the removal happens once.
	 */
	TestCube testCube = null;
	/**
	 * Marks that setUp failed, so its finally block removes a cube that was loaded before the
	 * failure.
	 */
	boolean isError = false;
	TestUserSession userSession = null;
	/**
	 * Id of the job started by the running test; it also names that job's error folder.
	 */
	Integer jobId = null;
	/**
	 * Loaded in setUp for every test; holds both the inputs and the expected results in the exact
	 * text form the tests compare against.
	 */
	Properties props =null;
	public DataIntegrityCheckJobTest(String name) {
		super(name);
	}

	@Override
	public void setUp() throws Exception {
		try {
			isError = false;

			CUBE_DATA_LOCATION = getTestLocationPath() + "/cube/validations";
			testCube = getProcessedCube();
			props=new Properties();
			// The properties file sits beside the cube data, at
			// CUBE_DATA_LOCATION/CubeIntegrity/CubeIntegrity.properties.
			InputStream in=new  BufferedInputStream(new FileInputStream(CUBE_DATA_LOCATION+"/"+CUBE_INTEGRITY_CHECK+"/"+"CubeIntegrity.properties"));
			props.load(in);
		} catch (Exception e) {
			log.error("Error while setting up cube for the test: ", e);
			isError = true;
			// fail throws, so the finally block still runs and removes the cube when it loaded but
			// the properties read failed.
			fail("error in test setUp(): "+ e.getMessage());
			return;
		} finally {
			if (testCube != null && isError) {
				TestCubeProvider.removeCube(sdmRequest, testCube);
				testCube = null;
			}
		}
}
	/**
	 * Runs the missing-foreign-key check for the dimensions listed in the property, expects the
	 * job to succeed with PARTIALLY_COMPLETE, and compares one error file's keys with
	 * VendorMissingKeys.
	 */
	public void testDataIntegrityPartiallyCompleted() throws Exception{
		try{
			String missingDimension=props.getProperty("missingForeigkKey.partiallyCompleted.status");			// selecting mutliple dimension to test .
			StringBuffer buffer=new StringBuffer();
			buffer.append(missingDimension);
			List<DataIntegrityJobRuleInfo> ruleinfo= new ArrayList<DataIntegrityJobRuleInfo>();  // need to create DataIntegrityRuleInfo Object per dimension as rules may vary
			// Splits the property on commas and builds one rule per name; a value "a,b" yields two
			// rules, each with only the missing-FK check enabled.
			for(String dim:buffer.toString().split(","))
			{
				DataIntegrityJobRuleInfo rule= new DataIntegrityJobRuleInfo();
				rule.setDimensionName(dim);
				rule.setCheckMissingFksRuleEnable(true);
				ruleinfo.add(rule);
			}
			// The dimension list is passed as the raw comma-joined string along with the rules;
			// the fourth argument is true here and in testDataIntegrityCompleted, false elsewhere.
			jobId= TestUtils.doDataIntegrityCheckJob(sdmRequest, buffer.toString(), testCube,true,ruleinfo,false);
			JobData jobData = TestUtils.findJob(jobId);
			// The job's own status must be SUCCESS while the application-level status is checked
			// separately as PARTIALLY_COMPLETE.
			assertEquals("SUCCESS", jobData.getJobStatus());
			assertEquals("PARTIALLY_COMPLETE", jobData.getAppLevelStatus());
			String jobID=String.valueOf(jobId);
			// Error files live in DDL_ROOT_DIR + CubeIntegrity\Error\<jobId>, one per dimension;
			// for job 17 the folder is ...CubeIntegrity\Error\17.
			String errorPath=DDL_ROOT_DIR+CUBE_INTEGRITY_CHECK+"\\"+ERROR+"\\"+jobID;																	// give path Of error directory
			List dimensionList=getErrorDimension( new File(errorPath) );
			Iterator iterator=dimensionList.iterator();
			String dimName=null;
			// Only the last name survives the loop; File.listFiles does not sort, so with several
			// files which one is checked depends on the file system. With no files dimName stays
			// null, reading a file named null throws, and the catch turns that into a test
			// failure.
			while(iterator.hasNext()){
				dimName=(String)iterator.next();
			}
			TreeSet set= getErrorKey(errorPath+"\\"+dimName);
			// TreeSet.toString prints ascending values separated by comma and space, so keys 12,
			// 5, 7 print as [5, 7, 12] and the property must be written in exactly that form.
			verifyEndResults(set.toString(), props.getProperty("VendorMissingKeys"));   // cmp key with the key from  properties.file
			TestUtils.printJobEvents(jobId);
	}catch (Exception e) {
		log.error("Got an unexpected exception", e);
		fail("error in testDataIntegrityPartiallyCompleted  " + e.getMessage());
		return;
	}finally{
		if(testCube !=null){
			TestCubeProvider.removeCube(sdmRequest, testCube);
			testCube=null;
		}

}
	}
	/**
	 * Runs the missing-FK check for the dimensions in missingForeigkKey.failed.status and checks
	 * every error file the job produced against an expected key list.
	 */
	public void testDataIntegrityFailed() throws Exception{
		try{
			String missingDimension=props.getProperty("missingForeigkKey.failed.status");			// selecting mutliple dimension to test .
			StringBuffer buffer=new StringBuffer();
			buffer.append(missingDimension);
			List<DataIntegrityJobRuleInfo> ruleinfo= new ArrayList<DataIntegrityJobRuleInfo>();  // need to create DataIntegrityRuleInfo Object per dimension ,as rules gets set per Dimension
			for(String dim:buffer.toString().split(","))
			{
				DataIntegrityJobRuleInfo rule= new DataIntegrityJobRuleInfo();
				rule.setDimensionName(dim);
				rule.setCheckMissingFksRuleEnable(true);
				ruleinfo.add(rule);
			}
			jobId= TestUtils.doDataIntegrityCheckJob(sdmRequest, buffer.toString(), testCube,false,ruleinfo,false);
			String jobID=String.valueOf(jobId);
			JobData jobData = TestUtils.findJob(jobId);
			assertEquals("SUCCESS", jobData.getJobStatus());
			assertEquals("PARTIALLY_COMPLETE", jobData.getAppLevelStatus());
			String errorPath=DDL_ROOT_DIR+CUBE_INTEGRITY_CHECK+"\\"+ERROR+"\\"+jobID; //path Of error Directory
			List dimensionList=getErrorDimension( new File(errorPath) );
			Iterator iterator=dimensionList.iterator();
			while(iterator.hasNext()){
			String dimName=(String)iterator.next();
			// The file named by divdimension.missing.foreignKey is compared with
			// divdimenionMissingKeys and every other file with VendorMissingKeys, so any extra
			// error file holding other keys fails the test.
			if(dimName.equalsIgnoreCase(props.getProperty("divdimension.missing.foreignKey")))   // checking  a perticular dimension errorFile
			{
				 TreeSet set=  getErrorKey(errorPath+"\\"+dimName);			// getErrorFile
				verifyEndResults(set.toString(), props.getProperty("divdimenionMissingKeys"));   // cmp key with the key from  properties.file
				}
			else{
				 TreeSet set=  getErrorKey(errorPath+"\\"+dimName);
				verifyEndResults(set.toString(), props.getProperty("VendorMissingKeys"));   // cmp key with the key from  properties.file
			}
			}
			TestUtils.printJobEvents(jobId);
	}catch (Exception e) {
		log.error("Got an unexpected exception", e);
		fail("error in testDataIntegrityFailed " + e.getMessage());
		return;
	}finally{
		if(testCube !=null){
			TestCubeProvider.removeCube(sdmRequest, testCube);
			testCube=null;
		}

}
	}
	/**
	 * Gives fact rows with a null key for the dimension a value above every existing one, then
	 * checks that the sys-id-not-in-dimension rule reports those ids.
	 */
	public void testDataIntegrityScenario0() throws Exception{
		try{
			String missingDimension=props.getProperty("data.integrity.missing.sys.id.status");			// selecting mutliple dimension to test .
			StringBuffer buffer=new StringBuffer();
			buffer.append(missingDimension);
			List<DataIntegrityJobRuleInfo> ruleinfo= new ArrayList<DataIntegrityJobRuleInfo>();  // need to create DataIntegrityRuleInfo Object per dimension ,as rules gets set per Dimension
			for(String dim:buffer.toString().split(","))
			{
				DataIntegrityJobRuleInfo rule= new DataIntegrityJobRuleInfo();
				rule.setDimensionName(dim);
				rule.setCheckFactDimSysIdNotInDimensionEnable(true);
				ruleinfo.add(rule);
			}
			// For Controlled mutiation testing  before executing job  getting the Max Id from the Dimension
			StringBuffer query =new StringBuffer();
			// The SQL uses the whole property value, so this test expects a single dimension name
			// whose fact column is <name>_id; a list such as a,b would produce invalid SQL.
			query.append("select max(").append(missingDimension).append("_id)");
			query.append(" from fact_spend_transaction");
			int maxDimId = getJdbcTemplate().queryForInt(query.toString());
			// For Controlled mutiation testing  before executing job  setting (maxDimId+2) as the transactionTable Dimension Id where it is null
			StringBuffer query1 =new StringBuffer();
			query1.append("update fact_spend_transaction set ");
			query1.append(missingDimension).append("_id=");
			// The new key is the fact table's current maximum plus two, e.g. max 40 gives 42 to
			// every row that had null, a value no fact row used before.
			query1.append(maxDimId+2);
			query1.append(" where ").append(missingDimension).append("_id").append(" is null");
			getJdbcTemplate().update(query1.toString());
			// Issues a flush table statement on the cube database after the update and before the
			// job runs.
			getJdbcTemplate().execute("flush table");
			jobId= TestUtils.doDataIntegrityCheckJob(sdmRequest, buffer.toString(), testCube,false,ruleinfo,false);
			String jobID=String.valueOf(jobId);
			JobData jobData = TestUtils.findJob(jobId);
			assertEquals("SUCCESS", jobData.getJobStatus());
			assertEquals("PARTIALLY_COMPLETE", jobData.getAppLevelStatus());
			String errorPath=DDL_ROOT_DIR+CUBE_INTEGRITY_CHECK+"\\"+ERROR+"\\"+jobID; //path Of error Directory
			List dimensionList=getErrorDimension( new File(errorPath) );
			Iterator iterator=dimensionList.iterator();
			while(iterator.hasNext()){
			String dimName=(String)iterator.next();
			// Only the file named by missing.sys.id.file is parsed and must match missing.sys.id;
			// if no such file exists, nothing is compared and the test passes on status alone.
			if(dimName.equalsIgnoreCase(props.getProperty("missing.sys.id.file")))   // checking  a perticular dimension errorFile
			{
				 TreeSet set=  getErrorIntKey(errorPath+"\\"+dimName);			// getErrorFile
				verifyEndResults(set.toString(), props.getProperty("missing.sys.id"));   // cmp key with the Expected key
				}
			}
			TestUtils.printJobEvents(jobId);
	}catch (Exception e) {
		log.error("Got an unexpected exception", e);
		fail("error in testDataIntegrityFailed " + e.getMessage());
		return;
	}finally{
		if(testCube !=null){
			TestCubeProvider.removeCube(sdmRequest, testCube);
			testCube=null;
		}

}
	}


	/**
	 * Runs the legacy-id-not-in-dimension rule without changing any data, so the ids expected in
	 * missing.legacy.id must already be present in the loaded cube.
	 */
	public void testDataIntegrityScenario1() throws Exception{									
		try{
			String missingDimension=props.getProperty("data.integrity.missing.sys.id.status");			// selecting mutliple dimension to test .
			StringBuffer buffer=new StringBuffer();
			buffer.append(missingDimension);
			List<DataIntegrityJobRuleInfo> ruleinfo= new ArrayList<DataIntegrityJobRuleInfo>();  
			for(String dim:buffer.toString().split(","))
			{
				DataIntegrityJobRuleInfo rule= new DataIntegrityJobRuleInfo();
				rule.setDimensionName(dim);
				rule.setCheckFactDimLegacyIdNotInDimensionRuleEnable(true);				// Enabling this Rule.
				ruleinfo.add(rule);
			}
			jobId= TestUtils.doDataIntegrityCheckJob(sdmRequest, buffer.toString(), testCube,false,ruleinfo,false);
			String jobID=String.valueOf(jobId);
			JobData jobData = TestUtils.findJob(jobId);
			assertEquals("SUCCESS", jobData.getJobStatus());
			assertEquals("PARTIALLY_COMPLETE", jobData.getAppLevelStatus());
			String errorPath=DDL_ROOT_DIR+CUBE_INTEGRITY_CHECK+"\\"+ERROR+"\\"+jobID; //path Of error Directory
			List dimensionList=getErrorDimension( new File(errorPath) );
			Iterator iterator=dimensionList.iterator();
			while(iterator.hasNext()){
			String dimName=(String)iterator.next();
			if(dimName.equalsIgnoreCase(props.getProperty("missing.legacy.id.file")))   // checking  a perticular dimension errorFile
			{
				 TreeSet set=  getErrorIntKey(errorPath+"\\"+dimName);	
				verifyEndResults(set.toString(), props.getProperty("missing.legacy.id"));   // cmp key with the  expected key
				}
			}
			TestUtils.printJobEvents(jobId);
	}catch (Exception e) {
		log.error("Got an unexpected exception", e);
		fail("error in testDataIntegrityFailed " + e.getMessage());
		return;
	}finally{
		if(testCube !=null){
			TestCubeProvider.removeCube(sdmRequest, testCube);
			testCube=null;
		}

	}
	}
	
	/**
	 * Makes one dimension row its own parent, then checks the rule for dimension parent ids that
	 * occur more than once.
	 */
	public void testDataIntegrityScenario2() throws Exception{									
		try{
			String missingDimension=props.getProperty("data.integrity.missing.sys.id.status");			// selecting mutliple dimension to test .
			StringBuffer buffer=new StringBuffer();
			buffer.append(missingDimension);
			List<DataIntegrityJobRuleInfo> ruleinfo= new ArrayList<DataIntegrityJobRuleInfo>();
			for(String dim:buffer.toString().split(","))
			{
				DataIntegrityJobRuleInfo rule= new DataIntegrityJobRuleInfo();
				rule.setDimensionName(dim);
				rule.setCheckMultiOccurencesOfDimParentIdEnable(true);				
				ruleinfo.add(rule);
			}
			// For Controlled mutiation testing  before executing job  getting the Max Id from the Dimension
			StringBuffer query =new StringBuffer();
			// Here the largest id is read from detail_<name>, the dimension's detail table, not
			// from the fact table.
			query.append("select max(").append(missingDimension).append("_id)");
			query.append(" from ");								  
			query.append("detail_").append(missingDimension);	
			int maxDimId = getJdbcTemplate().queryForInt(query.toString());
			// Mutating Data controlled fashion changing the PARENT_NODE_ID of the max DimensionId.
			StringBuffer query1 = new StringBuffer();
			query1.append("update ");
			query1.append("detail_").append(missingDimension).append(" set ");
			query1.append("PARENT_NODE_ID=");
			query1.append(maxDimId);
			// The row whose id is the maximum gets PARENT_NODE_ID equal to its own id; with max
			// 57, row 57 becomes its own parent.
			query1.append(" where ").append(missingDimension).append("_id=").append(maxDimId);		
			getJdbcTemplate().update(query1.toString());																							
			getJdbcTemplate().execute("flush table");																								
			jobId= TestUtils.doDataIntegrityCheckJob(sdmRequest, buffer.toString(), testCube,false,ruleinfo,false);
			String jobID=String.valueOf(jobId);
			JobData jobData = TestUtils.findJob(jobId);
			assertEquals("SUCCESS", jobData.getJobStatus());
			assertEquals("PARTIALLY_COMPLETE", jobData.getAppLevelStatus());
			String errorPath=DDL_ROOT_DIR+CUBE_INTEGRITY_CHECK+"\\"+ERROR+"\\"+jobID;												//path Of error Directory
			List dimensionList=getErrorDimension( new File(errorPath) );
			Iterator iterator=dimensionList.iterator();
			while(iterator.hasNext()){
			String dimName=(String)iterator.next();
			if(dimName.equalsIgnoreCase(props.getProperty("multiple.parents.file")))   // checking  a perticular dimension ErrorFile
			{
				// The match above ignores case but verifyEndResults compares exactly, so the file
				// name must also have the property's exact case.
				verifyEndResults(dimName, props.getProperty("multiple.parents.file"));
				TreeSet set=  getErrorIntKey(errorPath+"\\"+dimName);			// getErrorFile
				verifyEndResults(set.toString(), props.getProperty("multiple.parents.id"));   // cmp key with the  expected key
				}
			}
			TestUtils.printJobEvents(jobId);
	}catch (Exception e) {
		log.error("Got an unexpected exception", e);
		fail("error in testDataIntegrityFailed " + e.getMessage());
		return;
	}finally{
		if(testCube !=null){
			TestCubeProvider.removeCube(sdmRequest, testCube);
			testCube=null;
		}

	}
	}
	
	/**
	 * Shifts one dimension legacy id past the largest fact foreign key value, then checks the rule
	 * for fact rows not in sync with the dimension.
	 */
	public void testDataIntegrityScenario3() throws Exception{									
		try{
			String missingDimension=props.getProperty("data.integrity.missing.sys.id.status");			// selecting mutliple dimension to test .
			StringBuffer buffer=new StringBuffer();
			buffer.append(missingDimension);
			List<DataIntegrityJobRuleInfo> ruleinfo= new ArrayList<DataIntegrityJobRuleInfo>();
			for(String dim:buffer.toString().split(","))
			{
				DataIntegrityJobRuleInfo rule= new DataIntegrityJobRuleInfo();
				rule.setDimensionName(dim);
				rule.setCheckFactNotInSyncWithDimensionEnable(true);				
				ruleinfo.add(rule);
			}
			// Column names come from the cube model, not the properties: the dimension view's id
			// column, and through the fact's link to this dimension, the matching column of the
			// detail fact view.
			Dimension dimension=testCube.getModel().getCube().findDimensionByName(missingDimension);
			DbView dbView =dimension.getDbView();
			String dimensionLegacyIdColumnName=dbView.getIdColumnName();
			DimensionLink link = testCube.getModel().getCube().getFact().findDimensionLink(dimension.getDimensionId());
            String dimensionFKColumnName=null;
            // With no link, or a link field id that has no fact field name, the FK column name
            // stays null and the query below becomes select max(null).
            if(link!=null){
            	String fkIdFieldId = link.getIdFieldForLinkOwner();
                String fkIdFieldName = testCube.getModel().getCube().getFact().findFieldNameById(fkIdFieldId); // converting from dbView to fact using the link.getIdFieldForLinkOwner(); 
                dimensionFKColumnName= fkIdFieldName == null?null:testCube.getModel().getCube().getFact().getDetailFactDbView().getColumnName(fkIdFieldName);
            }
			// For data Integrity Test.  before executing job  getting the Max Id Of the Fact Table.
			StringBuffer query =new StringBuffer();
			// Takes the largest FK value in fact_spend_transaction_detail, which is used below as
			// a legacy id value.
			query.append("select max(").append(dimensionFKColumnName).append(")");
			query.append(" from fact_spend_transaction_detail ");
			int maxDimId = getJdbcTemplate().queryForInt(query.toString());
			// Data Integrity test: Mutating Data controlled fashion changing the Dimension Id after the max fact . 
			StringBuffer query1 = new StringBuffer();
			query1.append("update ");
			query1.append("detail_").append(missingDimension).append(" set ");
			query1.append(dimensionLegacyIdColumnName).append("=");
			// Legacy ids are compared and written as quoted strings: with max 120 the dimension
			// row whose legacy id is '120' becomes '121'.
			query1.append("'"+String.valueOf(maxDimId+1)+"'");
			query1.append(" where ").append(dimensionLegacyIdColumnName).append("=").append("'"+String.valueOf(maxDimId)+"'");		
			getJdbcTemplate().update(query1.toString());																							
			getJdbcTemplate().execute("flush table");																								
			jobId= TestUtils.doDataIntegrityCheckJob(sdmRequest, buffer.toString(), testCube,false,ruleinfo,false);
			String jobID=String.valueOf(jobId);
			JobData jobData = TestUtils.findJob(jobId);
			assertEquals("SUCCESS", jobData.getJobStatus());
			assertEquals("PARTIALLY_COMPLETE", jobData.getAppLevelStatus());
			String errorPath=DDL_ROOT_DIR+CUBE_INTEGRITY_CHECK+"\\"+ERROR+"\\"+jobID;												//path Of error Directory
			List dimensionList=getErrorDimension( new File(errorPath) );
			Iterator iterator=dimensionList.iterator();
			while(iterator.hasNext()){
			String dimName=(String)iterator.next();
			if(dimName.equalsIgnoreCase(props.getProperty("fact.transaction.id.not.in.sync.with.dimension.file")))   // checking  a perticular dimension ErrorFile
			{
				verifyEndResults(dimName, props.getProperty("fact.transaction.id.not.in.sync.with.dimension.file"));
				TreeSet set=  getErrorIntKey(errorPath+"\\"+dimName);			// getErrorFile
				verifyEndResults(set.toString(), props.getProperty("fact.transaction.id.not.in.sync.with.dimension"));   // cmp key with the  expected key
				}
			}
			TestUtils.printJobEvents(jobId);
	}catch (Exception e) {
		log.error("Got an unexpected exception", e);
		fail("error in testDataIntegrityFailed " + e.getMessage());
		return;
	}finally{
		if(testCube !=null){
			TestCubeProvider.removeCube(sdmRequest, testCube);
			testCube=null;
		}

	}
	}
	
	/**
	 * Runs the null-legacy-id rule on the loaded data without changing it and checks the ids in
	 * the file named by dimension.has.empty.legacy.id.file.
	 */
	public void testDataIntegrityScenario4() throws Exception{									
		try{
			String missingDimension=props.getProperty("data.integrity.missing.sys.id.status");			// you will find the user Parameter From the Senario in the Property file.
			StringBuffer buffer=new StringBuffer();
			buffer.append(missingDimension);
			List<DataIntegrityJobRuleInfo> ruleinfo= new ArrayList<DataIntegrityJobRuleInfo>();
			for(String dim:buffer.toString().split(","))
			{
				DataIntegrityJobRuleInfo rule= new DataIntegrityJobRuleInfo();
				rule.setDimensionName(dim);
				rule.setCheckNullDimensionLegacyIdRuleEnable(true);				
				ruleinfo.add(rule);
			}
			jobId= TestUtils.doDataIntegrityCheckJob(sdmRequest, buffer.toString(), testCube,false,ruleinfo,false);
			String jobID=String.valueOf(jobId);
			JobData jobData = TestUtils.findJob(jobId);
			assertEquals("SUCCESS", jobData.getJobStatus());
			assertEquals("PARTIALLY_COMPLETE", jobData.getAppLevelStatus());
			String errorPath=DDL_ROOT_DIR+CUBE_INTEGRITY_CHECK+"\\"+ERROR+"\\"+jobID;												//path Of error Directory
			List dimensionList=getErrorDimension( new File(errorPath) );
			Iterator iterator=dimensionList.iterator();
			while(iterator.hasNext()){
			String dimName=(String)iterator.next();
			if(dimName.equalsIgnoreCase(props.getProperty("dimension.has.empty.legacy.id.file")))   // checking  a perticular dimension ErrorFile
			{
				verifyEndResults(dimName, props.getProperty("dimension.has.empty.legacy.id.file"));
				TreeSet set=  getErrorIntKey(errorPath+"\\"+dimName);			// getErrorFile
				verifyEndResults(set.toString(), props.getProperty("dimension.has.empty.legacy.id"));   // cmp key with the  expected key
				}
			}
			TestUtils.printJobEvents(jobId);
	}catch (Exception e) {
		log.error("Got an unexpected exception", e);
		fail("error in testDataIntegrityFailed " + e.getMessage());
		return;
	}finally{
		if(testCube !=null){
			TestCubeProvider.removeCube(sdmRequest, testCube);
			testCube=null;
		}

	}
	}
	
	/**
	 * Runs the null-full-name rule on the loaded data without changing it and checks the ids in
	 * the file named by dimension.has.empty.node.name.file.
	 */
	public void testDataIntegrityScenario5() throws Exception{			
		//TODO run also with the mutation :  some random inbetween dimensionObjects
		try{
			String missingDimension=props.getProperty("data.integrity.missing.sys.id.status");			// you will find the user Parameter From the Senario in the Property file.
			StringBuffer buffer=new StringBuffer();
			buffer.append(missingDimension);
			List<DataIntegrityJobRuleInfo> ruleinfo= new ArrayList<DataIntegrityJobRuleInfo>();
			for(String dim:buffer.toString().split(","))
			{
				DataIntegrityJobRuleInfo rule= new DataIntegrityJobRuleInfo();
				rule.setDimensionName(dim);
				rule.setCheckNullFullNmRuleEnable(true);				
				ruleinfo.add(rule);
			}
			jobId= TestUtils.doDataIntegrityCheckJob(sdmRequest, buffer.toString(), testCube,false,ruleinfo,false);
			String jobID=String.valueOf(jobId);
			JobData jobData = TestUtils.findJob(jobId);
			assertEquals("SUCCESS", jobData.getJobStatus());
			assertEquals("PARTIALLY_COMPLETE", jobData.getAppLevelStatus());
			String errorPath=DDL_ROOT_DIR+CUBE_INTEGRITY_CHECK+"\\"+ERROR+"\\"+jobID;												//path Of error Directory
			List dimensionList=getErrorDimension( new File(errorPath) );
			Iterator iterator=dimensionList.iterator();
			while(iterator.hasNext()){
			String dimName=(String)iterator.next();
			if(dimName.equalsIgnoreCase(props.getProperty("dimension.has.empty.node.name.file")))   // checking  a perticular dimension ErrorFile
			{
				verifyEndResults(dimName, props.getProperty("dimension.has.empty.node.name.file"));
				TreeSet set=  getErrorIntKey(errorPath+"\\"+dimName);			// getErrorFile
				verifyEndResults(set.toString(), props.getProperty("dimension.has.empty.node.name.id"));   // cmp key with the  expected key
				}
			}
			TestUtils.printJobEvents(jobId);
	}catch (Exception e) {
		log.error("Got an unexpected exception", e);
		fail("error in testDataIntegrityFailed " + e.getMessage());
		return;
	}finally{
		if(testCube !=null){
			TestCubeProvider.removeCube(sdmRequest, testCube);
			testCube=null;
		}

	}
	}
	
	/**
	 * Blanks the id of one fact row, runs the job with no dimension list and no rules, and checks
	 * the file named by fact.has.empty.fact.id.file.
	 */
	public void testDataIntegrityScenario6() throws Exception{
		try{
			StringBuffer buffer=new StringBuffer();
			List<DataIntegrityJobRuleInfo> ruleinfo= new ArrayList<DataIntegrityJobRuleInfo>();
			// Both names come from the detail fact view: the sys id column selects the row and the
			// id column is the one blanked.
			String factSysId=testCube.getModel().getCube().getFact().getDetailFactDbView().getSysIdColumnName();
			String factId=testCube.getModel().getCube().getFact().getDetailFactDbView().getIdColumnName();
			// For Controlled mutiation testing  before executing job  getting the Max SysId from the Fact
			StringBuffer query =new StringBuffer();
			query.append("select max(").append(factSysId).append(")");
			query.append(" from ");								  
			query.append("fact_spend_transaction_detail ");	        // tableName
			// The max is read from fact_spend_transaction_detail while the update goes to
			// fact_spend_transaction, matching on that same sys id value.
			int maxSysId = getJdbcTemplate().queryForInt(query.toString());
			// Mutating Data controlled fashion changing the fact dbview id to ='' where sysid = Max(fact sysId).
			StringBuffer query1 = new StringBuffer();
			query1.append("update ");
			query1.append("fact_spend_transaction").append(" set ");
			query1.append(factId).append("=");
			// Sets the id to an empty string, not null; with max sys id 900, the row with sys id
			// 900 gets id ''.
			query1.append("''");
			query1.append(" where ").append(factSysId).append("=").append(maxSysId);		
			getJdbcTemplate().update(query1.toString());																							
			getJdbcTemplate().execute("flush table");																								
			// Unlike the other tests this passes a null dimension string and an empty rule list,
			// with the last flag true.
			jobId= TestUtils.doDataIntegrityCheckJob(sdmRequest,null, testCube,false,ruleinfo,true);
			String jobID=String.valueOf(jobId);
			JobData jobData = TestUtils.findJob(jobId);
			assertEquals("SUCCESS", jobData.getJobStatus());
			assertEquals("PARTIALLY_COMPLETE", jobData.getAppLevelStatus());
			String errorPath=DDL_ROOT_DIR+CUBE_INTEGRITY_CHECK+"\\"+ERROR+"\\"+jobID;												//path Of error Directory
			List dimensionList=getErrorDimension( new File(errorPath) );
			Iterator iterator=dimensionList.iterator();
			while(iterator.hasNext()){
			String dimName=(String)iterator.next();
			if(dimName.equalsIgnoreCase(props.getProperty("fact.has.empty.fact.id.file")))   // checking  a perticular dimension ErrorFile
			{
				verifyEndResults(dimName, props.getProperty("fact.has.empty.fact.id.file"));
				TreeSet set=  getErrorIntKey(errorPath+"\\"+dimName);			// getErrorFile
				verifyEndResults(set.toString(), props.getProperty("fact.has.empty.fact.id"));   // cmp key with the  expected key
				}
			}
			TestUtils.printJobEvents(jobId);
	}catch (Exception e) {
		log.error("Got an unexpected exception", e);
		fail("error in testDataIntegrityFailed " + e.getMessage());
		return;
	}finally{
		if(testCube !=null){
			TestCubeProvider.removeCube(sdmRequest, testCube);
			testCube=null;
		}

	}
	}
	
	/**
	 * Runs with the sys-id check turned off for each listed dimension and expects both statuses
	 * SUCCESS and no error files.
	 */
	public void testDataIntegrityCompleted() throws Exception{
		try{
			String missingDimension=props.getProperty("foreignKey.completed.status");			// selecting mutliple dimension to test .
			StringBuffer buffer=new StringBuffer();
			buffer.append(missingDimension);
			List<DataIntegrityJobRuleInfo> ruleinfo= new ArrayList<DataIntegrityJobRuleInfo>();
			for(String dim:buffer.toString().split(","))
			{
				DataIntegrityJobRuleInfo rule= new DataIntegrityJobRuleInfo();
				rule.setDimensionName(dim);
				rule.setCheckFactDimSysIdNotInDimensionEnable(false);
				ruleinfo.add(rule);
			}
			jobId= TestUtils.doDataIntegrityCheckJob(sdmRequest, buffer.toString(), testCube,true,ruleinfo,false);
			String jobID=String.valueOf(jobId);
			JobData jobData = TestUtils.findJob(jobId);
			assertEquals("SUCCESS", jobData.getJobStatus());
			assertEquals("SUCCESS", jobData.getAppLevelStatus());
			String errorPath=DDL_ROOT_DIR+CUBE_INTEGRITY_CHECK+"\\"+ERROR+"\\"+jobID; // getting the Path Of ErrorDirectory
			// A missing error folder gives an empty list, so it passes the same way as an empty
			// folder.
			List dimensionList=getErrorDimension( new File(errorPath) );   // getErrorDimension
			verifyEndResults(dimensionList);    // verifying that the ErrorDir Is empty
			TestUtils.printJobEvents(jobId);
	}catch (Exception e) {
		log.error("Got an unexpected exception", e);
		fail("error in testDataIntegrityCompleted  " + e.getMessage());
		return;
	}finally{
		if(testCube !=null){
			TestCubeProvider.removeCube(sdmRequest, testCube);
			testCube=null;
		}

}
	}
	/**
	 * Must run after CUBE_DATA_LOCATION is set; loads the cube named CubeIntegrity from that
	 * folder for the current request.
	 */
	public TestCube getProcessedCube() throws Exception {
		return TestCubeProvider.loadCube(sdmRequest, CUBE_DATA_LOCATION, CUBE_INTEGRITY_CHECK);
	}

	/*
	 * To get Dimension Name
	 * @param Path Of the Directory
	 * @return ErrorFiles name from the Error Directory
	 */
	public List getErrorDimension(File path)
	{
		// listFiles returns null when the path is not a readable directory, e.g. when the job
		// wrote no error folder; that case and an empty folder both give an empty list.
		File[] files=path.listFiles();
		List list=new ArrayList();
		if(files!=null && files.length > 0){
			for(int i=0;i< files.length;i++)
			{
				// Only the bare file name is kept; callers rebuild the full path from errorPath.
				list.add(files[i].getName());
			}
		}
		return list;

	}

	/*
	 * to get errorData present In the
	 * @param file
	 * @return TreeSet	 *
	 */
public TreeSet<Integer>  getErrorKey(String file) throws IOException
{
	// Parses keys written in square brackets: on each non-blank line the text between the first [
	// and the first ] is split on commas, trimmed and parsed, so "keys [12, 5,7]" adds 5, 7 and
	// 12. The sorted set drops duplicates across lines.
	TreeSet<Integer> treeSet=new  TreeSet<Integer>();
	BufferedReader br=null;
	try
	{
	 br=new BufferedReader(new FileReader(file));
		String buffer=br.readLine();
		while(buffer!=null){
			// Blank lines are skipped before the bracket search.
			if(buffer.equals("")){
				buffer=br.readLine();
				continue;}
			// A line with no ] or with ] before [ throws StringIndexOutOfBoundsException, and a
			// non-number between commas throws NumberFormatException; either one aborts the
			// calling test through its catch block.
			String keyString = buffer.substring(buffer.indexOf("[")+1,buffer.indexOf("]"));
			String [] keys = StringUtils.commaDelimitedListToStringArray(keyString);
			for(String key : keys){
			treeSet.add(Integer.valueOf(key.trim()));
			}
			buffer=br.readLine();
		}
	}
	finally {
			// Closes the reader even when parsing throws.
			if(br!=null)
			br.close();
	}
	return treeSet;
}


/**
 * Collects every run of decimal digits on each non-blank line as a key, whatever the text around
 * it: "id 42, parent 7" adds 7 and 42. Digits inside names or labels are collected too, and a run
 * beyond the int range throws NumberFormatException.
 */
private static TreeSet<Integer> getErrorIntKey(String file) throws IOException
{
	TreeSet<Integer> treeSet=new  TreeSet<Integer>();
	BufferedReader br=null;
	try{
		br=new BufferedReader(new FileReader(file));
		String buffer=br.readLine();
		while(buffer!=null){
			if(buffer.equals("")){
				buffer=br.readLine();
				continue;}
			// \d+ matches whole digit runs, so 123 counts as one key, not three.
			Pattern intsOnly=Pattern.compile("\\d+");
			Matcher makeMatch=intsOnly.matcher(buffer.toString());
			while(makeMatch.find()){
				treeSet.add(Integer.valueOf(makeMatch.group()));

			}
			buffer=br.readLine();

		}
	}finally{
		if(br!=null){
			br.close();
		}
	}
	return treeSet;
}

	/**
	 * Compares the printed set with the expected property text exactly; "[3,9]" does not match
	 * "[3, 9]", and a missing property (null) never matches, so the test fails.
	 */
	private void verifyEndResults(String set,String fileKeys) {
        if (!set.equals(fileKeys)) {
            fail("Test Case Failed as Expected Data is not matched .expected keys="+fileKeys+" Actual Keys"+set);
        }
    }
	/**
	 * Fails when any name is present; used where the job is expected to write no error files.
	 */
	private void verifyEndResults(List list){

		if(list.size()!=0){
			fail("Test Case Failed as ErrorFiles Are Present in the ErrorDirectory"+list.toString());
		  }

	}

	/**
	 * Removes the cube only if a test left it set; the tests' own finally blocks normally clear it
	 * first.
	 */
	public void tearDown() throws Exception {
        if (testCube != null) {
            TestCubeProvider.removeCube(sdmRequest, testCube);
            
        }
    }

	/**
	 * Builds a suite from every public test method; JUnit 3 runs each on a fresh instance with
	 * setUp and tearDown around it.
	 */
	public static Test suite() {
		TestSuite testsuit = new TestSuite(DataIntegrityCheckJobTest.class);
		return testsuit;
	}
	/**
	 * Builds a new JdbcTemplate on each call over a single-connection data source for the cube's
	 * JDBC info; testCube must already be loaded, since its id selects the configuration.
	 */
	private JdbcTemplate getJdbcTemplate()
	{
		CubeConfiguration cubeConfiguration = CubeHelper.getCubeConfig(testCube.getCubeId());
        CubeDataSourceService dsService = CubeDataSourceServiceProvider.getCubeDataSourceService();
        JdbcInfo cubeJdbcInfo = cubeConfiguration.getCubeDatabaseJdbcInfo();
        DataSource scDS = dsService.getSingleConnectionDataSource(cubeJdbcInfo);
        JdbcTemplate jdbcQuery=new JdbcTemplate(scDS);
       return jdbcQuery;
	}

}
