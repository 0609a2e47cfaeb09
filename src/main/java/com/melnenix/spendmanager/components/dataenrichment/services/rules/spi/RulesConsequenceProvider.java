package com.melnenix.spendmanager.components.dataenrichment.services.rules.spi;

import org.apache.log4j.Logger;

/**
 * This class provides a new consequence of a rule.
 */
public class RulesConsequenceProvider {

    private static final Logger log = Logger.getLogger(RulesConsequenceProvider.class);

    /**
     * Returns a new instance on every call; the implementation is loaded by name, so this package
     * holds no compile-time reference to it. Reflection failures are rethrown unchecked, so null
     * is never returned.
     */
    public static RulesConsequenceInterface getRulesConsequenceProvider() {
        // A fixed class name. The class needs a public no-argument constructor, since newInstance
        // calls that.
        String providerPath = "com.melnenix.spendmanager.components.dataenrichment.services.rules.RulesConsequence";
        Object provider = null;
        try {
            provider = Class.forName(providerPath).newInstance();
        }
        catch (Exception ex) {
            log.error("Cannot build a new instance of " + providerPath, ex);
            throw new RuntimeException("Cannot build a new instance of " + providerPath, ex);
        }
        // The cast is outside the try, so a class not implementing RulesConsequenceInterface
        // throws ClassCastException unwrapped.
        return (RulesConsequenceInterface) provider;
    }

}
