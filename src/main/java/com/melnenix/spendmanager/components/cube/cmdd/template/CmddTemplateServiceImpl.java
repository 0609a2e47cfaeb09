/*
 * Produces a cube's evaluated cmdd text. It reads the template for the cube under the configured
 * root directory, sets the cube.name and feed.directory variables and then the caller's variables,
 * and replaces each {$name} occurrence with its value. For example, with root "/feeds" and cube
 * "sales", "{$feed.directory}/{$cube.name}" becomes "/feeds/sales".
 */
package com.melnenix.spendmanager.components.cube.cmdd.template;

import com.melnenix.spendmanager.components.cube.spi.cmdd.template.CmddTemplateService;
import com.melnenix.spendmanager.components.cube.spi.services.ConfigurationService;
import com.melnenix.spendmanager.components.cube.spi.services.ConfigurationServiceProvider;

import java.util.Map;

/**
 * Cmdd Template service 
 */
public class CmddTemplateServiceImpl implements CmddTemplateService
{
    /** the configuration service providing access to cube config properties */
    private ConfigurationService cubeManagementConfig = ConfigurationServiceProvider.getConfigurationService();

    /* (non-Javadoc)
     * @see com.melnenix.spendmanager.components.cube.spi.cmdd.template.CmddTemplateService#loadCmddTemplate(java.lang.String, java.util.Map)
     */
    public String loadCmddTemplate(final String cubeName, Map<String,String> templateVars) {
        String feedRootDir = cubeManagementConfig.getRootDirectory();
        String cmddTemplate = CmddFileUtils.readCmddFileToString(feedRootDir,cubeName);

        String STANDARD_VAR_CUBE_NAME = "cube.name";
        String STANDARD_VAR_FEED_ROOT_DIR = "feed.directory";

        CmddTemplate t = new CmddTemplate(cmddTemplate);
        t.setAttributeValue(STANDARD_VAR_CUBE_NAME, cubeName);
        t.setAttributeValue(STANDARD_VAR_FEED_ROOT_DIR, feedRootDir);
        
        // Caller variables are set after the standard ones, so a caller key of cube.name or
        // feed.directory overrides it; a null map adds nothing.
        if ( templateVars != null ) {
            for (Map.Entry<String,String> e : templateVars.entrySet()) {
                t.setAttributeValue(e.getKey(), e.getValue());
            }
        }
        
        return t.evaluate();
    }
}
