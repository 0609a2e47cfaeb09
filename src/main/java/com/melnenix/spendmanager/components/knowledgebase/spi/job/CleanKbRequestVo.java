/*
 * Holds the parameters of a request to clean a knowledge base, and converts them to and from the
 * flat string map used when the job is submitted. Only the type and version travel through that
 * map. userId and the two dates stay on the object alone.
 */
package com.melnenix.spendmanager.components.knowledgebase.spi.job;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A class to represent a request to clean kb.
 */
public class CleanKbRequestVo {
    private String kbType;
    private String kbVersion;
    private String userId;
    private Date scheduledStartDate;
    private Date expirationDate;

    public String getKbType() {
        return kbType;
    }

    public void setKbType(String kbType) {
        this.kbType = kbType;
    }

    public String getKbVersion() {
        return kbVersion;
    }

    public void setKbVersion(String kbVersion) {
        this.kbVersion = kbVersion;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Date getScheduledStartDate() {
        return scheduledStartDate;
    }

    public void setScheduledStartDate(Date scheduledStartDate) {
        this.scheduledStartDate = scheduledStartDate;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    /**
     * Writes the type under "kb_type" and the version under "KB_VERSION". A null field is stored
     * as a null value, and a null vo throws NullPointerException.
     */
    public static Map<String, String> toMap(CleanKbRequestVo vo) {
        Map<String, String> data = new HashMap<String, String>();
        data.put(KnowledgeBaseJobProperty.KB_TYPE, vo.getKbType());
        data.put(KnowledgeBaseJobProperty.KB_VERSION, vo.getKbVersion());
        return data;
    }

    /**
     * Any absent key leaves its field null. userId and both dates always come back null.
     */
    public static CleanKbRequestVo loadFromMap(Map<String, String> data) {
        CleanKbRequestVo vo = new CleanKbRequestVo();
        vo.setKbType(data.get(KnowledgeBaseJobProperty.KB_TYPE));
        vo.setKbVersion(data.get(KnowledgeBaseJobProperty.KB_VERSION));
        return vo;
    }
}
