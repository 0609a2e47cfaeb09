package com.melnenix.arf.support.intf;

/**
 * Looks up the application's messages for the current user, for the Spring MVC controllers
 * (injected with @Autowired).
 */
public interface ResourceBundleManager {

    /**
     * @param key key of the message
     * @return the message in the user's display locale
     */
    String getString(String key);

    /**
     * @param key key of the message
     * @param args arguments put into the message's placeholders ({0}, {1} ...)
     * @return the message in the user's display locale
     */
    String getString(String key, Object[] args);
}
