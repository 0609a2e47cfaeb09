/*
 * A JPA/Hibernate entity mapped to the "spend_reporting_groups" table: a named group with a
 * generated UUID key and a set of member users. The named queries load every group or look one up
 * by id or by name with a positional parameter. Membership is stored from the user side, and with
 * no equals or hashCode override, instances compare by reference.
 */
package com.dorsavik.expensemap.model3.impl;

import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.model.Group;
import com.dorsavik.acl.model.impl.ACUserImpl;

import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToMany;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

@Entity
@Table(name = "spend_reporting_groups")
@NamedQueries({
    @NamedQuery(name = "Group.selectAll",
        query = "from GroupImpl a "),
    @NamedQuery(name = "Group.byId",
        query = "from GroupImpl a where a.reportingGroupId = ?"),
    @NamedQuery(name = "Group.byName",
        query = "from GroupImpl a where a.groupName = ?")
    }
)

public class GroupImpl implements Group {
    private String reportingGroupId;
    private String groupName;
    // Null until it is set or Hibernate loads it, since no empty set is created.
    private Set <ACUser> users;

    @Id
    @GeneratedValue(generator = "system-uuid")
    @GenericGenerator(name = "system-uuid", strategy = "uuid")
    @Column(name = "REPORTING_GROUP_ID", unique = true, nullable = false, insertable = true, updatable = true, length = 50)
    public String getReportingGroupId() {
        return this.reportingGroupId;
    }
    public void setReportingGroupId(String id) {
        this.reportingGroupId = id;
    }

    @Column(name = "GROUP_NAME", unique = false, nullable = true, insertable = true, updatable = true, length = 255)
    public String getGroupName() {
        return this.groupName;
    }
    public void setGroupName(String name) {
        this.groupName = name;
    }

    // The inverse side of the groups mapping on ACUserImpl, so only changes to a user's groups are
    // saved; adding a user to this set alone writes nothing.
    @ManyToMany(mappedBy = "groups", targetEntity = ACUserImpl.class)
    public Set<ACUser> getUsers() {
        return this.users;
    }
    public void setUsers(Set<ACUser> users) {
        this.users = users;
    }

}
