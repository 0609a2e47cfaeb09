/*
 * Represents one secured item, mapped to obj_ac_object, that links an ACClass to a set of
 * permission-role records granting roles permissions on it. addPermission and removePermission
 * edit that set in place, matching records by role id and opening or dropping records as needed.
 * Changes to the set are carried to the database with this object through cascading, and records
 * dropped from the set are deleted as orphans. Equality and hashing rest on the generated id
 * alone.
 */
package com.dorsavik.acl.model.impl;

import com.dorsavik.acl.model.ACClass;
import com.dorsavik.acl.model.ACManagerSession;
import com.dorsavik.acl.model.ACObject;
import com.dorsavik.acl.model.ACPermission;
import com.dorsavik.acl.model.ACPermissionACRoleRef;
import com.dorsavik.acl.model.ACRole;
import com.dorsavik.acl.model.ModelUtil;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.GenericGenerator;

@Entity
@Table( name = "obj_ac_object"
)

public class ACObjectImpl implements ACObject {
    private static final long serialVersionUID = -3527186038951101641L;


    private String id;

	private ACClass objectClass;

	private String name;

	private Set<ACPermissionACRoleRef> rolesAllowed = new LinkedHashSet<ACPermissionACRoleRef>(
			0);

	public ACObjectImpl() {

	}

	
	/**
	 * Ids are uuid strings generated by Hibernate on save, so getId is null until then.
	 */
	@Id
	@GeneratedValue(generator = "system-uuid")
	@GenericGenerator(name = "system-uuid", strategy = "uuid")
	@Column(name = "OBJECT_ID", unique = true, nullable = false, length = 50)
	@Override
	public String getId() {
		return id;
	}
	@Override
	public void setId(String id) {
		this.id = id;
	}
	@Column(name = "ITEM_NAME")
	@Override
	public String getName() {
		return name;
	}
	@Override
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * No cascade: saving or deleting this object leaves its ACClass untouched.
	 */
	@ManyToOne(cascade = {}, fetch = FetchType.LAZY, targetEntity = ACClassImpl.class)
	@JoinColumn(name = "INST_CLASS_ID", unique = false
	)

	@Override
	public ACClass getObjectClass() {
		return objectClass;
	}
	@Override
	public void setObjectClass(ACClass objectClass) {
		this.objectClass = objectClass;
	}
	/**
	 * Records removed from this set are deleted as orphans, which removePermission relies on when
	 * it drops a whole record.
	 */
	@OneToMany(cascade = { CascadeType.ALL }, fetch = FetchType.LAZY, targetEntity = ACPermissionACRoleRefImpl.class, mappedBy = "securedObject"
	)
	@Cascade( { org.hibernate.annotations.CascadeType.DELETE_ORPHAN})
	@Override
	public Set<ACPermissionACRoleRef> getRolesAllowed() {
		return rolesAllowed;
	}
	@Override
	public void setRolesAllowed(Set<ACPermissionACRoleRef> rolesAllowed) {
		this.rolesAllowed = rolesAllowed;
	}

	@Override
	public void addPermission(String roleId, String permId) {
		// Looks the session up through ModelUtil, so the acManagerSession bean must be available
		// whenever this is called.
		ACManagerSession acManagerSession = ModelUtil.getACManagerSession();
		ACPermission perm = acManagerSession.getACPermissionById(permId);
		
		// Reuse an existing record of this role while it holds fewer than 6 permissions
		for (ACPermissionACRoleRef permRole: getRolesAllowed()) {
			
			// Only the first record of the role with room receives the permission; a record
			// holding 6 ids is skipped, while one holding 2 gets it as its third.
			if (permRole.getRole().getId().equals(roleId)) {
				if (permRole.getAllPermissionIDs().length < 6)
				{
					permRole.addPermission(perm);
					return;
				}
			}
		}
		
		ACPermissionACRoleRef permRoleRef = new ACPermissionACRoleRefImpl();
		// The record's securedObject is the owning side of the mapping, so it must be set for the
		// link to be stored.
		permRoleRef.setSecuredObject(this);
		ACRole role = acManagerSession.getRoleById(roleId);
		permRoleRef.setRole(role);
		permRoleRef.addPermission(perm);
		getRolesAllowed().add(permRoleRef);
	}
	
	@Override
	public void removePermission(String roleId, String permId) {
		
		// An explicit iterator lets a record be removed while looping without a
		// ConcurrentModificationException.
		Iterator<ACPermissionACRoleRef> permRoleIter = getRolesAllowed().iterator();
		while(permRoleIter.hasNext()) {
			ACPermissionACRoleRef permRole = permRoleIter.next();
			if (permRole.getRole().getId().equals(roleId)) {
				String[] existingPermissions = permRole.getAllPermissionIDs();
				// Repeats while the id is still listed, so duplicate copies in one record all go,
				// and the array is refetched after each removal. For example, [A, B] minus A
				// leaves [B], while [A] minus A removes the record; break leaves only this inner
				// loop, so later records of the role are still checked.
				while (contains(existingPermissions, permId)) {
					// Drop the whole record when this was its only permission
					if (existingPermissions.length == 1) {
						permRoleIter.remove();
						break;
					} else {
						permRole.removePermission(permId);
						existingPermissions = permRole.getAllPermissionIDs();
					}
				}
			}
		}
	}

	
	/**
	 * This method returns if the role has all permissions or not
	 * @param role the role to check
	 * @return true if a record of this role grants all permissions
	 */
	@Override
	public boolean hasAllPermission(ACRole role) {
		if (!getRolesAllowed().isEmpty()) {
			
			for (ACPermissionACRoleRef permRole: getRolesAllowed()) {
				
				// Matches roles with equals rather than by id, as the add and remove methods do.
				if (permRole.getRole().equals(role)) {
					
					if (permRole.isAllPermissions()) {
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Linear scan; every element must be non-null, since each one is dereferenced.
	 */
	private boolean contains(String[] items, String target) {
		for (int x=0; x<items.length; x++) {
			if (items[x].equals(target)) 
				return true;
		}
		
		return false;
	}
	

    
	/**
	 * The hash code is computed from the object id only, so separately
	 * loaded instances of the same object map to the same set entry.
	 */
	@Override
    public final int hashCode() 
    {
        final int prime = 31;
        int result = 1;
        // An unsaved object with a null id hashes to 31, yet equals still treats two such objects
        // as different.
        result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
        return result;
    } // hashCode()

    /**
     * Two objects are equal when both have the same non-null id.
     * 
     * @param obj the object to be compared for equality
     */
	@Override
    public final boolean equals(Object obj) 
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof ACObject))
            return false;
        ACObject other = (ACObject)obj;
        if(this.getId() != null && other.getId() != null)
            return (this.getId().equals(other.getId()));
        else
            return false;
    } // equals()
}
