/*
 * Holds just two constant names for job output parameters: the created cube's id and its database
 * name.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects;

public class ImportPublishedCubeResult  {
      
  	public final static String JOB_OUTPUT_PARAMETER_CREATED_CUBE_ID = "CREATED_CUBE_ID";
  	public final static String JOB_OUTPUT_PARAMETER_CREATED_CUBE_DATABASE_NAME = "CREATED_CUBE_DATABASE_NAME";
	
}
