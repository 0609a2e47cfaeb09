// Stand-in for org.plinthos.shared.gateway.mapping.CommandXmlMapping of the PlinthOS server, which
// no registry serves: turns gateway commands and their responses into the XML posted to and
// answered by a gateway, and back. XStream does the mapping; only the gateway's command classes
// (and the strings, dates and lists they hold) are read back.
package org.plinthos.shared.gateway.mapping;

import java.util.Collection;
import java.util.Date;

import org.plinthos.shared.gateway.commands.admin.PingRequest;
import org.plinthos.shared.gateway.commands.common.Response;
import org.plinthos.shared.gateway.commands.request.CancelRequest;
import org.plinthos.shared.gateway.commands.request.FindRequest;
import org.plinthos.shared.gateway.commands.request.FindResponse;
import org.plinthos.shared.gateway.commands.request.RequestDetails;
import org.plinthos.shared.gateway.commands.request.SubmitRequest;
import org.plinthos.shared.gateway.commands.request.SubmitResponse;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

public class CommandXmlMapping {

    private XStream xStream;

    public CommandXmlMapping() {
        xStream = new XStream();
        xStream.setClassLoader(getClass().getClassLoader());
        xStream.addPermission(NoTypePermission.NONE);
        xStream.addPermission(NullPermission.NULL);
        xStream.addPermission(PrimitiveTypePermission.PRIMITIVES);
        xStream.allowTypes(new Class[] { String.class, Date.class });
        xStream.allowTypeHierarchy(Collection.class);
        xStream.allowTypesByWildcard(new String[] { "org.plinthos.shared.gateway.commands.**" });
        xStream.alias("ping", PingRequest.class);
        xStream.alias("submit", SubmitRequest.class);
        xStream.alias("submit-response", SubmitResponse.class);
        xStream.alias("find", FindRequest.class);
        xStream.alias("find-response", FindResponse.class);
        xStream.alias("request-details", RequestDetails.class);
        xStream.alias("cancel", CancelRequest.class);
        xStream.alias("response", Response.class);
    }

    /**
     * Writes a command (or a response) as XML.
     */
    public String toXML(Object command) {
        return xStream.toXML(command);
    }

    /**
     * Reads a command (or a response) from its XML.
     */
    public Object fromXML(String xml) {
        return xStream.fromXML(xml);
    }
}
