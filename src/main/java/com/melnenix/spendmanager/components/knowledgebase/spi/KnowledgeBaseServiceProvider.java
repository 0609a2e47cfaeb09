/*
 * Creates the KnowledgeBaseServiceInterface implementation by reflectively instantiating a fixed
 * class name, returning a new object on each call.
 */
package com.melnenix.spendmanager.components.knowledgebase.spi;

import org.apache.log4j.Logger;

/**
 * Implementation of KnowledgeBaseServiceInterface provider.
 */
public class KnowledgeBaseServiceProvider {

    private static final Logger log = Logger.getLogger(KnowledgeBaseServiceProvider.class);

    public static KnowledgeBaseServiceInterface getKnowledgeBaseServiceImpl() {

        String providerPath = "com.melnenix.spendmanager.components.knowledgebase.services.KnowledgeBaseImpl";
        Object provider = null;

        // Only the three reflective failures are caught, logged and turned into a null result. An
        // exception thrown by the constructor itself still reaches the caller.
        try {
            provider = Class.forName(providerPath).newInstance();
        } catch (ClassNotFoundException ex) {
              log.error("KnowledgeBaseServiceProvider can not instantiate the implementation Object.", ex);
        } catch (InstantiationException ex) {
              log.error("KnowledgeBaseServiceProvider can not instantiate the implementation Object.", ex);
        } catch (IllegalAccessException ex) {
              log.error("KnowledgeBaseServiceProvider can not instantiate the implementation Object.", ex);
        }

        return (KnowledgeBaseServiceInterface) provider;
  }
}
