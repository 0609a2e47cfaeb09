package com.dorsavik.acl.model;

import java.util.Set;

/**
 * Object representing a reporting group that is made up of a group of users.
 *
 */
public interface Group {
    public String getReportingGroupId();
    public void setReportingGroupId(String id);
    public String getGroupName();
    public void setGroupName(String name);
    public Set<ACUser> getUsers();
    public void setUsers(Set<ACUser> users);
}
