package com.melnenix.spendmanager.components.publishing.spi.registration;

/**
 * defines the api responsible for registering a published cube.
 *
 */
public interface PublishedCubeRegistrationService {

    /**
     * starts the registration process.
     *
     * @param cubeDbName    - the name of the published cube database.
     * @param originalCubeId - the id of the original cube.
     * @param userId         - the user id.
     */
    public void startCubeRegistration(String cubeDbName, String originalCubeId, String userId, boolean releaseCubeLock);

    /**
     * completes the registration process.
     *
     * @param cubeDbName - the name of the database cube.
     */
    public void completeCubeRegistration(String cubeDbName);


}
