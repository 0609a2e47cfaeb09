package com.melnenix.spendmanager.components.cube.spi.cmdd.template;

import java.util.Map;

/**
 * Loads a CMDD model from an xml model template.
 * 
 *
 */
public interface CmddTemplateService {

	/**
	 * Loads the corresponding CMDD model given a template model ID.
	 *
	 * @param modelId the template model id to load
	 * @param parameters optional parameters for this template model
	 * @return a CMDD model id
	 */
	public String loadCmddTemplate(String modelId, Map<String, String> parameters);

}
