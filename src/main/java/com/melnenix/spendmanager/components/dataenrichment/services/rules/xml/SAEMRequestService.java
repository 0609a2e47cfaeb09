/*
 * Turns SAEMRequest XML text into a SAEMRequest object tree with XStream. It limits
 * deserialisation to a fixed set of types, maps element names to the nested classes, and marks
 * which fields are attributes and which lists have no wrapper element. Callers get the shared
 * instance through getInstance and then call getSAEMRequest once per document.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.rules.xml;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SAEMRequestService {
    /**
     * Lazily created shared instance; it holds no state of its own, since each parse builds its
     * own XStream.
     */
    private static SAEMRequestService requestService;

    public static SAEMRequestService getInstance() {
        if (requestService == null) {
            requestService = new SAEMRequestService();
        }
        return requestService;
    }

    /**
     * A new XStream is set up on every call, so the mapping below applies to each parse in full;
     * malformed XML or a type outside the allowed set raises XStream's unchecked exceptions, not
     * IOException.
     */
    public SAEMRequest getSAEMRequest(String rulesXML) throws IOException {
        XStream xStream = new XStream();
        xStream.setClassLoader(getClass().getClassLoader());
        // NONE clears all permissions first, so only null, primitives and the types allowed next
        // can be created.
        xStream.addPermission(NoTypePermission.NONE);
        xStream.addPermission(NullPermission.NULL);
        xStream.addPermission(PrimitiveTypePermission.PRIMITIVES);
        // The wildcard covers every nested class of SAEMRequest, so a new nested type is allowed
        // without a change here, but a type outside it needs to be listed.
        xStream.allowTypes(new Class[] { String.class, List.class, ArrayList.class, SAEMRequest.class });
        xStream.allowTypesByWildcard(new String[] { SAEMRequest.class.getName() + "$*" });
        // Aliases let the short element names map to the nested classes; the root element must be
        // SAEMRequest for the cast at the end to succeed.
        xStream.alias("SAEMRequest", SAEMRequest.class);
        xStream.alias("SAEMMeta", SAEMRequest.SAEMMeta.class);
        xStream.alias("FeedBackChanges", SAEMRequest.FeedBackChanges.class);
        xStream.alias("ACUser", SAEMRequest.ACUser.class);
        xStream.alias("CubeMeta", SAEMRequest.CubeMeta.class);
        xStream.alias("Add", SAEMRequest.AddRule.class);
        xStream.alias("Rename", SAEMRequest.RenameRule.class);
        xStream.alias("Move", SAEMRequest.MoveRule.class);
        xStream.alias("Map", SAEMRequest.MapRule.class);
        xStream.alias("Source", SAEMRequest.Source.class);
        xStream.alias("Node", SAEMRequest.NodeObject.class);
        xStream.alias("Destination", SAEMRequest.Destination.class);
        xStream.alias("DrillPoint", SAEMRequest.DrillPoint.class);
        xStream.alias("Disposition", SAEMRequest.Disposition.class);
        xStream.alias("TreeAnchor", SAEMRequest.TreeAnchor.class);
        xStream.alias("VirtualNode", SAEMRequest.VirtualNode.class);

        // These fields are read from XML attributes, not child elements, for example a TreeAnchor
        // element with an id attribute.
        xStream.useAttributeFor(SAEMRequest.TreeAnchor.class, "id");
        xStream.useAttributeFor(SAEMRequest.VirtualNode.class, "name");
        xStream.useAttributeFor(SAEMRequest.VirtualNode.class, "level");

        // Implicit collections let repeated Node or VirtualNode elements appear directly inside
        // their parent and collect them into the named list field.
        xStream.addImplicitCollection(SAEMRequest.Source.class, "nodes");
        xStream.addImplicitCollection(SAEMRequest.Destination.class, "nodes");
        xStream.addImplicitCollection(SAEMRequest.DrillPoint.class, "nodes");
        xStream.addImplicitCollection(SAEMRequest.TreeAnchor.class, "virtualNodes");
        SAEMRequest request = (SAEMRequest) xStream.fromXML(rulesXML);
        return request;
    }
}
