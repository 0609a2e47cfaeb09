/*
 * Holds the element and attribute names that the request dispatcher writes into the XML usage
 * report request; constants prefixed XML_ATTR_ name attributes of the HEADER element, and the rest
 * name elements.
 */
package com.melnenix.viewer.controllers.admin.srvrmgmt.util;

public interface UsageReportConstants
{
    
    public static final String XML_TAG_HEADER 					= "HEADER";
    public static final String XML_TAG_USAGE_REPORT_REQUEST		= "USAGE_REPORT_REQUEST";
    public static final String XML_TAG_BODY					   	= "BODY";
    public static final String REPORT_DEFINITION				= "REPORT_DEFINITION";
    public static final String XML_ATTR_USER_ID				   	= "userId";
    public static final String XML_TAG_FILTERS				   	= "FILTERS";
    public static final String XML_TAG_BASIC_FILTERS			= "BASIC_FILTERS";
    public static final String XML_TAG_START_DATE				= "START_DATE";
    public static final String XML_TAG_END_DATE				   	= "END_DATE";
    public static final String XML_TAG_COMPANY_NAME			   	= "COMPANY_NAME";
    public static final String XML_TAG_COMPANY_ID				= "COMPANY_ID";
    public static final String XML_TAG_DATASET_ID				= "DATASET_ID";
    public static final String XML_TAG_DATASET_NAME            	= "DATASET_NAME";
    public static final String XML_TAG_USERS					= "USERS";
    public static final String XML_TAG_USER					   	= "USER";
    /**
     * The constant's name is spelled FILTEERS, but the element it writes is ADDITIONAL_FILTERS.
     */
    public static final String XML_TAG_ADDITIONAL_FILTEERS		= "ADDITIONAL_FILTERS";
    public static final String XML_TAG_NAME                    	= "NAME";
    /**
     * This element carries the text true or false, and when it is true the dispatcher leaves out
     * the company, dataset and user elements.
     */
    public static final String XML_TAG_IS_OLF_USAGE_REQUEST    	= "IS_OLF_USAGE_REQUEST";
    public static final String XML_ATTR_CONNECTION_STRING      	= "ConnectionString";
    
}
