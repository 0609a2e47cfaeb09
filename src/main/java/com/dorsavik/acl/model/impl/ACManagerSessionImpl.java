package com.dorsavik.acl.model.impl;

import com.melnenix.service.cube.cache.PermissionCacheImpl;
import com.melnenix.service.cube.cache.PermissionCacheService;
import com.dorsavik.acl.model.ACClass;
import com.dorsavik.acl.model.ACCompany;
import com.dorsavik.acl.model.ACManagerSession;
import com.dorsavik.acl.model.ACObject;
import com.dorsavik.acl.model.ACPermission;
import com.dorsavik.acl.model.ACPermissionACRoleRef;
import com.dorsavik.acl.model.ACRole;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.model.GlobalPermissions;
import com.dorsavik.acl.model.Group;
import com.dorsavik.acl.util.ACUtil;
import com.dorsavik.dao.BaseDao;
import com.dorsavik.dao.impl.GenericEntityManagerDao;
import com.dorsavik.expensemap.framework.collection.CollectionOperations;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;

import org.apache.commons.collections.Closure;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Transactions default to read-only for the whole bean; each method that writes overrides this
 * with Propagation.REQUIRED.
 */
@Repository("acManagerSession")
@Transactional(readOnly = true)
public class ACManagerSessionImpl implements ACManagerSession {

    private static ClassLogger LOGGER = ClassLogger.getInstance(ACManagerSessionImpl.class);
    /**
     * Static, so the name-to-id entries are shared by every instance of this bean; the shown code
     * only ever adds entries and never evicts them.
     */
    private static Map<String, String> AC_PERM_NAME_ID_CACHE = Collections.synchronizedMap(new HashMap<String, String>());
    /**
     * Same scheme for class names: the id is cached, and each lookup then uses em.find against the
     * current persistence context.
     */
    private static Map<String, String> AC_CLASS_NAME_ID_CACHE = Collections.synchronizedMap(new HashMap<String, String>());
    @PersistenceContext
    private EntityManager em;

    /**
     * This method is used to create an instance of ACObject and store it in DB through spend
     * 
     * @param className
     *            class name to which the ACObject will be associated
     * @param name
     *            name of new ACObject
     * @return ACObject created ACObject
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public ACObject createAcObject(String className, String name) {
        ACObject acObject = new ACObjectImpl();
        acObject.setName(name);
        ACClass c = getACClassByName(className);
        if (c == null) {
            throw new RuntimeException("Unable to create ACObject object as corresponding ACObject "
                    + ACObject.class.getName() + " doesn't exist");
        }
        acObject.setObjectClass(c);
        em.persist(acObject);
        // Flushed so the insert is written and the new object's id is set before it is returned.
        em.flush();
        return acObject;
    }

    /**
     * This method is used to get one of the ACObjects present in DB based on the id
     * 
     * @param id
     *            id of ACObject which is to be returned
     * @return ACObject
     */
    public ACObject getAcObjectById(String id) {
        return em.find(ACObjectImpl.class, id);
    }

    /**
     * This method will return Company present in company table based on Id i.e primary key
     * 
     * @param id
     *            id of company object which is to be returned
     * @return ACCompany
     */
    public ACCompany getCompanyById(String id) {
        return em.find(ACCompanyImpl.class, id);
    }

    /**
     * This method will return Company present in company table based on its name
     * 
     * @param name
     *            name of company object which is to be returned
     * @return ACCompany
     */
    public ACCompany getCompanyByName(final String name) {
        try {
            return (ACCompany) em.createNamedQuery("ACCompany.byName").setParameter(1, name).getSingleResult();
        } catch (NoResultException ignore) {
            return null;
        }
    }

    /**
     * This method will return Company present in company table based on its uuid
     * 
     * @param uuid
     *            uuid of the company object which is to be returned
     * @return ACCompany
     */
    public ACCompany getCompanyByUUID(final String uuid) {
        try {
            return (ACCompany) em.createNamedQuery("ACCompany.byUuid").setParameter(1, uuid).getSingleResult();
        } catch (NoResultException ignore) {
            return null;
        }
    }

    /**
     * This method will return role present in Role table based on its uuid
     * 
     * @param uuid
     *            uuid of the role object which is to be returned
     * @return ACRole
     */
    public ACRole getRoleByUUID(final String uuid) {
        try {
            return (ACRole) em.createNamedQuery("ACRole.byUuid").setParameter(1, uuid).getSingleResult();
        } catch (NoResultException ignore) {
            return null;
        }
    }

    /**
     * This method will return all Company present in company table
     * 
     * @return Collection of ACCompanys
     */
    public List<ACCompany> getAllCompanies() {
        return (List<ACCompany>) em.createNamedQuery("ACCompany.selectAll").getResultList();
    }

