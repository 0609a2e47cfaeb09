/*
 * Links one role to one secured object and records which permissions the role holds on it. It does
 * this either through the allPermissions flag or through up to six permission slots. The named
 * queries look these links up by object together with a permission, user or role. A link matches a
 * permission check when the flag is set or any slot holds one of the wanted permission ids.
 * addPermission, removePermission and getAllPermissionIDs treat the six slots as a small pool:
 * adding fills the first empty slot, removing clears the first match, and listing skips empty
 * slots.
 */
package com.dorsavik.acl.model.impl;

import com.dorsavik.acl.model.ACObject;
import com.dorsavik.acl.model.ACPermission;
import com.dorsavik.acl.model.ACPermissionACRoleRef;
import com.dorsavik.acl.model.ACRole;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

@Entity
@Table(name = "ref_perm_role")
@NamedQueries(value = {
    @NamedQuery(name = "ACPermissionACRoleRef.byPermissionAndObject", query = "from ACPermissionACRoleRefImpl a where a.securedObject.id =? AND (a.allPermissions =true  OR (a.permission1.id=? OR a.permission2.id=? OR a.permission3.id=? OR a.permission4.id=? OR a.permission5.id=? OR a.permission6.id=? ) )"),
    @NamedQuery(name = "ACPermissionACRoleRef.byObjectAndUser", query = "select permRole from ACPermissionACRoleRefImpl permRole join permRole.role.users as user where permRole.securedObject.id =? AND user.id = ?"),
    @NamedQuery(name = "ACPermissionACRoleRef.byObjectAndRole", query = "select permRole from ACPermissionACRoleRefImpl permRole where permRole.securedObject.id =? AND permRole.role.id = ?"),
    @NamedQuery(name = "ACPermissionACRoleRef.byObjectAndRoleAndPerm", query = "select pr from ACPermissionACRoleRefImpl pr join pr.role.users as user where pr.securedObject =?1 and user = ?2 and ( pr.allPermissions = true or pr.permission1.id in (?3) or pr.permission2.id in (?3) or pr.permission3.id in (?3) " +
        "      or pr.permission4.id in (?3) or pr.permission5.id in (?3) or pr.permission6.id in (?3) )"),
    @NamedQuery(name = "ACPermissionACRoleRef.count.byObjectAndRoleAndPerm", query = "select count(*) from ACPermissionACRoleRefImpl pr join pr.role.users as user where pr.securedObject =?1 and user = ?2 and ( pr.allPermissions = true or pr.permission1.id in (?3) or pr.permission2.id in (?3) or pr.permission3.id in (?3) " +
        "      or pr.permission4.id in (?3) or pr.permission5.id in (?3) or pr.permission6.id in (?3) )")
})
public class ACPermissionACRoleRefImpl implements ACPermissionACRoleRef {

    private static final long serialVersionUID = 3346064659788372402L;

    // The id is a generated UUID string, so it stays null until the entity is saved; equality and
    // hashing depend on it.
    @Id
    @GeneratedValue(generator = "system-uuid")
    @GenericGenerator(name = "system-uuid", strategy = "uuid")
    @Column(name = "PERM_ROLE_ID")
    private String id;

    // When true, the link grants every permission and the queries ignore the six slots, though the
    // slots keep whatever they held.
    @Column(name = "PERM_ALL")
    private boolean allPermissions;


    // All associations here are lazy and cascade nothing, so the object, role and permissions must
    // already be persisted before this link is saved.
    @ManyToOne(cascade = {}, fetch = FetchType.LAZY, targetEntity = ACObjectImpl.class)
    @JoinColumn(name = "OBJECT_ID")
    private ACObject securedObject;

    @ManyToOne(cascade = {}, fetch = FetchType.LAZY, targetEntity = ACRoleImpl.class)
    @JoinColumn(name = "ROLE_ID")
    private ACRole role;

    // First of six fixed permission slots, each with its own nullable foreign key column; any slot
    // may be empty, and emptied slots are not compacted.
    @ManyToOne(cascade = {}, fetch = FetchType.LAZY, targetEntity = ACPermissionImpl.class)
    @JoinColumn(name = "PERM_ID")
    private ACPermission permission1;

    @ManyToOne(cascade = {}, fetch = FetchType.LAZY, targetEntity = ACPermissionImpl.class)
    @JoinColumn(name = "PERM_ID2")
    private ACPermission permission2;

    @ManyToOne(cascade = {}, fetch = FetchType.LAZY, targetEntity = ACPermissionImpl.class)
    @JoinColumn(name = "PERM_ID3")
    private ACPermission permission3;

    @ManyToOne(cascade = {}, fetch = FetchType.LAZY, targetEntity = ACPermissionImpl.class)
    @JoinColumn(name = "PERM_ID4")
    private ACPermission permission4;

