/*
 * Assembles a "Server Tests" suite that wraps the component test suite, and runs it through
 * TestRunner when launched from main. The two Cactus factory overrides do no wrapping: one
 * instantiates the given class reflectively and the other returns null.
 */
package com.melnenix.testsuite;

import com.melnenix.spendmanager.components.test.AllComponentsTests;
import com.melnenix.spendmanager.framework.unittest.ServerTestSuite;
import com.melnenix.spendmanager.framework.unittest.TestRunner;
import com.melnenix.spendmanager.framework.unittest.TestSuiteUtilities;

import junit.framework.Test;

import org.apache.cactus.internal.AbstractTestSuite;

public class AllServerTestsRunner extends AbstractTestSuite {
  /**
       * Runs the server test suite directly.
       */
      public static void main (String [] args) {
          
          // The class name is printed first so the console output shows which runner started.
          System.out.println(AllServerTestsRunner.class.getName());
          TestRunner.run(AllServerTestsRunner.suite());
      }  
  /**
   * This is used to generate the testsuite.
   */
  public static ServerTestSuite suite() {
    ServerTestSuite suite = new ServerTestSuite("Server Tests");
    System.out.println("\n ***** Server Tests ***** \n");

    // The label "Cube functionality" is passed along with the component suite.
    TestSuiteUtilities.addAndReportTest(
        suite,
        "Cube functionality",
        AllComponentsTests.suite());
    return suite;
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.apache.cactus.internal.AbstractTestSuite#createTestSuite(java.lang.Class)
   */
  protected Test createTestSuite(Class theTestClass) {
    Test test = null;
    try {
      // This needs an accessible no-argument constructor. A ClassCastException from a class that
      // is not a Test is also caught.
      test = (Test) theTestClass.newInstance();
    }
    catch (Exception e) {
      //No implementation. Test remains null.
    }
    return test;
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.apache.cactus.internal.AbstractTestSuite#createCactusTestCase(java.lang.String,
   *      junit.framework.Test)
   */
  protected Test createCactusTestCase(String theName, Test theTest) {
    Test test = null;
    // The result is always null, whatever name and test are given.
    return test;
  }
}
