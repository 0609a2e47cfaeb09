package com.melnenix.mvc.controllers.preferences;

import com.melnenix.arf.support.impl.UserUtils;
import com.melnenix.cubem.service.UserPreferencesService;
import com.melnenix.mvc.controllers.AbstractController;
import com.melnenix.service.cube.cache.PermissionCacheImpl;
import com.melnenix.util.RoleListComparator;
import com.melnenix.util.UserListComparator;
import com.dorsavik.acl.model.ACManagerSession;
import com.dorsavik.acl.model.ACRole;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.model.GlobalPermissions;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.model.EMCubePreferences;
import com.dorsavik.cubem.model.ModelUtil;
import com.dorsavik.expensemap.framework.exception.ObjectNotFoundException;
import com.dorsavik.expensemap.framework.listener.EmObservable;
import com.dorsavik.expensemap.framework.listener.EmObserver;
import com.dorsavik.expensemap.framework.listener.ListenerRegistry;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.model3.Model3Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * Main controller for Preference Management Page
 */

@Controller
public class PreferenceManagementController extends AbstractController {

    /***************************************************************************
     * STATIC MEMBERS
     **************************************************************************/

    /** class logger */
    private static final ClassLogger logger = ClassLogger.getInstance(PreferenceManagementController.class);

    /***************************************************************************
     * CLASS MEMBERS
     **************************************************************************/
    boolean DESC_SORT_ORDER = false;

    @Autowired
    private ACManagerSession acManagerSession;

    @Autowired
    private UserPreferencesService preferencesService;

    /**
     * Constructor
     */
    public PreferenceManagementController() {
        // No setup beyond the superclass; dependencies arrive through the autowired fields.
        super();
    }

    /*
     * Show CopyUserCubePrefsForm
     */
    @RequestMapping(value = "/admin/showPrefMgmt.shtm", method = RequestMethod.GET)

    public final String showForm(@ModelAttribute("prefMgmtForm") PreferenceManagementForm prefMgmtForm, ModelMap model) {
        logger.info("In PreferenceManagementController showPage");

        try {
            ACUser user = UserUtils.getLoggedinUser();

            // Empty defaults mean a user without the permission still gets empty lists and a null
            // selected user in the model.
            Set<ACUser> userListSet = Collections.emptySet();

            List<ACRole> roleList = Collections.emptyList();

            List<ACUser> userList = new ArrayList<ACUser>();

            ACUser selectedUser = null;


            // Without the preference-management permission nothing is looked up and only the error
            // message is saved.
            if (PermissionCacheImpl.getInstance().hasApplicationPermission(user,
                    GlobalPermissions.ViewSystemManagement_Preference_Management)) {
                // A data set is in a way the top level datacube object. Even though a data cube object is
                // needed. 
                DataSet ds = Model3Util.getDataSetHome().findByCubeMetaID(prefMgmtForm.getCubeMetaId());
                // Only users who can view data of this cube's data set are offered as source
                // users.
                userListSet = acManagerSession.getUsersHavingPermissions(ds.getACObject(), "ViewData");

                //sort users by Name
                userList.addAll(userListSet);

                // Sorting happens before the first-entry default below, so the default user is the
                // first by display name in the display locale.
                Collections.sort(userList, new UserListComparator.UserDisplayNameComparator(UserUtils.getDisplayLocale(), DESC_SORT_ORDER));

                // Selected User should be the one selected by User from drop
                // down

                if (prefMgmtForm.getSelectedUserId() != null) {
                    // A selected id not found among the permitted users leaves selectedUser null,
                    // so the first entry of the user list is used below.
                    for (ACUser acUser : userList) {
                        if (acUser.getId().equals(prefMgmtForm.getSelectedUserId())) {
                            selectedUser = acUser;
                            break;
                        }
                    }
                }
                if (selectedUser == null && !userList.isEmpty()) {
                    // Block will be executed when cube prefs mgmt is show for the first time,
                    // or when the selected id is not among the permitted users
                
                    // set entry one of user list as selected user
                    selectedUser = userList.iterator().next();

                }

                if (selectedUser != null) {
                    // Writing the id back keeps the chosen default on the form for the following apply
                    // request.
                    prefMgmtForm.setSelectedUserId(selectedUser.getId());

                    // get roles that this user belongs to and populate the
                    // target roles set with it.

                    roleList = populateRolesForUser(selectedUser, prefMgmtForm.isIncludeSelfRoles());

                    // sort the roles by Name
                    Collections.sort(roleList, new RoleListComparator.RoleNameComparator(UserUtils.getDisplayLocale(), DESC_SORT_ORDER));
                }
            } else {
                // no view permission for cube. display error.
                saveErrorMessage(model, "ui.usability.no.view.permission");
            }

            model.addAttribute("userList", userList);
            model.addAttribute("selectedUser", selectedUser);
            model.addAttribute("roleList", roleList);

            return "preferenceManagement/preferenceManagement";

        } catch (ObjectNotFoundException e) {
            logger.error("showForm", "Exception in showPage !!!!!!!!!!", e);
            // ObjectNotFoundException is wrapped unchecked so the handler signature needs no
            // throws clause.
            throw new RuntimeException("Exception while displaying the preference copying form ", e);
        }

    }

