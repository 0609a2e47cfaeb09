/*
 * Builds the classifier by reflectively instantiating a fixed implementation class and casting it
 * to Classifier, creating a new object on each call.
 */
package com.melnenix.spendmanager.components.knowledgebase.spi.classification;

import org.apache.log4j.Logger;

public class SdmClassificationProvider {

	private static final Logger log =Logger.getLogger(SdmClassificationProvider.class);
	
	public static Classifier getClassifier(){
		String servicePath = "com.melnenix.spendmanager.components.knowledgebase." +
		"classification.vectorspacemodel.SdmClassifierImpl";
		Classifier classifier = null;
		try{
			classifier = (Classifier)Class.forName(servicePath).newInstance();
			return classifier;
		}catch(Exception ex){
			log.error("Cannot get a cached classification service", ex);
			
			throw new RuntimeException("Cannot get a cached classification service", ex);
		}
	}
}
