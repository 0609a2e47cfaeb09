/*
 * Holds a user's synchronised fields and one Product per suite application; the class has only
 * getters, so nothing in it sets a field.
 */
package com.melnenix.vsm.sync.dto;

import java.io.Serializable;
import java.util.List;

/**
 * A user as the data synchronisation sends it.
 */
public class UserDTO implements Serializable {

	/**
	 * A fixed identifier keeps serialized instances readable across builds instead of one computed
	 * from the class's shape.
	 */
	private static final long serialVersionUID = 1L;

	private String uuId;
	/** "User" for a person */
	private String type;
	private String userName;
	private String displayName;
	private String emailAddress;
	private String locale;
	/** e.g. "DD/MM/YYYY" */
	private String dateFormat;
	private String numberFormat;
	private String timezone;
	private String kindOfAuth;
	/**
	 * These Boolean wrappers may be null, and unboxing a null one into a boolean throws
	 * NullPointerException.
	 */
	private Boolean external;
	private Boolean system;
	private Boolean deleted;
	/**
	 * Returned as held, which may be null or empty.
	 */
	private List<Product> products;

	public String getUuId() {
		return uuId;
	}

	public String getType() {
		return type;
	}

	public String getUserName() {
		return userName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public String getLocale() {
		return locale;
	}

	public String getDateFormat() {
		return dateFormat;
	}

	public String getNumberFormat() {
		return numberFormat;
	}

	public String getTimezone() {
		return timezone;
	}

	public String getKindOfAuth() {
		return kindOfAuth;
	}

	public Boolean getExternal() {
		return external;
	}

	public Boolean getSystem() {
		return system;
	}

	public Boolean getDeleted() {
		return deleted;
	}

	public List<Product> getProducts() {
		return products;
	}
}
