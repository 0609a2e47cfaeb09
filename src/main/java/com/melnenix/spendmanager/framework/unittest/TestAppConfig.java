/*
 * Reads test settings through one EPASSConfig instance taken when the object is built. It offers
 * getters for three fixed property keys and a test data path built from the base directory.
 */
package com.melnenix.spendmanager.framework.unittest;

import com.fendano.Utility.EPASSConfig;

/**
 * Application configuration for common test cases which enables to setup various parameters.
 */
public class TestAppConfig {
    public static String EPASS_IO_BASEDIR = "epass.io.basedir";
    public static String EPASS_SA_DDL_CUBE_ROOTDIRECTORY = "epass.sa.ddl.cube.rootdirectory";
    public static String EPASS_SA_DDL_DEFAULT_UNSPSC_FEED_FILE = "epass.sa.ddl.default.unspsc.dimension.feedfile";

    /**
     * Taken once per TestAppConfig object when it is built, and every getter below delegates to
     * it.
     */
    private EPASSConfig legacyEpassConfig = EPASSConfig.getInstance();

    public String getProperty(String name) {
        return legacyEpassConfig.getProperty(name);
    }

    public String getProperty(String name, String defaultValue) {
        return legacyEpassConfig.getProperty(name, defaultValue);
    }

    public String getIoBaseDir() {
        return getProperty(EPASS_IO_BASEDIR);
    }

    public String getCubeRootDir() {
        return getProperty(EPASS_SA_DDL_CUBE_ROOTDIRECTORY);
    }

    public String getDefaultUnspscFeedFile() {
        return getProperty(EPASS_SA_DDL_DEFAULT_UNSPSC_FEED_FILE);
    }

    public String getTestDataLocation() {
        String baseDir = getIoBaseDir();
        // This is plain string concatenation, so if the base directory property is unset the
        // result begins with the text null, e.g. null/sdm-core/components/all-tests/src/main/data.
        return baseDir + "/sdm-core/components/all-tests/src/main/data";
    }


}
