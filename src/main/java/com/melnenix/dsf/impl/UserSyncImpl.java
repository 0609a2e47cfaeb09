/*
 * Applies one incoming user record to the local access-control store. sync ignores records whose
 * type is not "User", then either disables the matching user or validates and creates or updates
 * it. Saving finds the user by SSO id, by a company-qualified name when three-tier login is on, or
 * by plain name. It then copies the record's fields, company and suite-product list onto the user,
 * and enables it only if a product entry for this application is enabled. Enabled users then get
 * their roles, and their cached views, cube summary, PDF reports, cross tabs and analytics are
 * cleared or marked stale.
 */
package com.melnenix.dsf.impl;

import com.melnenix.analytics.service.AnalyticsFacade;
import com.melnenix.cubem.service.DefaultDimViewCacheService;
import com.melnenix.dsf.UserSync;
import com.melnenix.util.ApplicationContextLocator;
import com.melnenix.viewer.dashboards.common.valueobjects.ReportStatus;
import com.melnenix.vsm.sync.dto.Product;
import com.melnenix.vsm.sync.dto.UserDTO;
import com.dorsavik.acl.model.ACCompany;
import com.dorsavik.acl.model.ACManagerSession;
import com.dorsavik.acl.model.ACRole;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.model.impl.ACUserImpl;
import com.dorsavik.cubem.model.CubeSummary;
import com.dorsavik.cubem.model.CubeSummaryHome;
import com.dorsavik.cubem.model.ModelUtil;
import com.dorsavik.expensemap.framework.exception.ObjectNotFoundException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.model3.CrossTab;
import com.dorsavik.expensemap.model3.Model3Util;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Repository("userSync")
@Transactional(readOnly = true)
public class UserSyncImpl implements UserSync {

	@Autowired
	private ACManagerSession acManagerSession;

	@PersistenceContext
	private EntityManager em;

    private static final ClassLogger LOGGER = ClassLogger.getInstance(UserSyncImpl.class);



	/**
	 * The class default is a read-only transaction, so this override opens the read-write
	 * transaction that every save and update below runs in; a RuntimeException thrown further down
	 * rolls all of it back.
	 */
	@Override
	@Transactional(propagation = Propagation.REQUIRED)
	public void sync(UserDTO userDTO) throws Exception {

        // The comparison ignores case, and a null type is not equal, so such records are skipped.
        if (!StringUtils.equalsIgnoreCase("User", userDTO.getType())) {

            LOGGER.debug("Sync", "UserDTO with display name :"+ userDTO.getDisplayName()
                    +" is not of Type 'User' , so won't be processd by SA");
            return;
        }

        // BooleanUtils.isTrue treats a null flag as false, so a record without a deleted flag is
        // saved, not deleted.
        if (BooleanUtils.isTrue(userDTO.getDeleted())) {
            deleteUser(userDTO);
		} else {
            if(validateUser(userDTO)){
                saveUser(userDTO);
            }
		}
    }

	private void deleteUser(UserDTO userDTO) {

        // Only the SSO id is used here; if no user has it, nothing happens. The user is disabled
        // and saved, never removed.
        ACUser user = acManagerSession.getUserBySSOId(userDTO.getUuId());
        if(user != null){
            LOGGER.debug("deleteUser", "User :"+ user.getDisplayName() +" (" + userDTO.getUuId() + ") will be marked as inactive in SA");
            user.setDisabled(true);
            acManagerSession.saveUser(user);
        }
	}



	/**
	 * Returns false only for external users, which are then skipped quietly. System users pass
	 * without any organisation check. Other users pass unless they are enabled for this
	 * application and their company is missing, in which case the exception aborts the whole sync.
	 */
	private boolean validateUser(UserDTO userDTO) {

		if (BooleanUtils.isTrue(userDTO.getExternal())) {
            LOGGER.debug("validateUser", "The user " + userDTO.getUserName()+" is 'External' user, so won't be processd by SA");
            return false;
		}

        if (BooleanUtils.isTrue(userDTO.getSystem())) {
            return true;
        } else {
            if(isUserEnabledforSpend(userDTO) && ! isOrganizationPresent(userDTO)){
                LOGGER.debug("validateUser", "The Organisation of user " + userDTO.getUserName()+" is NOT present in SA , so this user won't be processd by SA");
                throw new RuntimeException ("The TopParentOrgUuid doesn't exists in SA");
            }
        }
        return true;
    }

