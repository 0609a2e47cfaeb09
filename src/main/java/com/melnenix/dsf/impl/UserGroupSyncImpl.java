/*
 * Mirrors incoming user group records into ACRole entries through the shared ACManagerSession. If
 * a group is flagged deleted, its role is removed. Otherwise the group is dropped if it is
 * external or belongs to another suite app. An accepted group updates a role found by UUID, then
 * by the name "root", then by its remote id, or else a new role. The group's name, description and
 * UUID are copied onto that role before it is saved.
 */
package com.melnenix.dsf.impl;

import com.melnenix.dsf.UserGroupSync;
import com.melnenix.vsm.sync.dto.UserGroupDTO;
import com.dorsavik.acl.model.ACManagerSession;
import com.dorsavik.acl.model.ACRole;
import com.dorsavik.acl.model.impl.ACRoleImpl;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;

import org.apache.commons.lang.BooleanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Repository("userGroupSync")
@Transactional(readOnly = true)
public class UserGroupSyncImpl implements UserGroupSync {

    @Autowired
    private ACManagerSession acManagerSession;

    private static final ClassLogger LOGGER = ClassLogger.getInstance(UserGroupSyncImpl.class);

    /**
     * Method-level transaction settings replace the class's read-only default, so role deletes and
     * saves can write.
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public void sync(final UserGroupDTO userGroupDTO) throws Exception {
        // A null deleted flag is treated as false.
        if (BooleanUtils.isTrue(userGroupDTO.getDeleted())) {
            deleteUserGroup(userGroupDTO);
        } else if (validateUserGroup(userGroupDTO)) {
            processUserGroup(userGroupDTO);
        }
    }

    /**
     * An unknown UUID makes the delete a no-op without error.
     */
    private void deleteUserGroup(final UserGroupDTO userGroupDTO) {
        final String userGroupUUID = userGroupDTO.getUuId();
        LOGGER.debug("deleteUserGroup", "Check if ACRole with UUID (" + userGroupUUID + ") exists in SA");
        final ACRole role = acManagerSession.getRoleByUUID(userGroupUUID);
        if (role != null) {
            LOGGER.debug("deleteUserGroup", "ACRole with UUID (" + userGroupUUID + ") will be deleted from SA");
            acManagerSession.deleteRole(role);
        }
    }
    private void processUserGroup(final UserGroupDTO userGroupDTO) throws Exception {
        final String userGroupUUID = userGroupDTO.getUuId();
        LOGGER.debug("processUserGroup", "Check if ACRole with UUID (" + userGroupUUID + ") exists in SA");
        ACRole role = acManagerSession.getRoleByUUID(userGroupUUID);
        // A group named "root" in any case reuses the role named exactly "root" rather than
        // creating a second one. mapDTO then renames that role to the incoming spelling, for
        // example "Root".
        if (role == null && "root".equalsIgnoreCase(userGroupDTO.getGroupName())) {
            LOGGER.debug("processUserGroup", " user with name 'root' exists SA, will NOT create new ACRole");
            role = acManagerSession.getRoleByName("root");
        }
        // The remote id is tried only after the UUID and root lookups miss; a match here takes the
        // incoming UUID.
        if (role == null && userGroupDTO.getRemoteId() != null) {
            role = acManagerSession.getRoleByRoleID(userGroupDTO.getRemoteId());
        }
        // A new role is created only when every lookup that was tried returns null.
        if (role == null) {
            LOGGER.debug("processUserGroup", "userGroupUUID doesn't exists in SA, will create new ACRole");
            role = new ACRoleImpl();
        }
        mapDTO(role, userGroupDTO);
        LOGGER.debug("processUserGroup", "Save/Update ACRole");
        acManagerSession.saveRole(role);
    }

    private boolean validateUserGroup(final UserGroupDTO userGroupDTO) {
        // A null external flag counts as not external, so such groups pass this check.
        if (BooleanUtils.isTrue(userGroupDTO.isExternal())) {
            LOGGER.debug("processUserGroup", "userGroup:" + userGroupDTO.getGroupName() +
                    " is an 'EXTERNAL' user group, so reject it");
            return false;
        }

        // The suite app must equal the application name exactly, since equals is case-sensitive;
        // any other value drops the group without an exception.
        if (!userGroupDTO.getSuiteApp().equals(ExpenseMapAppProperties.getApplicationName())) {
            LOGGER.debug("processUserGroup", "userGroup:" + userGroupDTO.getGroupName() +
                    " is not for Spend, so reject it");
            return false;
        }
        return true;
    }

    /**
     * Only name, description and UUID are overwritten; any other state on a matched role is kept.
     */
    private void mapDTO(final ACRole role, final UserGroupDTO userGroupDTO) {
        LOGGER.debug("mapDTO", "map UserGroupDTO to ACRole");
        role.setName(userGroupDTO.getGroupName());
        role.setDescription(userGroupDTO.getDescription());
        role.setUuid(userGroupDTO.getUuId());
    }
}
