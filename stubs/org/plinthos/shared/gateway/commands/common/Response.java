// Stand-in for org.plinthos.shared.gateway.commands.common.Response of the PlinthOS server, which no
// registry serves: a gateway's answer to a command, with its status ("SUCCESS" when the command
// was carried out) and a status message. Only the members the parts and the stand-in host (org.plinthos.host) call.
package org.plinthos.shared.gateway.commands.common;

public class Response {

    private String responseStatus;
    private String responseStatusMessage;

    public String getResponseStatus() {
        return responseStatus;
    }

    public String getResponseStatusMessage() {
        return responseStatusMessage;
    }

    public void setResponseStatus(String responseStatus) {
        this.responseStatus = responseStatus;
    }

    public void setResponseStatusMessage(String responseStatusMessage) {
        this.responseStatusMessage = responseStatusMessage;
    }
}
