/*
 * Supplies the KnowledgeBaseConfigurationService implementation by asking the shared
 * ServiceImplFactory for it, keyed by the interface and a fixed implementation class name.
 */
package com.melnenix.spendmanager.components.knowledgebase.spi;

import com.melnenix.spendmanager.utility.ServiceImplFactory;

/**
 * Provider class for KnowledgeBaseConfigurationService.
 */
public class KnowledgeBaseConfigurationServiceProvider {
    
    /**
     * Fetched once when this class is initialised and reused by every getService call.
     */
    private static ServiceImplFactory implFactory = ServiceImplFactory.getInstance();
    
    public static KnowledgeBaseConfigurationService getService() {
        String impl
                = "com.melnenix.spendmanager.components.knowledgebase.services.KnowledgeBaseConfigurationServiceImpl";
        return (KnowledgeBaseConfigurationService) implFactory.getServiceImpl(KnowledgeBaseConfigurationService.class,
                                                                              impl);
    }
}
