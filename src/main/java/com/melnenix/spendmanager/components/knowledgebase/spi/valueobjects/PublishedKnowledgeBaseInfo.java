package com.melnenix.spendmanager.components.knowledgebase.spi.valueobjects;

/**
 * One published knowledge base (type, version and tag), as listed by the registry's look-up of
 * all published knowledge bases.
 */
public class PublishedKnowledgeBaseInfo extends PublishedKnowledgeBaseInfoVo {

}
