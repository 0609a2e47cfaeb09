/*
 * Turns usage report request XML into a UsageReportRequest by walking a fixed path: HEADER
 * attributes, then BODY, REPORT_DEFINITION, FILTERS, BASIC_FILTERS and ADDITIONAL_FILTERS.
 * parseRequest creates one request object that each step fills in place. main reads sample.xml,
 * reserializes it and runs the same parse.
 */
package com.melnenix.zport.usage.xml.parser;

import com.melnenix.zport.common.xml.parser.XMLUtil;
import com.melnenix.zport.usage.request.UsageReportRequest;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class UsageReportParser {

	/**
	 * Needs sample.xml in the working directory; parse, transform and file errors propagate out of
	 * main rather than being handled.
	 */
	public static void main(String[] args) throws ParserConfigurationException, SAXException,
			IOException, TransformerFactoryConfigurationError, TransformerException {

		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
				.newInstance();

		DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();

		Document doc = docBuilder.parse(new File("sample.xml"));
		// normalize text representation
		doc.getDocumentElement().normalize();
		
		// The DOM is turned back into a string because parseRequest takes XML text, not a
		// Document; INDENT yes adds line breaks and spaces between elements.
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		StreamResult result = new StreamResult(new StringWriter());
		DOMSource source = new DOMSource(doc);
		transformer.transform(source, result);
		String xmlData = result.getWriter().toString();
		
		UsageReportParser obj = new UsageReportParser();
		obj.parseRequest(xmlData); 
	}
	

	/**
	 * XMLUtil yields the root element, and processXML fills the new request in place and returns
	 * that same object.
	 */
	public UsageReportRequest parseRequest(String xmlData) {
		UsageReportRequest request = new UsageReportRequest();
		
		Element root = XMLUtil.getRootElement(xmlData);
		request = processXML(root,request);
		return request;
	}
	
	public UsageReportRequest processXML(Element root, UsageReportRequest request){

			// DOM getAttribute returns an empty string, not null, for an absent attribute, and
			// names are case-sensitive, so ConnectionString must keep its capital C.
			Element header = XMLUtil.getSingleElementByName(root, "HEADER");
			request.setUserName(header.getAttribute("userId"));
			request.setDateSubmitted(header.getAttribute("creationDate"));
			request.setExpirationDate(header.getAttribute("expirationDate"));
			request.setConnectionString(header.getAttribute("ConnectionString"));
			
			Element body = XMLUtil.getSingleElementByName(root, "BODY");
			processBodyElement(body, request);
			return request;
	}


	public void processBodyElement(Element body, UsageReportRequest request) {
		Element reportDefinition = XMLUtil.getSingleElementByName(body, "REPORT_DEFINITION");
		request.setReportSystemId(reportDefinition.getAttribute("reportSystemId"));
				
		Element filters = XMLUtil.getSingleElementByName(reportDefinition, "FILTERS");
		processFilters(filters,request);
		
	}


	/**
	 * ADDITIONAL_FILTERS is processed even when processBasicFilter returns early for an OLF
	 * request, so NAME entries are read for both kinds.
	 */
	public void processFilters(Element filters, UsageReportRequest request) {
		Element basicFilters = XMLUtil.getSingleElementByName(filters, "BASIC_FILTERS");
		processBasicFilter(basicFilters,request);
		
		Element additionalFilters = XMLUtil.getSingleElementByName(filters, "ADDITIONAL_FILTERS");
		processAdditionalFilters(additionalFilters,request);
	}

	private void processBasicFilter(Element basicFilters, UsageReportRequest request) {
		//startDate
		Element startDate = XMLUtil.getSingleElementByName(basicFilters, "START_DATE");
		// Dates are kept as the raw element text; no date format is checked here.
		request.setStartdate(startDate.getTextContent());
		//endDate
		Element endDate = XMLUtil.getSingleElementByName(basicFilters, "END_DATE");
		request.setEndDate(endDate.getTextContent());
		//olfusageRequestElement
		Element olfusageRequestElement = XMLUtil.getSingleElementByName(basicFilters, "IS_OLF_USAGE_REQUEST");
		// Boolean.valueOf is true only for the text true in any letter case, so TRUE gives true
		// while yes, 1 or surrounding whitespace give false.
		request.setOlfUsageReportRequest(Boolean.valueOf(olfusageRequestElement.getTextContent()).booleanValue());
		// An OLF request stops here, so company, dataset and user fields are never set and keep
		// whatever values a new UsageReportRequest holds.
		if(request.isOlfUsageReportRequest()){
			return;
		}else{
		//companyName
		Element companyName = XMLUtil.getSingleElementByName(basicFilters, "COMPANY_NAME");
		request.setCompanyName(companyName.getTextContent());
		//companyId
		Element companyId = XMLUtil.getSingleElementByName(basicFilters, "COMPANY_ID");
		request.setCompanyId(companyId.getTextContent());
		//datasetName
		Element datasetName = XMLUtil.getSingleElementByName(basicFilters, "DATASET_NAME");
		request.setDatasetName(datasetName.getTextContent());
		//datasetID
		Element datasetID = XMLUtil.getSingleElementByName(basicFilters, "DATASET_ID");
		request.setDatasetId(datasetID.getTextContent());
		// Users keep document order; with no USER elements the request gets an empty list, not
		// null.
		List<String> usersList=new ArrayList<String>();
		//user
		NodeList user = XMLUtil.getElementByName(basicFilters, "USER");
		for(int i=0;i<user.getLength(); i++){
		Element userelement = XMLUtil.getElement(user, i);
		usersList.add(userelement.getTextContent());
		}
		request.setUsers(usersList);
		}
	
	}

	private void processAdditionalFilters(Element additionalFilters, UsageReportRequest request) {
		// Collects each NAME text in document order; an ADDITIONAL_FILTERS element with no NAME
		// children yields an empty list.
		List<String> listAdditionalFilters=new ArrayList<String>();
		NodeList name = XMLUtil.getElementByName(additionalFilters, "NAME");
		for(int i=0;i<name.getLength(); i++){
		Element nameElement = XMLUtil.getElement(name, i);
		listAdditionalFilters.add(nameElement.getTextContent());
		}
		request.setAdditionalFilters(listAdditionalFilters);
	}
	

}
