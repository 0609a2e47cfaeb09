/*
 * Reads a CSV of child,parent id pairs into a map, runs TreeCycleDetectionAlgorithm over it, and
 * checks three things: that validation fails, that the reported cycles match the expected cycles,
 * and that the reported unreachable nodes equal the expected map. The expected data is built once
 * in the static initializer and shared by every test run. The inner CycleComparer turns each cycle
 * into a sorted edge string, so neither the order of edges inside a cycle nor the order of the
 * cycles affects the comparison.
 */
package com.melnenix.spendmanager.components.test.cube;

import com.melnenix.spendmanager.components.cubemanagement.implementation.tree.TreeCycleDetectionAlgorithm;
import com.melnenix.spendmanager.framework.unittest.ServerTestCase;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import junit.framework.Test;
import junit.framework.TestSuite;

public class CycleIdentificationTest extends ServerTestCase {

    /**
     * Each element is a map of child id to parent id whose edges close into a loop; for example
     * the last one, 5->6->7->8->9->5, has five edges.
     */
    private static final ArrayList expectedCycles = new ArrayList();
    /**
     * Compared with Map.equals, so every key and its value must match the reported map exactly.
     */
    private static final HashMap expectedUnreachableNodes = new HashMap();

    static {
        // The first cycle has 18 edges, running 5009 through 5026 and back to 5009.
        HashMap cycle = new HashMap();
        cycle.put("5009", "5010");
        cycle.put("5010", "5011");
        cycle.put("5011", "5012");
        cycle.put("5012", "5013");
        cycle.put("5013", "5014");

        cycle.put("5014", "5015");
        cycle.put("5015", "5016");
        cycle.put("5016", "5017");
        cycle.put("5017", "5018");
        cycle.put("5018", "5019");

        cycle.put("5019", "5020");
        cycle.put("5020", "5021");
        cycle.put("5021", "5022");
        cycle.put("5022", "5023");
        cycle.put("5023", "5024");

        cycle.put("5024", "5025");
        cycle.put("5025", "5026");
        // This closing edge back to 5009 is what turns the chain into a cycle.
        cycle.put("5026", "5009");

        expectedCycles.add(cycle);

        cycle = new HashMap();

        cycle.put("59972", "59973");
        cycle.put("59973", "59974");
        cycle.put("59974", "59975");
        cycle.put("59975", "59976");
        cycle.put("59976", "59977");
        cycle.put("59977", "59978");
        cycle.put("59978", "59979");
        cycle.put("59979", "59980");
        cycle.put("59980", "59972");

        expectedCycles.add(cycle);

        cycle = new HashMap();

        cycle.put("5", "6");
        cycle.put("6", "7");
        cycle.put("7", "8");
        cycle.put("8", "9");
        cycle.put("9", "5");


        expectedCycles.add(cycle);

        expectedUnreachableNodes.put("59998", "70000");
        expectedUnreachableNodes.put("60000", "70000");

    }

    public CycleIdentificationTest(String testName) {
        super(testName);

    }

    protected void setUp() throws Exception {
        super.setUp();

    }

    protected void tearDown() {
    }

    public static Test suite() {
        return new TestSuite(CycleIdentificationTest.class);
    }

