// Stand-in for org.plinthos.shared.gateway.commands.request.CancelRequest of the PlinthOS server,
// which no registry serves: asks a gateway to cancel a request. Only the members the parts and the stand-in host (org.plinthos.host) call.
package org.plinthos.shared.gateway.commands.request;

import org.plinthos.shared.gateway.commands.common.Request;

public class CancelRequest extends Request {

    private String requestId;

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getRequestId() {
        return requestId;
    }
}
