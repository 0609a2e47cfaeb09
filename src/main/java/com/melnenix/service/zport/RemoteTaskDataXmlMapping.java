package com.melnenix.service.zport;

import com.thoughtworks.xstream.XStream;

/**
 * XStream mapping for task payloads; only RemoteTaskData subtypes and com.melnenix classes may be
 * deserialized.
 */
public class RemoteTaskDataXmlMapping {	
	private XStream xStream = null;
	
	public RemoteTaskDataXmlMapping () {
		xStream = new XStream();
		// Uses this class's loader so task classes resolve from the same class path.
		xStream.setClassLoader(getClass().getClassLoader());
		XStream.setupDefaultSecurity(xStream);
		xStream.allowTypeHierarchy(RemoteTaskData.class);
		xStream.allowTypesByWildcard(new String[] { "com.melnenix.**" });
	}
	
	/**
	 * Converts task data to XML.
	 * 
	 * @param o
	 * @return
	 */
	public String toXML(RemoteTaskData o) {
		return xStream.toXML(o);
	}
	
	/**
	 * Converts XML to task data; returns null for null or empty XML.
	 * 
	 * @param xml
	 * @return
	 */
	public RemoteTaskData fromXML(String xml) {
		// Tasks without response data yield a null result rather than a parse error.
		if (xml==null || xml.length()==0)
			return null;
		return (RemoteTaskData) xStream.fromXML(xml);
	}

}
