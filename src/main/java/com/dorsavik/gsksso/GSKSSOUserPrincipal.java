package com.dorsavik.gsksso;

import com.melnenix.framework.SSO.authentication.principal.ApplicationUserPrincipal;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.util.LocaleUtil;

import java.util.Locale;

/**
 * ApplicationUserPrincipal implementation
 * 
 * @see com.melnenix.framework.SSO.authentication.principal.ApplicationUserPrincipal
 */
public class GSKSSOUserPrincipal extends ApplicationUserPrincipal {
	private boolean isNetworkId = false;
	private ACUser _ACUser = null;
	Locale userLocale;
	/**
	 * Constructs an instance with the given name and user.
	 * 
	 * @param name [String] the name of the user
	 */
	public GSKSSOUserPrincipal(String name, ACUser user) {
		super(name);
		this._ACUser = user;
	}
	
	/**
	 * Overloaded constructor. Contructs the instance with following attributes
	 * 
	 * @param name - Name of the user
	 * @param isNetworkId - Is the user Principal created by network id
	 * @param user - User instance
	 * @param locale - Requested locale of the user
	 */
	public GSKSSOUserPrincipal(String name, boolean isNetworkId, ACUser user, String locale) {
		super(name);
		this._ACUser = user;
		this.isNetworkId = isNetworkId;
		this.userLocale = LocaleUtil.getSupportedLocale(locale);
	}

	/**
	 * Is the user Principal created by network id
	 */
	public boolean isNetworkId() {
		return isNetworkId;
	}

	/**
	 * Sets networkId attribute of the instance
	 * 
	 * @param isNetworkId
	 *            - whether the user Principal is created by network id
	 */
	public void setNetworkId(boolean isNetworkId) {
		this.isNetworkId = isNetworkId;
	}

	/**
	 * Get the user instance.
	 * 
	 * @return - user instance
	 */
	public ACUser getACUser() {
		return _ACUser;
	}

	/**
	 * Set the user instance.
	 * 
	 * @param user -
	 *            User instance
	 */
	public void setACUser(ACUser user) {
		_ACUser = user;
	}

	/**
	 * Get the Locale
	 */
	public Locale getUserLocale() {
		return this.userLocale;
	}

	public void setUserLocale(Locale userLocale) {
		this.userLocale = userLocale;
	}
}
