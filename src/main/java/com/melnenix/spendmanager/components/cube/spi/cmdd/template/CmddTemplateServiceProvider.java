/*
 * Supplies a CmddTemplateService by loading a fixed implementation class by name through
 * reflection, so this package has no compile-time reference to that class.
 */
package com.melnenix.spendmanager.components.cube.spi.cmdd.template;

import org.apache.log4j.Logger;

/**
 * Provides the CmddTemplateService implementation, loaded by class name.
 * 
 *
 */
public class CmddTemplateServiceProvider {

	private static final Logger log = Logger.getLogger(CmddTemplateServiceProvider.class);

	public static CmddTemplateService getCmddTemplateService() {
		Object service = null;
		String servicePath = "com.melnenix.spendmanager.components.cube.cmdd.template.CmddTemplateServiceImpl";
		try {
			// Each call makes a new instance; a missing class or failing constructor is logged and
			// rethrown unchecked.
			service = Class.forName(servicePath).newInstance();
		} catch (final Exception e) {
			final String msg = "Cannot get a service implementation '" + servicePath + "': ";
			log.error(msg, e);
			throw new RuntimeException(msg, e);
		}
		return (CmddTemplateService) service;
	}
}
