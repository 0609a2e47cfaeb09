/*
 * Builds a RulesConditionInterface by loading a fixed implementation class by name and invoking
 * its (String, Object, Map) constructor with the given dimension name, values and supported
 * fields. Each call creates a new object. Any failure, including a missing class, no matching
 * constructor or an exception thrown by the constructor, is logged and rethrown unchecked.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.rules.spi;

import java.lang.reflect.Constructor;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * This class is a provider for RuleCondition objects.
 */
public abstract class RulesConditionProvider {

    private static final Logger log = Logger.getLogger(RulesConditionProvider.class);

    public static RulesConditionInterface getNewRuleCondition(String dimensionName, Object dimensionValuesIn,
            Map currentSupportedFields) {
        String providerPath = "com.melnenix.spendmanager.components.dataenrichment.services.rules.RulesCondition";
        Object newConditionObject = null;
        try {
            Class providerClass = Class.forName(providerPath);
            // getConstructor finds only a public constructor whose declared parameter types are
            // exactly String, Object and Map.
            Constructor constructor = providerClass.getConstructor(new Class[] { String.class, Object.class, Map.class });
            newConditionObject = constructor.newInstance(new Object[] { dimensionName, dimensionValuesIn,
                    currentSupportedFields });
        }
        catch (Exception ex) {
            log.error("Cannot build a new instance of condition object:", ex);
            // The message includes the original exception's text, and the full stack trace goes to
            // the log entry above.
            throw new RuntimeException("Cannot build a new instance of condition object:" + ex);
        }
        // This cast is outside the try block, so a class that does not implement the interface
        // throws ClassCastException here instead of the wrapped error.
        return (RulesConditionInterface) newConditionObject;
    }

}