    /**
     * This method will save the Company
     * 
     * @param company
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public ACCompany saveCompany(ACCompany company) {
        ACCompany result = company;
        // A null id means the company is new and gets persisted. Otherwise merge returns a managed
        // copy, and that copy, not the argument, is returned.
        if (company.getId() == null) {
            em.persist(company);
        } else {
            result = em.merge(company);
        }
        em.flush();
        return result;
    }

    @Transactional(propagation = Propagation.REQUIRED)
    public ACRole saveRole(ACRole role) {
        ACRole result = role;
        // Same rule as saveCompany: the caller must use the returned role, which is the managed
        // instance after a merge.
        if (role.getId() == null) {
            em.persist(role);
        } else {
            result = em.merge(role);
        }
        em.flush();
        return result;
    }

    /**
     * This method will delete the Company if there no user associated with ACCompany
     * 
     * @param company
     *            company which is to be deleted
     * @return true on success
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public boolean deleteCompany(ACCompany company) {
        // A company is deleted only if no user and no data set still refers to it. Otherwise
        // nothing is removed and false is returned.
        int count = ((Number) em.createQuery("select count(*) from ACUserImpl u where u.company = ?1")
                .setParameter(1, company).getSingleResult()).intValue();
        // no company delete shall happen while a dataset is associated with it
        int datasetCount = ((Number) em.createQuery("select count(*) from DataSetImpl u where u.acCompany = ?1")
                .setParameter(1, company).getSingleResult()).intValue();
        if (count == 0 && datasetCount == 0) {
            em.remove(company);
            em.flush();
            return true;
        }

        return false;
    }

    /**
     * This method will return user present in user table based on Id i.e primary key
     * 
     * @param id
     *            id of the user which is to be returned
     * @return ACUser
     */
    public ACUser getUserById(String id) {
        return em.find(ACUserImpl.class, id);
    }

    /**
     * This method will return user present in user table based on its name
     * 
     * @param name
     *            name of the user which is to be returned
     * @return ACUser
     */
    public ACUser getUserByName(String name) {
        try {
            return (ACUser) em.createNamedQuery("ACUser.byName").setParameter(1, name).getSingleResult();
        } catch (NoResultException ignore) {
            return null;
        }
    }

    /**
     * This method will return users present in user table whose user name ends with the given name
     * 
     * @param name
     *            end of the user name
     * @return List of ACUser
     */
    public List<ACUser> getUserByUserName(String name) {
        try {
            // Suffix match: "smith" becomes "%smith" and matches names such as "jsmith".
            return em.createNamedQuery("ACUser.byUserNameLike").setParameter(1, "%" + name).getResultList();
        } catch (NoResultException ignore) {
            return null;
        }
    }

    /**
     * This method will return users present in user table based on e-mail
     * 
     * @param email
     *            e-mail of the users which are to be returned
     * @return List of ACUser
     */
    public List<ACUser> getUsersByEmail(String email) {
        try {
            return em.createNamedQuery("ACUser.byEmail").setParameter(1, email).getResultList();
        } catch (NoResultException ignore) {
            return null;
        }
    }

    /**
     * This method will return user present in user table based on SSO ID
     * 
     * @param ssoId
     *            id which is to be returned
     * @return ACUser
     */
    public ACUser getUserBySSOId(String ssoId) {
        try {
            return (ACUser) em.createNamedQuery("ACUser.bySsoId").setParameter(1, ssoId).getSingleResult();
        } catch (NoResultException ignore) {
            return null;
        }
    }

    /**
     * This method will return role present in role table based on Id i.e primary key
     * 
     * @param id
     *            id which is to be returned
     * @return ACRole ACRole which is to be returned
     */
    public ACRole getRoleById(String id) {
        return em.find(ACRoleImpl.class, id);
    }

    /**
     * This method will return role present in role table based on role name
     * 
     * @param name
     *            name of the role which is to be returned
     * @return ACRole ACRole which is to be returned
     */
    public ACRole getRoleByName(String name) {
        try {
            return (ACRole) em.createNamedQuery("ACRole.byName").setParameter(1, name).getSingleResult();
        } catch (NoResultException ignore) {
            return null;
        }
    }

    /**
     * Checks if the user is a RootUser
     * 
     * @param userId id of the user
     * @return boolean result
     */
    public boolean isRootUser(String userId) {
        // Unlike the other lookups, an unknown id raises IllegalArgumentException instead of
        // returning false.
        ACUser user = em.find(ACUserImpl.class, userId);
        if (user != null) {
            return user.isRootUser();
        }
        throw new IllegalArgumentException("No matching user found with id " + userId);
    }

