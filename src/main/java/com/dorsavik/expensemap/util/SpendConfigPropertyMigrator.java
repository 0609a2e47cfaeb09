/*
 * Supplies the configuration framework with the values to migrate for the expensemap application
 * properties. getConfigurations reads property metadata from properties.xml on the classpath and
 * picks the file entry named expensemap.application.properties. It loads the old values from
 * pre.migration.expensemap.application.properties and hands each property's metadata, with those
 * values, to populateConfigSetForMigration, which adds a typed property to one shared result set.
 * Failures are logged rather than thrown, so the caller receives whatever was gathered before the
 * failure.
 */
package com.dorsavik.expensemap.util;

import com.ibm.ssm.config.mgmt.client.ConfigPropertyMigrator;
import com.ibm.ssm.config.mgmt.client.exception.ConfigFrameworkException;
import com.ibm.ssm.config.mgmt.type.BaseProperty;
import com.ibm.ssm.config.mgmt.type.BooleanProperty;
import com.ibm.ssm.config.mgmt.type.LongProperty;
import com.ibm.ssm.config.mgmt.type.StringProperty;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.framework.util.ErrorCollector;
import com.dorsavik.properties.DefaultPropertyFactory;
import com.dorsavik.properties.PropertyFileMeta;
import com.dorsavik.properties.PropertyMeta;
import com.dorsavik.properties.PropertyPackageMeta;
import com.dorsavik.util.Util;
import com.dorsavik.util.XMLUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.w3c.dom.Document;

public class SpendConfigPropertyMigrator implements ConfigPropertyMigrator {

	private static ClassLogger logger = ClassLogger.getInstance(SpendConfigPropertyMigrator.class);
	
	/**
	 * Prefix and infix of the per-property log line, e.g. "Updating a.b with value 5".
	 */
	private static String updatingMessage = "Updating ";
	private static String withValueMessage = " with value ";

	/**
	 * Builds the configurations to migrate for Spend, using the property metadata from properties.xml
	 * and the values from the pre-migration application properties.
	 * @return {@link Collection}
	 * @see com.ibm.ssm.config.mgmt.client.ConfigPropertyMigrator#getConfigurations(java.lang.String, java.lang.String)
	 */
	@Override
	public Collection<BaseProperty<?>> getConfigurations(String arg0, String agent) throws ConfigFrameworkException {
		logger.info("Populating the configurations for spend migration");
		Set<BaseProperty<?>> configs = new HashSet<BaseProperty<?>>();
        InputStream fin = null;
        ErrorCollector errorCollector = new ErrorCollector();

		try	{
			fin = this.getClass().getClassLoader().getResourceAsStream("properties.xml");
			Document doc = XMLUtil.parseDocument(fin);
			PropertyPackageMeta packageMeta = DefaultPropertyFactory.parseFileMetas(doc, errorCollector);
			// Parse errors are only logged here; processing still continues with whatever metadata
			// parseFileMetas returned.
			if(errorCollector.isErrorLogged())	{
				logger.error("getConfigurations","Problem with spend config UI property migration while closing stream",  new Exception("Error occured while parsing porperties.xml file")	);
			}
			if (packageMeta != null) {
				for(int index = 0; index < packageMeta.size(); index++) {
					PropertyFileMeta propFileMeta = packageMeta.get(index);
					// Only this one file entry is migrated, matched ignoring case, and the
					// pre-migration file is loaded inside the loop, once per matching entry.
					if(propFileMeta.getFileName() != null  && propFileMeta.getFileName().equalsIgnoreCase("expensemap.application.properties"))	{						
						Properties prop = Util.getResourceProperties(this.getClass(),
								"/pre.migration.expensemap.application.properties");
						for(int j=0; j < propFileMeta.size() ; j++)	{
							PropertyMeta propMeta = propFileMeta.get(j);
							// A property with a non-numeric int or long value is logged and skipped;
							// the other properties are still migrated.
							try {
								configs = populateConfigSetForMigration(configs, propMeta, prop);
							} catch (NumberFormatException numberFormatException) {
								logger.error("getConfigurations","Skipping spend config property with non-numeric value " + propMeta.getName(), numberFormatException);
							}
						}
					}					
				}
			}
        	
		} catch (Exception exception) {
			// Any other exception, such as one from a null type in populateConfigSetForMigration,
			// ends the loop here; properties added before it are still returned.
			logger.error("getConfigurations","Problem with spend config UI property migration", exception);
		} finally {
			if (fin	!= null) {
				try	{
					fin.close();
				} catch (IOException e) {
					logger.error("getConfigurations","Problem with spend config UI property migration while closing stream", e);
				}
			}
		}
		logger.info("spend property migration completed successfully. property count " + configs.size());
		return configs; 
	}

	/**
	 * Only properties whose mode is "application" and whose pre-migration value is present and not
	 * an unresolved "${...}" placeholder are migrated. Others are skipped silently. A non-numeric
	 * value for an int or long type throws NumberFormatException, which the caller logs before
	 * skipping that property.
	 */
	private Set<BaseProperty<?>> populateConfigSetForMigration(
			Set<BaseProperty<?>> configs, PropertyMeta propMeta,
			Properties prop) {
		// A value such as "${db.url}" is dropped by the placeholder check, and a mode of
		// "Application" passes because the match ignores case.
		if(propMeta.getMode() != null && propMeta.getMode().equalsIgnoreCase("application") && prop.getProperty(propMeta.getName()) != null && !prop.getProperty(propMeta.getName()).startsWith("${") ) {
			// Boolean.valueOf yields true only for "true" in any case, so "yes" or "1" become
			// false.
			if(propMeta.getType().equalsIgnoreCase("boolean")){
				configs.add(new BooleanProperty(propMeta.getName(), Boolean.valueOf(prop.getProperty(propMeta.getName()))));
				logger.info(updatingMessage + propMeta.getName() + withValueMessage + prop.getProperty(propMeta.getName()));
			} else if(propMeta.getType().equalsIgnoreCase("int"))	{
				// An int is parsed within int range and then widened into a LongProperty, so
				// "3000000000" throws NumberFormatException here, though the same text typed long
				// would be accepted.
				configs.add(new LongProperty(propMeta.getName(), Integer.valueOf(prop.getProperty(propMeta.getName())).intValue()));
				logger.info(updatingMessage + propMeta.getName() + withValueMessage + prop.getProperty(propMeta.getName()));
			} else if(propMeta.getType().equalsIgnoreCase("long"))	{
				configs.add(new LongProperty(propMeta.getName(), Long.valueOf(prop.getProperty(propMeta.getName()))));
				logger.info(updatingMessage + propMeta.getName() + withValueMessage + prop.getProperty(propMeta.getName()));
			} else	{
				// Any other type, an unrecognised one included, is migrated as the raw string.
				configs.add(new StringProperty(propMeta.getName(), prop.getProperty(propMeta.getName())));
				logger.info(updatingMessage + propMeta.getName() + withValueMessage +prop.getProperty(propMeta.getName()));
			}	
		}
		
		// The set passed in is added to in place and then returned.
		return configs;
	}

}
