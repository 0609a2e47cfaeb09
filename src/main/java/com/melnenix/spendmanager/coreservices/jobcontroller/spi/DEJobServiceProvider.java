/*
 * Builds the data enrichment job service by loading a fixed implementation class through
 * reflection, making a new instance on every call.
 */
package com.melnenix.spendmanager.coreservices.jobcontroller.spi;

import org.apache.log4j.Logger;

/**
 * Provider for the DE job interface implementations.
 */
public class DEJobServiceProvider
{
    private static final Logger log = Logger.getLogger(DEJobServiceProvider.class);
    
    private DEJobServiceProvider()
    {
        // utility should not be instantiated
    }
    
    public static DEJobServiceIntf getDEJobServiceImpl()
    {
        final String deJobServiceImplClassName ="com.fendano.BusinessLogic.Bean.DataEnrichment.DEJobServiceImpl";
        Object result = null;
        try
        {
            final Class temp = Class.forName(deJobServiceImplClassName);
            // Needs an accessible no-argument constructor; nothing is cached.
            result = temp.newInstance();
        }
        catch (final Exception e)
        {
            log.error("Cannot build a new instance of condition object:", e);
            // Any load or construction failure is logged, then rethrown unchecked, so callers
            // never get null.
            throw new RuntimeException("Cannot build a new instance of condition object:" + e);
        }
        // This cast sits outside the try, so a class not implementing DEJobServiceIntf throws
        // ClassCastException unlogged.
        return (DEJobServiceIntf) result;
    }
    
}
