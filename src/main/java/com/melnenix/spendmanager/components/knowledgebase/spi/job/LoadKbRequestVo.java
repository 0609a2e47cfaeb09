/*
 * Holds the parameters of a request to load a knowledge base from feed files, and converts them to
 * and from the flat string map used when the job is submitted. toMap and loadFromMap use the same
 * seven keys from KnowledgeBaseJobProperty. A round trip therefore keeps the type, tag,
 * description, the three feed file names and the feed directory. userId, scheduledStartDate and
 * expirationDate are not part of that map and are lost on a round trip.
 */
package com.melnenix.spendmanager.components.knowledgebase.spi.job;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A class to represent a request to load kb.
 */
public class LoadKbRequestVo {

    private String kbType;
    private String kbTag;
    private String kbDescription;
    /**
     * The three feed file fields and feedDirectory are carried as plain strings; nothing in this
     * class checks that they name existing files.
     */
    private String conceptFeedFile;
    private String attributeFeedFile;
    private String instanceFeedFile;
    private String feedDirectory;
    private String userId;
    private Date scheduledStartDate;
    private Date expirationDate;

    public String getKbType() {
        return kbType;
    }

    public void setKbType(String kbType) {
        this.kbType = kbType;
    }

    public String getKbTag() {
        return kbTag;
    }

    public void setKbTag(String kbTag) {
        this.kbTag = kbTag;
    }

    public String getConceptFeedFile() {
        return conceptFeedFile;
    }

    public void setConceptFeedFile(String conceptFeedFile) {
        this.conceptFeedFile = conceptFeedFile;
    }

    public String getAttributeFeedFile() {
        return attributeFeedFile;
    }

    public void setAttributeFeedFile(String attributeFeedFile) {
        this.attributeFeedFile = attributeFeedFile;
    }

    public String getInstanceFeedFile() {
        return instanceFeedFile;
    }

    public void setInstanceFeedFile(String instanceFeedFile) {
        this.instanceFeedFile = instanceFeedFile;
    }

    public String getFeedDirectory() {
        return feedDirectory;
    }

    public void setFeedDirectory(String feedDirectory) {
        this.feedDirectory = feedDirectory;
    }

    public String getKbDescription() {
        return kbDescription;
    }

    public void setKbDescription(String kbDescription) {
        this.kbDescription = kbDescription;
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
     * Builds a new HashMap with one entry for each map-carried field. The keys mix styles
     * ("kb_type", "kbTag", "instance_feed_file" and so on), so readers of the map must use the
     * same constants rather than the field names. A null field becomes a null value, and a null vo
     * throws NullPointerException.
     */
    public static Map<String, String> toMap(LoadKbRequestVo vo) {
        Map<String, String> data = new HashMap<String, String>();
        data.put(KnowledgeBaseJobProperty.KB_TYPE, vo.getKbType());
        data.put(KnowledgeBaseJobProperty.KB_TAG, vo.getKbTag());
        data.put(KnowledgeBaseJobProperty.KB_DESCRIPTION, vo.getKbDescription());
        data.put(KnowledgeBaseJobProperty.ATTRIBUTE_FEED_FILE, vo.getAttributeFeedFile());
        data.put(KnowledgeBaseJobProperty.CONCEPT_FEED_FILE, vo.getConceptFeedFile());
        data.put(KnowledgeBaseJobProperty.INSTANCE_FEED_FILE, vo.getInstanceFeedFile());
        data.put(KnowledgeBaseJobProperty.FEED_DIRECTORY, vo.getFeedDirectory());
        return data;
    }

    /**
     * Reads each of the seven keys back into a fresh object. A missing key gives a null field, and
     * the three request-context fields always stay null.
     */
    public static LoadKbRequestVo loadFromMap(Map<String, String> data) {
        LoadKbRequestVo vo = new LoadKbRequestVo();
        vo.setKbType(data.get(KnowledgeBaseJobProperty.KB_TYPE));
        vo.setKbTag(data.get(KnowledgeBaseJobProperty.KB_TAG));
        vo.setKbDescription(data.get(KnowledgeBaseJobProperty.KB_DESCRIPTION));
        vo.setAttributeFeedFile(data.get(KnowledgeBaseJobProperty.ATTRIBUTE_FEED_FILE));
        vo.setConceptFeedFile(data.get(KnowledgeBaseJobProperty.CONCEPT_FEED_FILE));
        vo.setInstanceFeedFile(data.get(KnowledgeBaseJobProperty.INSTANCE_FEED_FILE));
        vo.setFeedDirectory(data.get(KnowledgeBaseJobProperty.FEED_DIRECTORY));
        return vo;
    }
}
