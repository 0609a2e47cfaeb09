/*
 * Creates a ConflictResolutionStrategyService by loading the implementation class by its fixed
 * name and calling its no-argument constructor, so each call returns a new instance.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.rules.spi;

import org.apache.log4j.Logger;

/**
 * This class provides an instance of the ConflictResolutionStrategyService.
 */
public class ConflictResolutionStrategyServiceProvider {

  private static Logger log = Logger
			.getLogger(ConflictResolutionStrategyServiceProvider.class);

	public static ConflictResolutionStrategyService getConflictResolutionStrategyServiceProvider() {
		String providerPath = "com.melnenix.spendmanager.components.dataenrichment.services.rules"
				+ ".ConflictResolutionStrategyServiceImpl";
		Object provider = null;
		try {
			// Class.newInstance requires an accessible no-argument constructor; exceptions thrown
			// by that constructor itself are not among those caught below.
			provider = Class.forName(providerPath).newInstance();
		} catch (ClassNotFoundException e) {
			log.error(
					"Dao Provider can not instantiate the implementation Object.",
					e);
			e.printStackTrace();

		} catch (InstantiationException e) {
			log.error(
					"Dao Provider can not instantiate the implementation Object.",
					e);
			e.printStackTrace();

		} catch (IllegalAccessException e) {
			log.error(
					"Dao Provider can not instantiate the implementation Object.",
					e);
			e.printStackTrace();
		}

		// After a caught failure, provider is still null and null is returned, so callers must
		// check; a class that does not implement the interface fails here with a
		// ClassCastException.
		return (ConflictResolutionStrategyService) provider;

	}

}
