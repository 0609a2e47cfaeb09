package com.melnenix.spendmanager.coreservices.jobs.events;

/**
 * Class holds different possible values for resourceLinkType in {@link JobEvent} 
 * 
 * It decouples the service from the user and doesn't require the user to look at the JobEventService to find out
 * valid values for resourceLinkType.
 * 
 */
public class ResourceLinkType {

	/**
	 * The value is a string constant, not an enum, so resourceLinkType can hold any string.
	 */
	public static final String URL = "URL";
	
}
