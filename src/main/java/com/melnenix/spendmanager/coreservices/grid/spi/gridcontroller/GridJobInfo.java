/*
 * Identifies a grid job by its grid id, client id and type key. The type selects the
 * implementation in GridControllerConfiguration, and BaseGridJob parses the client id as an
 * integer job id.
 */
package com.melnenix.spendmanager.coreservices.grid.spi.gridcontroller;

import java.util.Date;

public class GridJobInfo {
    private String clientId;
    private String gridJobId;
    private String type;
    private Date cancelRequestDate;

    public String getClientId() {
        return clientId;
    }

    public String getGridJobId() {
        return gridJobId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setGridJobId(String gridJobId) {
        this.gridJobId = gridJobId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Date getCancelRequestDate() {
        return cancelRequestDate;
    }

    public void setCancelRequestDate(Date cancelRequestDate) {
        this.cancelRequestDate = cancelRequestDate;
    }

    /**
     * Cancellation is derived rather than stored: any non-null request date counts as requested,
     * and null means not requested.
     */
    public boolean isCancelRequested() {
        return ( cancelRequestDate != null );
    }
}
