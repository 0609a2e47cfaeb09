/*
 * Integration tests that load a scenario cube from files under the integration test folder, feed
 * the rules in that scenario's feedback.xml into the rules service, apply them with a chosen
 * RuleInfoStruct, and compare a configured SQL query's result with an expected flat XML dataset.
 * setUp fills the shared properties and the static data location before each test, and every test
 * reads its validation query and cube-id placeholder from those properties. Each test creates its
 * own cube and attempts to remove it in a finally block, so no cube state is carried from one test
 * to the next. Two further tests drive scenario 1 through publish, import and online-feedback jobs
 * and check the database that the job creates.
 */
package com.melnenix.spendmanager.components.test.integration;

import com.fendano.Utility.EPASSConfig;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DataEnrichmentDaoProvider;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.sdm.SdmRulesDao;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.sdm.SdmRulesService;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.PrepareOnlineFeedbackRulesService;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.PrepareOnlineFeedbackRulesServiceProvider;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.ImportPublishedCubeRequest;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.PrepareOnlineFeedbackRulesRequest;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.ProcessOnlineFeedbackRequest;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.RuleInfoStruct;
import com.melnenix.spendmanager.components.publishing.spi.CubePublishingRequestData;
import com.melnenix.spendmanager.components.publishing.spi.registration.RegisterPublishedCubeRequest;
import com.melnenix.spendmanager.components.test.TestUtils;
import com.melnenix.spendmanager.framework.unittest.BasicTestUtils;
import com.melnenix.spendmanager.framework.unittest.ServerTestCase;
import com.melnenix.spendmanager.framework.unittest.TestCube;
import com.melnenix.spendmanager.framework.unittest.TestCubeProvider;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.util.Properties;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;
import org.dbunit.Assertion;
import org.dbunit.database.DatabaseConnection;
import org.dbunit.database.IDatabaseConnection;
import org.dbunit.dataset.IDataSet;
import org.dbunit.dataset.ITable;
import org.dbunit.dataset.xml.FlatXmlDataSet;

public class IntegrationJobProcessorTest extends ServerTestCase {
  /**
   * Logger shared by every test. Each caught exception is logged here with its stack trace before
   * the test is failed, because fail only carries the exception's string form.
   */
  private static final Logger log = Logger.getLogger(IntegrationJobProcessorTest.class);
  
  /**
   * Root folder of the integration data, rebuilt in every setUp from getTestLocationPath().
   * Because it ends in a slash, scenario paths append the folder name directly, e.g. root +
   * "scenario1" + "/feedback.xml" gives <root>/integration/scenario1/feedback.xml. It is static,
   * so every instance sees the value set by the most recent setUp.
   */
  public static String CUBE_DATA_LOCATION = "";
  /**
   * Holds Integration.properties for the current test: the per-scenario validation queries, the
   * cube-id placeholders found in feedback files and the IsRuleApplicationIterative switch. It is
   * null outside setUp/tearDown, so a test body run without setUp throws NullPointerException on
   * its first getProperty.
   */
  Properties properties = null;

  /**
   * JUnit 3 constructor; the name selects which test method this instance runs.
   */
  public IntegrationJobProcessorTest(String arg0) {
    super(arg0);
  }
  
  /**
   * Runs before each test method, recomputing the data location and then reloading
   * Integration.properties from it. The location must be set first because the properties path is
   * built from it.
   */
  @Override
  protected void setUp() {
    try {
      CUBE_DATA_LOCATION = getTestLocationPath() + "/integration/";
      
      // The properties file sits directly in the integration folder, beside the scenario
      // subfolders.
      InputStream in = new BufferedInputStream(new FileInputStream(CUBE_DATA_LOCATION + "/Integration.properties"));
      properties = new Properties();
      properties.load(in);
    }
    catch (Exception e) {
      log.error("Tests misconfigured. Cannot load test configuration Integration.properties", e);
      // fail throws AssertionFailedError out of setUp, so the test is reported with the loader's
      // message and its body never runs with properties unset.
      fail("fail during reading property file in setUp(): " +e.getMessage());
    }
  }

  /**
   * Runs after each test body; clearing properties makes every test depend on the load done by its
   * own setUp.
   */
  protected void tearDown() {
    properties = null;
  }

  /**
   * Builds the suite by reflection over this class: JUnit 3 adds every public no-argument method
   * whose name starts with test. The verifyResult and getConnection helpers do not match that
   * pattern and are never run as tests.
   */
  public static Test suite() {
    TestSuite testsuit = new TestSuite(IntegrationJobProcessorTest.class);
    return testsuit;
  }

  /**
   * Scenario 1 applies the feedback rules with only the add rule type enabled and checks the
   * resulting Dimension table. Its steps form the pattern shared by the scenario tests below: load
   * cube, retarget feedback, load rules through the DAO, apply, verify, remove cube.
   */
  public void testScenarioOne() {
    // Declared outside the try so the finally block can reach it. It is still null there if
    // loadCube throws.
    TestCube testCube = null;
    
    // File name and rule type are passed unchanged to loadRules. The online-feedback tests join
    // the same two strings into their feedback id.
    String fileName = "Test File Name";
    String ruleType = "Bulk Import";
    String query  = properties.getProperty("SCENARIO1_QUERY"); // This is the query used to validate the Cube build
    
    try {
      // Creates a fresh cube from the scenario1 folder. Its id differs from the one written in
      // feedback.xml, hence the rewrite below.
      testCube = TestCubeProvider.loadCube(sdmRequest, CUBE_DATA_LOCATION, "scenario1");
      
      String feedbackXml = BasicTestUtils.readFile(CUBE_DATA_LOCATION + "scenario1" + "/feedback.xml");
      // Replaces <CubeID>placeholder</CubeID>, with the placeholder read from
      // SCENARIO1_FEEDBACK_CUBEID, by the new cube's id so the rules refer to this cube.
      // replaceAll treats the search text as a regular expression, so metacharacters in the
      // placeholder change what matches. If the property is missing, the pattern searches for the
      // literal text null.
      feedbackXml = feedbackXml.replaceAll("<CubeID>" + properties.getProperty("SCENARIO1_FEEDBACK_CUBEID") + "</CubeID>", "<CubeID>" + testCube.getId() + "</CubeID>");
      
      // The provider's DAO is cast to SdmRulesDao. Any other implementation raises
      // ClassCastException, which the catch below turns into a test failure.
      SdmRulesDao rulesDao = (SdmRulesDao)DataEnrichmentDaoProvider.getRuleDaoImpl();
      // The DAO is initialised with the cube id and given the request's session and the same id as
      // input set. All three settings are in place before loadRules is handed the DAO.
      rulesDao.init(testCube.getId().toString());
      rulesDao.setSessionService(sdmRequest.getSession());
      rulesDao.setInputsetId(testCube.getId());
      SdmRulesService instance = new SdmRulesService();
      // Hands the rewritten XML, the two labels and the configured DAO to the rules service.
      instance.loadRules(feedbackXml, fileName, ruleType, rulesDao);
      
      // Chooses which rules get applied: only the add rule type, given as the string "true",
      // scoped to the cube's id as input set.
      RuleInfoStruct ruleStruct = new RuleInfoStruct();
      ruleStruct.setAddRuleType("true");
      ruleStruct.setInputSetId(testCube.getId());
      
      // Applies the loaded rules through sdmRequest, the request object this class inherits from
      // ServerTestCase.
      TestUtils.applyRules(sdmRequest, ruleStruct);
      
      // Runs SCENARIO1_QUERY against the database named scenario1 and compares it with the
      // Dimension table in scenario1/validation/expectedDataSet.xml.
      verifyResult("scenario1", "Dimension", query, "expectedDataSet.xml");
    }
    catch (Exception e) {
      // Any Exception from the steps above is logged and reported through fail. Assertion failures
      // from verifyResult are Errors rather than Exceptions, so they pass this catch and reach
      // JUnit with their own message.
      log.error("Got an unexpected exception", e);
      fail("An Exception occurred while executing Test testScenarioOne " + e);
    }
    finally {
      // Runs whether the test passed or failed, so cube removal is attempted on every path. A fail
      // here replaces any failure already propagating from the try block.
      try {
        TestCubeProvider.removeCube(sdmRequest, testCube); 
      }
      catch (Exception e) {
        log.error("Could not remove the cube for testScenarioOne due to an unexpected exception", e);  
        // A failure to remove the cube fails the test even when every check passed.
        fail("An Exception occurred while executing testScenarioOne's removeCube" + e);
      }
    }
    
  }
  
