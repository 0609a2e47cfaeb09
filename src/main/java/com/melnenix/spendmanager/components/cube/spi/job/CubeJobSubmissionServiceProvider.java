/*
 * Creates the job submission service by reflection: each getService call loads one fixed
 * implementation class name and builds a new instance of it, so callers never share an instance.
 */
package com.melnenix.spendmanager.components.cube.spi.job;

import org.apache.log4j.Logger;

public class CubeJobSubmissionServiceProvider {

    private static final Logger log = Logger
            .getLogger(CubeJobSubmissionServiceProvider.class);

    public static CubeJobSubmissionService getService() {
        String servicePath = "com.melnenix.spendmanager.components.cube.job.CubeJobSubmissionServiceImpl";
        Object service = null;
        try {
            // Any failure to load or construct the class is logged and then rethrown as a
            // RuntimeException.
            service = Class.forName(servicePath).newInstance();
        } catch (Exception e) {
            String msg = "Cannot load service '" + servicePath + "': ";
            log.error(msg, e);
            throw new RuntimeException(msg, e);
        }
        return (CubeJobSubmissionService) service;

    }

}
