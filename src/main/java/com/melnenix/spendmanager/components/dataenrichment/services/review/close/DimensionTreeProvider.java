/*
 * Creates the dimension tree implementation reflectively from its fully qualified class name
 * through its no-argument constructor. If loading or creation fails, the error is logged and null
 * is returned.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.review.close;

import org.apache.log4j.Logger;

/**
 * This class acts as a factory for dimension implementation classes, 
 *
 */
public class DimensionTreeProvider  {

	
	private static final Logger log = Logger.getLogger(DimensionTreeProvider.class);

	/**
	 * Get and returns implementation object for this interface.
	 * @return
	 */
	public static DimensionTreeInterface getDimensionTreeImpl() {
		// Checked only at runtime, so renaming or moving DimensionTreeImpl breaks this lookup
		// without a compile error.
		String providerPath = "com.melnenix.spendmanager.components.dataenrichment.services.review.close.DimensionTreeImpl";

		Object provider = null;
		
		try {
			Class providerClass = Class.forName(providerPath);
			
			provider = providerClass.newInstance();
		} catch (ClassNotFoundException e) {
			log.error("DimensionTreeProvider can not instantiate the implementation Object.", e);
		} catch (InstantiationException e) {
			log.error("DimensionTreeProvider can not instantiate the implementation Object.", e);
		} catch (IllegalAccessException e) {
			log.error("DimensionTreeProvider can not instantiate the implementation Object.", e);
		}
		// The result is null when any catch ran; mergeDimentionTree calls init on the result
		// straight away.
		return (DimensionTreeInterface) provider;
    }  
	
}
