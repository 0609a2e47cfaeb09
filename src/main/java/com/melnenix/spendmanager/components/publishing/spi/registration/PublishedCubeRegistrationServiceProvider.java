package com.melnenix.spendmanager.components.publishing.spi.registration;

import com.fendano.Utility.EPASSConfig;
import com.melnenix.spendmanager.utility.ServiceImplFactory;

import org.apache.log4j.Logger;

/**
 * Gets an instnace of the PublishedCubeRegistrationService.
 *
 */
public class PublishedCubeRegistrationServiceProvider {

    private static final Logger logger = Logger.getLogger(PublishedCubeRegistrationServiceProvider.class);

    private static ServiceImplFactory implFactory = ServiceImplFactory.getInstance();


    private static final String DEFAULT_SERVICE_IMPL_CLASSNAME = "com.melnenix.spendmanager.components.publishing.registration.NOOPRegistrationServiceImpl";

    /**
     * The implementation class is read from configuration on each call. When the property is
     * absent, the no-op implementation is used.
     */
    public static PublishedCubeRegistrationService getService() {
        String impl = discoverServiceImplClassname();
        return (PublishedCubeRegistrationService) implFactory.getServiceImpl(PublishedCubeRegistrationService.class, impl);
    }

    /**
     * returns the name of the class which implements the service.
     *
     * @return a string which represents the class name.
     */
    private static String discoverServiceImplClassname() {
        // A misspelled class name in the property is not caught here; it reaches the factory
        // unchanged.
        return EPASSConfig.getInstance().getProperty("publishing.published.cube.registration.service", DEFAULT_SERVICE_IMPL_CLASSNAME);
    }
}
