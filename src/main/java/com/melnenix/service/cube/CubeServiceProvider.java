/*
 * Hands out CubeServiceImpl.getInstance() under either its cube-service or its OLAP-access
 * interface.
 */
package com.melnenix.service.cube;

public class CubeServiceProvider {

    public static ICubeService getCubeService() {
        return CubeServiceImpl.getInstance();
    }

    public static IOlapAccessService getOlapService() {
        return CubeServiceImpl.getInstance();
    }
}