  /**
   * Scenario 2 runs the scenario 1 pipeline on the scenario2 data, with both the add and the move
   * rule types set to "true".
   */
  public void testScenarioTwo() {
    TestCube testCube = null;
    
    String fileName = "Test File Name";
    String ruleType = "Bulk Import";
    String query = properties.getProperty("SCENARIO2_QUERY");
    
    try {
      testCube = TestCubeProvider.loadCube(sdmRequest, CUBE_DATA_LOCATION, "scenario2");
      
      String feedbackXml = BasicTestUtils.readFile(CUBE_DATA_LOCATION + "scenario2" + "/feedback.xml");
      feedbackXml = feedbackXml.replaceAll("<CubeID>" + properties.getProperty("SCENARIO2_FEEDBACK_CUBEID") + "</CubeID>", "<CubeID>" + testCube.getId() + "</CubeID>");
      
      SdmRulesDao rulesDao = (SdmRulesDao)DataEnrichmentDaoProvider.getRuleDaoImpl();
      rulesDao.init(testCube.getId().toString());
      rulesDao.setSessionService(sdmRequest.getSession());
      rulesDao.setInputsetId(testCube.getId());
      SdmRulesService instance = new SdmRulesService();
      instance.loadRules(feedbackXml, fileName, ruleType, rulesDao);
      
      RuleInfoStruct ruleStruct = new RuleInfoStruct();
      ruleStruct.setAddRuleType("true");
      ruleStruct.setInputSetId(testCube.getId());
      // Enabling the move rule type is the only difference from scenario 1's RuleInfoStruct.
      ruleStruct.setMoveRuleType("true");
      
      
      TestUtils.applyRules(sdmRequest, ruleStruct);
      
      verifyResult("scenario2", "Dimension", query, "expectedDataSet.xml");
    }
    catch (Exception e) {
      log.error("Got an unexpected exception", e);
      fail("An Exception occurred while executing testScenarioTwo " + e);
    }
    finally {
      try {
        TestCubeProvider.removeCube(sdmRequest, testCube); 
      }
      catch (Exception e) {
        log.error("Could not remove the cube for testScenarioTwo due to an unexpected exception", e);  
        fail("An Exception occurred while executing testScenarioTwo's removeCube" + e);
      }
    }
  }
  
  /**
   * Scenario 3 enables the add and map rule types, with weight selected and set to "1". Map is set
   * via Boolean.TRUE.toString(), which yields the same "true" string as the literal used for add.
   */
  public void testScenarioThree() {
    TestCube testCube = null;
    
    String fileName = "Test File Name";
    String ruleType = "Bulk Import";
    String query = properties.getProperty("SCENARIO3_QUERY");
    
    try {
      testCube = TestCubeProvider.loadCube(sdmRequest, CUBE_DATA_LOCATION, "scenario3");
      
      String feedbackXml = BasicTestUtils.readFile(CUBE_DATA_LOCATION + "scenario3" + "/feedback.xml");
      feedbackXml = feedbackXml.replaceAll("<CubeID>" + properties.getProperty("SCENARIO3_FEEDBACK_CUBEID") + "</CubeID>", "<CubeID>" + testCube.getId() + "</CubeID>");
      
      SdmRulesDao rulesDao = (SdmRulesDao)DataEnrichmentDaoProvider.getRuleDaoImpl();
      rulesDao.init(testCube.getId().toString());
      rulesDao.setSessionService(sdmRequest.getSession());
      rulesDao.setInputsetId(testCube.getId());
      SdmRulesService instance = new SdmRulesService();
      instance.loadRules(feedbackXml, fileName, ruleType, rulesDao);
      
      RuleInfoStruct ruleStruct = new RuleInfoStruct();
      ruleStruct.setAddRuleType("true");
      ruleStruct.setInputSetId(testCube.getId());
      ruleStruct.setMapRuleType(Boolean.TRUE.toString());
      ruleStruct.setWeightselected(true);
      // Weight is passed as the string "1" and is the only weighting factor flagged selected in
      // this test.
      ruleStruct.setWeight("1");
      
      
      TestUtils.applyRules(sdmRequest, ruleStruct);
      
      verifyResult("scenario3", "Dimension", query, "expectedDataSet.xml");
    }
    catch (Exception e) {
      log.error("Got an unexpected exception", e);
      fail("An Exception occurred while executing testScenarioThree " + e);
    }
    finally {
      try {
        TestCubeProvider.removeCube(sdmRequest, testCube); 
      }
      catch (Exception e) {
        log.error("Could not remove the cube for testScenarioThree due to an unexpected exception", e);  
        fail("An Exception occurred while executing testScenarioThree's removeCube" + e);
      }
    }
  }
  
  /**
   * Scenario 4 uses a RuleInfoStruct identical to scenario 3's. Only the scenario4 cube, feedback
   * file, query and expected data differ.
   */
  public void testScenarioFour(){
    TestCube testCube = null;

    String fileName = "Test File Name";
    String ruleType = "Bulk Import";
    String query = properties.getProperty("SCENARIO4_QUERY");

    try {
      testCube = TestCubeProvider.loadCube(sdmRequest, CUBE_DATA_LOCATION, "scenario4");

      String feedbackXml = BasicTestUtils.readFile(CUBE_DATA_LOCATION + "scenario4" + "/feedback.xml");
      feedbackXml = feedbackXml.replaceAll("<CubeID>" + properties.getProperty("SCENARIO4_FEEDBACK_CUBEID") + "</CubeID>", "<CubeID>" + testCube.getId() + "</CubeID>");

      SdmRulesDao rulesDao = (SdmRulesDao)DataEnrichmentDaoProvider.getRuleDaoImpl();
      rulesDao.init(testCube.getId().toString());
      rulesDao.setSessionService(sdmRequest.getSession());
      rulesDao.setInputsetId(testCube.getId());
      SdmRulesService instance = new SdmRulesService();
      instance.loadRules(feedbackXml, fileName, ruleType, rulesDao);

      RuleInfoStruct ruleStruct = new RuleInfoStruct();
      ruleStruct.setAddRuleType("true");
      ruleStruct.setInputSetId(testCube.getId());
      ruleStruct.setMapRuleType(Boolean.TRUE.toString());
      ruleStruct.setWeightselected(true);
      ruleStruct.setWeight("1");
      
      
      TestUtils.applyRules(sdmRequest, ruleStruct);
      
      verifyResult("scenario4", "Dimension", query, "expectedDataSet.xml");
    }
    catch (Exception e) {
      log.error("Got an unexpected exception", e);
      fail("An Exception occurred while executing testScenarioFour " + e);
    }
    finally {
      try {
        TestCubeProvider.removeCube(sdmRequest, testCube); 
      }
      catch (Exception e) {
        log.error("Could not remove the cube for testScenarioFour due to an unexpected exception", e);  
        fail("An Exception occurred while executing testScenarioFour's removeCube" + e);
      }
    }
  }

