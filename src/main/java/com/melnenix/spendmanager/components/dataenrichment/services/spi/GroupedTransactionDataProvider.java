/*
 * Creates a new grouped-transaction data implementation on each call by loading a fixed class name
 * and calling its no-argument constructor.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.spi;

import org.apache.log4j.Logger;

public class GroupedTransactionDataProvider {
	private static final Logger log = Logger.getLogger(GroupedTransactionDataProvider.class);
	
	public static GroupedTransactionDataInterface getGroupedTransactionDataImpl(){
		
		String providerPath = "com.melnenix.spendmanager.components.dataenrichment.services.classification.GroupedTransactionDataImpl";
		Object provider = null;
		// Reflective failures are only logged; provider then stays null, so the cast yields null
		// and callers receive null.
		try {
			provider = (Class.forName(providerPath)).newInstance();
		} catch (ClassNotFoundException e) {
			log.error("GroupedTransactionDataProvider can not instantiate the implementation Object.",e);
		} catch (InstantiationException e) {
			log.error("GroupedTransactionDataProvider can not instantiate the implementation Object.",e);
		} catch (IllegalAccessException e) {
			log.error("GroupedTransactionDataProvider can not instantiate the implementation Object.",e);
		}
		// The cast sits outside the try block, so a loaded class of the wrong type propagates as
		// ClassCastException.
		GroupedTransactionDataInterface impl = (GroupedTransactionDataInterface) provider;
		return impl;
	}
}
