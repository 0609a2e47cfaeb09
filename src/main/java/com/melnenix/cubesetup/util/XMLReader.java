/*
 * Parses nodeidmig.xml from the classpath into a list of TableMetaInfo objects, one per sqltable
 * element in document order. populateObject gets the stream from loadXMLFileAsStream and the DOM
 * from parse, then copies the name attribute and the text of the known child elements into each
 * object. Any failure is printed and rethrown as a plain Exception that carries only the message.
 */
package com.melnenix.cubesetup.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLReader {

	private static String XMLFILE="nodeidmig.xml";
	private static String MAIN_ELT_TAG = "sqltable";

	public static Collection<TableMetaInfo> populateObject() throws Exception{

		InputStream inputStream = null;
		Collection<TableMetaInfo> tblMetaInfos = new ArrayList<TableMetaInfo>();
		try {

			try {
				inputStream = loadXMLFileAsStream(XMLFILE);
			}catch(Exception ex){
				throw ex;
			}
				// A missing file leaves the stream null, so an empty collection is returned
				// without any error.
				if(inputStream!=null){
					Document factorydoc = parse(inputStream);
					
					// getElementsByTagName matches at any depth, so nested sqltable elements also
					// produce entries.
					NodeList pptyNodeList = factorydoc.getElementsByTagName(MAIN_ELT_TAG);
					
					for (int i = 0; i < pptyNodeList.getLength(); i++) {
						
						TableMetaInfo tbmetaInfo = new TableMetaInfo();
						Node rootChildNode = pptyNodeList.item(i);
						
						// getAttribute returns "" when the name attribute is absent.
						tbmetaInfo.setTableName(((Element) rootChildNode).getAttribute("name") );
						
						NodeList childsOfProperty = rootChildNode.getChildNodes();
						
						// Only direct children are examined, and whitespace text nodes match none
						// of the names, so they are skipped.
						for(int l=0; l<childsOfProperty.getLength();l++){
							
							if(childsOfProperty.item(l).getNodeName().equals("columns")){
								NodeList colNodeLst = childsOfProperty.item(l).getChildNodes();
								for(int k=0;k<colNodeLst.getLength();k++){
									Node keyNode =colNodeLst.item(k);
									if (keyNode.getNodeName().equals("cname")){
										// An empty element has no first child, so this throws a
										// NullPointerException that the outer catch wraps. When a
										// tag repeats, the last value wins.
										tbmetaInfo.setColumnName( keyNode.getFirstChild().getNodeValue());
									}else if (keyNode.getNodeName().equals("dimidfieldname")){
										tbmetaInfo.setDimIdFieldName( keyNode.getFirstChild().getNodeValue());
									}
								}
								
							} 
							
							// These checks test the same child as the columns check, but the names
							// differ, so at most one branch applies to each child.
							if (childsOfProperty.item(l).getNodeName().equals("nodeidsql")){
								tbmetaInfo.setNodeIdSql( childsOfProperty.item(l).getFirstChild().getNodeValue());
							}else if (childsOfProperty.item(l).getNodeName().equals("updatesql")){
								tbmetaInfo.setUpdateSQL( childsOfProperty.item(l).getFirstChild().getNodeValue());
							}else if(childsOfProperty.item(l).getNodeName().equals("additionalTable")){
								tbmetaInfo.setAdditionalTable(childsOfProperty.item(l).getFirstChild().getNodeValue());
							}
						}
						tblMetaInfos.add(tbmetaInfo);
					}
				}
			}catch ( Exception e ) {
			e.printStackTrace();
			// The rethrown Exception keeps only the message text, so a failure from parse reaches
			// callers as, for example, "Error parsing the file".
			throw new Exception(e.getMessage());
		}
		return tblMetaInfos;
	}

	private static Document parse(InputStream strPath) throws Exception { 
		
		Document document = null; 
		try{ 
			
			DocumentBuilderFactory documentbuilderfactory = DocumentBuilderFactory.newInstance(); 
			// Do not resolve external entities or external DTDs
			documentbuilderfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			documentbuilderfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			documentbuilderfactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder documentbuilder = documentbuilderfactory.newDocumentBuilder(); 
			document = documentbuilder.parse(strPath); 
			 
			if(document == null) 
					throw new Exception("Error parsing  nodeidmig.xml" ); 
			
			return document;
				
			}catch(IOException ioException){ 
				
				ioException.printStackTrace(); 
				throw new Exception( "Error getting input"); 
				
			}catch(ParserConfigurationException pe){ 
				
				pe.printStackTrace(); 
				throw new  Exception( "Error parsing nodeidmig.xml" );
				
			}catch(Exception ex){ 
				
				ex.printStackTrace(); 
				throw new Exception( "Error parsing the file" ); 
			} 
			
		} 

	private static InputStream loadXMLFileAsStream(String fileName){
		InputStream stream = null;
		// Looked up through this class's loader, which also holds the file where the system
		// class loader does not (a tool started by mvn exec:java).
		stream = XMLReader.class.getClassLoader().getResourceAsStream(fileName);
		// The message is built here, but the method still returns null, leaving the caller to
		// handle a missing file.
		if(stream==null){
			String msg =  "Could not find the file :" + fileName + " in the classpath";
			msg = msg +"Make sure that your classpath contains entry for the location were you are putting :" + fileName;		
		}
		return stream;
	}
}
