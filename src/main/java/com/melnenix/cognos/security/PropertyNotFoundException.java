/*
 * Checked error for an invalid key or a missing or blank setting.
 */
package com.melnenix.cognos.security;

public class PropertyNotFoundException extends Exception {
	public PropertyNotFoundException(String msg) {
		super(msg);
	}
}
