/*
 * Converts RemoteTaskData to and from XML with XStream. Its security setup restricts it to that
 * type hierarchy and to classes under com.melnenix.zport.
 */
package com.melnenix.zport.common.util;

import com.thoughtworks.xstream.XStream;

public class RemoteTaskDataXmlMapping {
    private XStream xStream=null; 
       
    public RemoteTaskDataXmlMapping() {
	xStream = new XStream();
	xStream.setClassLoader(getClass().getClassLoader());  
	XStream.setupDefaultSecurity(xStream);
	xStream.allowTypeHierarchy(RemoteTaskData.class);
	xStream.allowTypesByWildcard(new String[] { "com.melnenix.zport.**" });
    }

    public String toXML(RemoteTaskData o) {
    	
	return xStream.toXML(o);
    }
        
    public RemoteTaskData fromXML(String xml) {
	// Null or empty input yields null instead of a parse error.
	if( xml == null || xml.length() == 0 ){
	  return null;
	}
	return (RemoteTaskData)xStream.fromXML(xml);
    }

  }
