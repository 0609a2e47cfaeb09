package com.melnenix.mvc.controllers.admin.user;

import java.io.Serializable;
import java.util.List;

/**
 * Command bean of the user to reporting group mapping page: the user, the reporting role chosen
 * ("1" user, "2" writer, "3" admin) and the ids of the groups chosen.
 */
public class ReportingMappingForm implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userId;
    private String userName;
    /**
     * Holds "1", "2" or "3", or null when the user has none of the reporting flags.
     */
    private String selectedRoleId;
    /**
     * Null or empty when no group is chosen; the controller then gives the user an empty group
     * set.
     */
    private List<String> selectedGroupIds;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getSelectedRoleId() {
        return selectedRoleId;
    }

    public void setSelectedRoleId(String selectedRoleId) {
        this.selectedRoleId = selectedRoleId;
    }

    public List<String> getSelectedGroupIds() {
        return selectedGroupIds;
    }

    public void setSelectedGroupIds(List<String> selectedGroupIds) {
        this.selectedGroupIds = selectedGroupIds;
    }
}
