package com.melnenix.mvc.controllers.admin.user;

import com.melnenix.arf.support.impl.UserUtils;
import com.melnenix.arf.support.intf.ResourceBundleManager;
import com.dorsavik.acl.model.ACManagerSession;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.model.Group;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.view2.ZSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.struts.util.LabelValueBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.SessionAttributes;

/**
 * This controller is responsible to display, save for ReportingMapping.
 * 
 */
@Controller
@SessionAttributes("userGroupMapping")
public class ReportingMappingController {

    /**
     * Holds the instance of the class logger
     */
    private final static ClassLogger LOGGER                = ClassLogger.getInstance(ReportingMappingController.class);

    @Autowired
    private ACManagerSession         acManagerSession;

    @Autowired
    private ResourceBundleManager    resourceBundleManager;

    /**
     * These ids are the option values getRolesList offers and the form posts back as
     * selectedRoleId. getSelectedRoleId and setReportingRole map them to the user's flags, so all
     * three places must agree.
     */
    private final String             REPORTING_USER        = "1";
    private final String             REPORTING_WRITER      = "2";
    private final String             REPORTING_ADMIN       = "3";

    /**
     * This method will display the Mapping list between users and groups to
     * UI.
     * 
     * @param sortColumn
     * @param sortOrder
     * @param modelMap
     * @return
     */
    @RequestMapping(value = "/getUserMappingList.xhtm", method = RequestMethod.GET)
    public String showAllMappings(@RequestParam("sortColumn") final String sortColumn, @RequestParam("sortOrder") final String sortOrder,
            final ModelMap modelMap) {

        // The session is read only for the current user's locale, which sets the collation of the
        // sort.
        final ZSession zs = UserUtils.getCurrentZSession();

        final List<ReportingUserMapping> userMappingList = populateMappingList();
        LOGGER.debug("showAllMappings", "in mapping ui method");
        // Any sortOrder other than "desc", ignoring case, sorts ascending. A sortColumn other than
        // the three below leaves the rows in the order getACUsers returned.
        final boolean sortDesc = sortOrder.equalsIgnoreCase("desc");
        if (sortColumn.equalsIgnoreCase("username")) {
            Collections.sort(userMappingList, new ReportingUserMappingComparator.UserNameComparator(zs.getUser().getLocale(), sortDesc));
        } else if (sortColumn.equalsIgnoreCase("role")) {
            Collections.sort(userMappingList, new ReportingUserMappingComparator.RoleComparator(zs.getUser().getLocale(), sortDesc));
        } else if (sortColumn.equalsIgnoreCase("groups")) {
            Collections.sort(userMappingList, new ReportingUserMappingComparator.GroupListComparator(zs.getUser().getLocale(), sortDesc));
        }
        modelMap.put("sortOrder", sortOrder);
        modelMap.put("sortColumn", sortColumn);
        modelMap.put("mappingList", userMappingList);
        return "admin/user/userMappingList";
    }

    /**
     * In this method, we will populate the all users and related mapping
     * groups. This is the main method to build the mapping list between users
     * and groups.
     * 
     * @return list
     */
    private List<ReportingUserMapping> populateMappingList() {
        final List<ReportingUserMapping> list = new ArrayList<ReportingUserMapping>();

        final List<ACUser> allUsers = acManagerSession.getACUsers("", false);
        for (final ACUser user : allUsers) {

            final ReportingUserMapping reportingUserMapping = new ReportingUserMapping();
            reportingUserMapping.setUserDisplayName(user.getDisplayName());
            reportingUserMapping.setUserId(user.getId());
            // The user's reporting role is used as the resource bundle key, so the row shows the
            // localized role name.
            reportingUserMapping.setRoleName(resourceBundleManager.getString(user.getReportingRole()));
            reportingUserMapping.setStrGroups(user.getGroups());

            list.add(reportingUserMapping);
        }

        return list;
    }

    /**
     * Display the mapping page between user and group to the display layer.
     * This is the first method when system display.
     * 
     * @param id
     * @param modelMap
     * @return
     */
    @RequestMapping(value = "/getUserGroupMappingPage.xhtm", method = RequestMethod.GET)
    public String showUserMappingPage(@RequestParam(value = "id", required = false) final String id, final ModelMap modelMap) {
        LOGGER.debug("showUserMappingPage", "In showUserMappingPage method ");
        final ACUser acUser = acManagerSession.getUserById(id);
        final ReportingMappingForm userMapping = new ReportingMappingForm();
        userMapping.setUserId(id);
        userMapping.setUserName(acUser.getDisplayName());
        userMapping.setSelectedRoleId(getSelectedRoleId(acUser));

        // "userGroupMapping" is named in @SessionAttributes, so Spring keeps this form in the
        // session. The save request binds onto it, and fields the page does not post, such as
        // userId and userName, survive.
        modelMap.put("userGroupMapping", userMapping);
        modelMap.put("availableRoles", getRolesList());
        // The groups on offer are all groups minus the user's current ones, so the available and
        // selected lists never overlap.
        modelMap.put("availableGroups", populateAvailableGroups(acManagerSession.getAllGroups(), acUser.getGroups()));
        modelMap.put("selectedGroups", acUser.getGroups());
        return "admin/user/userMappingPage";
    }

