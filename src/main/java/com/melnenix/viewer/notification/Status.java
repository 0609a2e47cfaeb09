/*
 * Shares the two status strings, completed and failed, as constants.
 */
package com.melnenix.viewer.notification;

interface Status {
    
	public final static String COMPLETED = "completed";
	public final static String FAILED = "failed";
}
