/*
 * Maps each locale to a resolver that turns cube metadata into display names. When the class
 * loads, every JVM-available locale for which a localization bundle loads gets a bundle-backed
 * resolver. Any other locale gets a plain resolver on its first request, and that resolver then
 * stays cached.
 */
package com.melnenix.viewer.i18n;

import com.melnenix.viewer.i18n.impl.DefaultMetadataNameResolver;
import com.melnenix.viewer.i18n.impl.I18NMetadataNameResolver;
import com.melnenix.viewer.i18n.intf.MetadataNameResolver;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class CustomLocalizationFactory {
    /**
     * Shared across all callers: the static block fills it before any call can arrive, and
     * getInstance adds entries later under a lock on this map.
     */
    private static Map<Locale, MetadataNameResolver> resolverMap = new HashMap<Locale, MetadataNameResolver>();
    private static final ClassLogger logger = ClassLogger.getInstance(CustomLocalizationFactory.class);

    static {
        Locale[] availLocales = Locale.getAvailableLocales();
        for (int i = 0; i < availLocales.length; i++) {
            Locale locale = availLocales[i];
            // A locale with no file of its own still gets a bundle whenever ResourceBundle finds a
            // fallback; a null result leaves the locale out of the map.
            ResourceBundle bundle = CustomLocalizationFactory.getBundle(locale);
            if (bundle != null) {
                I18NMetadataNameResolver resolver = new I18NMetadataNameResolver(bundle);
                resolverMap.put(locale, resolver);
            }
        }
    }

    public static MetadataNameResolver getInstance(Locale locale) {
        if (resolverMap.containsKey(locale)) {
            return resolverMap.get(locale);
        }

        synchronized (resolverMap) {
            if (!resolverMap.containsKey(locale)) {
                // Added inside the lock after a second check, so concurrent first calls for the
                // same locale store one resolver and all return that one.
                resolverMap.put(locale, new DefaultMetadataNameResolver());
            }
        }
        return resolverMap.get(locale);
    }
    
    private static ResourceBundle getBundle(Locale locale){
    	if ( locale == null ){
    		// A null locale is looked up as US English.
    		locale = Locale.US;
    	}
    	ResourceBundle rbundle = null;
    	try {
    		// use the .properties file name constructed based on the locale
    		rbundle = ResourceBundle.getBundle(ExpenseMapAppProperties.getLocalizationFileName(), locale);
        } catch (MissingResourceException e) {
        	logger.warn("CustomLocalizationFactory.getBundle:Resource bundle not found."+e.getMessage());
        }
        return rbundle;
    }
}
