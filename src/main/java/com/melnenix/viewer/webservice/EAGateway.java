package com.melnenix.viewer.webservice;

/**
 * Service contract for the viewer gateway, covering view creation and user provisioning.
 */
public interface EAGateway {

    /**
     * This method creates a dimension viewer View
     *
     * @param requestObject - request Object
     * @return send response object
     */
    WSResponseObject getViewer(WSRequestObject requestObject);

    /**
     * This method creates a User if not already exists
     *
     * @param ensureUserRequest ensure user request
     * @return EnsureUserResponse ensure user response
     */
    EnsureUserResponse ensureUser(EnsureUserRequest ensureUserRequest);
}
