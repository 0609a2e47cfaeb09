package com.melnenix.zport.dashboards.util.il8n;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * This class provides static access to localized contents.<br>
 */
public class EmLocalizationManager
{
	
	/** Log4J Logger.*/
	private static Logger logger = Logger.getLogger(EmLocalizationManager.class);
    
    //------------------------------------------------------------------------------------------------------------------
    //Resource Bundle Definitions
    //------------------------------------------------------------------------------------------------------------------
    
    /**
     * Core base resources.
     */
    public static final String EM_BASE_RESOURCE_BUNDLE = "ExpensemapMessagesBundle";
    
    /**
     * Deployment source (client) resources.
     */
    public static final String EM_SRC_RESOURCE_BUNDLE = "ExpensemapMessagesBundle";
    
    /**
     * Localization messages
     */
    public static final String ANALYTICS_RESOURCE_BUNDLE = "ExpensemapMessagesBundle";

    
    /**
     * Loads the resource bundle for the given base name and locale.
     * @param bundleBaseName Resource bundle name
     * @param locale Resource bundle locale (language, country, variant); the default locale is used when null
     * @return ResourceBundle Resource bundle for the base name and locale
     * Retrieves resource bundles using <CODE>ResourceBundle</CODE>
     */
    public static final synchronized ResourceBundle getBundle(String bundleBaseName, Locale locale)
    {
        // A null locale means Locale.US, whatever the JVM default is.
        if (locale == null)
        {
            locale = getDefaultLocale();
        }
        
        ResourceBundle bundle = null;

        // Try to load locale/language/country/variant bundle.  If it doesn't exist,
        // load fallback bundle using default.
        try
        {
            // The lookup already falls back from variant to country to language and then to the
            // base bundle; it throws only when none of these exists.
            bundle = ResourceBundle.getBundle(bundleBaseName, locale);
        }
        catch ( MissingResourceException ignore )
        {
        	// Logged at error level even though the lookup is then retried.
        	logger.error("getBundle", ignore);
        	
            // Retries with the JVM default locale, not getDefaultLocale(); if this lookup also
            // fails, MissingResourceException reaches the caller.
            bundle = ResourceBundle.getBundle(bundleBaseName);
        }

        return bundle;
    }
 
    /**
     * Returns the default locale to use when the application is unable to resolve a runtime locale.
     * @return Locale to use as a default global locale
     */
    public static final Locale getDefaultLocale()
    {
        // Fixed value, independent of system or user settings.
        Locale defaultLocale = Locale.US;

        return defaultLocale;
    }
    
}
