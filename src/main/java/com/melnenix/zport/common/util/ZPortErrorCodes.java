/*
 * Defines integer error codes in two groups: common codes starting at 100000 and ZPort-specific
 * codes starting at 200000. When a code is given to ZPortException, it appears in the message as
 * "Error code" followed by the number.
 */
package com.melnenix.zport.common.util;

/**
 * Interface fields are implicitly public, static and final, so implementing classes can refer to
 * these codes unqualified.
 */
public interface ZPortErrorCodes {

	// Contants of ZCOMMON Common Errors 100000 - 199999
	public static final int ZPORT_CONFIG_FILE_NOT_FOUND    = 100001;
	public static final int EJB_EXCEPTION                  = 100002;
	public static final int SQL_EXCEPTION                  = 100003;
	public static final int CLASS_NOT_FOUND_EXCEPTION      = 100004;
	public static final int IO_EXCEPTION                   = 100005;
	public static final int NAMING_EXCEPTION               = 100006;
	public static final int MALFORMED_OBJECT_NAME_EXCEPTION= 100007;
	public static final int ALREADY_MBEAN_IS_REGISTERED_FOR_DATASOURCE  = 100007;
	public static final int EXCEPTION_WHILE_UPDATING_DATASOURCE  = 100008;
	public static final int EXCEPTION_WHILE_REMOVING_DATASOURCE   = 100009;
	public static final int CREATE_EXCEPTION               = 100010;
	public static final int JR_EXCEPTION                   = 100011;
	public static final int GENERIC_EXCEPTION              = 100012;
	public static final int FINDER_EXCEPTION               = 100013;
	public static final int REMOTE_EXCEPTION               = 100014;
	
	
	// Contants of ZPort Specific Errors 200000 - 299999
	public static final int FINDER_EXCEPTION_CONTROLLER_BEAN_REQUESTS_IN_DISTILLER = 200001;
	/**
	 * Codes 200001 through 200012 are numbered in sequence. A new code in this run should take the
	 * next unused number below 200200 so it cannot collide with the block that follows.
	 */
	public static final int FINDER_EXCEPTION_CONTROLLER_BEAN_UPDATE_NEW_REQUESTS = 200002;
	public static final int FINDER_EXCEPTION_CONTROLLER_BEAN_UPDATE_REQUESTS_IN_DISTILLER = 200003;
	public static final int FINDER_EXCEPTION_CONTROLLER_BEAN_UPDATE_WAITING_REQUESTS_FOR_DISTILLER = 200004;
	public static final int FINDER_EXCEPTION_DISTILL = 200005;
	public static final int CREATE_EXCEPTION_CREATE_CACHE = 200006;

	public static final int FINDER_EXCEPTION_CREATE_REPORT_REQUEST = 200007;
	public static final int CREATE_EXCEPTION_CREATE_REPORT_REQUEST = 200008;
	public static final int FINDER_EXCEPTION_DELETE_REPORT_REQUEST = 200009;
	public static final int REMOVE_EXCEPTION_DELETE_REPORT_REQUEST = 200010;
	
	public static final int FINDER_EXCEPTION_ADD_REMOVE_UPDATE_DATASOURCE =200011;
	public static final int INVALID_APPLICATION_ID_EXCEPTION = 200012;
	
	/**
	 * A second ZPort-specific block starts at 200200, leaving 200013 to 200199 unused by the codes
	 * listed here.
	 */
	public static final int DS_TYPE_WRITE_NOT_FOUND = 200200;
	public static final int BIM_PROPERTY_NUMBER_OF_TABLES = 200201;
	public static final int BIM_ID_NOT_FOUND = 200202;
	public static final int DS_TYPE_READ_NOT_FOUND = 200203;
	public static final int ERROR_IN_STARTING_MONTH_OF_THE_ROLLING_YEAR = 200204;
	/**
	 * Highest code defined here, so a new code in this block would follow 200205.
	 */
	public static final int QUEUE_NOT_EMPTY_EXCEPTION = 200205;
}
