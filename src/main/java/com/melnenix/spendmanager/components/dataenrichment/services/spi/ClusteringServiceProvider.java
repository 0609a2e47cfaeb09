/*
 * Creates a new clustering service on each call by loading a fixed class name reflectively.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.spi;

import org.apache.log4j.Logger;

public class ClusteringServiceProvider
{
    private static final Logger log = Logger.getLogger(ClusteringServiceProvider.class);

    public static ClusteringServiceInterface getClusteringService()
    {
        String providerPath = "com.melnenix.spendmanager.components.dataenrichment.services.clustering.ClusteringService";
        Object provider = null;
        try
        {
            provider = Class.forName(providerPath).newInstance();
        } catch (Exception ex)
        {
            // Unlike the sibling providers, any failure here is logged and rethrown as an
            // unchecked exception carrying the cause, so null is never returned.
            log.error("Cannot get a clustering service", ex);
            throw new RuntimeException("Cannot get a clustering service", ex);
        }
        return (ClusteringServiceInterface) provider;
    }

}
