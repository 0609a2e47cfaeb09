/*
 * Converts web-service request and response objects to XML and back through one XStream instance,
 * configured once at class load. Aliases give the message classes short element names, and a
 * nested converter writes time zones as their ID strings. Callers get the instance through
 * getInstance, then call toXML or fromXML.
 */
package com.melnenix.viewer.webservice.utils;

import com.melnenix.viewer.webservice.EnsureUserRequest;
import com.melnenix.viewer.webservice.EnsureUserResponse;
import com.melnenix.viewer.webservice.WSRequestObject;
import com.melnenix.viewer.webservice.WSResponseObject;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.basic.AbstractSingleValueConverter;

import java.util.TimeZone;

/**
 * Provides functionality to convert commands to XML and back using
 * XStream. Essentially a singleton.
 *
 */
public final class CommandXmlMapping {

    /**
     * Built eagerly, so all aliases and converters are registered before any caller can reach the
     * instance.
     */
    private static final CommandXmlMapping INSTANCE = new CommandXmlMapping();

    private XStream xStream = null;

    // singleton
    private CommandXmlMapping() {
        xStream = new XStream();

        // tools
        xStream.alias("EnsureUserRequest", EnsureUserRequest.class);
        xStream.alias("EnsureUserResponse", EnsureUserResponse.class);

        // common objects
        xStream.alias("WSRequestObject", WSRequestObject.class);
        xStream.alias("WSResponseObject", WSResponseObject.class);

        xStream.registerConverter(new TimeZoneConverter());
    }

    public static CommandXmlMapping getInstance() {
        return INSTANCE;
    }

    public String toXML(Object command) {
        return xStream.toXML(command);
    }

    @SuppressWarnings("unchecked")
    public <T> T fromXML(Class<T> clazz, String xml ) {
        // The clazz argument only fixes T; XStream picks the type from the XML, so a mismatch
        // appears as a ClassCastException at the caller.
        return (T) xStream.fromXML(xml);
    }

    public Object fromXML(String xml) {
        return xStream.fromXML(xml);
    }

    private static class TimeZoneConverter extends AbstractSingleValueConverter {
        public boolean canConvert(final Class type) {
            // isAssignableFrom also matches TimeZone subclasses, so they are written the same way.
            return TimeZone.class.isAssignableFrom(type);
        }

        public String toString(final Object obj) {
            return ((TimeZone) obj).getID();
        }

        public Object fromString(final String id) {
            // An ID that TimeZone.getTimeZone does not recognise yields GMT instead of failing.
            return TimeZone.getTimeZone(id);
        }
    }
}