    /**
     * According to group list and selected group list, we can construct
     * display group list.
     * 
     * @param allGroups
     * @param selectedGroups
     * @return
     */
    private List<Group> populateAvailableGroups(final List<Group> allGroups, final Set<Group> selectedGroups) {
        final List<Group> availableList = new ArrayList<Group>();
        for (final Group g : allGroups) {
            // Matching relies on Group equality as the user's set defines it. A group equal to
            // none of the user's stays available.
            if (!selectedGroups.contains(g)) {
                availableList.add(g);
            }
        }

        return availableList;
    }

    /**
     * return all roles for user information.
     * 
     * @return
     */
    private List<LabelValueBean> getRolesList() {
        final List<LabelValueBean> list = new ArrayList<LabelValueBean>();
        list.add(new LabelValueBean(resourceBundleManager.getString("ui.label.reporting.role.user"), REPORTING_USER));
        list.add(new LabelValueBean(resourceBundleManager.getString("ui.label.reporting.role.writter"), REPORTING_WRITER));
        list.add(new LabelValueBean(resourceBundleManager.getString("ui.label.reporting.role.admin"), REPORTING_ADMIN));
        return list;
    }

    /**
     * According to user to check the user role.
     * 
     * @param user
     * @return
     */
    private String getSelectedRoleId(final ACUser user) {
        // If more than one flag is set, admin wins over user, and user wins over writer.
        if (user.isReportAdmin()) {
            return REPORTING_ADMIN;
        }

        if (user.isReportUser()) {
            return REPORTING_USER;
        }

        if (user.isReportWriter()) {
            return REPORTING_WRITER;
        }

        // With none of the three flags set, no role is preselected on the page.
        return null;

    }

    /**
     * The method is used for save the making between users and group.
     * 
     * @param id
     * @param userGroupMapping
     * @param modelMap
     * @return
     */
    @RequestMapping(value = "/saveUserGroupMapping.xhtm", method = RequestMethod.POST)
    public String saveUserGroupMapping(@RequestParam(value = "userId", required = false) final String id,
            @ModelAttribute("userGroupMapping") final ReportingMappingForm userGroupMapping, final ModelMap modelMap) {

        LOGGER.debug("saveUserGroupMapping", "In saveUserGroupMapping method ");
        final ACUser acUser = acManagerSession.getUserById(id);
        setReportingRole(acUser, userGroupMapping);
        setGroups(acUser, userGroupMapping.getSelectedGroupIds());

        acManagerSession.saveUser(acUser);

        // The list is rebuilt after saving so it shows the new role and groups. The sort values
        // are only handed to the page; the rows stay in getACUsers order.
        final List<ReportingUserMapping> userMappingList = populateMappingList();
        modelMap.put("mappingList", userMappingList);
        modelMap.put("sortOrder", "asc");
        modelMap.put("sortColumn", "username");
        return "admin/user/userMappingList";
    }

    /**
     * Set the reporting role to the user.
     * 
     * @param acUser
     * @param userGroupMapping
     */
    private void setReportingRole(final ACUser acUser, final ReportingMappingForm userGroupMapping) {
        // Choosing one role clears the other two flags, so afterwards exactly one of them is set.
        // An id other than the three leaves all flags unchanged.
        if (userGroupMapping.getSelectedRoleId().equals(REPORTING_USER)) {
            acUser.setReportUser(true);
            acUser.setReportAdmin(false);
            acUser.setReportWriter(false);
        } else if (userGroupMapping.getSelectedRoleId().equals(REPORTING_WRITER)) {
            acUser.setReportWriter(true);
            acUser.setReportUser(false);
            acUser.setReportAdmin(false);
        } else if (userGroupMapping.getSelectedRoleId().equals(REPORTING_ADMIN)) {
            acUser.setReportAdmin(true);
            acUser.setReportUser(false);
            acUser.setReportWriter(false);
        }

    }

    /**
     * This method is to set the groups to selected users
     * 
     * @param acUser
     * @param selectedGroupIds
     */
    private void setGroups(final ACUser acUser, final List<String> selectedGroupIds) {
        LOGGER.debug("setGroups", "in set group method");
        // The groups are replaced as a whole: the old set is dropped and the new one is built only
        // from the posted ids.
        acUser.setGroups(null);
        final Set<Group> set = new HashSet<Group>();

        // With no ids posted, the user ends with an empty set, not null.
        if (selectedGroupIds == null || selectedGroupIds.isEmpty()) {
            // If user does not select any group, this is possible request param
            // value will be null.
        } else {
            for (final String grId : selectedGroupIds) {
                final Group group = acManagerSession.getGroupById(grId);
                // Duplicate ids that resolve to the same group collapse to one entry in the set.
                set.add(group);
            }
        }
        acUser.setGroups(set);
        acManagerSession.saveUser(acUser);
    }
}
