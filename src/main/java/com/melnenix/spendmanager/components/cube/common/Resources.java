/*
 * Fetches resource bundles by name, always for the US locale; the private constructor keeps the
 * class static-only.
 */
package com.melnenix.spendmanager.components.cube.common;

import com.fendano.Utility.EPASSResourceBundle;

import java.util.Locale;

/**
 * Utility methods for resource bundle.
 * 
 */
public class Resources {
	private Resources() {}
	
	public static EPASSResourceBundle getResourceBundle(String name) {
		return EPASSResourceBundle.getBundle(name, Locale.US);
	}
}
