/*
 * Serializable member named in a feedback. It holds the member name, legacy id, level, node id and
 * spend, plus a type and a collection role, and links back to its dimension and feedback. All of
 * these values are Strings.
 */
package com.dorsavik.cubem.model;

import java.io.Serializable;

public interface EMFeedbackMember extends Serializable {

    /**
     * These are lower-case values; they are compared as exact Strings, so the case must match.
     */
    public static final String FEEDBACKMEMBER_TYPE_EXISTING = "existing";
    public static final String FEEDBACKMEMBER_TYPE_NEW = "new";
    public static final String FEEDBACKMEMBER_TYPE_EXISTING_FEEDBACK = "existingfeedback";
    /**
     * There are two collection roles, destination and source.
     */
    public static final String FEEDBACKMEMBER_COLLECTION_TYPE_DESTINATION = "destination";
    public static final String FEEDBACKMEMBER_COLLECTION_TYPE_SOURCE = "source";

    public String getId();

    public void setId(String id);

    public String getMember();

    public void setMember(String member);

    public String getMemberLegacyId();

    public void setMemberLegacyId(String memberLegacyId);

    public String getMemberLevel();

    public void setMemberLevel(String memberLevel);

    public String getMemberNodeId();

    public void setMemberNodeId(String memberNodeId);

    /**
     * Spend is stored as a String, so any arithmetic on it needs parsing first.
     */
    public String getMemberSpend();

    public void setMemberSpend(String memberSpend);

    public String getType();

    public void setType(String type);

    public String getCollectionMemberType();

    public void setCollectionMemberType(String collectionMemberType);

    public DimensionMeta getDimensionMeta();

    public void setDimensionMeta(DimensionMeta dimensionMeta);

    public EMFeedback getEmFeedback();

    public void setEmFeedback(EMFeedback emFeedback);
}