    /**
     * Returns the application object that is used for global
     * permissions.
     * 
     * @return ACObject
     */
    public ACObject getApplicationObject() {
        try {
            ACClass globalClass = (ACClass) em.createNamedQuery("ACClass.byName").setParameter(1, "GLOBAL")
                    .getSingleResult();
            // A GLOBAL class with no objects is treated as an error, just like a missing GLOBAL
            // class.
            if (CollectionOperations.isEmpty(globalClass.getObjAcObjects())) {
                throw new RuntimeException("Failed to get the global object: There is no global object stored in the DB");
            }
            // Returns the first object of the GLOBAL class. ensureACLMeta creates exactly one such
            // object, named "GLOBAL".
            ACObject o = globalClass.getObjAcObjects().iterator().next();
            return o;
        } catch (NoResultException e) {
            throw new RuntimeException("Failed to get the global object", e);
        }
    }

    /**
     * Ensures if the AC meta data is available in DB that is required by the client application.
     * 
     * @param className            name of the class which will be checked for
     * @param permissionsAvailable String array of permissions which the particular class will check for
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public void ensureACLMeta(String className, String[] permissionsAvailable) {
        ACClass acClass = getACClassByName(className);
        // A missing class is created on demand. Calling this repeatedly with the same arguments
        // adds nothing new.
        if (acClass == null) {
            acClass = new ACClassImpl();
            acClass.setName(className);
            em.persist(acClass);
            // The id is cached before createAcObject runs, so its getACClassByName call finds this
            // just-persisted class through em.find instead of the named query.
            AC_CLASS_NAME_ID_CACHE.put(acClass.getName(), acClass.getId());
            // Only the GLOBAL class gets an object created here. getApplicationObject later
            // returns that object.
            if ("GLOBAL".equals(className)) {
                createAcObject(className, className);
            }
            em.flush();
        }
        for (int index = 0; index < permissionsAvailable.length; index++) {
            String permName = permissionsAvailable[index];
            ACPermission perm = getACPermissionByName(permName);
            if (perm == null) {
                // Create one and attach to the class
                perm = new ACPermissionImpl();
                perm.setName(permName);
                em.persist(perm);
                // Flushed before caching so the cache holds the id of a row that has been written.
                em.flush();
                AC_PERM_NAME_ID_CACHE.put(permName, perm.getId());
            }
            // map permission to class and vice-versa
            if (!acClass.getPermissions().contains(perm)) {
                acClass.getPermissions().add(perm);
                perm.getClasses().add(acClass);
            }
        }
    }

    /**
     * Gets the AC class for the class name passed in.
     * 
     * @param className
     * @return ACClass, or null if no class with that name is registered
     */
    public ACClass getACClassByName(String className) {
        if (AC_CLASS_NAME_ID_CACHE.get(className) != null) {
            return em.find(ACClassImpl.class, AC_CLASS_NAME_ID_CACHE.get(className));
        }
        try {
            ACClass acClass = (ACClass) em.createNamedQuery("ACClass.byName").setParameter(1, className)
                    .getSingleResult();
            // Caches only hits. A missing name is queried again on every call until it exists.
            AC_CLASS_NAME_ID_CACHE.put(className, acClass.getId());
            return acClass;
        } catch (NoResultException nre) {
            return null;
        }
    }

    /**
     * Returns the AC permission for the given permission.
     * 
     * @param permName permission name
     * @return ACPermission
     */
    public ACPermission getACPermissionByName(String permName) {
        // Served by em.find on the cached id, which may be resolved from the persistence context
        // without a query.
        if (AC_PERM_NAME_ID_CACHE.get(permName) != null) {
            return em.find(ACPermissionImpl.class, AC_PERM_NAME_ID_CACHE.get(permName));
        }
        try {
            ACPermission acPermission = (ACPermission) em.createNamedQuery("ACPermission.byName")
                    .setParameter(1, permName).getSingleResult();
            AC_PERM_NAME_ID_CACHE.put(permName, acPermission.getId());
            return acPermission;
        } catch (NoResultException nre) {
            return null;
        }
    }

    /**
     * Returns the AC permission for the given permission id.
     * 
     */
    public ACPermission getACPermissionById(String permId) {
        return em.find(ACPermissionImpl.class, permId);

    }

