/*
 * Persists a role, a named group of users that also acts as a secured object through its base
 * class. Users are linked many-to-many with the users owning that join, so addUser and removeUser
 * update both sides in memory. The role's permission links on secured objects are deleted with the
 * role, or when dropped from its set. Several checks classify a role by its name, and equality and
 * hashing also rest on the name.
 */
package com.dorsavik.acl.model.impl;

import com.dorsavik.acl.model.ACPermissionACRoleRef;
import com.dorsavik.acl.model.ACRole;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToMany;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.GenericGenerator;

@Entity
@Table(name = "obj_role")
@NamedQueries(value = {
        @NamedQuery(name = "ACRole.byName", query = "from ACRoleImpl a where a.name= ? "),
        @NamedQuery(name = "ACRole.selectAll", query = "from ACRoleImpl a "),
        @NamedQuery(name = "ACRole.byNameLike", query = "from ACRoleImpl a where a.name like ? "),
        @NamedQuery(name = "ACRole.byUuid", query = "from ACRoleImpl a where a.uuid = ? "),
        @NamedQuery(name = "ACRole.byRoleid", query = "from ACRoleImpl a where a.id = ? ")
})

@XmlAccessorType(XmlAccessType.PROPERTY)
@XmlType(name = "Role", propOrder = {"name", "description", "uuid"})
public class ACRoleImpl extends AbstractSecuredObjectImpl implements ACRole {

    private static final long serialVersionUID = -8542197838825948700L;

    private String id;
    private String name;
    private String description;
    private String uuid;
    private Set<ACUser> users = new LinkedHashSet<ACUser>(0);
    // Both collections start empty so the add and count methods work on a new role before it is
    // saved.
    private Set<ACPermissionACRoleRef> objectsAllowed = new LinkedHashSet<ACPermissionACRoleRef>(0);

    @Id
    @GeneratedValue(generator = "system-uuid")
    @GenericGenerator(name = "system-uuid", strategy = "uuid")
    @Column(name = "ROLE_ID", unique = true, nullable = false, insertable = true, updatable = false, length = 50)
    @XmlTransient
    public String getId() {
        return id;
    }

    public void setId(String roleId) {
        this.id = roleId;
    }

    @Column(name = "FNAME", unique = false, nullable = true, insertable = true, updatable = true)
    @XmlID
    public String getName() {
        return name;
    }

    // Also copies the name into the inherited securityObject so the two names stay in step.
    // Changing the name also changes this role's hash and equality.
    public void setName(String fname) {
        this.name = fname;
        securityObject.setName(fname);
    }

    @Column(name = "FDESCRIPTION", unique = false, nullable = true, insertable = true, updatable = true)
    public String getDescription() {
        return description;
    }

    public void setDescription(String fdescription) {
        this.description = fdescription;
    }

    // This is the inverse side: membership is stored through the users' roles property, which is
    // why addUser also updates the user.
    @ManyToMany(mappedBy = "roles", targetEntity = ACUserImpl.class)
    @XmlTransient
    public Set<ACUser> getUsers() {
        return this.users;
    }

    @Column(name = "DSF_UUID")
    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    private void setUsers(Set<ACUser> users) {
        this.users = users;
    }

    // Returns early when the user is already present, so repeated calls do not add the role to the
    // user a second time.
    public void addUser(ACUser user) {
        if (hasUser(user)) {
            return;
        }
        user.getRoles().add(this);
        users.add(user);
    }

    // Removes from both sides without checking membership first; removing a user not in the role
    // leaves both sets as they were.
    public void removeUser(ACUser user) {
        user.getRoles().remove(this);
        users.remove(user);
    }

    // REMOVE deletes the links when the role is deleted, and DELETE_ORPHAN deletes any link
    // removed from this set. The accessors are private, so the set is reachable only through the
    // mapping.
    @OneToMany(cascade = {CascadeType.REMOVE}, fetch = FetchType.LAZY, mappedBy = "role", targetEntity = ACPermissionACRoleRefImpl.class)
    @Cascade({org.hibernate.annotations.CascadeType.DELETE_ORPHAN})
    @XmlTransient
    private Set<ACPermissionACRoleRef> getObjectsAllowed() {
        return objectsAllowed;
    }

    private void setObjectsAllowed(Set<ACPermissionACRoleRef> objectsAllowed) {
        this.objectsAllowed = objectsAllowed;
    }

    @Transient
    @XmlTransient
    public boolean isReservedRole() {
        // Compares case-insensitively, so "ROOT" or "Root.Self" counts as reserved, as does the
        // configured admin role name.
        if(name == null){
            return false;
        }
        return name.equalsIgnoreCase("root") || name.equalsIgnoreCase("root.self") || name.equalsIgnoreCase(ExpenseMapAppProperties.getAdminRole());
    }
    
    @Transient
    @XmlTransient
    public boolean isSuperRole(){
        // Unlike isReservedRole, this check is case-sensitive and excludes "root.self": "ROOT" is
        // reserved but not super.
        return "root".equals(name) || ExpenseMapAppProperties.getAdminRole().equals(name);
    }

    public boolean hasUser(ACUser user) {
        if (users == null || users.isEmpty()) {
            return false;
        }
        return users.contains(user);
    }

    @Transient
    @XmlTransient
    public boolean isSelfRole() {
        if(name == null ){
            return false;
        }
        // True only when ".self" appears after at least one character: "root.self" is a self role,
        // but ".self" alone is not, since it is found at index 0.
        return (name.indexOf(".self") > 0);
    }

    @Transient
    @XmlTransient
    public int getCountOfActiveUsers() {
        int tCount = 0;
        // Counts users whose disabled flag is false; with three users of which one is disabled,
        // the result is 2.
        for (ACUser user : users) {
            if(!user.isDisabled()){
                tCount++;
            }
        }
        return tCount;
    }

    @Transient
    @XmlTransient
    public String getSecurityClassName() {
        // Reports the interface name, not this implementation's class name.
        return ACRole.class.getName();
    }


    // Hashes the name only, consistent with equals below; a null name hashes to 0.
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((getName() == null) ? 0 : getName().hashCode());
        return result;
    }

    // Roles with equal non-null names, compared case-sensitively, are equal whatever their ids; a
    // role with a null name equals only itself. This decides which entry
    // user.getRoles().remove(this) takes out in removeUser.
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof ACRole)) {
            return false;
        }

        final ACRole other = (ACRole) obj;

        if ((getName() != null) && (other.getName() != null)) {
            return getName().equals(other.getName());
        } else {
            return false;
        }
    }
}
