/*
 * Spring MVC controller serving one sharing page for four kinds of objects: bookmarks, crosstabs,
 * analytics and dashboards, each handler being picked by the viewType and action request
 * parameters. GET handlers load the object and check the logged-in user's permission through
 * PermissionCacheImpl. They then fill the model with two lists built by populateAllowedRoles and
 * populatePossibleRoles: roles that already have permissions on the object, and candidate roles
 * taken from the related data set that do not. POST handlers grant or revoke a permission for each
 * selected role id, then redirect back to the form. The injected ACL session and dashboard and
 * bookmark services are shared by all handlers.
 */
package com.melnenix.mvc.controllers;

import com.melnenix.arf.support.impl.UserUtils;
import com.melnenix.service.cube.cache.PermissionCacheImpl;
import com.melnenix.viewer.bookmark.service.BookmarkService;
import com.melnenix.viewer.bookmark.service.BookmarkServiceFactory;
import com.melnenix.viewer.controllers.util.UserSessionUtil;
import com.dorsavik.acl.model.ACManagerSession;
import com.dorsavik.acl.model.ACObject;
import com.dorsavik.acl.model.ACPermission;
import com.dorsavik.acl.model.ACRole;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.util.ACUtil;
import com.dorsavik.cubem.model.EMBookmark;
import com.dorsavik.expensemap.analytic.AnalyticMaster;
import com.dorsavik.expensemap.dashboard.model.Dashboard;
import com.dorsavik.expensemap.dashboard.service.DashboardService;
import com.dorsavik.expensemap.dashboard.service.impl.DashboardServiceImpl;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.model3.Model3Util;
import com.dorsavik.expensemap.view.HelpUtil;
import com.dorsavik.expensemap.view2.ZSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * All handlers sit under /shareObject.shtm and are told apart only by their params conditions, so
 * the viewType and action values decide which method runs.
 */
@Controller
@RequestMapping("/shareObject.shtm")
public class ShareObject {

    private static final Logger LOGGER = Logger.getLogger(ShareObject.class);
    /**
     * Passed as viewType to populateAllowedRestrictedItemsForBookmark, where BOOKMARK selects the
     * bookmark permissions and help topic, and any other value, CROSSTAB included, selects the
     * tabulation ones.
     */
    private static final String BOOKMARK = "bookmark";
    private static final String CROSSTAB = "crosstab";
    private static final String ANALYTICS = "analytic";
    private static final String DASHBOARD = "dashboard";


    /**
     * Resolves permissions by name and roles by id for every share, unshare and model-building
     * path.
     */
    @Autowired(required = true)
    private ACManagerSession acManagerSession;

    /**
     * Used by shareDashboard, unshareDashboard and populateAllowedRestrictedItemsForDashboard,
     * while the dashboard lookups in the handlers go through the DashboardServiceImpl singleton.
     */
    @Autowired(required = true)
    private DashboardService dashboardService;


    /**
     * Loads bookmarks by id, while granting and revoking on bookmarks go through
     * BookmarkServiceFactory instead of this field.
     */
    @Autowired(required = true)
    private BookmarkService bookmarkService;


    /**
     * Crosstabs are stored as bookmarks, so this loads a bookmark and passes CROSSTAB on. Without
     * ViewData the page still renders, but with none of the lists in the model, and any exception
     * from the lookups is rethrown wrapped in a RuntimeException.
     */
    @RequestMapping(method = RequestMethod.GET, params = "viewType=crosstab")
    public String showCrosstabShareForm(@RequestParam("id") String objectId, Map modelMap) {

        try {
            EMBookmark bk = bookmarkService.getBookmarkById(objectId);

            if (PermissionCacheImpl.getInstance().hasPermission(UserUtils.getLoggedinUser(), bk.getACObject(), false, new String[]{"ViewData"})) {
                populateAllowedRestrictedItemsForBookmark(objectId, CROSSTAB, modelMap);
            }

            return "shareObjectPage";
        } catch (Exception e) {
            throw new RuntimeException("exception while displaying the share form ", e);
        }
    }

