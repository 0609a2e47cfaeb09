// Stand-in for org.plinthos.shared.gateway.commands.request.SubmitRequest of the PlinthOS server,
// which no registry serves: asks a gateway to queue a new request of a task type, with its request
// data (answered by SubmitResponse). Only the members the parts and the stand-in host (org.plinthos.host) call.
package org.plinthos.shared.gateway.commands.request;

import java.util.Date;

import org.plinthos.shared.gateway.commands.common.Request;

public class SubmitRequest extends Request {

    private String correlationId;
    private Date expirationDate;
    private int priority;
    private String userId;
    private String type;
    private String requestData;

    public void setCorrelationId(String correlationId) {
        this.correlationId = correlationId;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setRequestData(String requestData) {
        this.requestData = requestData;
    }

    public String getCorrelationId() {
        return correlationId;
    }

    public int getPriority() {
        return priority;
    }

    public String getUserId() {
        return userId;
    }

    public String getType() {
        return type;
    }

    public String getRequestData() {
        return requestData;
    }
}