  /**
   * Scenario 5 uses the same RuleInfoStruct as scenarios 3 and 4, run on the scenario5 data.
   */
  public void testScenarioFive(){
    TestCube testCube = null;

    String fileName = "Test File Name";
    String ruleType = "Bulk Import";
    String query = properties.getProperty("SCENARIO5_QUERY");

    try {
      testCube = TestCubeProvider.loadCube(sdmRequest, CUBE_DATA_LOCATION, "scenario5");

      String feedbackXml = BasicTestUtils.readFile(CUBE_DATA_LOCATION + "scenario5" + "/feedback.xml");
      feedbackXml = feedbackXml.replaceAll("<CubeID>" + properties.getProperty("SCENARIO5_FEEDBACK_CUBEID") + "</CubeID>", "<CubeID>" + testCube.getId() + "</CubeID>");

      SdmRulesDao rulesDao = (SdmRulesDao)DataEnrichmentDaoProvider.getRuleDaoImpl();
      rulesDao.init(testCube.getId().toString());
      rulesDao.setSessionService(sdmRequest.getSession());
      rulesDao.setInputsetId(testCube.getId());
      SdmRulesService instance = new SdmRulesService();
      instance.loadRules(feedbackXml, fileName, ruleType, rulesDao);

      RuleInfoStruct ruleStruct = new RuleInfoStruct();
      ruleStruct.setAddRuleType("true");
      ruleStruct.setInputSetId(testCube.getId());
      ruleStruct.setMapRuleType(Boolean.TRUE.toString());
      ruleStruct.setWeightselected(true);
      ruleStruct.setWeight("1");
      

      TestUtils.applyRules(sdmRequest, ruleStruct);
      
      verifyResult("scenario5", "Dimension", query, "expectedDataSet.xml");
    }
    catch (Exception e) {
      log.error("Got an unexpected exception", e);
      fail("An Exception occurred while executing testScenarioFive " + e);
    }
    finally {
      try {
        TestCubeProvider.removeCube(sdmRequest, testCube); 
      }
      catch (Exception e) {
        log.error("Could not remove the cube for testScenarioFive due to an unexpected exception", e);  
        fail("An Exception occurred while executing testScenarioFive's removeCube" + e);
      }
    }
  }
  
  
  /**
   * Scenario 7, direct specificity: no add rule type, only map, with the specificity factor
   * selected at "1" and condition "0". The scenario 7 tests share cube data, feedback and query,
   * and differ only in these settings and the expected file.
   */
  public void testScenarioSevenWithDirectSpecificity() {
    TestCube testCube = null;

    String fileName = "Test File Name";
    String ruleType = "Bulk Import";
    String query = properties.getProperty("SCENARIO7_QUERY");

    try {
      testCube = TestCubeProvider.loadCube(sdmRequest, CUBE_DATA_LOCATION, "scenario7");

      String feedbackXml = BasicTestUtils.readFile(CUBE_DATA_LOCATION + "scenario7" + "/feedback.xml");
      // SCENARIO5_FEEDBACK_CUBEID is the placeholder here and in every later scenario test. Each
      // of those feedback files has to carry that same placeholder for the rewrite to take effect.
      feedbackXml = feedbackXml.replaceAll("<CubeID>" + properties.getProperty("SCENARIO5_FEEDBACK_CUBEID") + "</CubeID>", "<CubeID>" + testCube.getId() + "</CubeID>");

      SdmRulesDao rulesDao = (SdmRulesDao)DataEnrichmentDaoProvider.getRuleDaoImpl();
      rulesDao.init(testCube.getId().toString());
      rulesDao.setSessionService(sdmRequest.getSession());
      rulesDao.setInputsetId(testCube.getId());
      SdmRulesService instance = new SdmRulesService();
      instance.loadRules(feedbackXml, fileName, ruleType, rulesDao);

      RuleInfoStruct ruleStruct = new RuleInfoStruct();
      ruleStruct.setInputSetId(testCube.getId());
      ruleStruct.setMapRuleType(Boolean.TRUE.toString());
      ruleStruct.setSpecificityselected(true);
      ruleStruct.setSpecificityselected(true);
      ruleStruct.setSpecificity("1");
      // Condition "0" is what separates this test from the inverse-specificity test, which passes
      // "1" with the same factor value.
      ruleStruct.setSpecificityCond("0");       

      TestUtils.applyRules(sdmRequest, ruleStruct);
      
      verifyResult("scenario7", "Dimension", query, "expectedDataSetForDirectSpecificity.xml");
    }
    catch (Exception e) {
      log.error("Got an unexpected exception", e);
      fail("An Exception occurred while executing testScenarioFive " + e);
    }
    finally {
      try {
        TestCubeProvider.removeCube(sdmRequest, testCube); 
      }
      catch (Exception e) {
        log.error("Could not remove the cube for testScenarioFive due to an unexpected exception", e);  
        fail("An Exception occurred while executing testScenarioSeven's removeCube" + e);
      }
    }
  }
  
  
  /**
   * Scenario 7, inverse specificity: identical to the direct test except for the specificity
   * condition and the expected file.
   */
  public void testScenarioSevenWithInverseSpecificity() {
    TestCube testCube = null;

    String fileName = "Test File Name";
    String ruleType = "Bulk Import";
    String query = properties.getProperty("SCENARIO7_QUERY");

    try {
      testCube = TestCubeProvider.loadCube(sdmRequest, CUBE_DATA_LOCATION, "scenario7");

      String feedbackXml = BasicTestUtils.readFile(CUBE_DATA_LOCATION + "scenario7" + "/feedback.xml");
      feedbackXml = feedbackXml.replaceAll("<CubeID>" + properties.getProperty("SCENARIO5_FEEDBACK_CUBEID") + "</CubeID>", "<CubeID>" + testCube.getId() + "</CubeID>");

      SdmRulesDao rulesDao = (SdmRulesDao)DataEnrichmentDaoProvider.getRuleDaoImpl();
      rulesDao.init(testCube.getId().toString());
      rulesDao.setSessionService(sdmRequest.getSession());
      rulesDao.setInputsetId(testCube.getId());
      SdmRulesService instance = new SdmRulesService();
      instance.loadRules(feedbackXml, fileName, ruleType, rulesDao);

      RuleInfoStruct ruleStruct = new RuleInfoStruct();
      ruleStruct.setInputSetId(testCube.getId());
      ruleStruct.setMapRuleType(Boolean.TRUE.toString());
      ruleStruct.setSpecificityselected(true);
      ruleStruct.setSpecificity("1");
      // Condition "1" pairs with expectedDataSetForInverseSpecificity.xml below.
      ruleStruct.setSpecificityCond("1");           

      TestUtils.applyRules(sdmRequest, ruleStruct);
      
      verifyResult("scenario7", "Dimension", query, "expectedDataSetForInverseSpecificity.xml");
    }
    catch (Exception e) {
      log.error("Got an unexpected exception", e);
      fail("An Exception occurred while executing testScenarioFive " + e);
    }
    finally {
      try {
        TestCubeProvider.removeCube(sdmRequest, testCube); 
      }
      catch (Exception e) {
        log.error("Could not remove the cube for testScenarioFive due to an unexpected exception", e);  
        fail("An Exception occurred while executing testScenarioFive's removeCube" + e);
      }
    }
  }
  
  
  /**
   * Scenario 7 with only the time factor selected, at "1". The time condition picks the strategy
   * named in the comment and the matching expected file.
   */
  public void testScenarioSevenWithMostRecentTimeStrategy() {
    TestCube testCube = null;

    String fileName = "Test File Name";
    String ruleType = "Bulk Import";
    String query = properties.getProperty("SCENARIO7_QUERY");

    try {
      testCube = TestCubeProvider.loadCube(sdmRequest, CUBE_DATA_LOCATION, "scenario7");

      String feedbackXml = BasicTestUtils.readFile(CUBE_DATA_LOCATION + "scenario7" + "/feedback.xml");
      feedbackXml = feedbackXml.replaceAll("<CubeID>" + properties.getProperty("SCENARIO5_FEEDBACK_CUBEID") + "</CubeID>", "<CubeID>" + testCube.getId() + "</CubeID>");

      SdmRulesDao rulesDao = (SdmRulesDao)DataEnrichmentDaoProvider.getRuleDaoImpl();
      rulesDao.init(testCube.getId().toString());
      rulesDao.setSessionService(sdmRequest.getSession());
      rulesDao.setInputsetId(testCube.getId());
      SdmRulesService instance = new SdmRulesService();
      instance.loadRules(feedbackXml, fileName, ruleType, rulesDao);

      RuleInfoStruct ruleStruct = new RuleInfoStruct();
      ruleStruct.setInputSetId(testCube.getId());
      ruleStruct.setMapRuleType(Boolean.TRUE.toString());
      // Unlike the node-depth tests, weight is neither selected nor set here.
      ruleStruct.setTimeselected(true);
      ruleStruct.setTime("1");
      ruleStruct.setTimeCond("0"); //Most Recent    

      TestUtils.applyRules(sdmRequest, ruleStruct);
      
      verifyResult("scenario7", "Dimension", query, "expectedDataSetForMostRecentStrategy.xml");
    }
    catch (Exception e) {
      log.error("Got an unexpected exception", e);
      fail("An Exception occurred while executing testScenarioFive " + e);
    }
    finally {
      try {
        TestCubeProvider.removeCube(sdmRequest, testCube); 
      }
      catch (Exception e) {
        log.error("Could not remove the cube for testScenarioFive due to an unexpected exception", e);  
        fail("An Exception occurred while executing testScenarioFive's removeCube" + e);
      }
    }
  }
  
  
  /**
   * Mirror of the most-recent test, with time condition "1" and
   * expectedDataSetForLeastRecentStrategy.xml.
   */
  public void testScenarioSevenWithLeastRecentTimeStrategy() {
    TestCube testCube = null;

    String fileName = "Test File Name";
    String ruleType = "Bulk Import";
    String query = properties.getProperty("SCENARIO7_QUERY");

    try {
      testCube = TestCubeProvider.loadCube(sdmRequest, CUBE_DATA_LOCATION, "scenario7");

      String feedbackXml = BasicTestUtils.readFile(CUBE_DATA_LOCATION + "scenario7" + "/feedback.xml");
      feedbackXml = feedbackXml.replaceAll("<CubeID>" + properties.getProperty("SCENARIO5_FEEDBACK_CUBEID") + "</CubeID>", "<CubeID>" + testCube.getId() + "</CubeID>");

      SdmRulesDao rulesDao = (SdmRulesDao)DataEnrichmentDaoProvider.getRuleDaoImpl();
      rulesDao.init(testCube.getId().toString());
      rulesDao.setSessionService(sdmRequest.getSession());
      rulesDao.setInputsetId(testCube.getId());
      SdmRulesService instance = new SdmRulesService();
      instance.loadRules(feedbackXml, fileName, ruleType, rulesDao);

      RuleInfoStruct ruleStruct = new RuleInfoStruct();
      ruleStruct.setInputSetId(testCube.getId());
      ruleStruct.setMapRuleType(Boolean.TRUE.toString());
      ruleStruct.setTimeselected(true);
      ruleStruct.setTime("1");
      ruleStruct.setTimeCond("1"); //Least Recent
      
      TestUtils.applyRules(sdmRequest, ruleStruct);
      
      verifyResult("scenario7", "Dimension", query, "expectedDataSetForLeastRecentStrategy.xml");
    }
    catch (Exception e) {
      log.error("Got an unexpected exception", e);
      fail("An Exception occurred while executing testScenarioFive " + e);
    }
    finally {
      try {
        TestCubeProvider.removeCube(sdmRequest, testCube); 
      }
      catch (Exception e) {
        log.error("Could not remove the cube for testScenarioFive due to an unexpected exception", e);  
        fail("An Exception occurred while executing testScenarioFive's removeCube" + e);
      }
    }
  }


