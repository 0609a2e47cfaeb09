/*
 * Request message naming the single job whose events are wanted; the job id stays null until a
 * caller sets it.
 */
package com.melnenix.spendmanager.webservices.shared.request;

public class GetJobEventsRequestMsg extends Request {

    private static final long serialVersionUID = 8959907388199753539L;

    private Integer jobId = null;
    
    public GetJobEventsRequestMsg() {
        super();
    }

    public Integer getJobId() {
        return jobId;
    }

    public void setJobId(Integer jobId) {
        this.jobId = jobId;
    }

}
