/*
 * Names the domains in which locks are taken.
 */
package com.melnenix.spendmanager.constants.locks;

public class LockDomains {

	public static final String CUBE				= "CUBE";
	public static final String KNOWLEDGE_BASE	= "KNOWLEDGE_BASE";
}