  /**
   * Scenario 7 with node depth and weight both selected. The two factor strings sum to 1.0 (0.2 +
   * 0.8), and condition "0" pairs with expectedDataSetForNodeDepthDirectStrategy.xml.
   */
  public void testScenarioSevenWithNodeDepthDirectStrategy() {
    TestCube testCube = null;

    String fileName = "Test File Name";
    String ruleType = "Bulk Import";
    String query = properties.getProperty("SCENARIO7_QUERY");

    try {
      testCube = TestCubeProvider.loadCube(sdmRequest, CUBE_DATA_LOCATION, "scenario7");

      String feedbackXml = BasicTestUtils.readFile(CUBE_DATA_LOCATION + "scenario7" + "/feedback.xml");
      feedbackXml = feedbackXml.replaceAll("<CubeID>" + properties.getProperty("SCENARIO5_FEEDBACK_CUBEID") + "</CubeID>", "<CubeID>" + testCube.getId() + "</CubeID>");

      SdmRulesDao rulesDao = (SdmRulesDao)DataEnrichmentDaoProvider.getRuleDaoImpl();
      rulesDao.init(testCube.getId().toString());
      rulesDao.setSessionService(sdmRequest.getSession());
      rulesDao.setInputsetId(testCube.getId());
      SdmRulesService instance = new SdmRulesService();
      instance.loadRules(feedbackXml, fileName, ruleType, rulesDao);

      RuleInfoStruct ruleStruct = new RuleInfoStruct();
      ruleStruct.setInputSetId(testCube.getId());
      ruleStruct.setMapRuleType(Boolean.TRUE.toString());
      ruleStruct.setAddNodeDepthselected(true);
      ruleStruct.setWeightselected(true);
      ruleStruct.setWeight("0.2");
      ruleStruct.setAddNodeDepth("0.8");
      ruleStruct.setAddNodeDepthCond("0"); //Direct Strategy
      
      TestUtils.applyRules(sdmRequest, ruleStruct);
      
      verifyResult("scenario7", "Dimension", query, "expectedDataSetForNodeDepthDirectStrategy.xml");
    }
    catch (Exception e) {
      log.error("Got an unexpected exception", e);
      fail("An Exception occurred while executing testScenarioFive " + e);
    }
    finally {
      try {
        TestCubeProvider.removeCube(sdmRequest, testCube); 
      }
      catch (Exception e) {
        log.error("Could not remove the cube for testScenarioFive due to an unexpected exception", e);  
        fail("An Exception occurred while executing testScenarioFive's removeCube" + e);
      }
    }
  }

