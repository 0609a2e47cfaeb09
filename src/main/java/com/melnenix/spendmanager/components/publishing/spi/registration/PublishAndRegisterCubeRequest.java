/*
 * groups a publishing request, a registration request and the shared cube id, user id and dates
 * into one object. setUserId copies the user id into both nested requests, so those requests have
 * to be set before the user id. The cube id and the two dates are only stored here and are not
 * passed to either nested request.
 */
package com.melnenix.spendmanager.components.publishing.spi.registration;

import com.melnenix.spendmanager.components.publishing.spi.CubePublishingRequestData;

import java.util.Date;

/**
 * data required by the publishing components to publish and registe a cube.
 *
 */
public class PublishAndRegisterCubeRequest {

    private String cubeId;
    private CubePublishingRequestData publishCubeRequest;
    private RegisterPublishedCubeRequest registerCubeRequest;

    private String userId;

    private Date expirationDate;
    private Date scheduledStartDate;


    public CubePublishingRequestData getPublishCubeRequest() {
        return publishCubeRequest;
    }

    /**
     * replacing the publishing request after setUserId leaves the new request without the user id.
     */
    public void setPublishCubeRequest(CubePublishingRequestData publishCubeRequest) {
        this.publishCubeRequest = publishCubeRequest;
    }

    public RegisterPublishedCubeRequest getRegisterCubeRequest() {
        return registerCubeRequest;
    }

    /**
     * replacing the registration request after setUserId leaves the new request without the user
     * id.
     */
    public void setRegisterCubeRequest(RegisterPublishedCubeRequest registerCubeRequest) {
        this.registerCubeRequest = registerCubeRequest;
    }

    public String getCubeId() {
        return cubeId;
    }

    public void setCubeId(String cubeId) {
        this.cubeId = cubeId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
        // throws NullPointerException if either nested request is still null, after this.userId
        // has already been assigned.
        this.publishCubeRequest.setUserId(userId);
        this.registerCubeRequest.setUserId(userId);

    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public Date getScheduledStartDate() {
        return scheduledStartDate;
    }

    public void setScheduledStartDate(Date scheduledStartDate) {
        this.scheduledStartDate = scheduledStartDate;
    }
}
