package com.dorsavik.acl.model.impl;

import com.dorsavik.acl.model.ACCompany;
import com.dorsavik.acl.model.ACRole;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.model.ACUserState;
import com.dorsavik.acl.model.Group;
import com.dorsavik.acl.util.LocaleUtil;
import com.dorsavik.crypto.base64.CryptoHelper;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.model3.impl.GroupImpl;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.apache.commons.lang.StringUtils;
import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.GenericGenerator;

/**
 * A user persisted in obj_person. Identity rests on the generated id alone (see equals and
 * hashCode), and the mapping is read through the getters.
 */
@Entity
@Table(name = "obj_person")
@NamedQueries({
		// Every named query binds positional "?" parameters in order. The two-field LIKE queries
		// take one value for name and one for displayName.
		@NamedQuery(name = "ACUser.byName", query = "from ACUserImpl a where a.name= ? "),
		@NamedQuery(name = "ACUser.byNameLike", query = "from ACUserImpl a "
				+ "where a.name like ? or a.displayName like ? "),
		@NamedQuery(name = "ACUser.byUserNameLike", query = "from ACUserImpl a where a.name like ?"),
		@NamedQuery(name = "ACUser.selectAll", query = "from ACUserImpl a "),
		@NamedQuery(name = "ACUser.byACObjectID", query = "from ACUserImpl a where a.securityObject.id = ? "),
		@NamedQuery(name = "ACUser.byACCompanyID", query = "from ACUserImpl a where a.company.id = ? "),
		@NamedQuery(name = "ACUser.byACRoleID", query = "from ACUserImpl a where a.selfRole.id = ? "),
		@NamedQuery(name = "ACUser.byCatalogName", query = "from ACUserImpl a where a.catalogName= ? "),
		@NamedQuery(name = "ACUser.bySsoId", query = "from ACUserImpl a where a.ssoId= ? "),
		@NamedQuery(name = "ACUser.byEmail", query = "from ACUserImpl a where a.email= ? "),
		@NamedQuery(name = "ACUser.areStatusEnabledOrDisableAndbyNameLike", query = "from ACUserImpl a "
				+ "where (a.name like ? or a.displayName like ?) "
				+ "and a.disabled=?"), // to filter both disable/enabled users
		@NamedQuery(name = "ACUser.byStatusEnableOrDisable", query = "from ACUserImpl a where a.disabled=? ") })
public class ACUserImpl extends AbstractSecuredObjectImpl implements ACUser {

	private static final ClassLogger LOGGER = ClassLogger
			.getInstance(ACUserImpl.class);
	private static final long serialVersionUID = 2540044611744346916L;
	private String id;

	private String name;

	private String displayName;

	private boolean disabled;

	private String ssoId;

	private String password;

	private String email;

	private String securityResourceKey;

	private String securityAnswer;

	private String catalogName;

	private ACRole selfRole;

	private ACCompany company;

	private Set<ACRole> roles = new LinkedHashSet<ACRole>(0);

	private ACUserState userState;

	private Locale primaryLanguage;
	
	private Locale locale;

	private String numberFormat;

	private String dateFormat;

	private String dsfTimeZone;

	private long passwordKey;
	
	private String exportNumberFormat;
	
	private String associatedSuiteProducts;
	
	private String kindOfAuth;
	
	private Set <Group> groups = new LinkedHashSet<Group>(0);

	private boolean isReportUser;

	private boolean isReportWriter;

	private boolean isReportAdmin;


	@Id
	@GeneratedValue(generator = "system-uuid")
	@GenericGenerator(name = "system-uuid", strategy = "uuid")
	@Column(name = "PERSON_ID")
	public String getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	@Column(name = "USERNAME")
	public String getName() {
		return name;
	}

	public void setName(String userNname) {
		this.name = userNname;
		// This also renames the inherited security object, so securityObject must be set before
		// this is called, or a NullPointerException follows.
		this.securityObject.setName(userNname);
	}

