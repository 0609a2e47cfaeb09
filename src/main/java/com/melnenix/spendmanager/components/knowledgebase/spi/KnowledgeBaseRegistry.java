/*
 * Declares lookups of published knowledge base information by type and version, either with or
 * without a DataSource from the caller. It also declares the next free version number for a type
 * and an unfiltered listing.
 */
package com.melnenix.spendmanager.components.knowledgebase.spi;

import com.melnenix.spendmanager.components.knowledgebase.spi.valueobjects.PublishedKnowledgeBaseInfo;
import com.melnenix.spendmanager.components.knowledgebase.spi.valueobjects.PublishedKnowledgeBaseInfoVo;

import javax.sql.DataSource;

/**
 * Define the knowlege based registry interface.
 */
public interface KnowledgeBaseRegistry {

    public PublishedKnowledgeBaseInfoVo[] getPublishedKnowledgeBaseInfo(
            String kbType, int knowledgeBaseVersionNo);

    public PublishedKnowledgeBaseInfoVo[] getPublishedKnowledgeBaseInfo(
            String kbtype, int kbVersion, DataSource datasource);


    /**
     * The version comes back as a double, so callers must convert it before passing it to the
     * int-based lookups.
     */
    public double getNextAvailableKbVersionNo(String type);


    public PublishedKnowledgeBaseInfo[] getPublishedKnowledgeBaseInfo();

}