    /**
     * True when any product entry names this application as its suite app and is enabled; the
     * first such entry ends the loop.
     */
    private boolean isUserEnabledforSpend(UserDTO userDTO){
        LOGGER.debug("isUserEnabledforSpend", "Check if User is for Spend");
        boolean isUserforSpend = false;
        List<Product> products = userDTO.getProducts();
        if (products != null) {
            for (Product product : products) {
                if (product.getSuiteApp().equals(ExpenseMapAppProperties.getApplicationName())
                        && product.getEnabled()) {
                    isUserforSpend = true;
                    LOGGER.debug("isUserEnabledforSpend", "The user is for Spend and is enabled for it, so enable this user.");
                    break;
                }
            }
        }
        return isUserforSpend;
    }


    /**
     * Uses the same first enabled entry for this application as isUserEnabledforSpend, so a
     * company can only be found for users enabled for it. It returns null when there is no such
     * entry or no company has that organisation UUID.
     */
    private ACCompany getCompany(UserDTO userDTO){
        LOGGER.debug("getCompany", "get company of this user.");
        boolean isUserforSpend = false;
        ACCompany company = null;
        List<Product> products = userDTO.getProducts();
        if (products != null) {
            for (Product product : products) {
                isUserforSpend = ExpenseMapAppProperties.getApplicationName().equals(product.getSuiteApp());
                if (isUserforSpend && product.getEnabled()) {
                    LOGGER.debug("getCompany", "get company by UUID :"+ product.getOrganizationUuid());
                    company = acManagerSession.getCompanyByUUID(product.getOrganizationUuid());
                    break;
                }
            }
        }
        return company;
    }

    private boolean isOrganizationPresent(UserDTO userDTO) {

        boolean isOrganizationPresent = false;
        //flag is false , so don't bother about orgs at all, returns true.
        if (!ExpenseMapAppProperties.isDsfValidateOrganizationFlag()) {
            isOrganizationPresent = true;
        } else {

            LOGGER.debug("isOrganizationPresent", "Check if User's organisation is present in Spend");
            ACCompany company = getCompany(userDTO);
            if (company == null) { // Company does not exist in Spend.
                LOGGER.debug("isOrganizationPresent", "Organization doesn't exists in SA");
                isOrganizationPresent = false;
            } else {
                isOrganizationPresent = true;
            }
        }
        return isOrganizationPresent;

    }

    //map DTO and save
	private void saveUser(UserDTO userDTO ) {

        LOGGER.debug("saveUser", "Check if UUID of user exists in SA");
        ACUser user = acManagerSession.getUserBySSOId(userDTO.getUuId());
        String userName = userDTO.getUserName();

        // With three-tier login a name such as "ACME\jdoe" is cut to "jdoe" after the first
        // backslash, and users named "~jdoe" are fetched. A match found by getMatchingUser
        // replaces any user already found by SSO id, so that record is renamed to "ACME\jdoe" by
        // the mapping step.
        if (ExpenseMapAppProperties.isThreeTierLogin() && userName.contains("\\")) {

            final String justUserName = userName.substring(userName.indexOf('\\') + 1);
            LOGGER.debug("saveUser", "Threetierlogin is true. DTO username:" +userDTO.getUserName()  +" plain username :" + justUserName);
            List<ACUser> userList =  acManagerSession.getUserByUserName("~"+justUserName);
            if(userList != null && userList.size() > 0) {
                ACUser matchingUser = getMatchingUser(userList, userName);
                if(matchingUser != null){
                    user = matchingUser;
                    LOGGER.debug("saveUser","Existing Spend user :" + user.getName() +" will be renamed to :"+ userDTO.getUserName() );

                }
            }
        }

        // Falls back to the full name only when neither the SSO id nor the three-tier match found
        // a user.
        if (user == null) {
            LOGGER.debug("saveUser", "find user by  userName :" + userName);
            user = acManagerSession.getUserByName(userName);
        }

        // Only existing users are compared; a new user has no cached views to clear.
        boolean isUserSensativeAttributeModified = false;

        if (user == null) {
            LOGGER.debug("saveUser", "Users UUID (" + userDTO.getUuId() + ") doesnt exists in SA, new User will be created");
            user = new ACUserImpl();
        } else {

            LOGGER.debug("saveUser", "Users UUID (" + userDTO.getUuId() + ") exists in SA");
            // Must run before mapUserDTOtoACUser, which overwrites the very fields being compared.
            isUserSensativeAttributeModified = isUserAttributesModified(user, userDTO);
            LOGGER.debug("saveUser", "Is any UI sensative attrubites were modified" + isUserSensativeAttributeModified);
        }

        LOGGER.debug("saveUser", "Map DTO with ACPerson");
        mapUserDTOtoACUser(user, userDTO);

        // A user whose company cannot be found keeps whatever company it already had.
        ACCompany company = getCompany(userDTO);
        if (company != null) {
            LOGGER.debug("saveUser", "Associate user with company  :"+ company.getName());
            user.setCompany(company);
        }

        LOGGER.debug("saveUser", "Set list of Suite App's for this user");
        user.setAssociatedSuiteProducts(getSuiteApps(userDTO));

        boolean isUserforSpend = isUserEnabledforSpend(userDTO);

        // A user with no enabled entry for this application is still saved, but disabled and
        // without role changes.
        user.setDisabled(!isUserforSpend);
        LOGGER.debug("saveUser", "Save/Update User");
        // Saving comes before role association and cache cleanup, which both work on this user's
        // id.
        acManagerSession.saveUser(user);

        if(isUserforSpend){
            associateRoles(user, userDTO);
        }
        // For enabled users associateRoles has already cleared the cache, so this second call only
        // adds something for disabled users.
        if (isUserSensativeAttributeModified) {
            cleanupUserCache(user);
        }
    }