  /**
   * Scenario 11 uses the map rule type with node depth and weight selected and all four factor
   * values given. They add up to 1.0 (0.99 + 0.0099 + 0.0001 + 0.0).
   */
  public void testScenarioElevenWithNodeDepthDirectStrategy() {
    TestCube testCube = null;

    String fileName = "Test File Name";
    String ruleType = "Bulk Import";
    String query = properties.getProperty("SCENARIO11_QUERY");

    try {
      testCube = TestCubeProvider.loadCube(sdmRequest, CUBE_DATA_LOCATION, "scenario11");

      String feedbackXml = BasicTestUtils.readFile(CUBE_DATA_LOCATION + "scenario11" + "/feedback.xml");
      feedbackXml = feedbackXml.replaceAll("<CubeID>" + properties.getProperty("SCENARIO5_FEEDBACK_CUBEID") + "</CubeID>", "<CubeID>" + testCube.getId() + "</CubeID>");

      SdmRulesDao rulesDao = (SdmRulesDao)DataEnrichmentDaoProvider.getRuleDaoImpl();
      rulesDao.init(testCube.getId().toString());
      rulesDao.setSessionService(sdmRequest.getSession());
      rulesDao.setInputsetId(testCube.getId());
      SdmRulesService instance = new SdmRulesService();
      instance.loadRules(feedbackXml, fileName, ruleType, rulesDao);

      RuleInfoStruct ruleStruct = new RuleInfoStruct();
      ruleStruct.setInputSetId(testCube.getId());
      ruleStruct.setMapRuleType(Boolean.TRUE.toString());
      ruleStruct.setAddNodeDepthselected(true);
      ruleStruct.setWeightselected(true);
      ruleStruct.setWeight("0.99");
      ruleStruct.setAddNodeDepth("0.0099");
      ruleStruct.setAddNodeDepthCond("0"); //Direct Strategy
      // Time and specificity values are set without their selected flags, unlike weight and node
      // depth.
      ruleStruct.setTime("0.0001");
      ruleStruct.setSpecificity("0.0");
      
      TestUtils.applyRules(sdmRequest, ruleStruct);
      
      verifyResult("scenario11", "Dimension", query, "expectedResults.xml");
    }
    catch (Exception e) {
      log.error("Got an unexpected exception", e);
      fail("An Exception occurred while executing testScenarioFive " + e);
    }
    finally {
      try {
        TestCubeProvider.removeCube(sdmRequest, testCube); 
      }
      catch (Exception e) {
        log.error("Could not remove the cube for testScenarioFive due to an unexpected exception", e);  
        fail("An Exception occurred while executing testScenarioFive's removeCube" + e);
      }
    }
  }
  
  /**
   * Scenario 12 uses the same four factors with another split: 0.7 + 0.2 + 0.07 + 0.03 = 1.0. Only
   * node depth and weight are flagged selected, and no node depth condition is set.
   */
  public void testScenario12() {
    TestCube testCube = null;

    String fileName = "Test File Name";
    String ruleType = "Bulk Import";
    String query = properties.getProperty("SCENARIO12_QUERY");

    try {
      testCube = TestCubeProvider.loadCube(sdmRequest, CUBE_DATA_LOCATION, "scenario12");

      String feedbackXml = BasicTestUtils.readFile(CUBE_DATA_LOCATION + "scenario12" + "/feedback.xml");
      feedbackXml = feedbackXml.replaceAll("<CubeID>" + properties.getProperty("SCENARIO5_FEEDBACK_CUBEID") + "</CubeID>", "<CubeID>" + testCube.getId() + "</CubeID>");

      SdmRulesDao rulesDao = (SdmRulesDao)DataEnrichmentDaoProvider.getRuleDaoImpl();
      rulesDao.init(testCube.getId().toString());
      rulesDao.setSessionService(sdmRequest.getSession());
      rulesDao.setInputsetId(testCube.getId());
      SdmRulesService instance = new SdmRulesService();
      instance.loadRules(feedbackXml, fileName, ruleType, rulesDao);

      RuleInfoStruct ruleStruct = new RuleInfoStruct();
      ruleStruct.setInputSetId(testCube.getId());
      ruleStruct.setMapRuleType(Boolean.TRUE.toString());
      ruleStruct.setAddNodeDepthselected(true);
      ruleStruct.setWeightselected(true);
      ruleStruct.setWeight("0.7");
      ruleStruct.setSpecificity("0.2");
      ruleStruct.setAddNodeDepth("0.07");
      ruleStruct.setTime("0.03");
      
      TestUtils.applyRules(sdmRequest, ruleStruct);
      
      verifyResult("scenario12", "Dimension", query, "expectedResults.xml");
    }
    catch (Exception e) {
      log.error("Got an unexpected exception", e);
      fail("An Exception occurred while executing testScenarioFive " + e);
    }
    finally {
      try {
        TestCubeProvider.removeCube(sdmRequest, testCube); 
      }
      catch (Exception e) {
        log.error("Could not remove the cube for testScenarioFive due to an unexpected exception", e);  
        fail("An Exception occurred while executing testScenarioFive's removeCube" + e);
      }
    }
  }
  
  

