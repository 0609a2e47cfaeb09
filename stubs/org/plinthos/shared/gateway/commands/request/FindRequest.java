// Stand-in for org.plinthos.shared.gateway.commands.request.FindRequest of the PlinthOS server,
// which no registry serves: asks a gateway for the requests matching a request id and/or a
// correlation id, with or without their request and response data (answered by FindResponse).
// Only the members the parts and the stand-in host (org.plinthos.host) call.
package org.plinthos.shared.gateway.commands.request;

import org.plinthos.shared.gateway.commands.common.Request;

public class FindRequest extends Request {

    private String correlationId;
    private String requestId;
    private boolean includeRequestData;
    private boolean includeResponseData;

    public void setCorrelationId(String correlationId) {
        this.correlationId = correlationId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setIncludeRequestData(boolean includeRequestData) {
        this.includeRequestData = includeRequestData;
    }

    public void setIncludeResponseData(boolean includeResponseData) {
        this.includeResponseData = includeResponseData;
    }

    public String getCorrelationId() {
        return correlationId;
    }

    public String getRequestId() {
        return requestId;
    }

    public boolean isIncludeResponseData() {
        return includeResponseData;
    }
}