    /**
     * Collects the non-self roles of the given user and, if requested, the
     * self roles of the other users sharing those roles.
     * 
     * @param user
     * @param includeSelfRole
     * @return the collected roles
     */
    @SuppressWarnings("nls")
    private List<ACRole> populateRolesForUser(ACUser user, boolean includeSelfRole) {
        List<ACRole> rolesAdded = new ArrayList<ACRole>();
        for (ACRole role : user.getRoles()) {
            // Self roles of the selected user are never listed, even when includeSelfRole is true.
            if (!role.isSelfRole()) {
                rolesAdded.add(role);
            }

            // for every role user belongs to, get its users and put their
            // self-roles into the list of roles.
            if (includeSelfRole) {
                // This runs for every role, self role included, so members of the user's own self
                // role are scanned too.
                addUserSelfRoles(role, rolesAdded, user);
            }
        }

        return rolesAdded;
    }

    /**
     * Adds the self roles of the users of the given role, except the selected
     * user's own, to the list unless already present.
     * 
     * @param acRole
     * @param rolesAdded
     * @param selectedUser
     */
    private void addUserSelfRoles(ACRole acRole, List<ACRole> rolesAdded, ACUser selectedUser) {
        for (ACUser acUser : acRole.getUsers()) {
            ACRole acSelfRole = acUser.getSelfRole();

            // The selected user's own self role is excluded, and contains() prevents a self role
            // shared through several roles from being added twice.
            if (acSelfRole != null && !(selectedUser.equals(acUser)) && !(rolesAdded.contains(acSelfRole))) {
                rolesAdded.add(acSelfRole);
            }
        }
    }

    /*
     * Copy the source user's cube preferences to the users of the selected roles
     */
    @RequestMapping(value = "/admin/applyPreferences.shtm", method = RequestMethod.POST)
    public final String applyPreferences(@ModelAttribute("prefMgmtForm") PreferenceManagementForm prefMgmtForm, ModelMap model)
            throws ObjectNotFoundException {
        logger.info("In PreferenceManagementController applyPreferences");

        ACUser user = UserUtils.getLoggedinUser();
        if (PermissionCacheImpl.getInstance().hasApplicationPermission(user, GlobalPermissions.ViewSystemManagement_Preference_Management)) {
            ACUser sourceUser = acManagerSession.getUserById(prefMgmtForm.getSelectedUserId());

            CubeMeta cubeMeta = ModelUtil.getCubeMetaHome().findByPrimaryKey(prefMgmtForm.getCubeMetaId());

            EMCubePreferences sourceUserCubePrefs = preferencesService.getCubePreferences(sourceUser, cubeMeta, false);

            if (sourceUserCubePrefs != null) {
                Set<ACUser> targetUsers = new HashSet<ACUser>();

                // With no roles selected the target set stays empty, so the copy receives no
                // users.
                if (prefMgmtForm.getSelectedRoleIds() != null) {
                    for (String selectedRoleId : prefMgmtForm.getSelectedRoleIds()) {
                        ACRole acRole = acManagerSession.getRoleById(selectedRoleId);
                        // A HashSet collapses users reached through more than one selected role
                        // into one target.
                        targetUsers.addAll(acRole.getUsers());
                    }
                }// if no target role of user is selected, i/p selected by user
                 // for target users will be ignored

                // dont copy the preferences for the source user
                targetUsers.remove(sourceUser);

                // The third argument is the inverse of keepExistingPreferences: true means
                // existing preferences of the targets are replaced.
                preferencesService.copyCubePreferences(sourceUserCubePrefs, targetUsers, !prefMgmtForm.isKeepExistingPreferences());
                saveMessage(model, "ui.message.user.preference.copying.successful");

                // Code to update cache for dimension view id.
                EmObservable obsrvb = ListenerRegistry.getInstance().getObservable("delete.all.view.for.cube", true);

                // The dimension view observer is attached before notifying so it receives this
                // cube's id and drops its cached views.
                EmObserver dimensionViewObserver = ListenerRegistry.getInstance().getObserver("dimensionView");

                HashMap<String, String> hm = new HashMap<String, String>();
                hm.put("cubeMetaID", prefMgmtForm.getCubeMetaId());

                obsrvb.addObserver(dimensionViewObserver);

                // The map carries only cubeMetaID; observers are expected to key their cleanup on
                // that entry.
                obsrvb.notify(hm);
            } else {
                // source user has no cube preferences. display error.
                saveErrorMessage(model, "ui.error.pref.mgmt.no.cube.prefs.for.source.user", new Object[] { sourceUser.getDisplayName() });
            }
        }

        // Re-rendering through showForm reuses the same form, so the selected user and cube stay
        // selected after applying.
        return showForm(prefMgmtForm, model);

    }

}