    /**
     * Same as the crosstab form except that BOOKMARK is passed on, which switches the candidate
     * permissions to CreateBookmark and ViewBookmarks and the help topic to the bookmark one.
     */
    @RequestMapping(method = RequestMethod.GET, params = "viewType=bookmark")
    public String showBookmarkShareForm(@RequestParam("id") String objectId, Map modelMap) {

        try {
            EMBookmark bk = bookmarkService.getBookmarkById(objectId);

            if (PermissionCacheImpl.getInstance().hasPermission(UserUtils.getLoggedinUser(), bk.getACObject(), false, new String[]{"ViewData"})) {
                populateAllowedRestrictedItemsForBookmark(objectId, BOOKMARK, modelMap);
            }

            return "shareObjectPage";
        } catch (Exception e) {
            throw new RuntimeException("exception while displaying the share form ", e);
        }
    }

    /**
     * Grants ViewData on the bookmark to each selected role. If the checks fail nothing changes,
     * but the redirect still happens.
     */
    @RequestMapping(method = RequestMethod.POST, params = "action=share")
    public String shareBookmark(@RequestParam("id") String objectId, @RequestParam("viewType") String viewType, @RequestParam("role") String[] selectedRoles) {

        try {
            EMBookmark bk = bookmarkService.getBookmarkById(objectId);

            // The root-or-owner test is ANDed with the ViewData check, so even a root user must
            // hold ViewData on the bookmark before anything is granted.
            if ((UserUtils.getLoggedinUser().isRootUser() || bk.getAcUser().getId().equals(UserUtils.getLoggedinUser().getId())) &&
                PermissionCacheImpl.getInstance().hasPermission(UserUtils.getLoggedinUser(), bk.getACObject(), false, new String[]{"ViewData"})) {
                // The permission is resolved once and its id is reused for every role in the loop.
                ACPermission acPerm = acManagerSession.getACPermissionByName("ViewData");

                // Roles are processed in request order, and an unknown role id or a failing grant
                // stops the loop and surfaces as a RuntimeException for the remaining roles.
                for (String roleId : selectedRoles) {
                    ACRole role = acManagerSession.getRoleById(roleId);

                    BookmarkServiceFactory.getBookmarkService().allowSharing(bk, role.getId(), acPerm.getId());

                }
            }

        } catch (Exception e) {
            throw new RuntimeException("exception while processing the share request ", e);
        }

        // viewType and id are carried back unchanged so the redirect reloads the form for the same
        // object.
        return "redirect:shareObject.shtm?action=shareForm&viewType=" + viewType + "&id=" + objectId;
    }


