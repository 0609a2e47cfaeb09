/*
 * Declares the settings the knowledge base code reads: the feed directory and default feed file
 * names, plus the known attributes and training data location for each knowledge base type.
 */
package com.melnenix.spendmanager.components.knowledgebase.spi;

public interface KnowledgeBaseConfigurationService { 
    
    public String getDefaultFeedDirectory();
    public String[] getKnownAttributes(String kbType);
    public String getDefaultConceptFeedFileName();
    public String getDefaultInstanceFeedFileName();
    public String getDefaultAttributeFeedFileName();
    
    public String getTrainingDataFilesLocation(String kbType);
    
}
