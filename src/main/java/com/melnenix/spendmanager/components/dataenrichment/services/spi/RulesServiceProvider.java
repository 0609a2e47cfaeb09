package com.melnenix.spendmanager.components.dataenrichment.services.spi;

import org.apache.log4j.Logger;

/**
 * A service provider is used to retrieve the rule service instance.
 */
public class RulesServiceProvider
{
    /**
     * Used only to record a failed lookup before it is rethrown.
     */
    private static final Logger log = Logger.getLogger(RulesServiceProvider.class);
    
    /**
     * Returns an instance of rule service
     */
    public static RulesServiceIntf getRulesService()
    {
        // The implementation is looked up by name at run time, so this module has no compile-time
        // dependency on it; renaming or moving that class breaks only at run time.
        String providerPath = "com.fendano.BusinessLogic.Bean.DataEnrichment.RulesServiceBean";
        Object provider = null;
        try
        {
            // Requires a public no-argument constructor; any lookup or construction failure is
            // caught below.
            provider = Class.forName(providerPath).newInstance();
        }
        catch (Exception ex)
        {
            log.error("Cannot get a rule service", ex);
            // Failure is logged and rethrown unchecked, so callers never receive null.
            throw new RuntimeException("Cannot get a rule service", ex);
        }
        // Throws ClassCastException if the loaded class does not implement RulesServiceIntf.
        return (RulesServiceIntf)provider;
    }
    
}
