package com.melnenix.zport.common.xml.parser;

/**
 * The XMLConstant.java
 * the class contains commonly used constants for ZPORT XML tags.
 */
public  interface  XMLConstants {

	/** The Blank space. */
	static final String BLANK_SPACE = "";
	
	/** The Single space. */
	static final String SINGLE_SPACE = " ";
	
	/** The New line. */
	static final String NEW_LINE = "\n";
	
	/** The Single tab. */
	static final String SINGLE_TAB = "\t";
	
	/** The Double tab. */
	static final String DOUBLE_TAB = "\t\t";
	
	/** The Start tag. */
	static final String START_TAG = "<";
	
	/** The Ending for nested tag. */
	static final String ENDING_FOR_NESTED_TAG = "</";
	
	/** The Ending for empty tag. */
	static final String ENDING_FOR_EMPTY_TAG = "/>";
	
	/** The End tag. */
	static final String END_TAG = ">";
	
	/** The Equal. */
	static final String EQUAL = "=";
	
	/** The Double qoutes. */
	static final String DOUBLE_QOUTES = "\"";
	
	/** The Add space to child. */
	static final String ADD_SPACE_TO_CHILD = "   ";
	
	/** The Dot. */
	static final String DOT = ".";
	
	/** The Zport tag. */
	static final String ZPORT_TAG = "zXML";
	
	/** The Request tag. */
	static final String REQUEST_TAG = "Request";
	
	/** The Header tag. */
	static final String HEADER_TAG = "Header";
	
	/** The From tag. */
	static final String FROM_TAG = "From";
	
	/** The Application id tag. */
	static final String APPLICATION_ID_TAG = "ApplicationId";
	
	/** The User id tag. */
	static final String USER_ID_TAG = "UserId";
	
	/** The User email tag. */
	static final String USER_EMAIL_TAG = "UserEmail";
	
	/** The Request header tag. */
	static final String REQUEST_HEADER_TAG = "RequestHeader";
	
	/** The Format tag. */
	static final String FORMAT_TAG = "Format";
	
	/** The Expiration tag. */
	static final String EXPIRATION_TAG = "Expiration";
	
	/** The Priority tag. */
	static final String PRIORITY_TAG = "Priority";
	
	/** The Template tag. */
	static final String TEMPLATE_TAG = "Template";
	
	/** The Parameters tag. */
	static final String PARAMETERS_TAG = "Parameters";
	
	/** The Parameter tag. */
	static final String PARAMETER_TAG = "Parameter";
	
	/** The Param attr name. */
	static final String PARAM_ATTR_NAME = "name";
	
	/** The Param attr type. */
	static final String PARAM_ATTR_TYPE = "type";
	
	/** The Template attr id. */
	static final String TEMPLATE_ATTR_ID = "id";
	
	/** The XML header. */
	static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";
	
	/** The Time stamp. */
	static final String TIME_STAMP  ="timestamp";
	
	/** The Xml lang. */
	static final String XML_LANG= "xml:lang";
	
	/** The Xml lang en-US. */
	static final String XML_LANG_EN_US = "en-US";
}
