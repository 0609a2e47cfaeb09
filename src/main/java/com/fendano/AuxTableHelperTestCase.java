package com.fendano;

import com.melnenix.spendmanager.framework.unittest.ServerTestCase;
import com.melnenix.spendmanager.framework.unittest.TestRunner;

import junit.framework.AssertionFailedError;
import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.cactus.WebRequest;
import org.apache.commons.httpclient.util.HttpURLConnection;

/**
 * Server-side test case run through the framework TestRunner; the begin and end methods take the
 * client request and connection around each test.
 */
public class AuxTableHelperTestCase extends ServerTestCase
{
    
    /**
     * Default constructor
     */
    public AuxTableHelperTestCase()
    {
        super("Auxilliary Table Helper Test");
    }

    /**
     * Creates the suite with all of the tests from this class.
     *
     * @return The suite.
     */
    public static Test suite()
    {
        return new TestSuite(AuxTableHelperTestCase.class);
    }

    /**
     * Runs the test class.
     *
     * @param theArgs The command line arguments.
     */
    public static void main(String[] theArgs)
    {
        TestRunner.run(AuxTableHelperTestCase.suite());
    }

    /**
     * Perform set up for each test. Here you could create an instance of
     * your API objects, and store them so they can be tested in your
     * test methods.
     */
    @Override
    protected void setUp()
    {
    }

    /**
     * Code to run at the Client before each test method is executed.
     */
    public void beginAuxTableHelperTestCase (WebRequest theWebRequest)
    {
    }
    
    /************************************************************************/
    /************************** Below are all tests ***************************/
    /************************************************************************/
    public void testSuccessful ()
    {
        // Always a success
        assertTrue ("Successful Test", true);
    }
    
    /**
     * Checks that a false assertion raises AssertionFailedError; the failure is caught so the test
     * itself passes.
     */
    public void testUnsuccessful ()
    {
        boolean lFlag = false;
        try {
            assertTrue ("Unsuccessful Test", false);
        }
        catch (AssertionFailedError error) {
            // This is success test
            lFlag = true;
        }

        // The flag is only set by catching the expected assertion failure, so reaching here with
        // it false means assertTrue did not throw.
        if (lFlag == false) {
            // Assertion Failed
            fail ("Assert Need to fail");
        }
    }
    
    /**
     * Passes whenever the thrown RuntimeException is caught within the method.
     */
    public void testWithException ()
    {
        boolean lFlag = false;
        try {
            throw new RuntimeException ("Message in the RuntimeException");
        }
        catch (RuntimeException error) {
            lFlag = true;

            // This check sits inside the catch block right after the flag is set to true, so it
            // can never call fail.
            if (lFlag == false) {
                // Exception Failed
                fail ("Exception Need to occure");
            }
        }
    }
    /************************************************************************/
    
    
    /**
     * Code to run at the Client after each test method has executed.
     */
    public void endAuxTableHelperTestCase (HttpURLConnection conn)
    {
    }

    /**
     * Perform test clean up after each test. You could destroy any resources
     * initialized in setUp() or during the test method.
     */
    protected void tearDown()
    {
    }
}
