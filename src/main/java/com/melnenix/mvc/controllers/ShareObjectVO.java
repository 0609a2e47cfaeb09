package com.melnenix.mvc.controllers;

import java.io.Serializable;

/**
 * One row of the share screen's lists: a group (role) or a user (self role) with the id of the
 * role that is given access (viewerId), whether it is the object's owner, whether a user row sits
 * inside a group (and is the group's last) and, for a group, its count of enabled users.
 */
public class ShareObjectVO implements Serializable {

    /**
     * Changing this number makes instances serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String viewerId;
    private String name;
    /**
     * Every flag below starts false and userCount starts 0. A row counts as non-owner, ungrouped
     * and outside any group until its setters say otherwise.
     */
    private boolean self;
    private boolean owner;
    private boolean group;
    private boolean inGroup;
    /**
     * Nothing here keeps this consistent with inGroup, so setting lastInGroup alone leaves inGroup
     * false.
     */
    private boolean lastInGroup;
    private boolean hasSelfPermissions;
    private int userCount;

    public String getViewerId() {
        return viewerId;
    }

    public void setViewerId(String viewerId) {
        this.viewerId = viewerId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelf() {
        return self;
    }

    public void setSelf(boolean self) {
        this.self = self;
    }

    public boolean isOwner() {
        return owner;
    }

    public void setOwner(boolean owner) {
        this.owner = owner;
    }

    public boolean isGroup() {
        return group;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }

    public boolean isInGroup() {
        return inGroup;
    }

    public void setInGroup(boolean inGroup) {
        this.inGroup = inGroup;
    }

    public boolean isLastInGroup() {
        return lastInGroup;
    }

    public void setLastInGroup(boolean lastInGroup) {
        this.lastInGroup = lastInGroup;
    }

    public boolean isHasSelfPermissions() {
        return hasSelfPermissions;
    }

    public void setHasSelfPermissions(boolean hasSelfPermissions) {
        this.hasSelfPermissions = hasSelfPermissions;
    }

    public int getUserCount() {
        return userCount;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }
}
