/*
 * Creates a KnowledgeBaseRegistry by loading a fixed implementation class reflectively and calling
 * its no-argument constructor.
 */
package com.melnenix.spendmanager.components.knowledgebase.spi;

import org.apache.log4j.Logger;

/**
 * Knowledge Base Registry service provider. Instantiates the required
 * service provider by its class name.
 */
public class KnowledgeBaseRegistryProvider {

    private static final Logger log =
            Logger.getLogger(KnowledgeBaseRegistryProvider.class);

    public static KnowledgeBaseRegistry getKnowledgeBaseRegistry() {
        String providerPath = "com.melnenix.spendmanager.components.knowledgebase." +
                              "services.KnowledgeBaseRegistryImpl";
        Object serviceImpl = null;
        // Each call builds a new instance. Any failure, including a missing class or a constructor
        // exception, is logged and null is returned, so callers must check for null.
        try {
            serviceImpl = Class.forName(providerPath).newInstance();
        }
        catch (Exception e) {
            log.error("Failed to create service implementation: '" +
                      providerPath + "'.", e);
        }
        return (KnowledgeBaseRegistry) serviceImpl;
    }
}
