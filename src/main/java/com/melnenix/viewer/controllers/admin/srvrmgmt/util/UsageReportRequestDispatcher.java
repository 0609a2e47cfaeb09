/*
 * Talks to the remote usage engine through ZPortServiceImpl: it submits new usage report requests,
 * polls the status of earlier ones and cancels them, turning every ZPortException into a
 * UsageReportBusinessException with a message key. The submitted payload is an XML document built
 * by a chain of private helpers that all append to one StringBuilder, so the order of their calls
 * fixes how elements nest: header, then body, report definition, filters, basic filters and
 * additional filters. The engine URL comes from application properties, except in cancellation,
 * where the caller passes it.
 */
package com.melnenix.viewer.controllers.admin.srvrmgmt.util;

import com.melnenix.service.zport.RemoteTaskState;
import com.melnenix.service.zport.ZPortException;
import com.melnenix.service.zport.impl.ZPortServiceImpl;
import com.melnenix.viewer.admin.srvrmgmt.data.UsageReportVO;
import com.melnenix.viewer.controllers.admin.srvrmgmt.common.exceptions.UsageReportBusinessException;
import com.dorsavik.expensemap.framework.collection.CollectionOperations;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;
import com.dorsavik.util.XMLTagWriter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UsageReportRequestDispatcher
{
    
    private static ClassLogger logger = ClassLogger.getInstance( UsageReportRequestDispatcher.class );   
    
    /**
     * Passed as the expiry and priority of every submission; submitReportRequest offers no way to
     * change them per request.
     */
    public static final int DEFAULT_EXPIRY = 720;
    public static final int DEFAULT_PRIORITY = 350;
    
    /**
     * Returns the request id the engine assigns, which the facade stores through setEriId and
     * which queryStatus later uses to match status results back to reports. The XML is built
     * inside the try, before the remote call.
     */
    public String submitReportRequest( UsageReportVO usageReportVO ) throws UsageReportBusinessException
    {
        try
        {
            String reportingEngineUrl = ExpenseMapAppProperties.getUsageEngineUrl();
            return new ZPortServiceImpl().submitRequest( 
                "UsageRequest", 
                reportingEngineUrl, 
                usageReportVO.getUserId(), 
                DEFAULT_PRIORITY, 
                DEFAULT_EXPIRY, 
                createRequest( usageReportVO ) );
        }
        catch ( ZPortException e )
        {
            // A full engine queue maps to its own message key; every other ZPort error code falls
            // through to the generic connection key below.
            if ( e.getErrorCode() == ZPortException.QUEUE_NOT_EMPTY_ERROR )
            {
                logger.info( "submitReportRequest : Queue Not Empty! Please wait and submit usage report request after some time." );
                throw new UsageReportBusinessException( "errkey.zport.queue.full.error", e );
            }            
            
            logger.debug( "submitReportRequest", "Internal error while creating usage report " );
            throw new UsageReportBusinessException( "errkey.zportconnection.10001", e );
        }
    }
    
    /**
     * This method queries the status of the queries leveraging {@link ZPortServiceImpl}
     * @see ZPortServiceImpl#getStatus(String, List)
     * @param usageReports list of {@link UsageReportVO}
     * @return list of {@link UsageReportVO} which status updated with server query
     * @throws UsageReportBusinessException
     */
    public List<UsageReportVO> queryStatus(List<UsageReportVO> usageReports) throws UsageReportBusinessException
    {
        try
        {
            final String serviceUrl = ExpenseMapAppProperties.getUsageEngineUrl();
            // Request ids go both into the list sent to the engine and into a map keyed by the
            // same id, so each returned state can be matched to its report whatever the result
            // order. If two reports share an id, both ids are sent, but the map keeps only the
            // later report, so only that report receives the status.
            final List<String> inputList = new ArrayList<String>(usageReports.size());
            final Map<String, UsageReportVO> reportMap = new HashMap<String, UsageReportVO>(  );
            for ( UsageReportVO header : usageReports )
            {
                inputList.add( header.getEriId()) ;
                reportMap.put( header.getEriId() , header );
            }
            List<RemoteTaskState> result = new ZPortServiceImpl().getStatus( serviceUrl, inputList );
            
            // Example: reports A and B with ids x1 and x2 send [x1, x2], and a result whose remote
            // request id is x2 updates B. Reports with no returned state keep their old status.
            // Updates happen in place on the caller's objects, and the same list is returned.
            for ( RemoteTaskState status : result )
            {
                UsageReportVO header = reportMap.get( status.getRemoteNodeRequestId() );
                header.setStatus( status.getRemoteTaskStatus() );
            }
        }
        catch ( ZPortException e )
        {
            logger.info( "queryStatus : Internal Error While checking status of usage reports ");
            throw new UsageReportBusinessException( "errkey.zportconnection.10001", e );
        }
        return usageReports;
    }
    
    /**
     * Creates the XML request for zport for usage report request
     * @param usageReportVO {@link UsageReportVO} Usage Report ValueObject
     * @return String XML request
     */
    private String createRequest( UsageReportVO usageReportVO )
    {        
        StringBuilder xml = new StringBuilder();
        xml.append(XMLTagWriter.writeXMLTag());
        xml.append(XMLTagWriter.writeOpenTag(UsageReportConstants.XML_TAG_USAGE_REPORT_REQUEST));
        
        // createHeader and createBody append to and return the same builder, so the reassignment
        // keeps xml pointing at one object; swapping these two calls would reorder the elements in
        // the payload.
        xml = createHeader( xml, usageReportVO );
        
        xml = createBody( xml, usageReportVO );
        
        xml.append(XMLTagWriter.writeCloseTag(UsageReportConstants.XML_TAG_USAGE_REPORT_REQUEST));
		// the connection string carries the database password, so it is masked in the log
		logger.info(xml.toString().replace(getConnectionString(), "****"));
		return xml.toString();
    }

    /**
     * Creates the Header information for the XML request
     * @param usageReportVO {@link UsageReportVO} Usage Report ValueObject
     * @return StringBuilder with the header of the XML request appended
     */
    private StringBuilder createHeader( StringBuilder xmlIn, UsageReportVO usageReportVO )
    {
        StringBuilder xml = xmlIn;
        Map<String, String> attribute = new HashMap<String, String>();
        attribute.put(UsageReportConstants.XML_ATTR_USER_ID, usageReportVO.getUserId());
		// The connection string goes into HEADER as an attribute next to the user id; the log
		// masking in createRequest works only if getConnectionString returns the identical string
		// again.
		attribute.put(UsageReportConstants.XML_ATTR_CONNECTION_STRING, getConnectionString());
		xml.append(XMLTagWriter.writeSimpleTag(UsageReportConstants.XML_TAG_HEADER, attribute));
        return xml; 
    }
    
    /**
     * returns the body of the xml request
     * @param usageReportVO {@link UsageReportVO} Usage Report ValueObject
     * @return StringBuilder with the body of the xml request appended
     */
    private StringBuilder createBody( StringBuilder xmlIn, UsageReportVO usageReportVO )
    {
        StringBuilder xml = xmlIn;
        Map<String, String> attribute = new HashMap<String, String>();
        xml.append(XMLTagWriter.writeOpenTag(UsageReportConstants.XML_TAG_BODY));
		xml.append(XMLTagWriter.writeOpenTag(UsageReportConstants.REPORT_DEFINITION, attribute));
		
		// Creating the filter information
		xml = createFilter( xmlIn, usageReportVO );
        
        xml.append(XMLTagWriter.writeCloseTag(UsageReportConstants.REPORT_DEFINITION));
		xml.append(XMLTagWriter.writeCloseTag(UsageReportConstants.XML_TAG_BODY));        
        return xml;
    }
    
    /**
     * creates filters required for creation of usage report
     * @param usageReportVO {@link UsageReportVO} Usage Report ValueObject
     * @return StringBuilder with the filter information appended
     */ 
    private StringBuilder createFilter( StringBuilder xmlIn, UsageReportVO usageReportVO )
    {
        StringBuilder xml = xmlIn;
        xml.append(XMLTagWriter.writeOpenTag(UsageReportConstants.XML_TAG_FILTERS));
        
        // Both helpers append to the shared builder, so inside FILTERS the basic filters always
        // come before the additional filters.
        xml = createBasicFilters( xmlIn, usageReportVO );
        xml = createAdditionalFilters( xmlIn, usageReportVO );
        
        xml.append(XMLTagWriter.writeCloseTag(UsageReportConstants.XML_TAG_FILTERS));
        return xml;
    }
    
    /**
     * creates Basic filters required for creation of usage report
     * @param usageReportVO {@link UsageReportVO} Usage Report ValueObject
     * @return StringBuilder with the filter information appended
     */ 
    private StringBuilder createBasicFilters( StringBuilder xmlIn, UsageReportVO usageReportVO )
    {
        StringBuilder xml = xmlIn;
        xml.append(XMLTagWriter.writeOpenTag(UsageReportConstants.XML_TAG_BASIC_FILTERS));
        
        // Dates are sent as the number returned by getTime(), turned into text by string
        // concatenation rather than formatted; the OLF flag likewise becomes the text true or
        // false.
        xml.append(writeTagWithTextValue(UsageReportConstants.XML_TAG_START_DATE , "" + usageReportVO.getStartDate().getTime(), false));
        xml.append(writeTagWithTextValue(UsageReportConstants.XML_TAG_END_DATE , "" + usageReportVO.getEndDate().getTime(), false));
        xml.append(writeTagWithTextValue(UsageReportConstants.XML_TAG_IS_OLF_USAGE_REQUEST, ""+ usageReportVO.isOlfUsageReportRequest(), false));
        // Only non-OLF requests carry company, dataset and user filters; an OLF request holds just
        // the two dates and the flag.
        if ( !usageReportVO.isOlfUsageReportRequest() )
        {
            try
            {
                // Names are URL-encoded as UTF-8 before being wrapped in CDATA, so Sales & Ops is
                // sent as Sales+%26+Ops. Every Java platform must support UTF-8, so the catch
                // branch that writes the raw name is not expected to run. Company and dataset ids
                // are written unencoded.
                xml.append(writeTagWithTextValue(UsageReportConstants.XML_TAG_COMPANY_NAME , URLEncoder.encode(usageReportVO.getCompanyName() , "UTF-8"), false));
            }
            catch ( UnsupportedEncodingException e )
            {
                logger.error( "createBasicFilters", "The Company name is not UTF-8 supported", e );
                xml.append(writeTagWithTextValue(UsageReportConstants.XML_TAG_COMPANY_NAME , usageReportVO.getCompanyName(), false));
            }
            xml.append(writeTagWithTextValue(UsageReportConstants.XML_TAG_COMPANY_ID , usageReportVO.getCompanyId(), false));
            try
            {
                xml.append(writeTagWithTextValue(UsageReportConstants.XML_TAG_DATASET_NAME , URLEncoder.encode(usageReportVO.getDatasetName() , "UTF-8"), false));
            }
            catch ( UnsupportedEncodingException e )
            {
                logger.error( "createBasicFilters", "The Dataset name is not UTF-8 supported", e );
                xml.append(writeTagWithTextValue(UsageReportConstants.XML_TAG_DATASET_NAME , usageReportVO.getDatasetName(), false));
            }
            xml.append(writeTagWithTextValue(UsageReportConstants.XML_TAG_DATASET_ID , usageReportVO.getDatasetId(), false));
            // Users are appended here, so within BASIC_FILTERS the USERS element follows the
            // dataset id.
            xml = createUsers( xmlIn, usageReportVO );
        }
        
        xml.append(XMLTagWriter.writeCloseTag(UsageReportConstants.XML_TAG_BASIC_FILTERS));
        return xml;
    }
    
    /**
     * creates user list to include in usage report
     * @param usageReportVO {@link UsageReportVO} Usage Report ValueObject
     * @return StringBuilder with the user list information appended
     */     
    private StringBuilder createUsers( StringBuilder xmlIn, UsageReportVO usageReportVO )
    {
        StringBuilder xml = xmlIn;
        Iterator<String> usersItr = usageReportVO.getUsers().iterator();
        xml.append(XMLTagWriter.writeOpenTag(UsageReportConstants.XML_TAG_USERS));
        // Each user name becomes its own USER element after URL encoding; an empty user collection
        // still yields an empty USERS element.
        while(usersItr.hasNext())
        {
            StringBuilder userName = null;
            try
            {
                userName = new StringBuilder( URLEncoder.encode( usersItr.next(), "UTF-8" ) );
            }
            catch ( UnsupportedEncodingException e )
            {
                logger.error( "createUsers", "User Name not UTF-8 supported : ", e );
                userName = new StringBuilder( usersItr.next() );
            }
            xml.append(writeTagWithTextValue(UsageReportConstants.XML_TAG_USER , userName.toString(), false));
        }
        
        xml.append(XMLTagWriter.writeCloseTag(UsageReportConstants.XML_TAG_USERS));
        return xml;
    }
    
    
    /**
     * creates Additional filters required for creation of usage report
     * @param usageReportVO {@link UsageReportVO} Usage Report ValueObject
     * @return StringBuilder with the filter information appended
     */ 
    private StringBuilder createAdditionalFilters( StringBuilder xml, UsageReportVO usageReportVO )
    {
        xml.append(XMLTagWriter.writeOpenTag(UsageReportConstants.XML_TAG_ADDITIONAL_FILTEERS));
        // ADDITIONAL_FILTERS is always written; each report column name becomes an unencoded NAME
        // element inside it, and when isNotEmpty reports no columns the element stays empty.
        if(CollectionOperations.isNotEmpty(usageReportVO.getReportColumns()))
        {
            for(String col : usageReportVO.getReportColumns())
            {
                xml.append(writeTagWithTextValue(UsageReportConstants.XML_TAG_NAME , col, false));
            }
        }
        xml.append(XMLTagWriter.writeCloseTag(UsageReportConstants.XML_TAG_ADDITIONAL_FILTEERS));
        
        return xml;
    }
    
    /**
     * creates tag with value
     * @param tagName
     * @param textValue
     * @param isNewLine
     * @return StringBuilder tag with value
     */ 
    private StringBuilder writeTagWithTextValue(String tagName, String textValue, Boolean isNewLine){
        
        // Wraps the value in a CDATA section so characters such as < and & reach the engine
        // without XML escaping; for START_DATE with value 1700 it yields the START_DATE open tag,
        // <![CDATA[1700]]>, and the close tag. A null value is appended as the text null, as
        // StringBuilder does. Every caller in this class passes false for isNewLine.
        StringBuilder fulltag = new StringBuilder();
        fulltag.append(XMLTagWriter.writeOpenTag(tagName,isNewLine));
        fulltag.append("<![CDATA[");
        fulltag.append(textValue);
        fulltag.append("]]>");
        fulltag.append(XMLTagWriter.writeCloseTag(tagName));
        return fulltag;
    }

    /**
     * retrieves connection string for databases
     * @return connection string
     */     
	private String getConnectionString()
	{
		String userName = ExpenseMapAppProperties.getUsageSausageDbUserName();
		String password = ExpenseMapAppProperties.getUsageSausageDbUserPassword();
		String connectionUrl = ExpenseMapAppProperties.getUsageConnectionUrl();
		
		// Joins the user name, a colon, the password, an at sign and the connection URL, in that
		// order; String.concat throws NullPointerException if any property is null. The properties
		// are read afresh on each call, and createRequest triggers two calls per request.
		String connectionString = userName.concat(":").concat(password).concat("@").concat(connectionUrl);

		return connectionString;
	}
    
    /**
     * Unlike the other remote calls, this one takes the engine URL from the caller instead of
     * reading it from properties; a ZPortException is mapped to the generic connection message
     * key.
     */
    public void cancelLongRunningJob( String serviceUrl, List<String> requestIds ) throws UsageReportBusinessException
    {
        try
        {
            new ZPortServiceImpl().cancelRequests(serviceUrl, requestIds);
        }
        catch ( ZPortException e )
        {
            logger.info( "cancelLongRunningJob : Internal Error While cancelling Usage Report ");
            throw new UsageReportBusinessException( "errkey.zportconnection.10001", e );
        }
    }
}
