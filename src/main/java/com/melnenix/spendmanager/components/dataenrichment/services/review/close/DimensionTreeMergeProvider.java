/*
 * Creates the tree-merge implementation reflectively from its fully qualified class name through
 * its no-argument constructor. If loading or creation fails, the error is logged and null is
 * returned.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.review.close;

import org.apache.log4j.Logger;

/**
 * Factory for getting implementation object for DimensionTreeMergeInterface.
 * 
 *
 */
public class DimensionTreeMergeProvider  {
	static private final Logger log = Logger.getLogger(DimensionTreeMergeProvider.class);
	
	/**
	 * Returns the DimensionTreeMergeImpl  object.
	 * @return
	 */
	public static DimensionTreeMergeInterface getDimensionTreeMergeImpl() {
		// Checked only at runtime, so renaming or moving DimensionTreeMergeImpl breaks this lookup
		// without a compile error.
		String providerPath = "com.melnenix.spendmanager.components.dataenrichment.services.review.close.DimensionTreeMergeImpl";
		
		Object provider = null;
		
		try {
			Class providerClass = Class.forName(providerPath);
			
			provider = providerClass.newInstance();
		} catch (ClassNotFoundException e) {
			log.error("DimensionTreeMergeProvider can not instantiate the implementation Object.", e);
		} catch (InstantiationException e) {
			log.error("DimensionTreeMergeProvider can not instantiate the implementation Object.", e);
		} catch (IllegalAccessException e) {
			log.error("DimensionTreeMergeProvider can not instantiate the implementation Object.", e);
		}
		// The result is null when any of the three exceptions was caught, so callers must be ready
		// for a null result.
		return (DimensionTreeMergeInterface) provider;
	}  
}