  /**
   * Node depth test with the same 0.2/0.8 split as the direct-strategy test. Only the condition
   * value and the expected file change.
   */
  public void testScenarioSevenWithNodeDepthInverseStrategy() {
    TestCube testCube = null;

    String fileName = "Test File Name";
    String ruleType = "Bulk Import";
    String query = properties.getProperty("SCENARIO7_QUERY");

    try {
      testCube = TestCubeProvider.loadCube(sdmRequest, CUBE_DATA_LOCATION, "scenario7");

      String feedbackXml = BasicTestUtils.readFile(CUBE_DATA_LOCATION + "scenario7" + "/feedback.xml");
      feedbackXml = feedbackXml.replaceAll("<CubeID>" + properties.getProperty("SCENARIO5_FEEDBACK_CUBEID") + "</CubeID>", "<CubeID>" + testCube.getId() + "</CubeID>");

      SdmRulesDao rulesDao = (SdmRulesDao)DataEnrichmentDaoProvider.getRuleDaoImpl();
      rulesDao.init(testCube.getId().toString());
      rulesDao.setSessionService(sdmRequest.getSession());
      rulesDao.setInputsetId(testCube.getId());
      SdmRulesService instance = new SdmRulesService();
      instance.loadRules(feedbackXml, fileName, ruleType, rulesDao);

      RuleInfoStruct ruleStruct = new RuleInfoStruct();
      ruleStruct.setInputSetId(testCube.getId());
      ruleStruct.setMapRuleType(Boolean.TRUE.toString());
      ruleStruct.setAddNodeDepthselected(true);
      ruleStruct.setWeightselected(true);
      ruleStruct.setWeight("0.2");
      ruleStruct.setAddNodeDepth("0.8");
      ruleStruct.setAddNodeDepthCond("1"); //Inverse Strategy
      
      TestUtils.applyRules(sdmRequest, ruleStruct);
      
      verifyResult("scenario7", "Dimension", query, "expectedDataSetForNodeDepthInverseStrategy.xml");
    }
    catch (Exception e) {
      log.error("Got an unexpected exception", e);
      fail("An Exception occurred while executing testScenarioFive " + e);
    }
    finally {
      try {
        TestCubeProvider.removeCube(sdmRequest, testCube); 
      }
      catch (Exception e) {
        log.error("Could not remove the cube for testScenarioFive due to an unexpected exception", e);  
        fail("An Exception occurred while executing testScenarioFive's removeCube" + e);
      }
    }
  }
  
  /**
   * Scenario 8 uses the map rule type with weight "1" and no add rule type, checked against
   * scenario8's expectedDataSet.xml.
   */
  public void testScenarioEight(){
    TestCube testCube = null;

    String fileName = "Test File Name";
    String ruleType = "Bulk Import";
    String query = properties.getProperty("SCENARIO8_QUERY");

    try {
      testCube = TestCubeProvider.loadCube(sdmRequest, CUBE_DATA_LOCATION, "scenario8");

      String feedbackXml = BasicTestUtils.readFile(CUBE_DATA_LOCATION + "scenario8" + "/feedback.xml");
      feedbackXml = feedbackXml.replaceAll("<CubeID>" + properties.getProperty("SCENARIO5_FEEDBACK_CUBEID") + "</CubeID>", "<CubeID>" + testCube.getId() + "</CubeID>");

      SdmRulesDao rulesDao = (SdmRulesDao)DataEnrichmentDaoProvider.getRuleDaoImpl();
      rulesDao.init(testCube.getId().toString());
      rulesDao.setSessionService(sdmRequest.getSession());
      rulesDao.setInputsetId(testCube.getId());
      SdmRulesService instance = new SdmRulesService();
      instance.loadRules(feedbackXml, fileName, ruleType, rulesDao);

      RuleInfoStruct ruleStruct = new RuleInfoStruct();
      ruleStruct.setInputSetId(testCube.getId());
      ruleStruct.setMapRuleType(Boolean.TRUE.toString());
      ruleStruct.setWeightselected(true);        
      ruleStruct.setWeight("1");
      
      TestUtils.applyRules(sdmRequest, ruleStruct);
      
      verifyResult("scenario8", "Dimension", query, "expectedDataSet.xml");
    }
    catch (Exception e) {
      log.error("Got an unexpected exception", e);
      fail("An Exception occurred while executing testScenarioEight " + e);
    }
    finally {
      try {
        TestCubeProvider.removeCube(sdmRequest, testCube); 
      }
      catch (Exception e) {
        log.error("Could not remove the cube for testScenarioFive due to an unexpected exception", e);  
        fail("An Exception occurred while executing testScenarioSix's removeCube" + e);
      }
    }
  }
  
  /**
   * Scenario 9 has the same rule settings as scenario 8. The expected file depends on the
   * iterative switch in Integration.properties.
   */
  public void testScenarioNine(){
    TestCube testCube = null;

    String fileName = "Test File Name";
    String ruleType = "Bulk Import";
    String query = properties.getProperty("SCENARIO9_QUERY");

    try {
      testCube = TestCubeProvider.loadCube(sdmRequest, CUBE_DATA_LOCATION, "scenario9");

      String feedbackXml = BasicTestUtils.readFile(CUBE_DATA_LOCATION + "scenario9" + "/feedback.xml");
      feedbackXml = feedbackXml.replaceAll("<CubeID>" + properties.getProperty("SCENARIO5_FEEDBACK_CUBEID") + "</CubeID>", "<CubeID>" + testCube.getId() + "</CubeID>");

      SdmRulesDao rulesDao = (SdmRulesDao)DataEnrichmentDaoProvider.getRuleDaoImpl();
      rulesDao.init(testCube.getId().toString());
      rulesDao.setSessionService(sdmRequest.getSession());
      rulesDao.setInputsetId(testCube.getId());
      SdmRulesService instance = new SdmRulesService();
      instance.loadRules(feedbackXml, fileName, ruleType, rulesDao);

      RuleInfoStruct ruleStruct = new RuleInfoStruct();
      ruleStruct.setInputSetId(testCube.getId());
      ruleStruct.setMapRuleType(Boolean.TRUE.toString());
      ruleStruct.setWeightselected(true);        
      ruleStruct.setWeight("1");
      
      TestUtils.applyRules(sdmRequest, ruleStruct);
      
      // If IsRuleApplicationIterative is absent, getProperty returns null and equalsIgnoreCase
      // throws NullPointerException, which the catch reports as a failure. Any casing of "true"
      // selects expectedDataSetIterative.xml; every other value keeps expectedDataSet.xml.
      String isIterative = properties.getProperty("IsRuleApplicationIterative");
      String expectedResultsFileName = "expectedDataSet.xml";
      if(isIterative.equalsIgnoreCase("true")){
        expectedResultsFileName = "expectedDataSetIterative.xml";
      }
      
      verifyResult("scenario9", "Dimension", query, expectedResultsFileName);
    }
    catch (Exception e) {
      log.error("Got an unexpected exception", e);
      fail("An Exception occurred while executing testScenarioEight " + e);
    }
    finally {
      try {
        TestCubeProvider.removeCube(sdmRequest, testCube); 
      }
      catch (Exception e) {
        log.error("Could not remove the cube for testScenarioFive due to an unexpected exception", e);  
        fail("An Exception occurred while executing testScenarioNine's removeCube" + e);
      }
    }
  }
  
