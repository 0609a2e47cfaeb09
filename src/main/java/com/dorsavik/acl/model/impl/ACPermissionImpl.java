/*
 * Persists a named permission with an optional description and the classes it applies to. The
 * mapping annotations sit on the getters, so the persistence provider reads and writes state
 * through these accessors. Equality and hashing use the name, which the mapping keeps unique and
 * non-null.
 */
package com.dorsavik.acl.model.impl;

import com.dorsavik.acl.model.ACClass;
import com.dorsavik.acl.model.ACPermission;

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
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

@Entity
@Table(name = "obj_permission")
@NamedQueries(value = {
        @NamedQuery(name = "ACPermission.byName", query = "from ACPermissionImpl a where a.name = ? "),
        @NamedQuery(name = "ACPermission.selectIdsByName", query = "select a.id from ACPermissionImpl a where a.name in (?1)"),
        @NamedQuery(name = "ACPermission.selectAll", query = "from ACPermissionImpl a ")
})

public class ACPermissionImpl implements ACPermission {


    private static final long serialVersionUID = 6833694246059547549L;

    private String id;
    private String name;
    private String description;
    // Starts empty rather than null so the set can be filled before the entity is saved;
    // LinkedHashSet keeps insertion order.
    private Set<ACClass> classes = new LinkedHashSet<ACClass>(0);

    @Id
    @GeneratedValue(generator = "system-uuid")
    @GenericGenerator(name = "system-uuid", strategy = "uuid")
    @Column(name = "PERMISSION_ID", unique = true, nullable = false, length = 50)
    public String getId() {
        return id;
    }

    public void setId(String permissionId) {
        this.id = permissionId;
    }

    @Column(name = "FNAME", unique = true, nullable = false)
    public String getName() {
        return name;
    }

    public void setName(String fname) {
        this.name = fname;
    }

    @Column(name = "FDESCRIPTION", unique = false, nullable = true)
    public String getDescription() {
        return description;
    }

    public void setDescription(String fdescription) {
        this.description = fdescription;
    }

    // The inverse side of the link to classes: the classes own the join through their permissions
    // property, so changing only this set does not persist the link. Saving, merging and refreshing
    // a permission pass on to its classes; removing it does not.
    @ManyToMany(cascade = {CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH}, fetch = FetchType.LAZY, mappedBy = "permissions", targetEntity = ACClassImpl.class)
    public Set<ACClass> getClasses() {
        return classes;
    }

    public void setClasses(Set<ACClass> acClasses) {
        classes = acClasses;
    }

    // Based on the name alone, so a permission keeps the same hash before and after its id is
    // generated. Renaming it while it sits in a hash set hides it from that set.
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((getName() == null) ? 0 : getName().hashCode());
        return result;
    }

    // Permissions with equal non-null names are equal whatever their ids; a permission with a null
    // name equals only itself.
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof ACPermission)) {
            return false;
        }

        final ACPermission other = (ACPermission) obj;

        if ((getName() != null) && (other.getName() != null)) {
            return getName().equals(other.getName());
        } else {
            return false;
        }
    }
}
