package com.melnenix.mvc.controllers.admin.user;

import com.dorsavik.acl.model.Group;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * One row of the user to reporting group mapping list: the user, the name of the user's reporting
 * role and the user's groups as one text (the group names, sorted, separated by ", ").
 */
public class ReportingUserMapping implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userId;
    private String userDisplayName;
    private String roleName;
    /**
     * Starts as "", so a row whose setter never ran still prints and sorts as empty text.
     */
    private String strGroups = "";

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserDisplayName() {
        return userDisplayName;
    }

    public void setUserDisplayName(String userDisplayName) {
        this.userDisplayName = userDisplayName;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getStrGroups() {
        return strGroups;
    }

    /**
     * @param groups the user's groups (none when null)
     */
    public void setStrGroups(Set<Group> groups) {
        // A null set is treated like an empty one, giving "".
        List<String> names = new ArrayList<String>();
        if (groups != null) {
            for (Group group : groups) {
                names.add(group.getGroupName());
            }
        }
        // Sorting makes the text independent of the set's iteration order; for example {"sales",
        // "Admin", "hr"} gives "Admin, hr, sales".
        Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
        StringBuilder text = new StringBuilder();
        for (String name : names) {
            // The separator goes only between names, so there is no leading or trailing ", ".
            if (text.length() > 0) {
                text.append(", ");
            }
            text.append(name);
        }
        this.strGroups = text.toString();
    }
}