    public void testIdentifyCyclesInTree() throws Exception {
        BufferedReader fileReader = null;
           try {
            fileReader = new BufferedReader( new FileReader(getTestLocationPath()+"/cube/cycles/TreeCyclesTest.csv"));
            // LinkedHashMap keeps the entries in file order, with room for 60000 entries up front;
            // a repeated id overwrites its earlier parent.
            LinkedHashMap tree = new LinkedHashMap(60000);
            String line = null;
            int delimiterPosition = 0;
            String id = null;
            String parentId = null;
            while(( line = fileReader.readLine()) != null ){
                // A line without a comma gives -1 here, so substring(0, -1) throws
                // StringIndexOutOfBoundsException before the check below.
                delimiterPosition = line.indexOf(",");
                id = line.substring(0, delimiterPosition).trim();
                parentId = line.substring(delimiterPosition + 1).trim();
                // After trimming, a line such as ",5" or "5," leaves an empty side and is
                // rejected.
                if ( id == null || id.length() < 1 || parentId == null || parentId.length() < 1 ) {
                    throw new RuntimeException("Incorrect parsing");
                }
                tree.put(id, parentId);
            }

            TreeCycleDetectionAlgorithm validator = new TreeCycleDetectionAlgorithm(tree);

        // A true result means no problem was found, which is wrong for this data since it holds
        // cycles.
        if ( validator.validate() ) {
            fail("Test failed: the tree was reported as a correct tree, but the " +
                    "data represented an incorrect tree" );
        } else {
            List cycles = validator.getIdentifiedCycles();
            // The count is checked against expectedCycles, which holds 3 entries, before the
            // contents are compared.
            assertTrue("Expected 3 cycles but got: " + cycles,  
                    cycles != null && cycles.size() == expectedCycles.size());

            CycleComparer cycleComparer = new CycleComparer();
            assertTrue("Incorrect cycle elements. Expected:" + expectedCycles + ",  got:" +
                       cycles, cycleComparer.sameCycleLists(expectedCycles, cycles));
            Map unreachableNodes = validator.getUnreachableNodes(); 

            // Two entries are expected, 59998 and 60000, both mapped to 70000.
            assertTrue("Expected 2 unreachable nodes but got: " + unreachableNodes,
                    unreachableNodes != null && unreachableNodes.size() == expectedUnreachableNodes.size());
            assertTrue("Incorrect unreachable nodes. Expected:" + expectedUnreachableNodes
                    + ",  got:" + unreachableNodes, expectedUnreachableNodes.equals(unreachableNodes));
        }

           } finally {
            // Errors from close are swallowed so they cannot hide the test's own result.
            if ( fileReader != null ) {
                try {
                    fileReader.close();
                } catch ( Exception e ) {

                }
            }
        }
    }

    /**
     * Compares lists of cycles by content only, by reducing each cycle to one canonical string.
     */
    private class CycleComparer {

        CycleComparer() {
            
        }


        /**
         *  This method checks if list of expected cycles has the very same set of
         *  elements as the given list of cycles regardless the orders.
         */
        public boolean sameCycleLists( 
                final List<Map<String, String>> expectedCycles, 
                final List<Map<String, String>> cycles ) {
            // Each cycle becomes one string, and both lists are sorted, so cycles reported in a
            // different order still compare equal.
            List<String> expectedCyclesAsStrings = convertCyclesToStrings(expectedCycles);
            List<String> cyclesAsStrings = convertCyclesToStrings(cycles);

            Collections.sort(expectedCyclesAsStrings );
            Collections.sort(cyclesAsStrings);

            // we know that elements in each cycle can be in any order
            // this shows the very same elements [e1, e2] == [e2, e1  ] 
            return expectedCyclesAsStrings.equals(cyclesAsStrings);
        }

        /**
         * Applies the same canonical string form to a single pair of cycles.
         */
        public boolean sameCycles(Map<String, String> expectedCycle,
                                     Map<String, String> cycle) {
            String expectedCycleStr = toStringWithSortedEdges(expectedCycle);
            String cycleStr = toStringWithSortedEdges(cycle);
            return expectedCycleStr.equals(cycleStr);
        }

         private List<String> convertCyclesToStrings(final List<Map<String, String>> cycles) {
             List<String> cyclesAsStrings = new ArrayList<String>();
            int n =cycles.size();
            for ( int i = 0; i < n; i++) {
                Map<String, String> cycle = cycles.get(i);
                String cycleAsString = toStringWithSortedEdges(cycle);
                cyclesAsStrings.add(cycleAsString);
            }
            return cyclesAsStrings;
        }
        
        /**
         * Edges are sorted as strings, so {9->5, 5->6} gives "5->6,9->5,", with a trailing comma
         * after each edge.
         */
        private String toStringWithSortedEdges(final Map<String, String> cycle ){
            StringBuffer buf = new StringBuffer();
            List<String> sortedEdges = toList(cycle);
            Collections.sort(sortedEdges);

            for(final String edge : sortedEdges){
                buf.append(edge).append(",");
            }

            return buf.toString();
        }

        /**
         * Each map entry becomes one "child->parent" edge string; the entry set's iteration order
         * does not matter because the caller sorts the result.
         */
        private List<String> toList( final Map<String, String> cycle ) {
            List result = new ArrayList<String>();
            for(Map.Entry<String, String> e : cycle.entrySet()) {
                result.add(e.getKey() + "->" + e.getValue());
            }

            return result;
        }
    }



}
