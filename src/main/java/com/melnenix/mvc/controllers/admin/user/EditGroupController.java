package com.melnenix.mvc.controllers.admin.user;

import com.dorsavik.acl.model.ACManagerSession;
import com.dorsavik.acl.model.Group;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.model3.impl.GroupImpl;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.validation.BindingResult;
import org.springframework.validation.ObjectError;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * This controller is responsible for create new group and edit an existing
 * group.
 * 
 */
@Controller
@RequestMapping("/editGroup.xhtm")
public class EditGroupController {

    /** Holds the instance of the class logger */
    private static final ClassLogger LOGGER = ClassLogger.getInstance(EditGroupController.class);

    @Autowired
    private ACManagerSession        acManagerSession;

    /**
     * This method is used for create new group or get an exited group and
     * return back to the form for group edit. It is a important method which
     * have interactive with class ModelAttribute.
     * 
     * @param id
     * @return
     */
    @ModelAttribute("group")
    public Group populateGroupModel(@RequestParam(value = "id", required = false) final String id) {
        LOGGER.debug("populateGroupModel", " populate group info.");
        Group group = new GroupImpl();
        if (StringUtils.isNotBlank(id)) {
            final Group dbgroup = acManagerSession.getGroupById(id);
            group.setGroupName(dbgroup.getGroupName());
            // editGroupDetails compares getReportingGroupId with the request id, so this value is
            // treated as the group's identifier.
            group.setReportingGroupId(dbgroup.getReportingGroupId());
        }
        return group;
    }

    /**
     * Show the corresponding form for group form.
     * 
     * @return return the name of view which should return to user interface
     */
    @RequestMapping(method = RequestMethod.GET)
    public String showForm() {
        return "admin/user/editGroup";
    }

    /**
     * This method is responsible for handling create new group request from
     * form.
     * 
     * @param group
     * @param result
     * @return String to indicate at which page the system will return.
     */
    @RequestMapping(method = RequestMethod.POST, params = "!id")
    public String createGroup(@ModelAttribute("group") final Group group, final BindingResult result) {
        LOGGER.debug("createGroup", "In create group");

        // Any stored group with the same name rejects the form. The view is shown again with the
        // error and nothing is saved.
        Group nGroup = acManagerSession.getGroupByName(group.getGroupName());
        if (nGroup != null) {
            ObjectError error = new ObjectError("duplicateGroupName", new String[] { "errokey.That.group.name.already.exists" }, null, null);
            result.addError(error);
            return "admin/user/editGroup";
        }

        // A fresh GroupImpl is saved, so only the submitted name is persisted from the form.
        nGroup = new GroupImpl();
        nGroup.setGroupName(group.getGroupName());
        acManagerSession.saveGroup(nGroup);

        // Redirecting after the POST keeps a browser refresh from submitting the form again.
        return "redirect:getGroupList.xhtm";
    }

    /**
     * This method is responsible for handling edit a existing group request
     * from the form.
     * 
     * @param group
     * @param result
     * @param id
     * @return System returns to which page
     */
    @RequestMapping(method = RequestMethod.POST, params = "id")
    public String editGroupDetails(@ModelAttribute("group") final Group group, final BindingResult result,
            @RequestParam("id") final String id) {
        LOGGER.debug("editGroupDetails", "In edit group");

        final Group dbGroup = acManagerSession.getGroupByName(group.getGroupName());
        // A name match counts as a duplicate only when it belongs to another group, so saving a
        // group under its own name passes.
        if ((dbGroup != null) && !dbGroup.getReportingGroupId().equals(id)) {
            final ObjectError error = new ObjectError("duplicateGroupName", new String[] { "errokey.That.group.name.already.exists" }, null,
                    null);
            result.addError(error);
            return "admin/user/editGroup";
        }

        // The stored group is loaded and only its name is changed. Its other fields keep their
        // stored values.
        final Group oGroup = acManagerSession.getGroupById(id);
        oGroup.setGroupName(group.getGroupName());
        acManagerSession.saveGroup(oGroup);

        return "redirect:getGroupList.xhtm";
    }
}
