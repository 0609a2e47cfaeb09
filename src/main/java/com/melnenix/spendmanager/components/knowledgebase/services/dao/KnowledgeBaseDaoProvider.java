/*
 * Hands out knowledge base DAO implementations by loading a fixed class name through reflection,
 * so callers see only the interfaces. Each call builds a new object, and nothing is cached. If the
 * class cannot be loaded or instantiated, the error is logged and null is returned, so callers
 * must check for null before use.
 */
package com.melnenix.spendmanager.components.knowledgebase.services.dao;

import com.fendano.Utility.EPASSConfig;
import com.melnenix.spendmanager.components.knowledgebase.spi.TrainingDataInterface;

import org.apache.log4j.Logger;

public class KnowledgeBaseDaoProvider {
    private static final Logger log = Logger.getLogger(KnowledgeBaseDaoProvider.class);
    
    public static KnowledgeBaseLockDao getKnowledgeBaseLockDaoImpl(){ 
    	
    	String providerPath = "com.melnenix.spendmanager.components.knowledgebase.services.dao.KnowledgeBaseLockDaoImpl";
    	
    	return (KnowledgeBaseLockDao)getProvider(providerPath);
    }
    
    public static KnowledgeBasePublishingInfoDao getKnowledgeBasePublishingInfoDaoImpl(){
    	String providerPath = "com.melnenix.spendmanager.components.knowledgebase.services.dao.KnowledgeBasePublishingInfoDaoImpl";
    	
    	return (KnowledgeBasePublishingInfoDao)getProvider(providerPath);
    }
    
    public static KnowledgeBaseIndexWriterDaoInterface getKnowledgeBaseIndexWriterDaoImpl(){
    	String providerPath = "com.melnenix.spendmanager.components.knowledgebase.services.KnowledgeBaseIndexWriterDao";
    	
    	return (KnowledgeBaseIndexWriterDaoInterface)getProvider(providerPath);
    }
    
    /**
     * Picks the commodity training DAO for the dimension named by
     * epass.sa.ddl.default.unspsc.dimension.name and the general training DAO for every other
     * name. Because equals is called on the configured value, a null dimensionName selects the
     * general one.
     */
    public static TrainingDataInterface getTrainingDaoImpl(String dimensionName){
    	String providerPath;
        String defaultDimentionName = EPASSConfig.getInstance().getProperty("epass.sa.ddl.default.unspsc.dimension.name");
        if (defaultDimentionName.equals(dimensionName)) {
            providerPath = "com.melnenix.spendmanager.components.knowledgebase.services.KnowledgeBaseCommodityTrainingDao";
        } else {
            providerPath = "com.melnenix.spendmanager.components.knowledgebase.services.KnowledgeBaseTrainingDao";
        }
    	
    	return (TrainingDataInterface)getProvider(providerPath);
    }
    
    public static KnowledgeBaseConceptDaoInterface getConceptDaoImpl(){
    	String providerPath = "com.melnenix.spendmanager.components.knowledgebase.services.KnowledgeBaseConceptDao";
    	   	
    	return (KnowledgeBaseConceptDaoInterface)getProvider(providerPath);
    }
    
    public static KnowledgeBaseInstanceDaoInterface getInstanceDaoImpl(){
    	String providerPath = "com.melnenix.spendmanager.components.knowledgebase.services.KnowledgeBaseInstanceDao";
    	
    	return (KnowledgeBaseInstanceDaoInterface)getProvider(providerPath);
    }
    
    /**
     * Needs an accessible no-argument constructor. Exceptions thrown by that constructor are not
     * among those caught and pass to the caller. A class that does not implement the expected
     * interface fails at the caller's cast with ClassCastException.
     */
    private static Object getProvider(String providerPath){
    	Object provider = null;

        try{
        	provider = Class.forName(providerPath).newInstance();
        }
        catch(ClassNotFoundException e){
        	log.error("Dao Provider can not instantiate the implementation Object.", e);        	
        }
        catch(InstantiationException e){
        	log.error("Dao Provider can not instantiate the implementation Object.", e);        	
        }
        catch(IllegalAccessException e){
        	log.error("Dao Provider can not instantiate the implementation Object.", e);        	
        }
        
        return provider;
    }
}
