/*
 * Describes the application's configurable properties to the configuration framework, using the
 * same properties.xml metadata on the classpath. getConfigMetadata creates one ConfigGroup per
 * property file entry and asks getIgnorePropertiesSet which names that entry hides. It then passes
 * each property to populateConfigMetaModel, which builds a ConfigMeta and adds it to the group
 * itself. Null is returned when parsing reported errors; after any caught exception the
 * Application is still returned, holding only the groups completed so far.
 */
package com.dorsavik.expensemap.util;

import com.ibm.ssm.config.mgmt.Application;
import com.ibm.ssm.config.mgmt.ConfigGroup;
import com.ibm.ssm.config.mgmt.ConfigMeta;
import com.ibm.ssm.config.mgmt.ConfigScope;
import com.ibm.ssm.config.mgmt.DataType;
import com.ibm.ssm.config.mgmt.client.ConfigMetadataProvider;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.framework.util.ErrorCollector;
import com.dorsavik.expensemap.il8n.EmLocalizationManager;
import com.dorsavik.expensemap.il8n.EmResourceBundle;
import com.dorsavik.properties.DefaultPropertyFactory;
import com.dorsavik.properties.PropertyFileMeta;
import com.dorsavik.properties.PropertyMeta;
import com.dorsavik.properties.PropertyPackageMeta;
import com.dorsavik.util.XMLUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;

public class SpendMetaDataProvider implements ConfigMetadataProvider {

	private static ClassLogger logger = ClassLogger.getInstance(SpendMetaDataProvider.class);
	
	/**
	 * Name of the message bundle holding the descriptions, looked up with each property's doc
	 * value as key.
	 */
	private static final String DATAMANAGERMESSAGEBUNDLE = "ExpensemapMessagesBundle";


	/**
	 * This method implements the properties required for configuration for spend
	 * @param appName
	 * @param nodeName
	 * @return {@link Application}, or null when properties.xml could not be parsed
	 * @see com.ibm.ssm.config.mgmt.client.ConfigMetadataProvider#getConfigMetadata(java.lang.String, java.lang.String)
	 */
	@Override
	public Application getConfigMetadata(String appName, String nodeName) {
		logger.info("In SpendMetaDataProvider Class");
		Application app = new Application();
		app.setName(appName);
        InputStream fin = null;
        ErrorCollector errorCollector = new ErrorCollector();

        try	{
			fin = this.getClass().getClassLoader().getResourceAsStream("properties.xml");
			Document doc = XMLUtil.parseDocument(fin);
			PropertyPackageMeta packageMeta = DefaultPropertyFactory.parseFileMetas(doc, errorCollector);
			if(errorCollector.isErrorLogged())	{
				logger.info("Errors found : Returning null");
				// Parse errors abort here, and the finally block still closes the stream before
				// null is returned.
				return null;
			}
        	
			int groupCounter = 0;
			int propertyCounter = 0;
			for(int index = 0; index < packageMeta.size(); index++)	{
				PropertyFileMeta propFileMeta = packageMeta.get(index);
				ConfigGroup configGroup = new ConfigGroup();
				// Group name and description are both "group" followed by the file entry's name,
				// e.g. "groupapp" for an entry named app.
				configGroup.setName("group"+propFileMeta.getName());
				configGroup.setDescription("group"+propFileMeta.getName());
				logger.info("Created group with name : " + configGroup.getName());
				groupCounter = groupCounter + 1;
				Set <String> ignorePropertiesSet = getIgnorePropertiesSet(propFileMeta);
				for(int j=0; j < propFileMeta.size() ; j++)	{
					PropertyMeta propMeta = propFileMeta.get(j);
					populateConfigMetaModel(propMeta, ignorePropertiesSet, configGroup);
					// Counts every property examined, including ones populateConfigMetaModel skips
					// and returns null for, so the logged total can exceed the properties actually
					// added.
					propertyCounter = propertyCounter + 1;
				}
				// The group is added only after all its properties are processed, so an exception
				// partway through leaves that group out of the result.
				app.addConfigGroup(configGroup);
				logger.info("Added group with name : " + configGroup.getName() + " to application object." );
				logger.info("Total property added to group with name : " + configGroup.getName() + " is " + propertyCounter);
				propertyCounter = 0;
			}
			logger.info("Total group added to application object : " + groupCounter);
		} catch (Exception exception) {
			logger.error("getConfigMetadata","Problem with spend meta data provider for config UI ",exception);
		} finally {
			if (fin != null) {
				try {
					fin.close();
				} catch (IOException e) {
					logger.error("getConfigMetadata","Problem with spend meta data provider for config UI while closing stream",e);
				}
			}
		}
		return app;

	}