  /**
   * Scenario 10 uses the rule settings of scenarios 8 and 9, with the same iterative switch
   * choosing the expected file.
   */
  public void testScenarioTen(){
    TestCube testCube = null;

    String fileName = "Test File Name";
    String ruleType = "Bulk Import";
    String query = properties.getProperty("SCENARIO10_QUERY");

    try {
      testCube = TestCubeProvider.loadCube(sdmRequest, CUBE_DATA_LOCATION, "scenario10");

      String feedbackXml = BasicTestUtils.readFile(CUBE_DATA_LOCATION + "scenario10" + "/feedback.xml");
      feedbackXml = feedbackXml.replaceAll("<CubeID>" + properties.getProperty("SCENARIO5_FEEDBACK_CUBEID") + "</CubeID>", "<CubeID>" + testCube.getId() + "</CubeID>");

      SdmRulesDao rulesDao = (SdmRulesDao)DataEnrichmentDaoProvider.getRuleDaoImpl();
      rulesDao.init(testCube.getId().toString());
      rulesDao.setSessionService(sdmRequest.getSession());
      rulesDao.setInputsetId(testCube.getId());
      SdmRulesService instance = new SdmRulesService();
      instance.loadRules(feedbackXml, fileName, ruleType, rulesDao);

      RuleInfoStruct ruleStruct = new RuleInfoStruct();
      ruleStruct.setInputSetId(testCube.getId());
      ruleStruct.setMapRuleType(Boolean.TRUE.toString());
      ruleStruct.setWeightselected(true);        
      ruleStruct.setWeight("1");
      
      TestUtils.applyRules(sdmRequest, ruleStruct);
      
      String isIterative = properties.getProperty("IsRuleApplicationIterative");
      String expectedResultsFileName = "expectedDataSet.xml";
      if(isIterative.equalsIgnoreCase("true")){
        expectedResultsFileName = "expectedDataSetIterative.xml";
      }
      
      verifyResult("scenario10", "Dimension", query, expectedResultsFileName);
    }
    catch (Exception e) {
      log.error("Got an unexpected exception", e);
      fail("An Exception occurred while executing testScenarioEight " + e);
    }
    finally {
      try {
        TestCubeProvider.removeCube(sdmRequest, testCube); 
      }
      catch (Exception e) {
        log.error("Could not remove the cube for testScenarioFive due to an unexpected exception", e);  
        fail("An Exception occurred while executing testScenarioTen's removeCube" + e);
      }
    }
  }
  
  /**
   * Short form for the scenario tests. The scenario folder name also names the database queried,
   * so scenario1 data is checked in a database called scenario1.
   */
  public void verifyResult(String scenario, String dimName, String query, String expectedDataSetFileName) throws Exception {
    verifyResult(scenario, scenario, dimName, query, expectedDataSetFileName);
  }
  
  public void verifyResult(String scenario, String dbName, String dimName, String query, String expectedDataSetFileName) throws Exception {
    // In a flat XML dataset each element name is a table name, so the file must hold Dimension
    // rows. getTable throws for a name the dataset does not contain.
    IDataSet expectedDataSet = new FlatXmlDataSet(new File(CUBE_DATA_LOCATION + scenario + "/validation/" + expectedDataSetFileName));
    
    ITable expectedTable = expectedDataSet.getTable(dimName);
    // The query result is wrapped as a table labelled RESULT_NAME. Each call opens a new
    // connection through getConnection.
    ITable actualTable = getConnection(dbName).createQueryTable("RESULT_NAME", query);
    
    // DbUnit compares row count, columns and each cell value row by row, throwing an assertion
    // error at the first difference. Row order must therefore match between the query result and
    // the XML.
    Assertion.assertEquals(expectedTable, actualTable); 
  }
  
  /**
   * Runs scenario 1 as a single online-feedback job. The cube is first published, then one request
   * bundles import of the published database, rule preparation from feedback.xml, rule
   * application, republishing and registration. The result is checked in the database that the job
   * reports as created.
   */
  public void testScenarioOne_ApplyOnlineFeedback() throws Exception {
      TestCube testCube = null;
      
      String fileName = "Test File Name";
      String ruleType = "Bulk Import";
      String query  = properties.getProperty("SCENARIO1_QUERY"); // This is the query used to validate the Cube build
      
      try {
        testCube = TestCubeProvider.loadCube(sdmRequest, CUBE_DATA_LOCATION, "scenario1");
        
        // Publishes the loaded cube and reads the destination database name from the publish job's
        // properties. That name becomes the import step's source database.
        Integer publishJobId = TestUtils.publishCube(sdmRequest, testCube.getCubeId());
        String publishedDbName = TestUtils.getJobProperty(publishJobId, CubePublishingRequestData.DESTINATION_CUBE_DB_NAME, false);
        
        ImportPublishedCubeRequest importPublishedCubeRequest = new ImportPublishedCubeRequest();
        importPublishedCubeRequest.setSourceDbName(publishedDbName);
        importPublishedCubeRequest.setUserId(sdmRequest.getUserId());
        importPublishedCubeRequest.setAcobjId(testCube.getAcobjId());
        
        PrepareOnlineFeedbackRulesRequest prepareRulesRequest = new PrepareOnlineFeedbackRulesRequest();
        // Preparation acquires the cube lock and does not release it. The register request below
        // releases it without acquiring, so only the first and last steps touch the lock as
        // configured here.
        prepareRulesRequest.setAcquireCubeLock(true);
        prepareRulesRequest.setReleaseCubeLock(false);
        prepareRulesRequest.setSourceDatasetId("sourceDatasetId");
        // Target cube id and the apply request's input set id are both null because the cube is
        // imported inside this same job, so no id exists yet when the request is built.
        prepareRulesRequest.setTargetCubeId(null);
        prepareRulesRequest.setUserId(sdmRequest.getUserId());
        
        String filename = CUBE_DATA_LOCATION + "scenario1" + "/feedback.xml";
        String testCubeId = properties.getProperty("SCENARIO1_FEEDBACK_CUBEID");
        
        
        // Semicolon-joined feedback id, e.g.
        // <root>/integration/scenario1/feedback.xml;<SCENARIO1_FEEDBACK_CUBEID value>;Test File
        // Name;Bulk Import. Unlike the scenario tests, the file is not read or rewritten here;
        // path, placeholder, label and rule type travel as one string.
        final String feedbackId = filename + ";" + testCubeId + ";" + fileName + ";" + ruleType;
        
        
        prepareRulesRequest.setSourceFeedbackRuleSetId(feedbackId);
        
        
        RuleInfoStruct ruleStruct = new RuleInfoStruct();
        ruleStruct.setAddRuleType("true");
        ruleStruct.setInputSetId(null);
        
        // Publish request built with a null cube id and both flags false. Its destination database
        // name is reused below so that the register step names the database this publish writes.
        CubePublishingRequestData publishCubeRequest = TestUtils.buildCubePublishRequest(null, false, false);
        
        RegisterPublishedCubeRequest registerCubeRequest = new RegisterPublishedCubeRequest();
        registerCubeRequest.setUserId(sdmRequest.getUserId());
        registerCubeRequest.setOriginalCubeId("ORIGINAL_CUBE_ID_123");
        registerCubeRequest.setDbName(publishCubeRequest.getDestinationCubeDbName());
        registerCubeRequest.setAcquireCubeLock(false);
        registerCubeRequest.setReleaseCubeLock(true);
        
        ProcessOnlineFeedbackRequest onlineFeedbackRqst = new ProcessOnlineFeedbackRequest();
        onlineFeedbackRqst.setUserId(sdmRequest.getUserId());
        onlineFeedbackRqst.setImportCubeRequest(importPublishedCubeRequest);
        onlineFeedbackRqst.setPrepareRulesRequest(prepareRulesRequest);
        onlineFeedbackRqst.setApplyRulesRequest(ruleStruct);
        onlineFeedbackRqst.setPublishCubeRequest(publishCubeRequest);
        onlineFeedbackRqst.setRegisterCubeRequest(registerCubeRequest);
        
        // Runs the bundled job and returns its id, from which the created database name is read.
        // assertNotNull fails the test if the job recorded no name.
        Integer jobId = TestUtils.applyOnlineFeedback(sdmRequest, onlineFeedbackRqst);
        
        String importedDbName = TestUtils.getJobProperty(jobId, "CREATED_CUBE_DATABASE_NAME", true);
        assertNotNull(importedDbName);
        
        // Verification targets the imported database rather than one named scenario1.
        verifyResult("scenario1", importedDbName, "Dimension", query, "expectedDataSet.xml");
      }
      catch (Exception e) {
        log.error("Got an unexpected exception", e);
        fail("An Exception occurred while executing Test testScenarioOne " + e);
      }
      finally {
        try {
          TestCubeProvider.removeCube(sdmRequest, testCube); 
        }
        catch (Exception e) {
          log.error("Could not remove the cube for testScenarioOne due to an unexpected exception", e);  
          fail("An Exception occurred while executing testScenarioOne's removeCube" + e);
        }
      }
    }
  
