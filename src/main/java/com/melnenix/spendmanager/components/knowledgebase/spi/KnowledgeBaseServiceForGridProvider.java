/*
 * Creates a KnowledgeBaseServiceForGrid by reflectively instantiating a fixed implementation class
 * through its no-argument constructor, building a fresh object on every call.
 */
package com.melnenix.spendmanager.components.knowledgebase.spi;

import org.apache.log4j.Logger;

/**
 * Provider to instantiate UI-Service instance.
 */
public class KnowledgeBaseServiceForGridProvider {
    private static final Logger log =
            Logger.getLogger(KnowledgeBaseServiceForGridProvider.class);
    
    public static KnowledgeBaseServiceForGrid getKnowledgeBaseServiceForGrid() {
        String providerPath = "com.melnenix.spendmanager.components.knowledgebase."+
                "services.KnowledgeBaseServiceForGridImpl";
        
        Object provider = null;
        
        // Any exception from loading or constructing the class is logged and swallowed, leaving
        // null as the result.
        try {
               provider = Class.forName(providerPath).newInstance();
        } catch (Exception e) {
              log.error("Failed to create service implementation: '" + providerPath + "'.", e);
        }
        return (KnowledgeBaseServiceForGrid) provider;
    }
}
