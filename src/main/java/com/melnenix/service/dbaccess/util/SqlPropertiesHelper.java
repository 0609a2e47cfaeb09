/*
 * Returns named query text from a resource bundle called packageName + ".mysql", loading each
 * package's bundle once and caching it in a static map.
 */
package com.melnenix.service.dbaccess.util;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

public class SqlPropertiesHelper {
	private static Map<String, ResourceBundle> bundles = new HashMap<String, ResourceBundle>();

	public static String getQuery(String packageName, String property) {
		ResourceBundle bundle = bundles.get(packageName);
		
		if (bundle == null) {
			synchronized (bundles) {
				// Reading again under the lock means two threads that both missed the cache load
				// the bundle only once.
				bundle = bundles.get(packageName);
				
				if (bundle == null) {
					bundle = ResourceBundle.getBundle(packageName + ".mysql");
					
					bundles.put(packageName, bundle);
				}
			}
		}
		
		return bundle.getString(property);
	}
}