	@Column(name = "DISPLAYNAME")
	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayname) {
		this.displayName = displayname;
	}

	/**
	 * @return Returns true if the user is disabled, false otherwise.
	 */
	@Column(name = "DISABLED")
	public boolean isDisabled() {
		return disabled;
	}

	/**
	 * @param disabled
	 *            true or false.
	 */
	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	/**
	 * Duplicate of isDisabled().
	 * @return true if the user is disabled, false otherwise.
	 */
	@Transient
	public boolean getDisabled() {
		// @Transient keeps this second accessor from being mapped as another column for the same
		// field.
		return isDisabled();
	}

	/**
	 * @return sso Id
	 */
	@Column(name = "SSO_ID")
	public String getSsoId() {
		return ssoId;
	}

	/**
	 * @param ssoId
	 *            set the user sso id.
	 */
	public void setSsoId(String ssoId) {
		this.ssoId = ssoId;
	}

	@Column(name = "EMAIL")
	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	@Column(name = "PASSWORD")
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * This method encrypts the incoming string and saves the value into the
	 * password column.
	 * 
	 * @param password
	 *            the password to set to the field
	 */
	public void setPasswordAndEncrypt(String password) {
		this.setPassword(cryptPassword(password));
	}

	private String cryptPassword(String val) {
		if (val == null) {
			throw new IllegalArgumentException("Value may not be null");
		}
		// If no password key has been assigned yet, use the current
		// timestamp as the key
		if (this.getPasswordKey() == 0) {
			long currentTimeInMilliseconds = System.currentTimeMillis();
			this.setPasswordKey(currentTimeInMilliseconds);
		}
		// passwordMatches relies on this giving the same output for the same text and key.
		return CryptoHelper.encrypt(val, this.getPasswordKey());
	}

	/**
	 * Returns true if the password matches.
	 * 
	 * @param clearText
	 *            the password text to check
	 * @return true if the password matches
	 */
	public boolean passwordMatches(String clearText) {
		if (clearText == null) {
			return false;
		}
		// Only encrypted forms are compared. A user with no stored password never matches, because
		// equals(null) is false.
		return this.cryptPassword(clearText).equals(this.getPassword());
	}

	/**
	 * Get the answer to the security question.
	 * 
	 * @return the answer
	 */
	@Column(name = "SECURITY_ANSWER")
	public String getSecurityAnswer() {
		return securityAnswer;
	}

	/**
	 * Sets the security answer for this user.
	 * 
	 * @param securityAnswer
	 *            the security answer
	 */
	public void setSecurityAnswer(String securityAnswer) {
		this.securityAnswer = securityAnswer;
	}

	@Column(name = "SECURITY_RESOURCE_KEY")
	public String getSecurityResourceKey() {
		return securityResourceKey;
	}

	public void setSecurityResourceKey(String securityResourceKey) {
		this.securityResourceKey = securityResourceKey;
	}

	// CascadeType.ALL includes REMOVE, so deleting the user also deletes the self role.
	@ManyToOne(cascade = { CascadeType.ALL }, fetch = FetchType.LAZY, targetEntity = ACRoleImpl.class)
	@JoinColumn(name = "SELF_ROLE_ID")
	public ACRole getSelfRole() {
		return selfRole;
	}

	public void setSelfRole(ACRole selfRole) {
		this.selfRole = selfRole;
	}

	// No cascade here, so the company must already be persisted before the user is saved.
	@ManyToOne(cascade = {}, fetch = FetchType.LAZY, targetEntity = ACCompanyImpl.class)
	@JoinColumn(name = "COMPANY_ID")
	public ACCompany getCompany() {
		return company;
	}

	public void setCompany(ACCompany objCompany) {
		company = objCompany;
	}

	@Column(name = "CATALOG_NAME", unique = false, nullable = true, insertable = true, updatable = true, length = 80)
	public String getCatalogName() {
		return catalogName;
	}

	public void setCatalogName(String catalogName) {
		this.catalogName = catalogName;
	}

	// Saves and merges cascade to the roles through ref_role_user, but removal does not. Deleting
	// a user leaves the roles in place.
	@ManyToMany(cascade = { CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH }, targetEntity = ACRoleImpl.class, fetch = FetchType.LAZY)
	@Cascade({ org.hibernate.annotations.CascadeType.SAVE_UPDATE })
	@JoinTable(name = "ref_role_user", joinColumns = @JoinColumn(name = "USER_ID", nullable = false), inverseJoinColumns = @JoinColumn(name = "ROLE_ID", nullable = false))
	public Set<ACRole> getRoles() {
		return this.roles;
	}
	
	
	@ManyToMany(cascade = { CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH }, targetEntity = GroupImpl.class, fetch = FetchType.LAZY)
	@Cascade({ org.hibernate.annotations.CascadeType.SAVE_UPDATE })
	@JoinTable(name = "spend_reporting_user_groups", joinColumns = @JoinColumn(name = "USER_ID", nullable = false), inverseJoinColumns = @JoinColumn(name = "REPORTING_GROUP_ID", nullable = false))
	public Set<Group> getGroups() {
		return groups;
	}

	public void setGroups(Set<Group> gr) {
		this.groups = gr;
	}

	// This is private because the mapping uses property access. Callers change membership through
	// the set from getRoles().
	private void setRoles(Set<ACRole> roles) {
		this.roles = roles;
	}

	/** {@inheritDoc} */
	@Transient
	public boolean isMemberOfUserDefinedRoles() {

		// Start by assuming that the user is not member of any
		// user-defined role.
		boolean isMember = false;
		// An empty role set, or one holding only the self role, gives false. The test relies on
		// ACRole.equals.
		Set<ACRole> roles = getRoles();
		for (ACRole acRole : roles) {
			if (!acRole.equals(getSelfRole())) {
				// User is a member of some role that is not his self-role.
				isMember = true;
				break;
				// No need to check for the rest of the roles.
			}
		} // end-for (all user's roles)

		return isMember;
	}

	@OneToOne(cascade = { CascadeType.ALL }, fetch = FetchType.LAZY, mappedBy = "user", targetEntity = ACUserStateImpl.class)
	public ACUserState getUserState() {
		return this.userState;
	}

	public void setUserState(ACUserState userState) {
		// This keeps both sides of the one-to-one in step. The old state is unlinked first so it
		// no longer points at this user.
		if (this.userState != null) {
			this.userState.setUser(null);
		}

		this.userState = userState;
		if (this.userState != null) {
			this.userState.setUser(this);
		}
	}

	@Transient
	public boolean isReservedUser() {
		if (name == null) {
			return false;
		}

		// This comparison ignores case, while isSuperUser matches names exactly.
		return name.equalsIgnoreCase(ExpenseMapAppProperties.getAdminUser());

	}

	@Transient
	public boolean isSuperUser() {
	    String adminUsername = ExpenseMapAppProperties.getAdminUser();
		// This is true for the literal name "root" or for an exact, case-sensitive match with the
		// configured admin user.
		return "root".equals(name) || adminUsername.equals(name);
	}

	/** {@inheritDoc} */
	@Transient
	public boolean isRootUser() {
		// First, check if the name of this instance is defined to be the user
		// with super privileges. If so, stop here and declare victory ;-)
		if (isSuperUser()) {
			return true;
		}

		// Otherwise, loop through the roles held by this user and check each
		// one of them to determine if it qualifies as a super-role.
		// If so, declare victory and stop looping immediately.
		final Set<ACRole> roleSet = this.roles;
		// Reached only when the name check fails. The first role reporting isSuperRole() is
		// enough.
		for (final ACRole role : roleSet) {
			if (role.isSuperRole()) {
				// This is a super-role (found a super-role);
				return true;
			}
		}

		// If you reached this point, this user holds no super-roles.
		return false;
	}

	@Transient
	public String getSecurityClassName() {
		return ACUser.class.getName();
	}

	@Column(name = "DSF_TIMEZONE")
	public String getDsfTimeZone() {
		return dsfTimeZone;
	}

	public void setDsfTimeZone(String dsfTimeZone) {
		this.dsfTimeZone = dsfTimeZone;
	}

	/** {@inheritDoc} */
	@Column(name = "PRIMARY_LANG")
	public Locale getPrimaryLanguage() {
		return this.primaryLanguage;
	}

	public void setPrimaryLanguage(Locale primaryLanguage) {
		this.primaryLanguage = primaryLanguage;
	}

	/**
	 * @return the date locale of current user
	 */
	@Transient
	public Locale getDateLocale() {
		return getLocale();
	}

	@Transient
	// The locale of a user is the entire locale and not only the language;
	// falls back to Locale.US when missing or unsupported.
	public Locale getLocale() {
		Locale locale = getPrimaryLanguage();
		return locale != null && LocaleUtil.isSupportedLocale(locale) ? locale
				: Locale.US;
	}
	
	public void setLocale(Locale locale) {
		this.locale = locale;
	}
	@Column(name = "DATE_FORMAT")
	public String getDateFormat() {
		return dateFormat;
	}

	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}

	@Column(name = "NUMBER_FORMAT")
	public String getNumberFormat() {
		return numberFormat;
	}

	public void setNumberFormat(String numberFormat) {
		this.numberFormat = numberFormat;
	}

	@Column(name = "ASSOCIATED_SUIT_PRODUCTS")
	public String getAssociatedSuiteProducts() {
		return associatedSuiteProducts;
	}

	public void setAssociatedSuiteProducts(String associatedSuiteProducts) {
		this.associatedSuiteProducts = associatedSuiteProducts;
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only the id counts, so an unsaved user hashes to 31 (31 * 1 + 0). The hash changes once
		// the id is generated, so an unsaved user should not be kept in a hash set across a save.
		result = (prime * result) + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Any ACUser implementation can be equal to this one. Two distinct instances without ids
		// are never equal.
		if (!(obj instanceof ACUser)) {
			return false;
		}
		ACUser other = (ACUser) obj;
		if ((getId() == null) || other.getId() == null) {
			return false;
		}
		return getId().equals(other.getId());
	}

	/**
	 * @return the passwordKey
	 */
	@Column(name = "P_ID")
	public long getPasswordKey() {
		return passwordKey;
	}

	/**
	 * @param passwordKey
	 *            the passwordKey to set
	 */
	public void setPasswordKey(long passwordKey) {
		this.passwordKey = passwordKey;
	}

	/**
	 * @return the exportNumberFormat
	 */
	@Transient
	public String getExportNumberFormat() {
		// A blank export format falls back to numberFormat. The fallback is written into the
		// field, but the field is transient and never persisted.
		if (StringUtils.isBlank(exportNumberFormat)) {
			exportNumberFormat = numberFormat;
		}
		return exportNumberFormat;
	}

	/**
	 * @param exportNumberFormat
	 *            the exportNumberFormat to set
	 */
	public void setExportNumberFormat(String exportNumberFormat) {
		this.exportNumberFormat = exportNumberFormat;
	}

	@Transient
	public TimeZone getTimeZone() {
		// With no stored zone, the JVM default zone is used.
		if (this.dsfTimeZone == null) {
			return TimeZone.getDefault();
		}
		return parseTimeZone(this.dsfTimeZone);
	}

	/**
	 * Parse a string to a timeZone.
	 * 
	 * @param inputTimeZone
	 *            input time zone as String.
	 * @return the equivalent TimeZone.
	 */
	@Transient
	private TimeZone parseTimeZone(String inputTimeZone) {
		// Any text from "(" on is dropped, then the rest is trimmed and its spaces become
		// underscores. For example, "America/New York (GMT-5)" becomes "America/New_York".
		// TimeZone.getTimeZone returns GMT for an id it does not recognise.
		if (StringUtils.contains(inputTimeZone, '(')) {
			inputTimeZone = inputTimeZone.substring(0, inputTimeZone
					.indexOf("("));
		}
		inputTimeZone = inputTimeZone.trim();
		inputTimeZone = StringUtils.replace(inputTimeZone, " ", "_");
		final TimeZone tz = TimeZone.getTimeZone(inputTimeZone);
		LOGGER.debug("parseTimeZone", "parsed the string " + inputTimeZone
				+ " to TimeZone " + tz);
		return tz;
	}

	@Transient
	public String getReportingRole() {
		// These are message keys. The first true flag wins, in the order user, writer, admin. With
		// no flag set, an empty string is returned.
		if (isReportUser) {
			return "ui.label.reporting.role.user";
		}
		if (isReportWriter) {
			return "ui.label.reporting.role.writter";
		}
		if (isReportAdmin) {
			return "ui.label.reporting.role.admin";
		}
		return "";
	}

	@Column(name = "IS_REPORT_USER")
	public boolean isReportUser() {
		return this.isReportUser;
	}

	public void setReportUser(boolean isReportUser) {
		this.isReportUser = isReportUser;
	}

	@Column(name = "IS_REPORT_WRITER")
	public boolean isReportWriter() {
		return this.isReportWriter;
	}

	public void setReportWriter(boolean isReportWriter) {
		this.isReportWriter = isReportWriter;
	}

	@Column(name = "IS_REPORT_ADMINISTRATOR")
	public boolean isReportAdmin() {
		return this.isReportAdmin;
	}

	public void setReportAdmin(boolean isReportAdmin) {
		this.isReportAdmin = isReportAdmin;
	}
	
	@Column(name = "KIND_OF_AUTH")
	public String getKindOfAuth() {
		return kindOfAuth;
	}
	
	public void setKindOfAuth(String type) {
		kindOfAuth = type;
	}
}