    /**
     * Rebuilds each candidate's qualified name as company name, backslash, then the part of its
     * name after "~". For example, company "ACME" and name "~jdoe" give "ACME\jdoe", which matches
     * "acme\JDOE" because case is ignored. Candidates without a company name are skipped, and the
     * first match wins.
     */
    private ACUser getMatchingUser(List<ACUser> userList, String userName) {
        for(ACUser acUser : userList){

            String companyName =  acUser.getCompany() != null ? acUser.getCompany().getName() : null;
            String existingUserName = acUser.getName();
            if(StringUtils.isNotBlank(companyName)  && userName.equalsIgnoreCase(
                    acUser.getCompany().getName() + "\\" + existingUserName.substring(existingUserName.indexOf('~')+1))){
                LOGGER.debug("getMatchingUser","found matching user"+ acUser.getName());
                return acUser;
            }
        }
    return null;
    }

    /**
     * Checks number format, then date format, then role UUIDs; any difference returns true. The
     * roles are compared as collections with counts, ignoring order.
     */
    private boolean isUserAttributesModified(ACUser user, UserDTO userDTO) {

        if (!userDTO.getNumberFormat().equals(user.getNumberFormat())) {
            return true;
        }
        // the stored date format is the converted Java pattern
        if (!convertToJavaDateFormat(userDTO.getDateFormat()).equals(user.getDateFormat())) {
            return true;
        }

        return !CollectionUtils.isEqualCollection(getRoleUUID(user), getRoleUUID(userDTO));
    }


	private void cleanupUserCache(ACUser user) {

		// The cache service is fetched from the application context on each call rather than
		// injected.
		final DefaultDimViewCacheService cacheViewManager = ApplicationContextLocator.getBean(
				"defaultDimViewCacheService", DefaultDimViewCacheService.class);
		cacheViewManager.deleteDimensionViewForUser(user.getId());
	}

    // Assuming all the company and roles exists in Spend , Else error out on SA server.
	private void associateRoles(ACUser user, UserDTO userDTO) {

        LOGGER.debug("associateRoles", "Assocaite roles with user");
        //For system user, assign the root role.
		if (BooleanUtils.isTrue(userDTO.getSystem())) {
            // System users always get the "root" role, plus the configured admin role when a role
            // of that name exists.
            ACRole role = acManagerSession.getRoleByName("root");
			role.addUser(user);
			//also add user to admin role if set in properties
			ACRole adminRole =
					acManagerSession.getRoleByName(ExpenseMapAppProperties.getAdminRole());
			if (adminRole != null) {
				adminRole.addUser(user);
			}
		}

		// The set drops repeated UUIDs that resolve to the same role and keeps their order for
		// ensureRolesToUser.
		final Set<ACRole> roles = new LinkedHashSet<ACRole>();

        for (String roleUuid : getRoleUUID(userDTO)) {
            ACRole role = acManagerSession.getRoleByUUID(roleUuid);
            if(role == null){
                throw new RuntimeException ("The Role with UUID "+ roleUuid +" doesn't exists in SA");
            }
            roles.add(role);
        }
		acManagerSession.ensureRolesToUser(user, roles);
		markUserReportStale(user);
	}

