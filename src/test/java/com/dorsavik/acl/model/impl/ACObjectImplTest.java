/*
 * Builds one object, one role, two permissions and one grant record by hand, then revokes a
 * permission through the object and scans every record the object still holds.
 */
package com.dorsavik.acl.model.impl;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.dorsavik.acl.model.ACPermissionACRoleRef;

public class ACObjectImplTest {

    /** A permission granted twice to a role (both grants in one record) is gone after one revoke. */
    @Test
    public void revokeRemovesEveryGrantOfThePermission() {
        ACRoleImpl role = new ACRoleImpl();
        role.setId("role1");
        ACPermissionImpl view = new ACPermissionImpl();
        view.setId("perm1");
        ACPermissionImpl edit = new ACPermissionImpl();
        edit.setId("perm2");

        ACObjectImpl obj = new ACObjectImpl();
        ACPermissionACRoleRefImpl ref = new ACPermissionACRoleRefImpl();
        ref.setId("ref1");
        ref.setRole(role);
        ref.setSecuredObject(obj);
        ref.addPermission(view);
        ref.addPermission(edit);
        // view goes in again after edit, so the one record may name perm1 twice with another
        // permission between.
        ref.addPermission(view);
        obj.getRolesAllowed().add(ref);

        obj.removePermission("role1", "perm1");

        // The loop asserts on each id of each remaining record, so the test also passes if the
        // revoke drops the whole record.
        for (ACPermissionACRoleRef r : obj.getRolesAllowed()) {
            for (String permId : r.getAllPermissionIDs()) {
                assertTrue("perm1 still granted", !"perm1".equals(permId));
            }
        }
    }
}
