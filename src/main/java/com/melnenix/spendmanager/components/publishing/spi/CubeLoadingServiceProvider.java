package com.melnenix.spendmanager.components.publishing.spi;

import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Cube;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration;
import com.melnenix.spendmanager.utility.ServiceImplFactory;

/**
 * Static entry point for the service that loads a published cube's tables; the implementation is
 * named by string, so this package needs no compile-time dependency on it.
 */
public class CubeLoadingServiceProvider {
    /**
     * Shared by all calls. Each call still asks it for a service by interface and class name.
     */
    private static ServiceImplFactory implFactory = ServiceImplFactory.getInstance();

    private static final String IMPL = "com.melnenix.spendmanager.components.publishing.PublishCubeLoadingImpl";

    /**
     * Each call makes a new service, set up for the given destination, source cube and cube format
     * version.
     */
    public static CubeLoadingServiceInterface getCubeLoadingServiceProvider(DestinationCubeInfo destinationCubeInfo,
            CubeConfiguration cubeConfig, Cube cube, String version) throws PublishingException {
        // The result is cast, so a named class that does not implement the interface fails here
        // with ClassCastException.
        CubeLoadingServiceInterface service = (CubeLoadingServiceInterface) implFactory.getServiceImpl(
                CubeLoadingServiceInterface.class, IMPL);
        // If this throws, the caller gets the exception and no service.
        service.setParameters(destinationCubeInfo, cubeConfig, cube, version);
        return service;
    }
}