    /**
     * Runs after every role assignment, whether or not the roles changed.
     */
    private void markUserReportStale(ACUser user) {

        // deleting users user cache
        cleanupUserCache(user);

		//users cube summary here
		LOGGER.info("Removing cube summary for user " + user.getName());
		final CubeSummaryHome home = ModelUtil.getCubeSummaryHome();
		CubeSummary summary = null;
		// A user without a cube summary only logs the lookup failure, and the remaining steps
		// still run.
		try {
			summary = home.findByWhereClause(user.getId());
		} catch (ObjectNotFoundException ignore) {
			LOGGER.debug("markUserReportStale", ignore.getMessage());
		}
		if (summary != null) {
			home.remove(summary);
		}

		//all PDF reports here
		LOGGER.info("Marking all PDF reports as STALE for user " + user.getName());
		// A bulk JPQL update, so the user's PDF report rows are changed in the database without
		// loading them.
		String queryStr =
				"update DashboardPdfMasterImpl d set d.status=:status where d.userId = :userId";
		final Query query = em.createQuery(queryStr);
		query.setParameter("status", ReportStatus.STALE.name());
		query.setParameter("userId", user.getId());
		query.executeUpdate();

		//all Cross Tabs
		try {
			// Every cross tab owned by the user gets state -1; finding none is logged and ignored.
			for (CrossTab ct : Model3Util.getCrossTabHome().findByACUserID(user.getId())) {
				ct.setState(-1);
			}
		} catch (ObjectNotFoundException ignore) {
			LOGGER.debug("associateRoles", ignore.getMessage());
		}

		//all analytics
		final AnalyticsFacade facade =
				ApplicationContextLocator.getBean("AnalyticsService", AnalyticsFacade.class);
		facade.markAllAnalyticsStale(user);
    }

    /**
     * Returns the group UUIDs of the first enabled entry for this application, or an empty list
     * when there is none. The returned list is the product's own list, not a copy.
     */
    private List<String> getRoleUUID(UserDTO userDTO) {
		List<String> roleUUId = new ArrayList<String>(1);
		List<Product> products = userDTO.getProducts();

		if (products != null) {
			for (Product product : products) {
				if (ExpenseMapAppProperties.getApplicationName().equals(product.getSuiteApp())
						&& product.getEnabled()) {
					roleUUId = product.getGroupUuids();
					break;
				}
			}
		}
		return roleUUId;
	}

    /**
     * Lists the UUIDs of the roles the user holds now, for comparison with the record's UUIDs.
     */
    private List<String> getRoleUUID(ACUser user) {
		final List<String> roleUUId = new ArrayList<String>();
		for (ACRole role : user.getRoles()) {
			roleUUId.add(role.getUuid());
		}
		return roleUUId;
	}

    /**
     * Joins the suite apps of enabled entries with "|" and then adds the mandatory product. For
     * example, entries A (enabled), B (disabled) and C (enabled) give "A|C|" followed by the
     * mandatory product. A null product list gives this application and the mandatory product for
     * system users, and an empty string for everyone else.
     */
    private String getSuiteApps(UserDTO userDTO) {

        List<Product> products = userDTO.getProducts();
		StringBuilder associatedSuiteProducts = new StringBuilder();
		if (products != null) {
			for (Product product : products) {
				if (product.getEnabled()) {
					associatedSuiteProducts.append(product.getSuiteApp());
					associatedSuiteProducts.append("|");
				}
			}
			associatedSuiteProducts.append(ExpenseMapAppProperties.getMandatorySuiteProduct());
        } else if (BooleanUtils.isTrue(userDTO.getSystem())) {
			associatedSuiteProducts.append(ExpenseMapAppProperties.getApplicationName());
			associatedSuiteProducts.append("|");
			associatedSuiteProducts.append(ExpenseMapAppProperties.getMandatorySuiteProduct());
		}
        LOGGER.debug("setSuiteApps", "associatedSuiteProducts:" + associatedSuiteProducts);
        return associatedSuiteProducts.toString();
	}

    /**
     * The locale is built from the record's locale string as a language alone. Every synced user
     * is marked as a report user.
     */
    private void mapUserDTOtoACUser(ACUser user, UserDTO userDTO) {
        LOGGER.debug("mapDTO", "map userDTO to ACUser");
        user.setName(userDTO.getUserName());
		user.setDisplayName(userDTO.getDisplayName());
        user.setPrimaryLanguage(new java.util.Locale(userDTO.getLocale()));
        user.setDateFormat(convertToJavaDateFormat(userDTO.getDateFormat()));
        user.setNumberFormat(userDTO.getNumberFormat());
        user.setDsfTimeZone(userDTO.getTimezone());
		user.setEmail(userDTO.getEmailAddress());
		user.setSsoId(userDTO.getUuId());
        user.setReportUser(true);
        user.setKindOfAuth(userDTO.getKindOfAuth());
        LOGGER.debug("mapDTO", user.toString());
    }

    /**
     * Only the uppercase tokens are changed: "DD.MM.YYYY" becomes "dd.MM.yyyy", and "MM" or any
     * other text is left as it is. The patterns contain no regex metacharacters, so replaceAll
     * acts here as a plain text replace.
     */
    private String convertToJavaDateFormat(String userDTODateFormat) {
        userDTODateFormat = userDTODateFormat.replaceAll("YYYY", "yyyy");
        userDTODateFormat = userDTODateFormat.replaceAll("DD", "dd");
        return userDTODateFormat;
    }


}
