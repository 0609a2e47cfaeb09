package com.dorsavik.cubem.model;

/**
 * This enumeration type is used for setting the type of collection member in feedback between source and destination
 * collection.
 */
public enum FeedbackMemberCollectionType {
    /**
     * Names are lowercase; they must match any stored name() values.
     */
    source, destination
}
