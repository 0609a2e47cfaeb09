package com.melnenix.arf.support.impl;

import com.melnenix.arf.support.intf.ResourceBundleManager;
import com.dorsavik.expensemap.il8n.EmLocalizationManager;

import org.springframework.stereotype.Component;

/**
 * Message lookup of the Spring MVC controllers: the application's message bundle in the display
 * locale of the current request's user.
 */
@Component("resourceBundleManager")
public class ResourceBundleManagerImpl implements ResourceBundleManager {

    public String getString(String key) {
        return EmLocalizationManager.getBundle(EmLocalizationManager.EXPENSEMAP_MESSAGE_BUNDLE, UserUtils.getDisplayLocale())
                .getValue(key);
    }

    public String getString(String key, Object[] args) {
        return EmLocalizationManager.getBundle(EmLocalizationManager.EXPENSEMAP_MESSAGE_BUNDLE, UserUtils.getDisplayLocale())
                .getValue(key, args);
    }
}
