package com.melnenix.spendmanager.components.cube.spi.services;

import com.fendano.ApplicationServices.SessionService;
import com.melnenix.spendmanager.components.cube.spi.exception.CubeException;

/**
 * defines all Cube management operations
 *
 *
 */
public interface CubeService
{
    /**
     * @param sessionService used for session information
     * @param cubeName value to check if exists
     * @return boolean if cube exists by name
     * @throws com.melnenix.spendmanager.components.cube.spi.exception.CubeException
     */
    boolean cubeExists( SessionService sessionService, String cubeName ) throws CubeException;

    /**
     * @param sessionService used for session information
     * @param cubeName to be removed
     * @throws com.melnenix.spendmanager.components.cube.spi.exception.CubeException
     */
    void removeCube( SessionService sessionService, String cubeName ) throws CubeException;

}
