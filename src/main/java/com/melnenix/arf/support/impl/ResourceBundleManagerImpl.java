package com.melnenix.arf.support.impl;

import com.melnenix.arf.support.intf.ResourceBundleManager;
import com.dorsavik.expensemap.il8n.EmLocalizationManager;

import java.util.MissingResourceException;

import org.springframework.stereotype.Component;

/**
 * Message lookup of the Spring MVC controllers: the application's message bundle in the display
 * locale of the current request's user. A key the bundle lacks comes back as itself, as the
 * dispatcher's message source does (ReportingMappingController looks up the empty reporting role
 * of a user who has none).
 */
@Component("resourceBundleManager")
public class ResourceBundleManagerImpl implements ResourceBundleManager {

    public String getString(String key) {
        try {
            // The bundle is fetched on every call, so a change of display locale applies from the
            // next lookup.
            return EmLocalizationManager.getBundle(EmLocalizationManager.EXPENSEMAP_MESSAGE_BUNDLE, UserUtils.getDisplayLocale())
                    .getValue(key);
        } catch (MissingResourceException e) {
            // The key itself is returned, so the page shows it instead of failing.
            return key;
        }
    }

    /**
     * Unlike the one-argument lookup, this one does not catch MissingResourceException.
     */
    public String getString(String key, Object[] args) {
        return EmLocalizationManager.getBundle(EmLocalizationManager.EXPENSEMAP_MESSAGE_BUNDLE, UserUtils.getDisplayLocale())
                .getValue(key, args);
    }
}