	/**
	 * Creates a config meta model using propMeta, adds it to the group and returns it
	 * @param propMeta
	 * @param ignorePropertiesSet
	 * @param configGroup
	 * @return {@link ConfigMeta}, or null when the property is skipped
	 */
	private ConfigMeta populateConfigMetaModel(PropertyMeta propMeta, Set <String> ignorePropertiesSet, ConfigGroup configGroup) {
        // The bundle is fetched on every call, for the JVM's default locale.
        EmResourceBundle emResourceBundle = EmLocalizationManager.getBundle(DATAMANAGERMESSAGEBUNDLE, Locale.getDefault());  
		
		// Only properties of mode "application", matched ignoring case, and not named in the
		// ignore set get a ConfigMeta; the others return null and are not added.
		if(propMeta.getMode() != null && propMeta.getMode().equalsIgnoreCase("application") && !ignorePropertiesSet.contains(propMeta.getName()))	{
			ConfigMeta config = new ConfigMeta();
			config.setKey(propMeta.getName());
			if(propMeta.getDoc() != null && !("".equals(propMeta.getDoc())) )	{
				try	{
					// When the bundle has the key, only the long description is set; the fallback
					// below sets both descriptions to the raw doc text.
					config.setDescription(emResourceBundle.getValue(propMeta.getDoc()));
				} catch (MissingResourceException exception) {
					logger.info("Not able to find message in bundle for key : " + propMeta.getDoc());
					config.setDescription(propMeta.getDoc());
					config.setShortDescription(propMeta.getDoc());
				}
			}
			config.setScope(ConfigScope.NODE);
			config.setDefaultValue(propMeta.getDefaultValue());
			// Same mapping as the migrator: "boolean", "int" and "long" get their data types and
			// any other type name becomes STRING.
			if (propMeta.getType().equalsIgnoreCase("boolean"))	{
				config.setDataType(DataType.BOOLEAN);
			} else if(propMeta.getType().equalsIgnoreCase("int"))	{
				config.setDataType(DataType.INTEGER);
			} else if(propMeta.getType().equalsIgnoreCase("long"))	{
				config.setDataType(DataType.LONG);
			} else	{
				config.setDataType(DataType.STRING);
			}
			config.setRestartRequired(propMeta.getRestartRequired());
			config.setVisible(propMeta.getUserViewable());
			config.setEditable(propMeta.getUserEditable());
			config.setRetired(false);
			config.setVersion("10.0.4");
			logger.info("Created property with name : " + config.getKey());
			configGroup.addConfigMeta(config);
			logger.info("Added property with name : " + config.getKey() + " to group :" + configGroup.getName() );
			return config;
		} else	{
			return null;
		}
	}

	/**
	 * Method returns a set of strings containing properties that need to be ignored
	 * @param propFileMeta
	 * @return {@link Set}
	 */
	private Set <String> getIgnorePropertiesSet(
			PropertyFileMeta propFileMeta) {
		// The ignore list is itself an entry of the file's metadata, and its default value holds
		// the comma-separated names.
		PropertyMeta  ignorePropertiesListForMetaProvider = propFileMeta.get("ignorePropertiesListForConfigUIMetadataProvider");
		Set <String> ignorePropertiesSet = new HashSet <String>();
		if(ignorePropertiesListForMetaProvider != null)	{
			String ignorePropertiesString = ignorePropertiesListForMetaProvider.getDefaultValue();
			// The list entry hides itself whenever it exists, even when its value is blank.
			ignorePropertiesSet.add("ignorePropertiesListForConfigUIMetadataProvider");
			if(StringUtils.isNotBlank(ignorePropertiesString))	{
				logger.info("Adding these properties to ignore list : " + ignorePropertiesString);
				// Split on commas without trimming, so "a, b" yields "a" and " b", and a property
				// named b is not ignored.
				String [] ignoreProperties = ignorePropertiesString.split(",");
				Collections.addAll(ignorePropertiesSet, ignoreProperties);
			}
		}		
		// With no list entry the set is empty and nothing in the file is ignored.
		return ignorePropertiesSet;
	}

}
