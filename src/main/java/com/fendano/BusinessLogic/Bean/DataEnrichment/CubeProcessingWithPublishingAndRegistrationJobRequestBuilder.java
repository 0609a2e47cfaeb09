package com.fendano.BusinessLogic.Bean.DataEnrichment;

import com.melnenix.spendmanager.components.cube.spi.job.CubeProcessingRequestData;
import com.melnenix.spendmanager.components.cube.spi.job.CyclicReferenceCheckJobRequestData;
import com.melnenix.spendmanager.components.cube.spi.job.DataIntegrityCheckJobRequestData;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.ProcessPublishRegisterCubeRequest;
import com.melnenix.spendmanager.components.publishing.spi.CubePublishingRequestData;
import com.melnenix.spendmanager.components.publishing.spi.DestinationCubeDbNameGenerator;
import com.melnenix.spendmanager.components.publishing.spi.registration.RegisterPublishedCubeRequest;

/**
 * A builder for constructing a
 * {@link ProcessPublishRegisterCubeRequest}.
 *
 */
class CubeProcessingWithPublishingAndRegistrationJobRequestBuilder {

    /**
     * The cube id of the cube for which cube processing and publishing has to
     * be done.
     */
    private String cubeId;

    /**
     * The name of the cube.
     */
    private String cubeName;

    /**
     * Skip registration.
     */
    private boolean skipRegistration;

    /**
     * The id of the user who has requested processPublish.
     */
    private String userId;

    /**
     * The original cube id in SpendAnalytics, passed on to the registration
     * request.
     */
    private String originalCubeIdInSA;

    /**
     * Construct a {@link CubeProcessingWithPublishingAndRegistrationJobRequestBuilder}.
     */
    public CubeProcessingWithPublishingAndRegistrationJobRequestBuilder() {
    }

    /**
     * Build the cubeProcessingWithPublishingAndRegistrationJobRequestData.
     *
     * @return job request data for cube processing with publishing.
     */
    public ProcessPublishRegisterCubeRequest build() {

        // The request bundles the steps in one job: processing, integrity check, cyclic-reference
        // check, publishing and registration. Every step gets the same userId.
        ProcessPublishRegisterCubeRequest data = new ProcessPublishRegisterCubeRequest();

        data.setCubeId(cubeId);

        // Only the processing step acquires the cube lock and only the registration step releases
        // it, so the cube stays locked across the whole chain. Changing either flag, or the lock
        // flags on the steps in between, breaks that hand-off.
        data.setProcessCubeRequest(createCubeProcessingRequest(cubeId,
                userId));
        data.setDataIntegrityCheckRequest(createDataIntegrityRequest(cubeId,
                userId));
        data.setCyclicReferenceCheckRequest(createCyclicReferenceRequest(
                cubeId, userId));
        data.setPublishCubeRequest(createPublishCubeRequest(cubeName, userId));
        // This must run after setPublishCubeRequest, because it reads the generated destination
        // database name back from the publish request. That way registration points at the same
        // database that publishing writes to.
        data.setRegisterCubeRequest(createRegisterPublishedCubeRequest(cubeId,
                userId, data.getPublishCubeRequest().getDestinationCubeDbName(),
                skipRegistration));
        data.setUserId(userId);

        return data;
    }

    /**
     * This is the first step of the chain and the only one that acquires the cube lock. It leaves
     * the lock held for the later steps.
     */
    private CubeProcessingRequestData createCubeProcessingRequest(
            String cubeId, String userId) {
        CubeProcessingRequestData r = new CubeProcessingRequestData();
        r.setAcquireCubeLock(true);
        r.setReleaseCubeLock(false);
        r.setCubeId(cubeId);
        r.setUserId(userId);

        return r;
    }

    /**
     * The lock is already held from processing, so this step neither acquires nor releases it.
     */
    private DataIntegrityCheckJobRequestData createDataIntegrityRequest(
            String cubeId, String userId) {
        DataIntegrityCheckJobRequestData r = new DataIntegrityCheckJobRequestData();
        r.setAcquireCubeLock(false);
        r.setReleaseCubeLock(false);
        r.setCubeId(cubeId);
        r.setUserId(userId);
        // Null dimensions are passed as they are, with no selection of particular dimensions made
        // here.
        r.setDimensions(null);

        return r;
    }

