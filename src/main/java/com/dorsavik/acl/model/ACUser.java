package com.dorsavik.acl.model;

import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

/**
 * Model object with user information.
 */
public interface ACUser extends SecuredObject {

    public static final String PERM_EDIT = "Edit";
    public static final String PERM_DELETE = "Delete";
    public static final String PERM_VIEW = "View";
    public static final String PERM_CHANGEPASSWORD = "ChangePassword";
    public static final String PERM_MODIFYPERMISSIONS = "ModifyPermissions";
    public static final String PROP_Name = "Name";    

    /**
     * A user has one more permission than a company or a role has: ChangePassword.
     */
    public static final String[] ALL_PERMS = { PERM_EDIT, PERM_DELETE,
            PERM_VIEW, PERM_CHANGEPASSWORD, PERM_MODIFYPERMISSIONS };

    public abstract String getId();

    public abstract void setId(String id);

    public abstract String getName();

    public abstract void setName(String name);

    public abstract String getDisplayName();

    public abstract void setDisplayName(String displayName);

    /**
     * isDisabled and getDisabled both report the disabled flag.
     */
    public abstract boolean isDisabled();

    public abstract void setDisabled(boolean disabled);

    public abstract boolean getDisabled();

    public abstract String getSsoId();

    public abstract void setSsoId(String ssoId);

    public abstract String getEmail();

    public abstract void setEmail(String email);
    
    /**
     * Get the stored password.
     */
    public abstract String getPassword();

    /**
     * Set the stored password.
     */
    public abstract void setPassword(String plainTextPassword);
    
    /**
     * Set the password in plain text, encrypting if encryption is turned on
     */
    public abstract void setPasswordAndEncrypt(String plainTextPassword);
    
    /**
     * Returns if password is the same as the stored password
     */
    public abstract boolean passwordMatches(String password);
    
    /**
     * Gets the security answer (encrypted in data store)
     * @return encrypted security answer
     */
    public abstract String getSecurityAnswer();

    /**
     * Sets the security answer (encrypted in data store)
     */
    public abstract void setSecurityAnswer(String securityAnswer);

    public abstract String getSecurityResourceKey();

    public abstract void setSecurityResourceKey(String securityResourceKey);
    
    /**
     * The role that belongs to this user alone; see ACRole.isSelfRole.
     */
    public abstract ACRole getSelfRole();

    public abstract void setSelfRole(ACRole selfRole);
    
    public abstract ACCompany getCompany();

    public abstract void setCompany(ACCompany company);
    
    public abstract String getCatalogName();

    public abstract void setCatalogName(String catalogName);
    
    public abstract Set<ACRole> getRoles();
    
    /**
     * Gets the groups this user is a member of.
     */
    public abstract Set<Group> getGroups();
    
    /**
     * Sets the groups this user is a member of.
     */
    public abstract void setGroups(Set<Group> groups);
    
    /**
     * Is this user a member of one ore more user-defined (reserved) roles
     * @return true if user is a member of at least one reserved (user-defined) role
     */
    public boolean isMemberOfUserDefinedRoles();
    
    /**
     * Gets the current user state (activity) of this user.
     */
    public abstract ACUserState getUserState();

    /**
     * Sets the current state (activity) of this user.
     */
    public abstract void setUserState(ACUserState userState);
    
    public boolean isReservedUser();

    public boolean isSuperUser();
    
    public boolean isRootUser();
    
    /**
     * getTimeZone is read-only, while its stored text form is set through setDsfTimeZone.
     */
    public TimeZone getTimeZone();
    
    public String getDsfTimeZone();
    
    public void setDsfTimeZone(String dsfTimeZone);
    
    /**
     * Returns the primary language.
     */
    public Locale getPrimaryLanguage();
    
    /**
     * Sets the primary language
     */
    public void setPrimaryLanguage(Locale locale);
    
    /**
     * @return Locale the user's active locale
     */
    public Locale getLocale();
    
    public void setLocale(Locale locale);
    
    /**
     * A numeric key kept next to the password.
     */
    public long getPasswordKey();
    
    public void setPasswordKey(long passwordKey);
    
    public String getExportNumberFormat();
    
    public void setExportNumberFormat(String exportNumberFormat);
    
    public Locale getDateLocale();
    
    public String getDateFormat();
    
    public void setDateFormat(String dateFormat);
    
    public String getNumberFormat();
    
    public void setNumberFormat(String numberFormat);
    
    public String getAssociatedSuiteProducts();
    
    public void setAssociatedSuiteProducts(String associatedSuiteProducts);

    public void setReportAdmin(boolean reportAdmin);
    
    public void setReportUser(boolean reportUser);
    
    public void setReportWriter(boolean reportWriter);
    
    public boolean isReportAdmin();
    
    public boolean isReportUser();
    
    public boolean isReportWriter();
    
    public String getReportingRole();
    
    public String getKindOfAuth();
    
    public void setKindOfAuth(String kindOfAuth);
}
