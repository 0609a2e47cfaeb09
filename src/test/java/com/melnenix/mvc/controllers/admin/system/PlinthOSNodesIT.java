/*
 * Drives one administrator session through a create, a read-back of the node's own page, an edit
 * and a delete on the same page. The AuthCode token is scraped once from the first GET and sent
 * with every post, and each check reads the HTML that the post returns.
 */
package com.melnenix.mvc.controllers.admin.system;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.melnenix.mvc.controllers.admin.AdminSession;

/**
 * The PlinthOS nodes screen (ManagePlinthOSNodeConfig) as the administrator: a node is added, listed, its URL
 * edited, and then deleted.
 */
public class PlinthOSNodesIT {

    private static final String PAGE = "/admin/managePlinthOSNodeConfig.xhtm";

    @Test
    public void administratorAddsAndEditsANode() throws Exception {
        AdminSession admin = new AdminSession("admin", "admin");
        // The time suffix keeps this run's node id apart from nodes that earlier runs may have
        // left.
        String id = "node" + System.currentTimeMillis();
        String token = AdminSession.token(admin.get(PAGE));

        String list = admin.post(PAGE, "op", "create", "AuthCode", token, "id", id, "url", "http://127.0.0.1:9082/plinthos/gateway",
                "type", "REPORT", "_dbCopy", "on", "dbServer", "", "dbServerPort", "");
        // Wrapping the id in '>' and '<' matches it only as a whole element text, so "node1" is
        // not found inside "node12".
        assertTrue(list, list.contains(">" + id + "<"));
        assertTrue(admin.get(PAGE + "?id=" + id).contains("value=\"REPORT\""));
        // originalId names the row to update, and id carries its id after the edit, which is
        // unchanged here.
        list = admin.post(PAGE, "op", "edit", "AuthCode", token, "originalId", id, "id", id, "url", "http://127.0.0.1:9083/plinthos/gateway",
                "type", "REPORT", "_dbCopy", "on", "dbServer", "", "dbServerPort", "");
        assertTrue(list, list.contains("http://127.0.0.1:9083/plinthos/gateway"));

        // Delete names the node by nodeConfigId rather than by id.
        list = admin.post(PAGE, "op", "delete", "AuthCode", token, "nodeConfigId", id);
        assertTrue(list, !list.contains(">" + id + "<"));
    }
}