  /**
   * Runs the online-feedback flow as separate calls. The published cube is imported as its own job
   * and rules are prepared directly through the service, then a second job only applies rules,
   * republishes and registers. The result is checked in the imported database.
   */
  public void testScenarioOne_ApplyOnlineFeedback_3step() throws Exception {
    TestCube testCube = null;
    
    String fileName = "Test File Name";
    String ruleType = "Bulk Import";
    String query  = properties.getProperty("SCENARIO1_QUERY"); // This is the query used to validate the Cube build
    
    try {
      testCube = TestCubeProvider.loadCube(sdmRequest, CUBE_DATA_LOCATION, "scenario1");
      
      Integer publishJobId = TestUtils.publishCube(sdmRequest, testCube.getCubeId());
      String publishedDbName = TestUtils.getJobProperty(publishJobId, CubePublishingRequestData.DESTINATION_CUBE_DB_NAME, false);
      
      ImportPublishedCubeRequest importPublishedCubeRequest = new ImportPublishedCubeRequest();
      importPublishedCubeRequest.setSourceDbName(publishedDbName);
      importPublishedCubeRequest.setUserId(sdmRequest.getUserId());
      importPublishedCubeRequest.setAcobjId(testCube.getAcobjId());
      
      // The import job records both the new cube's id and its database name. The id drives rule
      // preparation, application and publishing below.
      Integer jobId = TestUtils.importPublishedCube(sdmRequest, importPublishedCubeRequest);
      String importedCubeId = TestUtils.getJobProperty(jobId, "CREATED_CUBE_ID", false);
      String importedDbName = TestUtils.getJobProperty(jobId, "CREATED_CUBE_DATABASE_NAME", true);
      assertNotNull(importedDbName);
      
      String filename = CUBE_DATA_LOCATION + "scenario1" + "/feedback.xml";
      String testCubeId = properties.getProperty("SCENARIO1_FEEDBACK_CUBEID");
      
      
      final String feedbackId = filename + ";" + testCubeId + ";" + fileName + ";" + ruleType;
      
      //Imported Cube Id and Source Dataset Id
      PrepareOnlineFeedbackRulesService prepareRulesService = PrepareOnlineFeedbackRulesServiceProvider.getService();
      // Prepares rules from the same semicolon-joined feedback id as the bundled test, against the
      // imported cube, passing the request's user and host URL.
      prepareRulesService.prepareOnlineFeedbackRules("sourceDatasetId", feedbackId, importedCubeId, sdmRequest.getUserId(), sdmRequest.getHostURL());
     
      RuleInfoStruct ruleStruct = new RuleInfoStruct();
      ruleStruct.setAddRuleType("true");
      // Integer.parseInt throws NumberFormatException if the job stored no numeric id, and the
      // catch reports that as a failure. Here the apply step acquires the lock and the register
      // step releases it.
      ruleStruct.setInputSetId(Integer.parseInt(importedCubeId));
      ruleStruct.setAcquireCubeLock(true);
      ruleStruct.setReleaseCubeLock(false);
      
      // Unlike the bundled test, the publish request names the imported cube id, which is known by
      // this point.
      CubePublishingRequestData publishCubeRequest = TestUtils.buildCubePublishRequest(importedCubeId, false, false);
      
      RegisterPublishedCubeRequest registerCubeRequest = new RegisterPublishedCubeRequest();
      registerCubeRequest.setUserId(sdmRequest.getUserId());
      registerCubeRequest.setOriginalCubeId("ORIGINAL_CUBE_ID_123");
      registerCubeRequest.setDbName(publishCubeRequest.getDestinationCubeDbName());
      registerCubeRequest.setAcquireCubeLock(false);
      registerCubeRequest.setReleaseCubeLock(true);
      
      ProcessOnlineFeedbackRequest onlineFeedbackRqst = new ProcessOnlineFeedbackRequest();
      onlineFeedbackRqst.setUserId(sdmRequest.getUserId());
      // Import and prepare requests are null because both steps already ran above, so only the
      // apply, publish and register requests are supplied.
      onlineFeedbackRqst.setImportCubeRequest(null);
      onlineFeedbackRqst.setPrepareRulesRequest(null);
      onlineFeedbackRqst.setApplyRulesRequest(ruleStruct);
      onlineFeedbackRqst.setPublishCubeRequest(publishCubeRequest);
      onlineFeedbackRqst.setRegisterCubeRequest(registerCubeRequest);
      
      jobId = TestUtils.applyOnlineFeedback(sdmRequest, onlineFeedbackRqst);
      
      verifyResult("scenario1", importedDbName, "Dimension", query, "expectedDataSet.xml");
    }
    catch (Exception e) {
      log.error("Got an unexpected exception", e);
      fail("An Exception occurred while executing Test testScenarioOne " + e);
    }
    finally {
      try {
        TestCubeProvider.removeCube(sdmRequest, testCube); 
      }
      catch (Exception e) {
        log.error("Could not remove the cube for testScenarioOne due to an unexpected exception", e);  
        fail("An Exception occurred while executing testScenarioOne's removeCube" + e);
      }
    }
  }
  
  /**
   * Opens a DbUnit connection to dbName on the cube server. Host, port, user and password come
   * from EPASSConfig's cube admin parameters.
   */
  public IDatabaseConnection getConnection(String dbName) throws Exception {
    EPASSConfig config = EPASSConfig.getInstance();
    String user = config.getStringParameter("epass.sa.ddl.cube.admin.user");
    String password = config.getStringParameter("epass.sa.ddl.cube.admin.password");
    String host = config.getStringParameter("epass.sa.ddl.cube.server");
    String port = config.getStringParameter("epass.sa.ddl.cube.server.port");

    // BasicTestUtils builds the JDBC connection and DbUnit wraps it for query tables. dbName alone
    // picks the database on that server, so the same credentials serve both scenario databases and
    // job-created ones.
    Connection jdbcConnection = BasicTestUtils.getConnection(host, port, dbName, user, password);

    return new DatabaseConnection(jdbcConnection);
  }  
}
