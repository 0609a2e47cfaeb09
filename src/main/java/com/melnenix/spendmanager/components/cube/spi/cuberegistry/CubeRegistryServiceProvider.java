/*
 * Creates a new registry service on each call by loading a fixed implementation class name
 * reflectively through its no-argument constructor. Any loading or instantiation failure is logged
 * and rethrown as a RuntimeException.
 */
package com.melnenix.spendmanager.components.cube.spi.cuberegistry;

import org.apache.log4j.Logger;

public class CubeRegistryServiceProvider {

    private static final Logger log = Logger.getLogger(CubeRegistryServiceProvider.class);

    public static CubeRegistryService getCubeRegistry() {
        String servicePath = "com.melnenix.spendmanager.components.cube.cuberegistry.CubeRegistryServiceImpl";

        Object service = null;
        try {
            service = Class.forName(servicePath).newInstance();
        } catch (Exception e) {
            String msg = "Cannot load cube registry '" + servicePath + "': ";
            log.error(msg, e);
            throw new RuntimeException(msg, e);
        }

        // This cast is outside the try, so a loaded class that does not implement
        // CubeRegistryService surfaces as a ClassCastException.
        return (CubeRegistryService) service;
    }
}