    /**
     * Revokes ViewData from each selected role. Unlike sharing, only the ViewData check applies,
     * with no owner or root test, and the revoke also receives the id of the data set held in the
     * caller's ZSession.
     */
    @RequestMapping(method = RequestMethod.POST, params = "action=unshare")
    public String unshareBookmark(@RequestParam(value = "id", required = true) String objectId, @RequestParam("viewType") String viewType, @RequestParam(value = "role", required = true) String[] selectedRoles, HttpServletRequest request) {


        try {
            // The session is read before the permission check, and its data set id is read again
            // for each role inside the loop.
            ZSession zs = UserSessionUtil.getZSession(request);

            EMBookmark bk = bookmarkService.getBookmarkById(objectId);
            if (PermissionCacheImpl.getInstance().hasPermission(UserUtils.getLoggedinUser(), bk.getACObject(), false, new String[]{"ViewData"})) {
                ACPermission acPerm = acManagerSession.getACPermissionByName("ViewData");

                for (String roleId : selectedRoles) {

                    ACRole role = acManagerSession.getRoleById(roleId);
                    BookmarkServiceFactory.getBookmarkService().revokeSharing(bk, role.getId(), acPerm.getId(), zs.getDataSet().getId());

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("exception while processing the unshare request ", e);
        }

        return "redirect:shareObject.shtm?action=shareForm&viewType=" + viewType + "&id=" + objectId;
    }

    /**
     * Builds the share page model for a bookmark or crosstab. It loads the bookmark a second time,
     * picks the create and view permissions and the help topic by viewType, and then collects two
     * sets: roles with permissions on the bookmark's ACL object, and roles found on the current
     * session's data set for those two permission ids.
     */
    private void populateAllowedRestrictedItemsForBookmark(String id, String viewType, Map modelMap) {

        EMBookmark bk = bookmarkService.getBookmarkById(id);

        ACObject acObject = bk.getACObject();
        ACUser owner = bk.getAcUser();

        // The data set comes from the current session, not from the bookmark, so the candidate
        // roles depend on which data set the user has open.
        DataSet dataset = UserUtils.getCurrentZSession().getDataSet();
        ACPermission createPerm = null;
        ACPermission viewPerm = null;
        String helpURL = null;
        // Compared case-insensitively, so "Bookmark" also selects the bookmark branch and every
        // other value falls into the tabulation branch.
        if (viewType.equalsIgnoreCase(BOOKMARK)) {
            createPerm = acManagerSession.getACPermissionByName("CreateBookmark");
            viewPerm = acManagerSession.getACPermissionByName("ViewBookmarks");
            helpURL = HelpUtil.getHelpUtil().getHelpURLString("views.sharing.bookmark", UserUtils.getDisplayLocale());
        } else {
            createPerm = acManagerSession.getACPermissionByName("CreateTabulation");
            viewPerm = acManagerSession.getACPermissionByName("ViewTabulations");
            helpURL = HelpUtil.getHelpUtil().getHelpURLString("views.sharing.tabulation", UserUtils.getDisplayLocale());
        }

        Set<ACRole> inUseRoles = ACUtil.getRolesWithPermissions(acObject);
        Set<ACRole> possibleRoles = ACUtil.getRolesWithPermissions(dataset.getACObject(), new String[]{createPerm.getId(), viewPerm.getId()});

        LOGGER.info("************ size of possibleRoles after 2 ********* " + possibleRoles.size());
        // Both lists are built from the same inUseRoles, and populatePossibleRoles skips any role
        // in it, so a role heads at most one of the two lists.
        List<ShareObjectVO> allowedItems = populateAllowedRoles(inUseRoles, owner);
        List<ShareObjectVO> restrictedItems = populatePossibleRoles(inUseRoles, possibleRoles, owner);


        modelMap.put("restrictedItems", restrictedItems);
        modelMap.put("allowedItems", allowedItems);
        modelMap.put("objectName", bk.getName());
        modelMap.put("viewType", viewType);
        modelMap.put("helpURL", helpURL);
        // Both counts are list sizes, which include group header rows as well as member rows. For
        // example, one group with two enabled users gives a count of 3.
        modelMap.put("invisibleUserCount", restrictedItems.size());
        modelMap.put("visibleUserCount", allowedItems.size());
    }

    /***
     * Analytics related code
     */

    @RequestMapping(method = RequestMethod.GET, params = "viewType=analytic")
    public String showAnalyticsShareForm(@RequestParam("id") Integer objectId, Map modelMap) {

        try {
            AnalyticMaster master = Model3Util.getAnalyticMasterHome().findByPrimaryKey(objectId);

            if (PermissionCacheImpl.getInstance().hasPermission(UserUtils.getLoggedinUser(), master.getACObject(), false, new String[]{"ViewData"})) {
                populateAllowedRestrictedItemsForAnalytics(objectId, modelMap);
            }

            return "shareObjectPage";
        } catch (Exception e) {
            throw new RuntimeException("exception while displaying the share form ", e);
        }
    }

    /**
     * Adds ViewData for each role directly on the analytic's ACL object through ACUtil. Unlike
     * bookmark sharing, there is no owner or root test, only the ViewData check.
     */
    @RequestMapping(method = RequestMethod.POST, params = {"action=share", "viewType=analytic"})
    public String shareAnalytics(@RequestParam("id") Integer objectId, @RequestParam("role") String[] selectedRoles) {

        try {
            AnalyticMaster master = Model3Util.getAnalyticMasterHome().findByPrimaryKey(objectId);
            if (PermissionCacheImpl.getInstance().hasPermission(UserUtils.getLoggedinUser(), master.getACObject(), false, new String[]{"ViewData"})) {
                ACPermission acPerm = acManagerSession.getACPermissionByName("ViewData");

                for (String roleId : selectedRoles) {
                    ACRole role = acManagerSession.getRoleById(roleId);

                    ACUtil.addPermission(master.getACObject(), role.getId(), acPerm.getId());

                }
            }

        } catch (Exception e) {
            throw new RuntimeException("exception while processing the share request ", e);
        }

        // Redirects to a GET with viewType=analytic, which routes back to showAnalyticsShareForm.
        return "redirect:shareObject.shtm?viewType=analytic&id=" + objectId;
    }


    /**
     * Removes ViewData for each role from the analytic's ACL object, behind the same single
     * ViewData check used for sharing.
     */
    @RequestMapping(method = RequestMethod.POST, params = {"action=unshare", "viewType=analytic"})
    public String unshareAnalytics(@RequestParam(value = "id", required = true) Integer objectId, @RequestParam(value = "role", required = true) String[] selectedRoles) {


        try {
            AnalyticMaster master = Model3Util.getAnalyticMasterHome().findByPrimaryKey(objectId);
            if (PermissionCacheImpl.getInstance().hasPermission(UserUtils.getLoggedinUser(), master.getACObject(), false, new String[]{"ViewData"})) {
                ACPermission acPerm = acManagerSession.getACPermissionByName("ViewData");
                for (String roleId : selectedRoles) {

                    ACRole role = acManagerSession.getRoleById(roleId);
                    ACUtil.removePermission(master.getACObject(), role.getId(), acPerm.getId());
                }
            }
        } catch (Exception e) {
            throw new RuntimeException("exception while processing the unshare request ", e);
        }

        return "redirect:shareObject.shtm?viewType=analytic&id=" + objectId;
    }

    /**
     * Unlike the bookmark variant, the data set is found from the analytic's cube meta id instead
     * of the session, and the permissions are fixed to ViewAnalytics and CreateAnalytic. Checked
     * exceptions from the finders propagate to showAnalyticsShareForm, which wraps them.
     */
    private void populateAllowedRestrictedItemsForAnalytics(Integer id, Map modelMap) throws Exception {

        AnalyticMaster master = Model3Util.getAnalyticMasterHome().findByPrimaryKey(id);
        ACObject acObject = master.getACObject();
        ACUser owner = master.getAcUser();

        DataSet dataset = Model3Util.getDataSetHome().findByCubeMetaID(master.getCubeMeta().getId());

        ACPermission viewPerm = acManagerSession.getACPermissionByName("ViewAnalytics");
        ACPermission createPerm = acManagerSession.getACPermissionByName("CreateAnalytic");

        Set<ACRole> inUseRoles = ACUtil.getRolesWithPermissions(acObject);
        Set<ACRole> possibleRoles = ACUtil.getRolesWithPermissions(dataset.getACObject(), new String[]{createPerm.getId(), viewPerm.getId()});

        LOGGER.info("************ size of possibleRoles after 2 ********* " + possibleRoles.size());

        List<ShareObjectVO> allowedItems = populateAllowedRoles(inUseRoles, owner);
        List<ShareObjectVO> restrictedItems = populatePossibleRoles(inUseRoles, possibleRoles, owner);

        modelMap.put("restrictedItems", restrictedItems);
        modelMap.put("allowedItems", allowedItems);
        modelMap.put("objectName", master.getReportName());
        modelMap.put("viewType", "analytic");
        String helpURL = HelpUtil.getHelpUtil().getHelpURLString("views.sharing.analytics", UserUtils.getDisplayLocale());
        modelMap.put("helpURL", helpURL);
        modelMap.put("invisibleUserCount", restrictedItems.size());
        modelMap.put("visibleUserCount", allowedItems.size());
    }


    /**
     * Dashboards are gated on the View permission rather than ViewData, and root users bypass that
     * check entirely, unlike the other form handlers.
     */
    @RequestMapping(method = RequestMethod.GET, params = "viewType=dashboard")
    public String showDashboardShareForm(@RequestParam("id") String objectId, Map modelMap) {

        try {
            Dashboard dashboard = DashboardServiceImpl.getInstance().getDashboard(objectId);

            if (UserUtils.getLoggedinUser().isRootUser() || PermissionCacheImpl.getInstance().hasPermission(UserUtils.getLoggedinUser(), dashboard.getACObject(), false, new String[]{"View"})) {
                populateAllowedRestrictedItemsForDashboard(objectId, modelMap);
            }

            return "shareObjectPage";
        } catch (Exception e) {
            throw new RuntimeException("exception while displaying the share form ", e);
        }
    }


    /**
     * Grants view on the dashboard to each selected role through dashboardService. There is no
     * try/catch here, so exceptions from the lookups or grants propagate unwrapped.
     */
    @RequestMapping(method = RequestMethod.POST, params = {"action=share", "viewType=dashboard"})
    public String shareDashboard(@RequestParam("id") String objectId, @RequestParam("role") String[] selectedRoles) {

        Dashboard db = DashboardServiceImpl.getInstance().getDashboard(objectId);

        // The grouping differs from shareBookmark: root alone is enough here, because the owner
        // test and the View check are grouped together on the non-root side.
        if (UserUtils.getLoggedinUser().isRootUser() ||
            (db.getAcUser().getId().equals(UserUtils.getLoggedinUser().getId()) &&
             PermissionCacheImpl.getInstance().hasPermission(UserUtils.getLoggedinUser(), db.getACObject(), false, new String[]{"View"}))) {
            for (String roleId : selectedRoles) {

                ACRole role = acManagerSession.getRoleById(roleId);
                dashboardService.grantViewOnDashboard(db, role);
            }
        }
        return "redirect:shareObject.shtm?viewType=dashboard&id=" + objectId;
    }

    /**
     * Uses the same root, or owner-with-View, rule as shareDashboard, and each selected role loses
     * view through revokeViewOnDashboard.
     */
    @RequestMapping(method = RequestMethod.POST, params = {"action=unshare", "viewType=dashboard"})
    public String unshareDashboard(@RequestParam(value = "id", required = true) String objectId, @RequestParam(value = "role", required = true) String[] selectedRoles) {

        Dashboard db = DashboardServiceImpl.getInstance().getDashboard(objectId);

        if (UserUtils.getLoggedinUser().isRootUser() ||
            (db.getAcUser().getId().equals(UserUtils.getLoggedinUser().getId()) &&
             PermissionCacheImpl.getInstance().hasPermission(UserUtils.getLoggedinUser(), db.getACObject(), false, new String[]{"View"}))) {
            for (String roleId : selectedRoles) {

                ACRole role = acManagerSession.getRoleById(roleId);
                dashboardService.revokeViewOnDashboard(db, role);
            }
        }
        return "redirect:shareObject.shtm?viewType=dashboard&id=" + objectId;
    }

    /**
     * Loads the dashboard through the injected dashboardService, and takes candidate roles from
     * the dashboard's own data set using the ViewNewDashboard and CreateNewDashboard permission
     * ids.
     */
    private void populateAllowedRestrictedItemsForDashboard(String id, Map modelMap) {

        Dashboard db = dashboardService.getDashboard(id);

        ACObject acObject = db.getACObject();
        ACUser owner = db.getAcUser();

        ACPermission viewPerm = acManagerSession.getACPermissionByName("ViewNewDashboard");
        ACPermission createPerm = acManagerSession.getACPermissionByName("CreateNewDashboard");

        Set<ACRole> inUseRoles = ACUtil.getRolesWithPermissions(acObject);
        Set<ACRole> possibleRoles = ACUtil.getRolesWithPermissions(db.getDataSet().getACObject(), new String[]{createPerm.getId(), viewPerm.getId()});

        LOGGER.info("************ size of possibleRoles after 2 ********* " + possibleRoles.size());
        List<ShareObjectVO> allowedItems = populateAllowedRoles(inUseRoles, owner);
        List<ShareObjectVO> restrictedItems = populatePossibleRoles(inUseRoles, possibleRoles, owner);


        modelMap.put("restrictedItems", restrictedItems);
        modelMap.put("allowedItems", allowedItems);
        modelMap.put("objectName", db.getName());
        modelMap.put("viewType", "dashboard");

        String helpURL = HelpUtil.getHelpUtil().getHelpURLString("views.sharing.dashboard2", UserUtils.getDisplayLocale());
        modelMap.put("helpURL", helpURL);
        modelMap.put("invisibleUserCount", restrictedItems.size());
        modelMap.put("visibleUserCount", allowedItems.size());
    }

    /**
     * This util function will populate a list to display the list of users and
     * roles that user can assign permissions
     *
     * @param inUseRoles  in use roles
     * @param possibleRoles all roles with create or view permission on the data set
     * @param owner the owner
     * @return list of groups, each followed by its enabled users, and self roles
     */
    private List<ShareObjectVO> populatePossibleRoles(Set<ACRole> inUseRoles, Set<ACRole> possibleRoles, ACUser owner) {

        // Rows follow the iteration order of possibleRoles: each group header is followed directly
        // by its enabled members, and each self role is a single row.
        List<ShareObjectVO> restrictedItems = new ArrayList<ShareObjectVO>();

        for (ACRole role : possibleRoles) {

            // Matched case-insensitively, so any casing of root.self is left out of the list.
            if (role.getName().equalsIgnoreCase("root.self")) {
                //ignore root.self
                continue;
            }

            // Roles already on the object belong to the allowed list, so they are not offered here
            // again.
            if (inUseRoles.contains(role)) {
                continue;
            }

            ShareObjectVO sharedObject;


            // get the count of enabled users
            int nNumOfEnabledUsersInRole, tCount;
            // This count both drops empty groups and marks the last member row. It has to match
            // the number of non-disabled users in getUsers(), or no member row gets lastInGroup.
            nNumOfEnabledUsersInRole = role.getCountOfActiveUsers();


            if (!role.isSelfRole()) {
                // A group with no active users is dropped entirely, header included.
                if (nNumOfEnabledUsersInRole == 0) {
                    continue;
                }

                sharedObject = new ShareObjectVO();
                sharedObject.setViewerId(role.getId());
                sharedObject.setName(role.getName());
                sharedObject.setSelf(false);
                sharedObject.setHasSelfPermissions(false);
                sharedObject.setGroup(true);
                sharedObject.setInGroup(false);
                sharedObject.setLastInGroup(false);
                sharedObject.setUserCount(nNumOfEnabledUsersInRole);


                restrictedItems.add(sharedObject);
                // Example: a group with 3 active users writes member rows with tCount 1, 2 and 3,
                // and only the third has lastInGroup set.
                tCount = 0; // used to mark the last user of the group
                for (ACUser self : role.getUsers()) {

                    // ignore these users
                    if (self.isDisabled()) continue;
                    tCount++; // increment count for each item writen out
                    sharedObject = new ShareObjectVO();
                    // The owner is flagged but still listed like any other member.
                    if (owner.getId().equals(self.getId())) {
                        sharedObject.setOwner(true);

                    }
                    sharedObject.setViewerId(self.getSelfRole().getId());
                    sharedObject.setName(self.getDisplayName());
                    sharedObject.setSelf(true);
                    // Tells whether the member's own self role already has permissions on the
                    // object, even though the group does not.
                    sharedObject.setHasSelfPermissions(inUseRoles.contains(self.getSelfRole()));
                    sharedObject.setInGroup(true);
                    sharedObject.setLastInGroup(tCount == nNumOfEnabledUsersInRole);
                    sharedObject.setUserCount(nNumOfEnabledUsersInRole);

                    restrictedItems.add(sharedObject);
                }
            } else {

                sharedObject = new ShareObjectVO();
                // A self role is expected to hold a user; only its first user is read, and an
                // empty user set would throw NoSuchElementException.
                ACUser self = role.getUsers().iterator().next();

                // ignore these users
                if (self.isDisabled()) continue;

                if (owner.getId().equals(self.getId())) {
                    sharedObject.setOwner(true);

                }
                sharedObject.setViewerId(self.getSelfRole().getId());
                sharedObject.setName(self.getDisplayName());
                sharedObject.setSelf(true);
                sharedObject.setHasSelfPermissions(inUseRoles.contains(self.getSelfRole()));

                restrictedItems.add(sharedObject);
            }
        }

        return restrictedItems;

    }

    /**
     * This util function will populate a list to display the list of users and
     * roles that currently have access to this object (permission assigned
     * directly on this object)
     *
     * @param inUseRoles roles with permissions on this object
     * @param owner object owner
     * @return  List of ShareObjectVO objects
     */
    private List<ShareObjectVO> populateAllowedRoles(Set<ACRole> inUseRoles, ACUser owner) {

        // Mirrors populatePossibleRoles over inUseRoles. Empty roles are skipped before the
        // self-role branch, group rows set only the group flag, name and count, and member rows
        // get neither the owner flag nor a user count.
        List<ShareObjectVO> allowedItems = new ArrayList<ShareObjectVO>();

        for (ACRole role : inUseRoles) {

            if (role.getName().equalsIgnoreCase("root.self")) {
                //ignore root.self
                continue;
            }

            ShareObjectVO sharedObject;


            // get the count of enabled users
            int nNumOfEnabledUsersInRole, tCount;
            nNumOfEnabledUsersInRole = role.getCountOfActiveUsers();


            // This check also applies to self roles, so a self role whose user is inactive is
            // dropped before its user is read.
            if (nNumOfEnabledUsersInRole == 0) continue;

            if (!role.isSelfRole()) {

                sharedObject = new ShareObjectVO();
                sharedObject.setViewerId(role.getId());
                sharedObject.setName(role.getName());
                sharedObject.setGroup(true);
                sharedObject.setUserCount(nNumOfEnabledUsersInRole);

                allowedItems.add(sharedObject);
                tCount = 0; // used to mark the last user of the group
                for (ACUser self : role.getUsers()) {

                    // ignore these users
                    if (self.isDisabled()) continue;
                    tCount++; // increment count for each item writen out
                    sharedObject = new ShareObjectVO();
                    sharedObject.setViewerId(self.getSelfRole().getId());
                    sharedObject.setName(self.getDisplayName());
                    sharedObject.setSelf(true);
                    sharedObject.setHasSelfPermissions(inUseRoles.contains(self.getSelfRole()));
                    sharedObject.setInGroup(true);
                    // Marks the last enabled member the same way as the restricted list does, by
                    // comparing the running tCount with the active-user count.
                    sharedObject.setLastInGroup(tCount == nNumOfEnabledUsersInRole);

                    allowedItems.add(sharedObject);
                }
            } else {

                sharedObject = new ShareObjectVO();
                ACUser self = role.getUsers().iterator().next();

                // ignore these users
                if (self.isDisabled()) continue;

                // In this list only self-role rows can carry the owner flag.
                if (owner.getId().equals(self.getId())) {
                    sharedObject.setOwner(true);

                }
                sharedObject.setViewerId(self.getSelfRole().getId());
                sharedObject.setName(self.getDisplayName());
                sharedObject.setSelf(true);
                sharedObject.setHasSelfPermissions(inUseRoles.contains(self.getSelfRole()));

                allowedItems.add(sharedObject);
            }
        }

        return allowedItems;

    }

}
