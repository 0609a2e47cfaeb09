/*
 * Holds the element and attribute names used to read and write usage report request, status query
 * and response XML, plus a date pattern, a template id and two negative int codes. It has only
 * constants, with no methods and no state.
 */
package com.melnenix.zport.usage;

/**
 * XML tag and attribute name constants used by usage report
 * requests, queries and responses.
 */
public class UsageReportConstants {

	/**
	 * Pattern in the style of Java date formats: two-digit month, two-digit day, then four-digit
	 * year, separated by hyphens.
	 */
	static public final String XML_DATE_SUBMITTED_FORMAT = "MM-dd-yyyy";
	static public final String XML_TAG_USAGE_REPORT_REQUEST= "USAGE_REPORT_REQUEST";
	static public final String XML_TAG_HEADER = "HEADER";
	static public final String XML_TAG_BODY = "BODY";
	static public final String XML_TAG_USERS = "USERS";
	static public final String XML_TAG_USER = "USER";
	static public final String XML_TAG_REPORT_DEFINITION = "REPORT_DEFINITION";
	/**
	 * XML names are case-sensitive, so this mixed-case "Datastore" and the other mixed-case tags
	 * below must match the documents exactly; "DATASTORE" would not match.
	 */
	static public final String XML_TAG_DATASTORE = "Datastore";
	static public final String XML_TAG_CONDITIONS = "Conditions";
	static public final String XML_TAG_BASIC_FILTERS = "BASIC_FILTERS";
	static public final String XML_TAG_FILTER = "FILTERS";
	static public final String XML_TAG_ROLES = "ROLES";
	static public final String XML_TAG_ROLE = "ROLE";
	static public final String XML_TAG_NAME = "NAME";
	static public final String XML_TAG_OPERATOR = "Operator";
	static public final String XML_TAG_OPERAND_ONE = "OperandOne";
	static public final String XML_TAG_OPERAND_TWO = "OperandTwo";
	static public final String XML_TAG_ADDITIONAL_FILTERS = "ADDITIONAL_FILTERS";
	static public final String XML_TAG_TEST_OPTIONS = "TestOptions";
	static public final String XML_TAG_TEST_OPTION = "TestOption";
	static public final String XML_TAG_TYPE = "Type";
	static public final String XML_TAG_PARAM_VALUE = "ParamValue";
	static public final String XML_TAG_IS_OLF_USAGE_REQUEST = "IS_OLF_USAGE_REQUEST";
	static public final String XML_TAG_USAGE_REPORT_RESPONSE= "USAGE_REPORT_RESPONSE";
	static public final String XML_TAG_RESPONSE = "RESPONSE";
	static public final String XML_TAG_DATABASE = "Database";

	/**
	 * Several attribute constants share a value: this one and XML_ATTR_USER_ID are both "userId".
	 * The header priority, expiration and application id constants also equal XML_ATTR_PRIORITY,
	 * XML_ATTR_EXPIRATION_DATE and XML_ATTR_APPLICATION_ID. Changing only one of a pair makes the
	 * two names refer to different attributes.
	 */
	static public final String XML_ATTR_HEAD_NAME          = "userId";
	static public final String XML_ATTR_HEAD_PRIORITY      = "priority";
	static public final String XML_ATTR_HEAD_CREATE      = "creationDate";
	static public final String XML_ATTR_HEAD_EXPIRE      = "expirationDate";
	static public final String XML_ATTR_HEAD_APPLID      = "applicationId";
	static public final String XML_ATTR_REPORTNAME = "usageReportName";
	static public final String XML_ATTR_REPORT_SYSTEM_ID = "reportSystemId";
	/**
	 * Despite sitting among the attribute names, these six are element tags, written in upper case
	 * like the request tags above.
	 */
	static public final String XML_TAG_START_DATE = "START_DATE";
	static public final String XML_TAG_END_DATE = "END_DATE";
	static public final String XML_TAG_COMPANY_NAME = "COMPANY_NAME";
	static public final String XML_TAG_COMPANY_ID = "COMPANY_ID";
	static public final String XML_TAG_DATASET_NAME = "DATASET_NAME";
	static public final String XML_TAG_DATASET_ID = "DATASET_ID";
	static public final String XML_ATTR_NAME = "name";
	static public final String XML_ATTR_ID = "id";
	static public final String XML_ATTR_USER_ID = "userId";
	static public final String XML_ATTR_DATE = "date";
	static public final String XML_ATTR_SERVER_ID = "serverId";
	static public final String XML_ATTR_REPORT_ID = "reportId";
	static public final String XML_ATTR_STATUS = "status";
	static public final String XML_ATTR_SUBMISSION_DATE = "submissionDate";
	static public final String XML_ATTR_EXPIRATION_DATE = "expirationDate";
	static public final String XML_ATTR_APPLICATION_ID = "applicationId";
	static public final String XML_ATTR_PRIORITY = "priority";
	static public final String XML_ATTR_DATA_SOURCE_NAME = "dataSourceName";
	static public final String XML_ATTR_REPORT_NAME = "reportName";
	static public final String XML_ATTR_REPORT_TYPE = "reportType";
	static public final String XML_ATTR_DISPLAY_TYPE = "displayType";
	static public final String XML_ATTR_SEVERITY = "severity";
	static public final String XML_ATTR_VALUE = "value";
	static public final String XML_ATTR_TYPE = "type";
	
	/**
	 * "UsageReport" is a separate value from the "Report" element name of status queries.
	 */
	static public final String USAGE_REPORT = "UsageReport";	
	//template id for usage report
	static final public Integer USAGE_REPORT_TEMPLATE_ID = 5;	
	/**
	 * The two codes are distinct negative ints, -1 and -2.
	 */
	static public final int INTERNAL_ERROR = -1;
    static public final int QUEUE_NOT_EMPTY_ERROR = -2;
    //Queries for usage report
    static public final String XML_TAG_USAGE_REPORT_QUERY = "ReportStatusQuery";
    /**
     * Status query tags are mixed case, so "Header", "User" and "Body" differ from the request's
     * upper-case "HEADER", "USER" and "BODY". The two sets are not interchangeable.
     */
    static public final String XML_TAG_USAGE_REPORT_QUERY_HEADER 	  = "Header";
    static public final String XML_TAG_USAGE_REPORT_QUERY_USER = "User";
    static public final String XML_TAG_USAGE_REPORT_QUERY_BODY = "Body";
    static public final String XML_TAG_USAGE_REPORT = "Report";
    //Response for queried usage report
    static public final String XML_TAG_USAGE_REPORT_QUERY_RESPONSE = "UsageReportQueryResponse";
    /**
     * "Response" differs from the upper-case "RESPONSE" used by XML_TAG_RESPONSE.
     */
    static public final String XML_TAG_USAGE_RESPONSE= "Response";
    //Database connection string
    static public final String XML_ATTR_CONNECTION_STRING = "ConnectionString";
}
