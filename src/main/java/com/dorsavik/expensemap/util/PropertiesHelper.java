package com.dorsavik.expensemap.util;

import com.dorsavik.expensemap.framework.logger.ClassLogger;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;

/**
 * Helper class to load information from the Properties files placed within
 * the application.
 * 
 */
public class PropertiesHelper {

    private static ClassLogger logger = ClassLogger.getInstance(PropertiesHelper.class);
    
    public static final String EM_APPLICATION_PROPERTIES_FILE_NAME = "expensemap.application.properties";
    public static final String NON_I18N_MESSAGES_PROPERTIES_FILE_NAME = "NonI18nMessages.properties";

    /**
     * Both configurations are created before the static block runs, because static fields
     * initialize in source order; the block then loads them.
     */
    private static final PropertiesConfiguration EmProperties = getGenericPropertiesConfiguration(EM_APPLICATION_PROPERTIES_FILE_NAME);
    private static final PropertiesConfiguration NonI18nMessagesProperties = getGenericPropertiesConfiguration(NON_I18N_MESSAGES_PROPERTIES_FILE_NAME);

    /**
     * Load the properties.
     */
    static {
        try {
            // A missing or unreadable file makes class initialization fail, so every later use of
            // this class throws NoClassDefFoundError.
            EmProperties.load();
        } catch (ConfigurationException e) {
            logger.error("PropertiesHelper", "Exception while configuring expensemap.application.properties configurator", e);
            throw new RuntimeException("Could not load expensemap.application.properties file. ");
        }
        try {
            NonI18nMessagesProperties.load();
        } catch (ConfigurationException e) {
            logger.error("PropertiesHelper", "Exception while configuring NonI18nMessages.properties configurator", e);
            throw new RuntimeException("Could not load NonI18nMessages.properties file. ");
        }
    }

    /**
     * Helper method to build a properties configuration for the provided
     * file names.
     */
    private static PropertiesConfiguration getGenericPropertiesConfiguration (
            String filename) {
        PropertiesConfiguration configuration = new PropertiesConfiguration();
        // Delimiter parsing is off so values containing commas are kept as one string instead of
        // being split into a list.
        configuration.setDelimiterParsingDisabled(true);
        configuration.setFileName(filename);
        return configuration;
    }

    /**
     * Write the changes made to the Emconfiguration
     */
    public static void saveEmconfiguration()
            throws ConfigurationException {
        // Writes back to the same file name the configuration was loaded from; only EmProperties
        // is ever saved.
        EmProperties.save();
    }

    /**
     * Whether the EM webservice is enabled in EM.
     */
    public static boolean isEmWebserviceEnabled() {
        // getBoolean throws if the key is absent, since no default is given.
        return EmProperties.getBoolean("em.webservice.enabled");
    }    

    /**
     * Based on the new value of em.webservice.enabled,
     * change the value in the core configuration
     */
    public static void setEmWebserviceEnabled(boolean isEmWebserviceEnabled) {
        // Changes stay in memory until saveEmconfiguration is called.
        EmProperties.setProperty("em.webservice.enabled",
                                 isEmWebserviceEnabled);        
    }

    /**
     * Get the SAV webservice view webcontext.
     */
    public static String getEmWebserviceViewSavwebcontext() {
        // Returns null when the key is absent.
        return EmProperties.getString("em.webservice.view.savwebcontext");
    }

    /**
     * Store the SAV webservice view webcontext in the configuration.
     */
    public static void setEmWebserviceViewSavwebcontext(String savWebcontext) {
        EmProperties.setProperty("em.webservice.view.savwebcontext",
                                 savWebcontext);
    }

    /**
     * Get the SAV webservice view url.
     */
    public static String getEmWebserviceViewSavurl() {
        return EmProperties.getString("em.webservice.view.savurl");
    }

    /**
     * Store the SAV webservice view url in the configuration.
     */
    public static void setEmWebserviceViewSavurl(String savWebcontext) {
        // The value stored under "em.webservice.view.savurl" is whatever URL the caller passes,
        // despite the parameter name.
        EmProperties.setProperty("em.webservice.view.savurl",
                                 savWebcontext);
    }    


    /**
     * Gets the login copyright notice.
     * 
     * @return the login copyright notice
     */
    public static String getLoginCopyrightNotice() {
        return NonI18nMessagesProperties.getString("ui.message.login.copyright.notice");
    }

    /**
     * Gets the string to be displayed when OLF job is running.
     */
    public static String getOLFJobRunningMessage() {
        return NonI18nMessagesProperties.getString("ui.message.olf.job.running");
    }

    /**
     * Gets the maintenance mode default message.
     */
    public static String getMaintenanceModeDefaultMessage() {
        return NonI18nMessagesProperties.getString("ui.label.maintenance.mode.default.message");
    }


    /**
     * Gets the OLF contact support mail id set in the configuration.
     */
    public static String getOLFMailContactSupport() {
        return NonI18nMessagesProperties.getString("olf.mail.contact.support");
    }


}
