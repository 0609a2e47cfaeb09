/*
 * loads the job submission service by reflection from a fixed class name; each getService call
 * creates a new instance.
 */
package com.melnenix.spendmanager.components.publishing.spi.job;

import org.apache.log4j.Logger;

/**
 * a service that provides an instance of the PublishingJobSubmissionService.
 *
 */
public class PublishingJobSubmissionServiceProvider {
    private static final Logger log = Logger.getLogger(PublishingJobSubmissionServiceProvider.class);

    public static PublishingJobSubmissionService getService() {
        String servicePath = "com.melnenix.spendmanager.components.publishing.PublishingJobSubmissionServiceImpl";
        Object service = null;
        try {
            // newInstance needs an accessible no-argument constructor, and any failure, such as
            // the class not being found, is logged and rethrown as an unchecked exception.
            service = Class.forName(servicePath).newInstance();
        } catch (Exception e) {
            String msg = "Cannot load service '" + servicePath + "': ";
            log.error(msg, e);
            throw new RuntimeException(msg, e);
        }
        // throws ClassCastException if the loaded class does not implement
        // PublishingJobSubmissionService.
        return (PublishingJobSubmissionService) service;
    }
}
