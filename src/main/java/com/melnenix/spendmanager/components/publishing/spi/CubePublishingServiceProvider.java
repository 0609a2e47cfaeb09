package com.melnenix.spendmanager.components.publishing.spi;

import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Cube;
import com.melnenix.spendmanager.utility.ServiceImplFactory;

/**
 * Static entry point for the service that builds a published cube's schema; the implementation is
 * named by string, so this package needs no compile-time dependency on it.
 */
public class CubePublishingServiceProvider {
    /**
     * The factory is fetched once, when the class loads, and every call below goes through that
     * same instance.
     */
    private static ServiceImplFactory implFactory = ServiceImplFactory.getInstance();

    /**
     * The class is found by name at run time, so renaming or moving it gives no compile error,
     * only a failure on the first call.
     */
    private static final String IMPL = "com.melnenix.spendmanager.components.publishing.PublishCubeManagementImpl";

    /**
     * Each call makes a new service, set up for the given destination and cube (which creates the
     * destination database).
     */
    public static CubePublishingtServiceInterface getCubeManagementServiceProvider(
            DestinationCubeInfo destinationCubeInfo, Cube cube) throws PublishingException {
        CubePublishingtServiceInterface service = (CubePublishingtServiceInterface) implFactory.getServiceImpl(
                CubePublishingtServiceInterface.class, IMPL);
        // The service is configured before it is returned, so callers never get one without
        // parameters. If this throws, no service is returned.
        service.setParameters(destinationCubeInfo, cube);
        return service;
    }
}