    /**
     * Like the integrity check, this step runs under the lock taken by processing and leaves it
     * held.
     */
    private CyclicReferenceCheckJobRequestData createCyclicReferenceRequest(
            String cubeId, String userId) {
        CyclicReferenceCheckJobRequestData r = new CyclicReferenceCheckJobRequestData();
        r.setAcquireCubeLock(false);
        r.setReleaseCubeLock(false);
        r.setCubeId(cubeId);
        r.setUserId(userId);
        // Null dimensions are passed unchanged, as in the integrity-check request.
        r.setDimensions(null);

        return r;
    }

    /**
     * The publish request carries no cube id. It gets only the lock flags, the user id and a
     * destination database name derived from cubeName.
     */
    private CubePublishingRequestData createPublishCubeRequest(
            String cubeName, String userId) {

        CubePublishingRequestData r = new CubePublishingRequestData();
        r.setAcquireCubeLock(false);
        r.setReleaseCubeLock(false);

        // A new generator is made for each build. The name is generated once here and reused for
        // registration, so building twice gives two separate requests with their own names.
        DestinationCubeDbNameGenerator destinationCubeDbNameGenerator = new DestinationCubeDbNameGenerator();
        String destinationCubeDbName = destinationCubeDbNameGenerator.generateUniqueDatabaseName(cubeName);

        r.setDestinationCubeDbName(destinationCubeDbName);
        r.setUserId(userId);

        return r;
    }

    /**
     * This is the last step and the only one that releases the cube lock. The original id comes
     * from the originalCubeIdInSA field, not from a parameter, so it must be set on the builder
     * before build().
     */
    private RegisterPublishedCubeRequest createRegisterPublishedCubeRequest(
            String cubeId, String userId, String dbName, boolean skipRegistration) {
        RegisterPublishedCubeRequest r = new RegisterPublishedCubeRequest();
        r.setAcquireCubeLock(false);
        r.setReleaseCubeLock(true);
        r.setUserId(userId);
        r.setOriginalCubeId(originalCubeIdInSA);
        r.setDbName(dbName);
        // When the flag is true, the request is still built and still carries releaseCubeLock
        // true.
        r.setSkipRegistration(skipRegistration);

        return r;
    }

    /**
     * Returns the cube id of the cube for which cube processing and publishing
     * has to be done.
     *
     * @return the cubeId
     */
    public String getCubeId() {
        return cubeId;
    }

    /**
     * Sets the cube id of the cube for which cube processing and publishing has
     * to be done.
     *
     * @param cubeId cubeId to set
     */
    public void setCubeId(String cubeId) {
        this.cubeId = cubeId;
    }

    /**
     * Returns cube name.
     *
     * @return the cubeName
     */
    public String getCubeName() {
        return cubeName;
    }

    /**
     * Sets cube name.
     *
     * @param cubeName cubeName to set
     */
    public void setCubeName(String cubeName) {
        this.cubeName = cubeName;
    }

    /**
     * Returns skip registration flag.
     *
     * @return skip registration flag
     */
    public boolean isSkipRegistration() {
        return skipRegistration;
    }

    /**
     * Sets skip registration flag.
     *
     * @param skipRegistration skip registration flag to set
     */
    public void setSkipRegistration(boolean skipRegistration) {
        this.skipRegistration = skipRegistration;
    }

    /**
     * Returns the id of the user who has requested processPublish.
     *
     * @return the user id
     */
    public String getUserId() {
        return userId;
    }

    /**
     * Sets the id of the user who has requested processPublish.
     *
     * @param userId user id to set
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * @return the originalCubeIdInSA
     */
    public String getOriginalCubeIdInSA() {
        return originalCubeIdInSA;
    }

    /**
     * @param originalCubeIdInSA the originalCubeIdInSA to set
     */
    public void setOriginalCubeIdInSA(String originalCubeIdInSA) {
        this.originalCubeIdInSA = originalCubeIdInSA;
    }
}
