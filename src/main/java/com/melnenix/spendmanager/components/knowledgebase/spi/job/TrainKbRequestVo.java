/*
 * Holds the parameters of a request to train a knowledge base against a cube dimension, and
 * converts them to and from the flat string map used when the job is submitted. Four fields travel
 * through the map. userId and the two dates stay on the object only.
 */
package com.melnenix.spendmanager.components.knowledgebase.spi.job;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A class to represent a request to train kb.
 */
public class TrainKbRequestVo {
    private String cubeId;
    private String kbType;
    private String kbVersion;
    private String targetDimensionName;
    private String userId;
    private Date scheduledStartDate;
    private Date expirationDate;

    public String getCubeId() {
        return cubeId;
    }

    public void setCubeId(String cubeId) {
        this.cubeId = cubeId;
    }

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

    public String getTargetDimensionName() {
        return targetDimensionName;
    }

    public void setTargetDimensionName(String targetDimensionName) {
        this.targetDimensionName = targetDimensionName;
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
     * Uses the literal keys "cubeId" and "dimensionToEnrich" next to the shared KB_TYPE and
     * KB_VERSION constants. The target dimension name is therefore stored under
     * "dimensionToEnrich", and any reader must use the same literals. A null vo throws
     * NullPointerException.
     */
    public static Map<String, String> toMap(TrainKbRequestVo vo) {
        Map<String, String> data = new HashMap<String, String>();
        data.put("cubeId", vo.getCubeId());
        data.put(KnowledgeBaseJobProperty.KB_TYPE, vo.getKbType());
        data.put(KnowledgeBaseJobProperty.KB_VERSION, vo.getKbVersion());
        data.put("dimensionToEnrich", vo.getTargetDimensionName());
        return data;
    }

    /**
     * Mirrors toMap key for key, and a missing key leaves its field null. For example, a map
     * holding only "cubeId" gives an object with just cubeId set.
     */
    public static TrainKbRequestVo loadFromMap(Map<String, String> data) {
        TrainKbRequestVo vo = new TrainKbRequestVo();
        vo.setCubeId(data.get("cubeId"));
        vo.setKbType(data.get(KnowledgeBaseJobProperty.KB_TYPE));
        vo.setKbVersion(data.get(KnowledgeBaseJobProperty.KB_VERSION));
        vo.setTargetDimensionName(data.get("dimensionToEnrich"));
        return vo;
    }


}
