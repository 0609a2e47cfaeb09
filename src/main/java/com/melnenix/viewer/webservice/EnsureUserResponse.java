/*
 * Wraps the outcome of an ensure-user call as one ResponseCode, supplied either through the
 * constructor or through the setter.
 */
package com.melnenix.viewer.webservice;

/**
 * POJO to represent the ensure user response
 */
public class EnsureUserResponse {
    private ResponseCode responseCode;

    public EnsureUserResponse() {}

    public EnsureUserResponse(ResponseCode responseCode)
    {
        this.responseCode = responseCode;
    }
    public final ResponseCode getResponseCode() {
        return responseCode;
    }

    public final void setResponseCode(ResponseCode responseCode) {
        this.responseCode = responseCode;
    }
    @Override
    public final String toString() {

        final StringBuilder sb = new StringBuilder();
        // responseCode is dereferenced without a check, so this throws NullPointerException if the
        // no-argument constructor was used and nothing was set; WS_OK gives [ responseCode =
        // '200', desc = 'OK'].
        sb.append("[ responseCode = '").append(responseCode.getCode());
        sb.append("', desc = '").append(responseCode.getDescription()).append("']");
        return sb.toString();
    }
}
