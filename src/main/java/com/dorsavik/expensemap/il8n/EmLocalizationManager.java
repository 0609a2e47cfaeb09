package com.dorsavik.expensemap.il8n;

import com.dorsavik.expensemap.framework.logger.ClassLogger;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A utility class that provides API for localizing variable strings represented
 * in a resource bundle.
 * 
 */
public class EmLocalizationManager 
{
	private static final ClassLogger logger = ClassLogger.getInstance(EmLocalizationManager.class);
	
	/**
	 * Every bundle alias below resolves to this one base name, so changing it moves all message
	 * lookups at once.
	 */
	public static final String EXPENSEMAP_MESSAGE_BUNDLE = "ExpensemapMessagesBundle";
	
	// aliases that all resolve to the same bundle
	public static final String ERROR_BASE_RESOURCE_BUNDLE         = EXPENSEMAP_MESSAGE_BUNDLE;
	public static final String EM_BASE_RESOURCE_BUNDLE            = EXPENSEMAP_MESSAGE_BUNDLE;
	public static final String EM_SRC_RESOURCE_BUNDLE             = EXPENSEMAP_MESSAGE_BUNDLE;
	public static final String EM_ADMIN_RESOURCE_BUNDLE           = EXPENSEMAP_MESSAGE_BUNDLE;
	public static final String EM_FEEDBACK_RESOURCE_BUNDLE        = EXPENSEMAP_MESSAGE_BUNDLE;
	public static final String EM_Topn_RESOURCE_BUNDLE            = EXPENSEMAP_MESSAGE_BUNDLE;
	public static final String EM_DORSAVIK_WEB_MESSAGEBUNDLE        = EXPENSEMAP_MESSAGE_BUNDLE;
	public static final String EM_SEARCH_MESSAGEBUNDLE            = EXPENSEMAP_MESSAGE_BUNDLE;
	public static final String EM_DORSAVIK_CUBEM_UTIL_MESSAGEBUNDLE = EXPENSEMAP_MESSAGE_BUNDLE;
	public static final String ANALYTICS_MESSAGEBUNDLE            = EXPENSEMAP_MESSAGE_BUNDLE;
	
	public static final String EM_DASHBOARD_RESOURCE_BUNDLE = EXPENSEMAP_MESSAGE_BUNDLE;
	
	/**
	 * Gets an internationalized resource bundle for a given bundle base name.
	 * Falls back to the default bundle if none exists for the locale.
	 * @param name bundle base name
	 * @param locale target locale; the default locale is used if null
	 * @return the wrapped resource bundle
	 */
	public static EmResourceBundle getBundle(String name, Locale locale) {
		// A null locale means the US locale, since that is what getDefaultLocale returns.
		if(locale==null) locale = EmLocalizationManager.getDefaultLocale();
		
		ResourceBundle rbundle=null;
		try{
			// This call already falls back through parent locales and the JVM default locale
			// before it throws.
			rbundle = ResourceBundle.getBundle(name, locale);
		}catch(MissingResourceException ignore){
			// A missing localized bundle is logged, not thrown, so callers still get text from the
			// base bundle.
			logger.error("getBundle", "Could not find resource bundle " + name + "_" + locale.toString(), ignore);
			// If the base bundle is also missing, this second call throws MissingResourceException
			// out of getBundle.
			rbundle=ResourceBundle.getBundle(name);
		}
		// The wrapper keeps the requested locale, not the locale of the bundle actually found, so
		// numbers format for the request.
		return new EmResourceBundleImpl(rbundle, locale);
	}
	
	
	/**
	 * Fixed to the US locale and independent of the JVM default locale.
	 */
	public static final Locale getDefaultLocale() {
		return Locale.US;
	}
}
