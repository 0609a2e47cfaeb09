/*
 * Picks and instantiates a TrainingDataInterface implementation for a dimension. The configured
 * default UNSPSC dimension name selects the commodity training DAO, and any other name selects the
 * general training DAO. The object is built reflectively through its no-argument constructor.
 */
package com.melnenix.spendmanager.components.knowledgebase.spi;

import com.fendano.Utility.EPASSConfig;

import org.apache.log4j.Logger;

/**
 * This class is used to create the instance of TrainingDataInterface
 * at run time.
 */
public class TrainingDataProvider {
    private static final Logger log = Logger.getLogger(TrainingDataProvider.class);
   
    public static TrainingDataInterface getTrainingDataImpl(String dimensionName) {
        String providerPath = "";
        String defaultDimentionName = 
            EPASSConfig.getInstance().getProperty("epass.sa.ddl.default.unspsc.dimension.name");
        // The configured value is the receiver of equals, so a null dimensionName falls into the
        // general branch. The match is case-sensitive.
        if(defaultDimentionName.equals(dimensionName)){
            providerPath = "com.melnenix.spendmanager." +
                                     "components.knowledgebase.services." +
                                     "KnowledgeBaseCommodityTrainingDao";            
        } else{
            providerPath = "com.melnenix.spendmanager." +
                                     "components.knowledgebase.services." +
                                     "KnowledgeBaseTrainingDao";
        }
                
        Object provider = null;

        // A missing class or a failed construction is logged and null is returned, so the caller
        // must check for null before use.
        try {
            provider = Class.forName(providerPath).newInstance();
        } catch (ClassNotFoundException ex) {
            log.error("TrainingDataProvider can not instantiate the implementation Object.", ex);
        } catch (InstantiationException ex) {
            log.error("TrainingDataProvider can not instantiate the implementation Object.", ex);
        } catch (IllegalAccessException ex) {
            log.error("TrainingDataProvider can not instantiate the implementation Object.", ex);
        }

        return (TrainingDataInterface)provider;
    }
}
