// Stand-in for org.plinthos.shared.gateway.commands.request.FindResponse of the PlinthOS server,
// which no registry serves: a gateway's answer to a FindRequest, with the details of each matching
// request. Only the members the parts and the stand-in host (org.plinthos.host) call.
package org.plinthos.shared.gateway.commands.request;

import java.util.List;

import org.plinthos.shared.gateway.commands.common.Response;

public class FindResponse extends Response {

    private List<RequestDetails> requests;

    public List<RequestDetails> getRequests() {
        return requests;
    }

    public void setRequests(List<RequestDetails> requests) {
        this.requests = requests;
    }
}
