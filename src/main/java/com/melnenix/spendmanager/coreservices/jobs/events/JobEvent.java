package com.melnenix.spendmanager.coreservices.jobs.events;

import java.util.Date;

/**
 * One event recorded for a job: a message at a level ({@link JobEventLevel}) from a source, with
 * an optional link to a resource (e.g. an error file) of a {@link ResourceLinkType}.
 */
public class JobEvent {
    /**
     * Assigned by the store when the event is persisted.
     */
    private Integer id;
    private Integer jobId;
    /**
     * The same Date object is kept and returned, so changing it after setDate changes this event.
     */
    private Date    date;
    private String  eventSource;
    /**
     * Kept as a plain string, so any value is accepted here without checking.
     */
    private String  level;
    private String  message;
    private String  resourceLink;
    private String  resourceLinkType;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getJobId() {
        return jobId;
    }

    public void setJobId(Integer jobId) {
        this.jobId = jobId;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getEventSource() {
        return eventSource;
    }

    public void setEventSource(String eventSource) {
        this.eventSource = eventSource;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getResourceLink() {
        return resourceLink;
    }

    public void setResourceLink(String resourceLink) {
        this.resourceLink = resourceLink;
    }

    public String getResourceLinkType() {
        return resourceLinkType;
    }

    public void setResourceLinkType(String resourceLinkType) {
        this.resourceLinkType = resourceLinkType;
    }

    @Override
    public String toString() {
        // Prints every field, with nulls shown as "null", including an id that stays null until
        // the event is stored.
        return "[id=" + id + ", jobId=" + jobId + ", date=" + date + ", eventSource=" + eventSource
                + ", level=" + level + ", message=" + message + ", resourceLink=" + resourceLink
                + ", resourceLinkType=" + resourceLinkType + "]";
    }
}
