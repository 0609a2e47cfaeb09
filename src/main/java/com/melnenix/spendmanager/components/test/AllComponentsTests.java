/*
 * Aggregates JUnit 3 suites into one top-level suite. suite() collects the core service suite and
 * the suite() of each component test class, and main() hands the result to the text runner. Tests
 * run in the order they are added: core services first, then the sample, knowledge base, cube,
 * data enrichment, integration and strategy groups. A new component test class is not picked up on
 * its own; it needs its own addTest line here.
 */
package com.melnenix.spendmanager.components.test;

import com.melnenix.spendmanager.components.test.cube.ConflictResolutionStrategyTest;
import com.melnenix.spendmanager.components.test.cube.CubeProcessingJobTest;
import com.melnenix.spendmanager.components.test.cube.CubePublishingJobTest;
import com.melnenix.spendmanager.components.test.cube.CycleIdentificationTest;
import com.melnenix.spendmanager.components.test.cube.CyclicReferenceCheckTest;
import com.melnenix.spendmanager.components.test.cube.DataIntegrityCheckJobTest;
import com.melnenix.spendmanager.components.test.cube.ExecuteCustomSqlJobTest;
import com.melnenix.spendmanager.components.test.cube.SampleTest;
import com.melnenix.spendmanager.components.test.dataenrichment.ClassificationCloseReviewTest;
import com.melnenix.spendmanager.components.test.dataenrichment.ClassificationJobProcessorTest;
import com.melnenix.spendmanager.components.test.dataenrichment.ClusteringCloseReviewTest;
import com.melnenix.spendmanager.components.test.dataenrichment.ClusteringJobProcessorTest;
import com.melnenix.spendmanager.components.test.integration.ExportDataTest;
import com.melnenix.spendmanager.components.test.integration.IntegrationJobProcessorTest;
import com.melnenix.spendmanager.components.test.integration.WebServicesTest;
import com.melnenix.spendmanager.components.test.knowledgebase.LoadKbJobProcessorTest;
import com.melnenix.spendmanager.coreservices.test.AllCoreServiceTests;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Extends TestCase but declares no test methods; the static suite() is what runners use.
 */
public class AllComponentsTests
    extends TestCase
{
    /**
     * Constructor for AllComponentsTests. 
     * @param testName
     */
    public AllComponentsTests(String testName)
    {
        super(testName);
    }

    public static void main(String[] args)
    {
        // Runs the combined suite in the console runner, so the whole component test set can be
        // started as a plain Java program.
        TestRunner.run(suite());
    }

    public static Test suite()
    {
        // The suite is named after this class's fully qualified name, which is how it appears in
        // runner output.
        TestSuite suite = new TestSuite(AllComponentsTests.class.getName());
        //$JUnit-BEGIN$
        suite.addTest(AllCoreServiceTests.suite());
      
        // Each addTest nests the whole suite returned by that class, so every test method of that
        // class runs at this point in the order.
        suite.addTest(SampleTest.suite());
        
        // Knowledge Base Tests
        suite.addTest(LoadKbJobProcessorTest.suite());
        
        // Cube tests
        suite.addTest(CubeProcessingJobTest.suite());
        suite.addTest(CubePublishingJobTest.suite());
        suite.addTest(CycleIdentificationTest.suite());
        suite.addTest(CyclicReferenceCheckTest.suite());
        suite.addTest(DataIntegrityCheckJobTest.suite());
        suite.addTest(ExecuteCustomSqlJobTest.suite());
       
        
        // DE Tests
        suite.addTest(ClusteringJobProcessorTest.suite());
        suite.addTest(ClusteringCloseReviewTest.suite());
        suite.addTest(ClassificationJobProcessorTest.suite());
        suite.addTest(ClassificationCloseReviewTest.suite());
        
     // Integration Tests
        suite.addTest(IntegrationJobProcessorTest.suite());
        suite.addTest(WebServicesTest.suite());
        suite.addTest(ExportDataTest.suite());
        
     // Strategey Tests
        suite.addTest(ConflictResolutionStrategyTest.suite());
        
        
        //$JUnit-END$
        return suite;
    }
}
