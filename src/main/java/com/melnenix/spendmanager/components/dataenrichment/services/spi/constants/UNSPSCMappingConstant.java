/*
 * Gives the four columns of the UNSPSC mapping table their names, default values and nullable
 * flags, with one constant of each kind per column. Interface fields are implicitly public, static
 * and final.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.spi.constants;

/**
 * Holder for UNSPSC Mapping related constants
 */
public interface UNSPSCMappingConstant {


	/**
	 * UNSPSC Mappings
	 */
	public static final String unspsc_id_column           = "ID";
	public static final String unspsc_pid_column          = "PID";
	public static final String unspsc_name_column         = "Name";
	public static final String unspsc_description_column  = "Description";

    public static final String unspsc_id_column_defaultValue           = "";
    public static final String unspsc_pid_column_defaultValue          = "";
    public static final String unspsc_name_column_defaultValue         = "";
    public static final String unspsc_description_column_defaultValue  = "";

	/**
	 * All four flags are false. Because they are boxed Boolean values rather than String or
	 * primitive constants, they are not compile-time constants and are not copied into the classes
	 * that read them.
	 */
	public static final Boolean unspsc_id_column_nullable          = false;
	public static final Boolean unspsc_pid_column_nullable          = false;
	public static final Boolean unspsc_name_column_nullable         = false;
	public static final Boolean unspsc_description_column_nullable = false;


    
}
