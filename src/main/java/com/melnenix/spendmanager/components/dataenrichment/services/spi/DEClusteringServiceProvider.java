/*
 * Creates the clustering review implementation by loading a fixed class name reflectively and
 * calling its no-argument constructor.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.spi;

import org.apache.log4j.Logger;

public class DEClusteringServiceProvider
{
    private static final Logger log = Logger.getLogger(DEClusteringServiceProvider.class);

    public static DEClusteringServiceIntf getDEClusteringService()
    {
	String providerPath = "com.fendano.BusinessLogic.Bean.DataEnrichment.DEClusteringServiceBean";
	Object provider = null;
	// The three reflective failures are logged but not thrown, so on failure provider stays null
	// and the method returns null.
	try
	{
	    provider = (Class.forName(providerPath)).newInstance();
	} catch (ClassNotFoundException e)
	{
	    log.error("DEClusteringServiceProvider can not instantiate the implementation Object.", e);
	} catch (InstantiationException e)
	{

	    log.error("DEClusteringServiceProvider can not instantiate the implementation Object.", e);
	} catch (IllegalAccessException e)
	{

	    log.error("DEClusteringServiceProvider can not instantiate the implementation Object.", e);
	}
	// If the loaded class does not implement DEClusteringServiceIntf, this cast throws
	// ClassCastException.
	return (DEClusteringServiceIntf) provider;
    }
}
