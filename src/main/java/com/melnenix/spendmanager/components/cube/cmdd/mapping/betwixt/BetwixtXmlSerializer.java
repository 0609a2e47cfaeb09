package com.melnenix.spendmanager.components.cube.cmdd.mapping.betwixt;

import java.io.StringReader;
import java.io.StringWriter;

import org.apache.commons.betwixt.io.BeanReader;

/**
 * Serializer class based on Betwixt framework - utility class to
 * process data translation from Xml to bean and vice versa.
 * 
 */
public class BetwixtXmlSerializer {

	/** The builder of configuration for xml parsing */
	BetwixtMappingBuilder mappingBuilder = BetwixtMappingBuilder.getInstance();
	
	public BetwixtXmlSerializer() {}

	/**
	 * A fresh reader is built for each call, so one serializer may be used for many documents in
	 * sequence. Parse failures come back as unchecked exceptions.
	 */
	public Object fromXml(String xml) {  
		// setup reader
		BeanReader beanReader = mappingBuilder.getReader();

		StringReader reader = new StringReader(xml);
		Object o = null;
		try {
			o = beanReader.parse(reader);
		}
		catch (Exception e) {
			throw new RuntimeException("Failed to load bean from xml: ", e);
		}
		
		return o;  
	}

   /**
    * Output is pretty printed and uses the writer mapping; any write failure is rethrown
    * unchecked.
    */
   public String toXml(Object o)
   {
	   // Use Betwixt to convert the Bean into a XML String
       StringWriter sw = new StringWriter();
       try {
       	mappingBuilder.getWriter(sw).write(o);  
       }
       catch (Exception e) {
       	throw new RuntimeException("Failed to map bean into xml: ", e);
       }
		
       return sw.toString();
   }
}