    /**
     * Checks whether the given role object has permission
     * 
     * @param role           role object to be checked
     * @param permissionName permission name
     * @param acObject       AC object for which the role checks permission
     * @return true if it has permission
     */
    public boolean hasPermission(ACRole role, String permissionName, ACObject acObject) {
        // A super role is granted access without any database lookup.
        if (role.isSuperRole()) {
            return true;
        }

        BaseDao<ACPermissionACRoleRef> refPermRoleDao = new GenericEntityManagerDao<ACPermissionACRoleRef>(
                ACPermissionACRoleRefImpl.class, em);
        List<ACPermissionACRoleRef> refPermRoles = refPermRoleDao.executeQuery("ACPermissionACRoleRef.byObjectAndRole",
                acObject.getId(), role.getId());

        // Only the static cache is consulted here; if the name has not been cached yet, permId is
        // null and no per-permission id can match. In that case only a super role or an
        // all-permissions reference grants access.
        String permId = AC_PERM_NAME_ID_CACHE.get(permissionName);
        for (ACPermissionACRoleRef permRole : refPermRoles) {
            if (permRole.isAllPermissions()) {
                return true;
            } else {
                // Compares ids as strings, so permId must be the id of the named permission and
                // not its name.
                for (String rolePermId : permRole.getAllPermissionIDs()) {
                    if (rolePermId.equals(permId)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Permission manager method.
     * 
     * @param user      an user object against the permission need to be checked
     * @param acObject  object for which permission check is done
     * @param all       boolean to indicate and/or operator check
     * @param permNames permissions to be checked
     * @return true if given user has the permission on this object.
     */
    public boolean checkPermission(ACUser user, ACObject acObject, final boolean all, final String... permNames) {
        // Super users and members of the 'root' role or the configured admin role pass before any
        // permission names are resolved. Unknown names therefore do not raise an error for them.
        if (user.isSuperUser()) {
            return true;
        } else {
            // The admin role name is concatenated into the JPQL text rather than bound as a
            // parameter.
            final String rootRoleQuery = "select 1 from ACUserImpl u join u.roles r where u = ?1 and (r.name = 'root' or r.name = '"
                    + ExpenseMapAppProperties.getAdminRole() + "') ";
            if (em.createQuery(rootRoleQuery).setParameter(1, user).getResultList().size() > 0) {
                return true;
            }
        }

        // Keeps one entry per requested name, so a name passed twice appears twice in this list.
        List<String> permIds = new ArrayList<String>(permNames.length);
        for (final String permName : permNames) {
            String permId = AC_PERM_NAME_ID_CACHE.get(permName);
            // A cache miss falls back to the name lookup, which also fills the cache. A name not
            // found in the database aborts the whole check with IllegalArgumentException, even
            // when all is false.
            if (permId == null) {
                ACPermission permission = getACPermissionByName(permName);
                if (permission == null) {
                    throw new IllegalArgumentException("Unexpected input: permission name is not valid : " + permName);
                }
                permId = permission.getId();
            }
            permIds.add(permId);
        }

        if (all) {
            List<ACPermissionACRoleRef> refPermRoles = em
                    .createNamedQuery("ACPermissionACRoleRef.byObjectAndRoleAndPerm").setParameter(1, acObject)
                    .setParameter(2, user).setParameter(3, permIds).getResultList();
            // Distinct ids found so far. The check passes once this set is as large as permIds.
            // For example, with permIds [a, b] and references listing a and then b, it passes
            // after b.
            Set<String> permsFound = new HashSet<String>();
            for (ACPermissionACRoleRef permRole : refPermRoles) {
                // One all-permissions reference for the user's roles on this object satisfies
                // every requested permission at once.
                if (permRole.isAllPermissions()) {
                    return true;
                } else {
                    for (String permId : permRole.getAllPermissionIDs()) {
                        if (permIds.contains(permId)) {
                            permsFound.add(permId);
                            if (permIds.size() == permsFound.size()) {
                                return true;
                            }
                        }
                    }
                }
            }
        } else {
            // For the "any" mode, a single matching reference counted by the query is enough.
            int permCount = ((Number) em.createNamedQuery("ACPermissionACRoleRef.count.byObjectAndRoleAndPerm")
                    .setParameter(1, acObject).setParameter(2, user).setParameter(3, permIds).getSingleResult())
                    .intValue();
            if (permCount > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Get all users having permission on given object
     * 
     * @param acObject    an object for permission needs to be checked.
     * @param permName    name of the permission
     * @return set of users
     */
    public Set<ACUser> getUsersHavingPermissions(ACObject acObject, final String permName) {
        // Resolves the name to a single id. A missing or duplicated name makes getSingleResult
        // throw.
        String permId = (String) em.createNamedQuery("ACPermission.selectIdsByName")
                .setParameter(1, Arrays.asList(permName)).getSingleResult();

        Set<ACUser> users = new HashSet<ACUser>();

        /* check the root role users */
        final String rootRoleQuery = "select u from ACUserImpl u join u.roles r where (r.name = 'root' or r.name = '"
                + ExpenseMapAppProperties.getAdminRole() + "') ";
        // Root and admin role members are included without checking any reference on the object.
        users.addAll(em.createQuery(rootRoleQuery).getResultList());

        /* check all else */
        final String query = "select distinct u from ACUserImpl u join u.roles r join r.objectsAllowed pr "
                + "where pr.securedObject = ?1 and ( pr.allPermissions = true or pr.permission1.id = ?2 or pr.permission2.id = ?2 "
                + "or pr.permission3.id = ?2 "
                + "      or pr.permission4.id = ?2 or pr.permission5.id = ?2 or pr.permission6.id = ?2 )";
        // Collecting into a HashSet merges users returned by both queries.
        users.addAll(em.createQuery(query).setParameter(1, acObject).setParameter(2, permId).getResultList());
        return users;
    }

    /**
     * Application permissions (i.e. the GLOBAL object) can be added here
     * - this is what enables access to the application.
     * 
     * @param role the role to be added on this AC.
     * @param permissions the permissions to be added
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public void addApplicationPermission(ACRole role, GlobalPermissions... permissions) {
        ACObject global = getApplicationObject();
        for (GlobalPermissions perm : permissions) {
            // Checking first prevents a second grant when the role already holds the permission,
            // including through all permissions.
            if (!hasPermission(role, perm.name(), global)) {
                // The permission id comes from the static cache. It is filled when ensureACLMeta
                // or getACPermissionByName has seen this GlobalPermissions name.
                addPermission(global, role.getId(), AC_PERM_NAME_ID_CACHE.get(perm.name()));
            }
        }
    }

    /**
     * Adds a permission.  Use for existing objects if you don't
     * already have the permission entity object/want to avoid the lookup in the database.
     * 
     * @param obj
     * @param roleId
     * @param permId
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public void addPermission(ACObject obj, String roleId, String permId) {
        // The role's users' caches are cleared after the change so later checks do not use stale
        // grants.
        obj.addPermission(roleId, permId);
        clearCacheForRole(roleId);
    }

    /**
     * Removes a permission - analogous of addPermission(ACObject obj, String roleId, String permId);
     * 
     * @param obj
     * @param roleId
     * @param permId
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public void removePermission(ACObject obj, String roleId, String permId) {
        obj.removePermission(roleId, permId);
        clearCacheForRole(roleId);
    }

    /**
     * Every user currently in the role loses their cached permissions, because a change to the
     * role affects all of them.
     */
    private void clearCacheForRole(String roleId) {
        Set<ACUser> acUsers = getRoleById(roleId).getUsers();
        PermissionCacheService cacheService = PermissionCacheImpl.getInstance();
        for (ACUser acUser : acUsers) {
            cacheService.clearUserCache(acUser);
        }
    }

    private void clearCacheForUser(ACUser user) {
        PermissionCacheImpl.getInstance().clearUserCache(user);
    }

    /**
     * Add a role object to the object, with all permissions
     * 
     * @param acRole ACRole object
     * @param grant  boolean to indicate add or remove permissions
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public void setHasAllPermissions(ACRole acRole, ACObject acObject, boolean grant) {
        // remove all the existing permission
        Iterator<ACPermissionACRoleRef> iter = acObject.getRolesAllowed().iterator();
        while (iter.hasNext()) {
            ACPermissionACRoleRef permRole = iter.next();
            if (permRole.getRole().equals(acRole)) {
                iter.remove();
            }
        }
        // need to clear the cache
        clearCacheForRole(acRole.getId());
        // With grant false, the method only removes references, which leaves the role with no
        // access to the object.
        if (grant) {
            ACPermissionACRoleRef permRoleRef = new ACPermissionACRoleRefImpl();
            permRoleRef.setSecuredObject(acObject);
            permRoleRef.setRole(acRole);
            permRoleRef.setAllPermissions(grant);
            acObject.getRolesAllowed().add(permRoleRef);
        }
    }

    /**
     * Adds a user to a role.
     * 
     * @param userId
     * @param roleId
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public void assignRole(String userId, String roleId) {
        ACUser user = em.find(ACUserImpl.class, userId);
        if (user == null) {
            throw new IllegalArgumentException("Failed to find ACUser with primary key " + userId);
        }
        ACRole role = em.find(ACRoleImpl.class, roleId);
        if (role == null) {
            throw new IllegalArgumentException("Failed to find ACRole with primary key " + roleId);
        }
        // Assigning a role the user already has only logs. The cache is cleared only when
        // membership actually changes.
        if (!role.hasUser(user)) {
            role.addUser(user);
            clearCacheForUser(user);
            LOGGER.info("Adding user [" + user.getName() + "] to Role [" + role.getName() + "]");
        } else {
            LOGGER.info("user [" + user.getName() + "] already connected to Role [" + role.getName() + "]");
        }
    }

    /**
     * Removes a user from a role.
     * 
     * @param userId
     * @param roleId
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public void revokeRole(String userId, String roleId) {
        ACUser user = em.find(ACUserImpl.class, userId);
        if (user == null) {
            throw new IllegalArgumentException("Failed to find ACUser with primary key " + userId);
        }
        // Only the first role with a matching id is removed. The loop exits right after
        // removeUser, which may change user.getRoles() while it is being iterated. An unknown
        // roleId does nothing.
        for (ACRole role : user.getRoles()) {
            if (role.getId().equals(roleId)) {
                LOGGER.info("before revoke user-role count: " + user.getRoles().size() + ", has role " + role.getName()
                        + " ?" + role.hasUser(user));
                role.removeUser(user);
                LOGGER.info("after revoke user-role count: " + user.getRoles().size() + ", has role " + role.getName()
                        + " ?" + role.hasUser(user));
                clearCacheForUser(user);
                break;
            }
        }
    }

    /**
     * Returns a list of role, optionally constraining by the search string.
     * 
     * @param searchStr        none or null for no constraints
     * @param includeSelfRoles include self roles or not
     * @return List<ACRole> List of ACRole
     */
    public List<ACRole> getACRoles(String searchStr, boolean includeSelfRoles) {
        List<ACRole> roles = null;
        if (StringUtils.isBlank(searchStr)) {
            roles = (List<ACRole>) em.createNamedQuery("ACRole.selectAll").getResultList();
        } else {
            // Substring match on both sides. Self roles are then removed in memory, after the
            // query has run.
            roles = (List<ACRole>) em.createNamedQuery("ACRole.byNameLike").setParameter(1, "%" + searchStr + "%")
                    .getResultList();
        }
        Iterator<ACRole> roleIter = roles.iterator();
        while (roleIter.hasNext()) {
            ACRole role = roleIter.next();
            if (role.isSelfRole() && !includeSelfRoles) {
                roleIter.remove();
            }
        }

        return roles;
    }

    /**
     * Returns a list of ACUser, optionally constraining by the search string.
     * 
     * @param searchStr none or null for no constraints
     * @return List<ACUser> List of ACUser
     */
    public List<ACUser> getACUsers(String searchStr) {
        if (StringUtils.isBlank(searchStr)) {
            return (List<ACUser>) em.createNamedQuery("ACUser.selectAll").getResultList();
        }
        return (List<ACUser>) em.createNamedQuery("ACUser.byNameLike").setParameter(1, "%" + searchStr + "%")
                .setParameter(2, "%" + searchStr + "%").getResultList();
    }

    /**
     * Returns a list of ACUser, optionally constraining by the search string (trimmed).
     * 
     * @param searchStr                  none, null or "*" for no constraints
     * @param includeStatusEnableDisable to check the status
     * @return List<ACUser> List of ACUser
     */
    public List<ACUser> getACUsers(String searchStr, Boolean includeStatusEnableDisable) {
        // Blank input or "*" means no name filter. Then true returns every user, and false queries
        // by status with false as the bound value.
        if (StringUtils.isBlank(searchStr) || searchStr.trim().equals("*")) {
            if (includeStatusEnableDisable) {
                return (List<ACUser>) em.createNamedQuery("ACUser.selectAll").getResultList();
            }
            return (List<ACUser>) em.createNamedQuery("ACUser.byStatusEnableOrDisable")
                    .setParameter(1, includeStatusEnableDisable).getResultList();
        }
        // The search text is rewritten by ACUtil before the same value is bound to both name
        // parameters.
        String searchName = ACUtil.createSearchString(searchStr);
        return (List<ACUser>) em
                .createNamedQuery("ACUser.areStatusEnabledOrDisableAndbyNameLike")
                .setParameter(1, "%" + searchName.trim() + "%")
                .setParameter(2, "%" + searchName.trim() + "%")
                .setParameter(3, includeStatusEnableDisable).getResultList();
    }

    /**
     * Deletes a user, removing its role associations first.
     * 
     * @param user
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public void deleteUser(ACUser user) {
        // Each role link is removed from both sides before the user is removed, so no role keeps
        // pointing at the deleted user.
        Iterator<ACRole> userRoleIter = user.getRoles().iterator();
        while (userRoleIter.hasNext()) {
            ACRole role = userRoleIter.next();
            role.getUsers().remove(user);
            userRoleIter.remove();
        }
        /* remove the cache */
        clearCacheForUser(user);
        em.remove(user);
    }

    /**
     * Deletes a role, removing its user associations first.
     * 
     * @param role
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public void deleteRole(ACRole role) {
        // Each user link is removed on both sides, and each affected user's cache is cleared
        // before the role goes away.
        Iterator<ACUser> roleUserIter = role.getUsers().iterator();
        while (roleUserIter.hasNext()) {
            ACUser user = roleUserIter.next();
            user.getRoles().remove(role);
            roleUserIter.remove();

            /* remove the cache */
            clearCacheForUser(user);
        }
        em.remove(role);
        em.flush();
    }

    /**
     * 
     * @param roleName
     * @param description
     * @return newly created role instance
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public ACRole createRole(String roleName, String description) {
        ACRole role = new ACRoleImpl();
        role.setName(roleName);
        role.setDescription(description);
        em.persist(role);
        em.flush();
        return role;
    }

    /**
     * Ensures the user. Must pass in roles (can be null) to assign to
     * the user if they do not exist.
     * 
     * @param userName
     * @return ACUser
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public ACUser ensureUser(String userName, String userDisplayName, String[] userRoles) {
        ACUser user = null;
        try {
            // A missing user is expected here; NoResultException only means a new user will be
            // created below.
            user = (ACUser) em.createNamedQuery("ACUser.byName").setParameter(1, userName).getSingleResult();
        } catch (NoResultException nre) {
            LOGGER.info("User with name " + userName + " does not exist in spend. This user will be created.");
        }
        if (user == null) {
            user = new ACUserImpl();
            user.setName(userName);
            user.setDisplayName(userDisplayName);
            user.setUserState(new ACUserStateImpl());

            // Every new user gets a personal role named after them. For example, "jdoe" gets
            // "jdoe.self".
            ACRole selfRole = createRole(user.getName() + ".self", "Auto-generated self role");
            user.setSelfRole(selfRole);
            selfRole.addUser(user);

            em.persist(user);
        } else {
            // An existing user only has the display name refreshed; roles are handled below.
            user.setDisplayName(userDisplayName);
        }

        // A null role array leaves the user's roles untouched. An empty array revokes every role
        // except the self role.
        if (userRoles != null) {
            Set<ACRole> rolesToAssign = new LinkedHashSet<ACRole>();
            for (String role : userRoles) {
                try {
                    ACRole acRole = (ACRole) em.createNamedQuery("ACRole.byName").setParameter(1, role)
                            .getSingleResult();
                    // Unknown role names are skipped, so the user ends up with only the roles that
                    // exist.
                    rolesToAssign.add(acRole);
                } catch (NoResultException nre) {
                    LOGGER.info("User with name " + userName + " does not exist in spend. This user will be created.");
                }
            }

            // Iterates over a copy because removeUser may change user.getRoles() during the pass.
            Set<ACRole> currentRoles = new LinkedHashSet<ACRole>(user.getRoles());
            Closure revokeRole = new RevokeRole(user, rolesToAssign);
            // Revoke runs before assign, so the final membership equals the requested roles plus
            // the self role.
            CollectionUtils.forAllDo(currentRoles, revokeRole);

            Closure assignRole = new AssignRole(user);
            CollectionUtils.forAllDo(rolesToAssign, assignRole);
            clearCacheForUser(user);
        }

        em.flush();

        return user;
    }

    /**
     * Persist the user whether its an existing user or new user
     * 
     * @param user
     * @return ACUser
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public ACUser saveUser(ACUser user) {
        ACUser checkUser = null;
        try {
            checkUser = (ACUser) em.createNamedQuery("ACUser.byName").setParameter(1, user.getName()).getSingleResult();
        } catch (NoResultException nre) {
            LOGGER.info("User with name " + user.getName() + " does not exist in spend. This user will be created.");
        }
        if (checkUser == null) {

            // Same self-role rule as ensureUser, applied when no user with this name exists yet.
            ACRole selfRole = createRole(user.getName() + ".self", "Auto-generated self role");
            user.setSelfRole(selfRole);
            selfRole.addUser(user);

            em.persist(user);
        } else {
            // An existing name leads to a merge, and the managed copy is returned instead of the
            // argument.
            user = em.merge(user);
        }
        em.flush();

        return user;
    }

    /**
     * Removes the user from a role unless the role is the user's self role or is among the
     * expected roles.
     */
    private static class RevokeRole implements Closure {

        private Set<ACRole> expectedUserRoles;
        private ACUser user;

        public RevokeRole(ACUser user, Set<ACRole> roles) {
            this.user = user;
            this.expectedUserRoles = roles;
        }

        /*
         * (non-Javadoc)
         * 
         * @see org.apache.commons.collections.Closure#execute(java.lang.Object)
         */
        public final void execute(final Object input) {
            ACRole role = (ACRole) input;
            // Self roles are never revoked here, even when the caller's role set leaves them out.
            if (!role.isSelfRole() && !expectedUserRoles.contains(role)) {
                LOGGER.info("Removing role " + role.getName() + " for user " + user.getName());
                role.removeUser(user);
            }

        }

    }

    /**
     * Adds the user to each given role and logs every assignment, including roles the user already
     * holds.
     */
    private static class AssignRole implements Closure {

        private ACUser user;

        public AssignRole(ACUser user) {
            this.user = user;
        }

        /*
         * (non-Javadoc)
         * 
         * @see org.apache.commons.collections.Closure#execute(java.lang.Object)
         */
        public final void execute(final Object input) {
            ACRole role = (ACRole) input;
            LOGGER.info("Assigning role " + role.getName() + " for user " + user.getName());
            role.addUser(user);

        }

    }

    /**
     * Assign roles to user.
     * 
     * @param user
     * @param roleIds
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public void ensureRolesToUser(ACUser user, String... roleIds) {
        Set<ACRole> rolesToAssign = new LinkedHashSet<ACRole>();
        // Null or empty roleIds leaves only the self role after the revoke pass. Unknown ids are
        // logged and skipped.
        if (roleIds != null && roleIds.length > 0) {
            for (String role : roleIds) {
                ACRole acRole = this.getRoleById(role);
                if (acRole != null) {
                    rolesToAssign.add(acRole);
                } else {
                    LOGGER.info("Role with id " + role + " does not exist in spend. This role will be ignored.");
                }
            }
        }
        // Copied for the same reason as in ensureUser: removeUser may change the live role
        // collection.
        Set<ACRole> currentRoles = new LinkedHashSet<ACRole>(user.getRoles());
        Closure revokeRole = new RevokeRole(user, rolesToAssign);
        CollectionUtils.forAllDo(currentRoles, revokeRole);

        Closure assignRole = new AssignRole(user);
        CollectionUtils.forAllDo(rolesToAssign, assignRole);
        clearCacheForUser(user);
    }

    /**
     * Assign roles to user by passing roles.
     * 
     * @param user
     * @param rolesToAssign
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public void ensureRolesToUser(ACUser user, Set<ACRole> rolesToAssign) {
        // Same revoke-then-assign pass, using the caller's role set directly as the target
        // membership.
        Set<ACRole> currentRoles = new LinkedHashSet<ACRole>(user.getRoles());
        Closure revokeRole = new RevokeRole(user, rolesToAssign);
        CollectionUtils.forAllDo(currentRoles, revokeRole);

        Closure assignRole = new AssignRole(user);
        CollectionUtils.forAllDo(rolesToAssign, assignRole);
        clearCacheForUser(user);
    }

    /**
     * Gets the ACPermissionACRoleRef objects by permission and object Id
     * 
     * @param permObject the permission
     * @param objectId   objectId for which the result needs to be fetched
     * @return List of ACPermissionACRoleRef
     */
    public List<ACPermissionACRoleRef> getACPermissionACRoleRef(ACPermission permObject, String objectId) {
        // The same permission id is bound to parameters 2 through 7, one for each permission slot
        // the named query tests.
        return em.createNamedQuery("ACPermissionACRoleRef.byPermissionAndObject").setParameter(1, objectId)
                .setParameter(2, permObject.getId()).setParameter(3, permObject.getId())
                .setParameter(4, permObject.getId()).setParameter(5, permObject.getId())
                .setParameter(6, permObject.getId()).setParameter(7, permObject.getId()).getResultList();
    }

    /**
     * This method will return role present in role table based on RoleID
     * 
     * @param roleid roleid which is to be returned
     * @return ACRole
     */
    public ACRole getRoleByRoleID(String roleid) {
        try {
            // Several roles may share a roleid; only the first result is returned, and null if
            // there are none.
            List<ACRole> roles = em.createNamedQuery("ACRole.byRoleid").setParameter(1, roleid).getResultList();
            if (roles.size() > 0) {
                return roles.get(0);
            } else {
                return null;
            }
        } catch (NoResultException ignore) {
            return null;
        }
    }

    /**
     * This method will return all groups stored in group table
     * 
     * @return List of Group
     */
    public List<Group> getAllGroups() {
        return (List<Group>) em.createNamedQuery("Group.selectAll").getResultList();
    }

    /**
     * This method will return Reporting Group by searching on primary key i.e id from table
     * 
     * @param id
     * @return Group
     */
    public Group getGroupById(String id) {
        try {
            return (Group) em.createNamedQuery("Group.byId").setParameter(1, id).getSingleResult();
        } catch (NoResultException ignore) {
            return null;
        }
    }

    /**
     * This method will return Reporting Group by searching on its name
     * 
     * @param name
     * @return Group
     */
    public Group getGroupByName(String name) {
        try {
            return (Group) em.createNamedQuery("Group.byName").setParameter(1, name).getSingleResult();
        } catch (NoResultException ignore) {
            return null;
        }
    }

    /**
     * This method will delete the group object
     * 
     * @param group
     * @return true if deletion is successful
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public boolean deleteGroup(Group group) {
        // Removes unconditionally; unlike deleteCompany, no references are checked first, and true
        // is always returned.
        em.remove(group);
        em.flush();
        return true;
    }

    /**
     * This method will save Group object in database
     * 
     * @param group
     * @return Group
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public Group saveGroup(Group group) {
        Group result = group;
        // A null reporting group id marks a new group; any other value is merged.
        if (group.getReportingGroupId() == null) {
            em.persist(group);
        } else {
            result = em.merge(group);
        }
        em.flush();
        return result;
    }
}