    @ManyToOne(cascade = {}, fetch = FetchType.LAZY, targetEntity = ACPermissionImpl.class)
    @JoinColumn(name = "PERM_ID5")
    private ACPermission permission5;

    @ManyToOne(cascade = {}, fetch = FetchType.LAZY, targetEntity = ACPermissionImpl.class)
    @JoinColumn(name = "PERM_ID6")
    private ACPermission permission6;

    /**
     * Id to uniquely identify this object.
     * @return
     */

    public String getId() {
        return id;
    }

    public void setId(String roleId) {
        this.id =  roleId;
    }

    /**
     * If the permissions refer to all permissions in the system.
     * <p>
     *     If @return is false, check the permissions referred from this object.
     * </p>
     * @return
     */

    public boolean isAllPermissions() {
        return allPermissions;
    }


    public void setAllPermissions(boolean allPermissions) {
        this.allPermissions = allPermissions;
    }

    /**
     * Role to which the permission in this object
     * are applied.
     * @return
     */
    public ACRole getRole() {
        return role;
    }

    public void setRole(ACRole role) {
        this.role = role;
    }

    /**
     * Secured object in which the
     * permissions are referred.
     * @return
     */

    public ACObject getSecuredObject() {
        return securedObject;
    }

    public void setSecuredObject(ACObject securedObject) {
        this.securedObject = securedObject;
    }

    /**
     * ids of all the supported permissions.
     * @return
     */

    public String[] getAllPermissionIDs() {
        // Walks slots 1 to 6 in order and skips empty ones. For example, with slots 1 and 3 filled
        // and the rest null, the result has length 2, in slot order. The allPermissions flag is
        // not reflected here.
        List<String> perms =  new ArrayList<String>();
        if(permission1 !=null){
            perms.add(permission1.getId());
        }
        if(permission2 !=null){
            perms.add(permission2.getId());
        }
        if(permission3 !=null){
            perms.add(permission3.getId());
        }
        if(permission4 !=null){
            perms.add(permission4.getId());
        }
        if(permission5 !=null){
            perms.add(permission5.getId());
        }
        if(permission6 !=null){
            perms.add(permission6.getId());
        }
        return perms.toArray(new String [perms.size()]);       
    }

    /**
     * Remove the permission.
     *
     * @param permission_id
     */
    public void removePermission(String permission_id) {
        // Clears only the first slot whose permission id equals the argument, so a permission
        // stored in two slots needs two calls. A null argument never matches and ends in the
        // exception below, as does an id held in no slot.
        if(permission1 !=null && permission1.getId().equals(permission_id)){
            permission1 =null;
            return;
        }
        if(permission2 !=null && permission2.getId().equals(permission_id)){
            permission2 =null;
            return;
        }
        if(permission3 !=null && permission3.getId().equals(permission_id)){
            permission3 =null;
            return;
        }
        if(permission4 !=null && permission4.getId().equals(permission_id)){
            permission4 =null;
            return;
        }
        if(permission5 !=null && permission5.getId().equals(permission_id)){
            permission5 =null;
            return;
        }
        if(permission6 !=null && permission6.getId().equals(permission_id)){
            permission6 =null;
            return;
        }
        // Reached when no slot matched; the unchecked exception leaves all slots unchanged.
        throw new RuntimeException("Permission not found:" +permission_id);
    }

    /**
     * Add a permission.
     *
     * @param permission
     */

    public void addPermission(ACPermission permission) {
        // Fills the lowest empty slot, so a slot freed by removePermission is reused first. There
        // is no duplicate check: adding the same permission twice occupies two slots.
        if(permission1 ==null){
             permission1 =  permission;
             return;
        }
        if(permission2==null){
             permission2=  permission;
             return;
        }
        if(permission3==null){
             permission3=  permission;
             return;
        }

        if(permission4==null){
             permission4=  permission;
             return;
        }

        if(permission5==null){
             permission5=  permission;
             return;
        }
        if(permission6==null){
             permission6=  permission;
             return;
        }
        // All six slots were taken; the state is left unchanged.
        throw new RuntimeException("No open slots available");
    }

    // Hashes only the id, so an unsaved link with a null id hashes to 0, and its hash changes once
    // the id is generated.
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
        return result;
    }

    // Two links are equal only when both have non-null, equal ids, so an unsaved link equals
    // nothing but itself. Any ACPermissionACRoleRef implementation can compare equal.
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof ACPermissionACRoleRef)) {
            return false;
        }

        final ACPermissionACRoleRef other = (ACPermissionACRoleRef) obj;

        if ((getId() != null) && (other.getId() != null)) {
            return getId().equals(other.getId());
        } else {
            return false;
        }
    }


}
