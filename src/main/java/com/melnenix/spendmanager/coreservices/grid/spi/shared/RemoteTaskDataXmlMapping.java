/*
 * Converts RemoteTaskData objects to and from XML through one XStream instance set up in the
 * constructor, which limits what deserialization will accept to RemoteTaskData and its subtypes.
 */
package com.melnenix.spendmanager.coreservices.grid.spi.shared;

import com.thoughtworks.xstream.XStream;

/**
 * Maps XML to RemoteTaskData object and back.
 */
public class RemoteTaskDataXmlMapping {
    
    private XStream xStream = null;
    
    /**
     * Constructor.
     */
    public RemoteTaskDataXmlMapping() {
        xStream = new XStream();
        xStream.setClassLoader(this.getClass().getClassLoader());
        // Default security goes on first, then the RemoteTaskData hierarchy is allowed, so reading
        // XML that names other types fails.
        XStream.setupDefaultSecurity(xStream);
        xStream.allowTypeHierarchy(RemoteTaskData.class);
    }
    
    /**
     * Converts object to XML.
     */
    public String toXML(RemoteTaskData o) {
        return xStream.toXML(o);
    }
    
    /**
     * Converts XML to object.
     */
    public RemoteTaskData fromXML(String xml) {
        
        // Null or empty input returns null without calling XStream.
        if (xml == null || xml.length() == 0) {
            return null;
        }
        
        return (RemoteTaskData) xStream.fromXML(xml);
        
    }
}
