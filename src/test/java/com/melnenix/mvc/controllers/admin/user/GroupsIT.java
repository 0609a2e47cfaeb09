package com.melnenix.mvc.controllers.admin.user;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.melnenix.mvc.controllers.admin.AdminSession;

/**
 * The groups screen (GroupController, EditGroupController) as the administrator: a new group is listed, its
 * name edited, and a second group of a taken name is refused with the controller's message.
 */
public class GroupsIT {

    @Test
    public void administratorCreatesAndEditsAGroup() throws Exception {
        AdminSession admin = new AdminSession("admin", "admin");
        String name = "Buyers " + System.currentTimeMillis();

        // A post without an id creates a group; with one, as below, it edits it.
        String list = admin.post("/editGroup.xhtm", "groupName", name);
        // The id is taken from the link whose text is exactly this group's name.
        String id = AdminSession.find(list, "editGroup.xhtm\\?id=(\\w+)\">" + name + "<");
        assertNotNull(list, id);

        list = admin.post("/editGroup.xhtm", "id", id, "groupName", name + " edited");
        assertTrue(list, list.contains(">" + name + " edited<"));
        // ">name<" no longer appears, so the old name was replaced, not added beside.
        assertFalse(list, list.contains(">" + name + "<"));
    }

    @Test
    public void aTakenGroupNameIsRefused() throws Exception {
        AdminSession admin = new AdminSession("admin", "admin");
        String name = "Taken " + System.currentTimeMillis();
        // The first post takes the name; the second must be refused.
        admin.post("/editGroup.xhtm", "groupName", name);

        String page = admin.post("/editGroup.xhtm", "groupName", name);

        assertTrue(page, page.contains("That group name already exists."));
    }
}
