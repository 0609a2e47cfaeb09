// Stand-in for org.plinthos.shared.gateway.commands.request.SubmitResponse of the PlinthOS server,
// which no registry serves: a gateway's answer to a SubmitRequest, with the id given to the new
// request. Only the members the parts and the stand-in host (org.plinthos.host) call.
package org.plinthos.shared.gateway.commands.request;

import org.plinthos.shared.gateway.commands.common.Response;

public class SubmitResponse extends Response {

    private String requestId;

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
}
