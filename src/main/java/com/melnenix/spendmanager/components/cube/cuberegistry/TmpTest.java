/*
 * Draws 101 ids from the shared generator and checks that each one is exactly one above the
 * previous, for example 41 then 42; any gap fails the test.
 */
package com.melnenix.spendmanager.components.cube.cuberegistry;

import com.melnenix.spendmanager.framework.DbTestUtils;

import javax.sql.DataSource;

import junit.framework.TestCase;

public class TmpTest extends TestCase {

    public void test_run() throws Exception {
           DbTestUtils.initEnvironmentForUnitTests();
        DataSource ds = DbTestUtils.getTestControlDbDataSource();
        InputsetIdGenerator idGenerator = InputsetIdGenerator.getInstance( ds );
        
        int id = idGenerator.getNextId();
        for ( int i = 0; i < 100; ++i ) {
            int nextId = idGenerator.getNextId();
            System.out.println( "id: " + id + ", nextId: " + nextId );
            assertEquals( id, nextId - 1 );
            id = nextId;
        }
    }
}
