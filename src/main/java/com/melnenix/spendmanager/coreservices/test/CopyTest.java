/*
 * Copies one existing database into a newly named one using the database copy service.
 * UniqueCubeDatabaseName derives the target name from the source name. createDbSpec describes both
 * databases with the same server on localhost port 3306 and the same credentials, so only the
 * database names differ. The test passes unless copy throws.
 */
package com.melnenix.spendmanager.coreservices.test;

import com.melnenix.spendmanager.coreservices.dbcopy.spi.DatabaseCopyService;
import com.melnenix.spendmanager.coreservices.dbcopy.spi.DatabaseCopyServiceProvider;
import com.melnenix.spendmanager.coreservices.dbcopy.spi.DatabaseSpecification;
import com.melnenix.spendmanager.framework.database.UniqueCubeDatabaseName;
import com.melnenix.spendmanager.framework.unittest.ServerTestCase;

public class CopyTest extends ServerTestCase {
    private String sourceDbName= "scenario1_20090615_182935";
    public CopyTest(String name) {
        super(name);
    }

    public void test_copyDatabase()
    throws Exception {

        UniqueCubeDatabaseName cubeDbNameBuilder= new UniqueCubeDatabaseName();
        String targetDbName= cubeDbNameBuilder.generateUniqueCubeDatabaseName(sourceDbName, true);
        System.out.println("Target db name: " + targetDbName);

        DatabaseSpecification srcDb= createDbSpec(sourceDbName);
        DatabaseSpecification destDb= createDbSpec(targetDbName);
        DatabaseCopyService dbCopier= DatabaseCopyServiceProvider.getDatabaseCopyService();
        dbCopier.copy(srcDb, destDb);
    }


    /**
     * The password is flagged as not encrypted, so the spec passes it on as given.
     */
    private DatabaseSpecification createDbSpec(String dbName)
    {
        DatabaseSpecification dbSpec= new DatabaseSpecification();
        dbSpec.setDatabaseName(dbName);
        dbSpec.setHost("localhost");
        dbSpec.setPort(3306);
        dbSpec.setUsername("root");
        dbSpec.setPassword("root");
        dbSpec.setPasswordEncrypted(false);
        return dbSpec;
    }
}
