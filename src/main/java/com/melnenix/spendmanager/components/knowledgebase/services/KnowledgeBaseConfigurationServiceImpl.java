package com.melnenix.spendmanager.components.knowledgebase.services;

import com.fendano.Utility.EPASSConfig;
import com.melnenix.spendmanager.components.knowledgebase.spi.KnowledgeBaseConfigurationService;

import java.io.File;

/**
 * The EPASS required configuration of the knowledge base is provided here. 
 *
 */
public class KnowledgeBaseConfigurationServiceImpl   implements KnowledgeBaseConfigurationService {

	EPASSConfig config = EPASSConfig.getInstance();
	
	/**
	 * The default feeds directory of the knowledge base source files.
	 * @return the feed directory, ending with a file separator
	 */
	public String getDefaultFeedDirectory() {		
		return fixDirectory(config.getProperty("epass.sa.kb.feed.dir"));
	}

	private String fixDirectory(String in){
		// Adds a trailing separator so that file names can be appended directly. A null property
		// value throws NullPointerException.
		if (!in.endsWith(File.separator)) in += File.separator;
		return in;
	}
	
	/**
	 * Returns attributes for the given knowledge base. 
	 * @param kbType

	 * @return Array of known attributes. 
	 */
	public String[]getKnownAttributes( String kbType ){
		 return KnowledgeBaseAttributeHelper.getKnownAttributes(kbType);
	}
	
	/**
	 * Concept filename for the knowledge base feed.
	 * @return
	 */
	public String  getDefaultConceptFeedFileName() {
		return config.getStringParameter("epass.sa.kb.feed.concept");
	}
	
	/**
	 * Instance file name for the knowledge base feed.
	 * @return
	 */
	public String  getDefaultInstanceFeedFileName() {
		return config.getStringParameter("epass.sa.kb.feed.instance");
	}
	/**
	 * Attribute file name for the knowledge base feed.
	 * @return
	 */
	public String  getDefaultAttributeFeedFileName() {
		return config.getStringParameter("epass.sa.kb.feed.attribute");		
	}
	
	/**
	 * Location of the training data files for UNSPSC, otherwise of the vendor index files.
	 */
	public String getTrainingDataFilesLocation(String parent) {
		String location = null;
		// The match is case-insensitive; any other parent, null excepted, gets the vendor index
		// location. A null parent throws NullPointerException.
		if(parent.equalsIgnoreCase("UNSPSC")) {
			location = config.getStringParameter("KB_TRAINING_DATA_FILES_LOCATION");
		} else {
			location = config.getStringParameter("KB_VENDOR_INDEX_FILES_LOCATION");
		}
		return location;
	}
}
