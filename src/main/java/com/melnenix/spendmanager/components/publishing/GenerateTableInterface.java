package com.melnenix.spendmanager.components.publishing;

import com.melnenix.spendmanager.components.publishing.spi.PublishingException;

/**
 * The Interface will be implemented by different classes which creates different tables
 */
public interface GenerateTableInterface 
{
	/**
	 * Each implementation creates its tables in the target cube database. Failures are reported as
	 * a PublishingException.
	 */
	public void generateTable() throws PublishingException;
	}
