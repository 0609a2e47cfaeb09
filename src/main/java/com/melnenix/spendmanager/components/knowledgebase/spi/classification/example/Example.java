/*
 * Declares a record source with a boolean next() step and string attributes looked up by name.
 */
package com.melnenix.spendmanager.components.knowledgebase.spi.classification.example;

/**
 * Thesaurus representation
 */
public interface Example {

	public boolean next() throws Exception; 
	public String getAttribute (String name) throws Exception;

}
