/*
 * Lists all groups and deletes the selected ones. Deletion walks the submitted ids in order and
 * deletes each group until it reaches one that still has users. At that point it stops, saves an
 * error, and renders the list page directly, so groups earlier in the array stay deleted. A run
 * with no group in use redirects to the list URL, where showAllGroups rebuilds the list.
 */
package com.melnenix.mvc.controllers.admin.user;

import com.melnenix.mvc.controllers.AbstractController;
import com.dorsavik.acl.model.ACManagerSession;
import com.dorsavik.acl.model.Group;
import com.dorsavik.expensemap.framework.logger.ClassLogger;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
public class GroupController extends AbstractController {

    /**
     * Holds the instance of the class logger
     */
    private final static ClassLogger LOGGER = ClassLogger.getInstance(GroupController.class);

    @Autowired
    private ACManagerSession         acManagerSession;

    @RequestMapping(value = "/getGroupList.xhtm", method = RequestMethod.GET)
    public String showAllGroups(final ModelMap modelMap) {
        LOGGER.debug("showAllGroups", "In Group list page");
        List<Group> allGroups = acManagerSession.getAllGroups();

        modelMap.put("groupList", allGroups);
        return "admin/user/groupList";
    }

    @RequestMapping(value = "/deleteGroups.xhtm", method = RequestMethod.POST)
    public String deleteGroups(@RequestParam("groupIds") final String[] groupIds, final ModelMap model) {
        LOGGER.debug("deleteGroups", "In delete groups");
        // Example: for ids [a, b, c] where only b has users, a is deleted, b is kept, and c is
        // never reached.
        for (String grId : groupIds) {
            Group group = acManagerSession.getGroupById(grId);
            if(isGroupUsed(group)) {
                LOGGER.error("deleteGroups", "The group is in use, can't be deleted.", null);
                saveErrorMessage(model, "group.is.used.in.mapping");
                //If the group is in used, we stay in this page.
                model.put("groupList", acManagerSession.getAllGroups());
                return "admin/user/groupList";
            }
            acManagerSession.deleteGroup(group);
        }
        return "redirect:getGroupList.xhtm";
    }
    
    /**
     * Check if the group is used in any user mapping. If the group is used, 
     * we can not delete it.
     * @param group
     * @return
     */
    private boolean isGroupUsed(Group group) {
        // A null user collection and an empty one both count as unused.
        if (group.getUsers() == null || group.getUsers().size() == 0) {
            return false;
        }
        return true;
    }
}
