package com.melnenix.mvc.controllers.preferences;

import java.io.Serializable;

/**
 * Command bean of the preference management page: copies the cube preferences of one user
 * (selectedUserId) in a cube to the users of the chosen roles, keeping or replacing their own.
 */
public class PreferenceManagementForm implements Serializable {

    /**
     * The form is Serializable, so it can be stored with the session state.
     */
    private static final long serialVersionUID = 1L;

    private String cubeMetaId;
    /**
     * When null, showForm selects the first permitted user and then writes that user's id back
     * here.
     */
    private String selectedUserId;
    /**
     * This is null when no role is chosen, and applyPreferences then copies to no one.
     */
    private String[] selectedRoleIds;
    private boolean includeSelfRoles;
    /**
     * This value is passed inverted to the copy, so false replaces the targets' existing
     * preferences.
     */
    private boolean keepExistingPreferences;

    public String getCubeMetaId() {
        return cubeMetaId;
    }

    public void setCubeMetaId(String cubeMetaId) {
        this.cubeMetaId = cubeMetaId;
    }

    public String getSelectedUserId() {
        return selectedUserId;
    }

    public void setSelectedUserId(String selectedUserId) {
        this.selectedUserId = selectedUserId;
    }

    public String[] getSelectedRoleIds() {
        return selectedRoleIds;
    }

    public void setSelectedRoleIds(String[] selectedRoleIds) {
        this.selectedRoleIds = selectedRoleIds;
    }

    public boolean isIncludeSelfRoles() {
        return includeSelfRoles;
    }

    public void setIncludeSelfRoles(boolean includeSelfRoles) {
        this.includeSelfRoles = includeSelfRoles;
    }

    public boolean isKeepExistingPreferences() {
        return keepExistingPreferences;
    }

    public void setKeepExistingPreferences(boolean keepExistingPreferences) {
        this.keepExistingPreferences = keepExistingPreferences;
    }
}
