package com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects;

import com.fendano.ApplicationServices.SessionService;

import javax.sql.DataSource;

/**
 * What every review request carries: the caller's session, the review job (id and type), the cube
 * (input set) and the cube's data source, which the review services set before they hand the
 * request on.
 */
public class BasicReviewInfoVO {

    SessionService sessionService;
    /**
     * Primitive, so an unset job id or job type reads as 0.
     */
    int jobId;
    int jobType;
    /**
     * An Integer, unlike jobId and jobType, so an unset cube reads as null, and unboxing it into
     * an int throws NullPointerException.
     */
    Integer inputSetId;
    /**
     * Only held here; nothing in this class opens or closes it.
     */
    DataSource dataSource;

    public SessionService getSessionService() {
        return sessionService;
    }
    public void setSessionService(SessionService sessionService) {
        this.sessionService = sessionService;
    }
    public int getJobId() {
        return jobId;
    }
    public void setJobId(int jobId) {
        this.jobId = jobId;
    }
    public int getJobType() {
        return jobType;
    }
    public void setJobType(int jobType) {
        this.jobType = jobType;
    }
    public Integer getInputSetId() {
        return inputSetId;
    }
    public void setInputSetId(Integer inputSetId) {
        this.inputSetId = inputSetId;
    }
    public DataSource getDataSource() {
        return dataSource;
    }
    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }
}
