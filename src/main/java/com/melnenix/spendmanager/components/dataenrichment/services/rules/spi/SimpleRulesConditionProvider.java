/*
 * Builds rule condition objects by loading a fixed implementation class by name and calling its
 * three-argument constructor, so this package has no compile-time link to that class.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.rules.spi;

import java.lang.reflect.Constructor;
import java.util.Map;

import org.apache.log4j.Logger;

public abstract class SimpleRulesConditionProvider
{
    private static final Logger log = Logger.getLogger(SimpleRulesConditionProvider.class);

    public static RulesConditionInterface getNewRuleCondition(
        String dimensionName,
        Map dimensionValues,
        Map currentSupportedFields)
    {
        // The named class must expose a public constructor taking String, Map, Map in that order,
        // because getConstructor only finds public constructors.
        String providerPath = "com.melnenix.spendmanager.components.dataenrichment.services.rules.optimizer.SimpleRuleConditionImpl";
        Object newConditionObject = null;
        try
        {
            Class providerClass = Class.forName(providerPath);
            Constructor constructor = providerClass.getConstructor(
                new Class[] { String.class, Map.class, Map.class });
            newConditionObject =
                constructor.newInstance(
                    new Object[] { dimensionName, dimensionValues, currentSupportedFields });
        } catch (Exception ex)
        {
            // Any reflective failure is logged and rethrown unchecked, including an exception
            // thrown inside the constructor, so callers never receive null.
            log.error("Cannot build a new instance of condition object:", ex);
            throw new RuntimeException(
                "Cannot build a new instance of condition object:" + ex);
        }
        return (RulesConditionInterface) newConditionObject;
    }

}
