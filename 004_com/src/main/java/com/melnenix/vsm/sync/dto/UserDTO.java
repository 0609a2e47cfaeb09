package com.melnenix.vsm.sync.dto;

import java.io.Serializable;
import java.util.List;

/**
 * A user as the data synchronisation sends it.
 */
public class UserDTO implements Serializable {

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
	private Boolean external;
	private Boolean system;
	private Boolean deleted;
	private List<Product> products;

	public String getUuId() {
		return uuId;
	}

	public void setUuId(String uuId) {
		this.uuId = uuId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public String getDateFormat() {
		return dateFormat;
	}

	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}

	public String getNumberFormat() {
		return numberFormat;
	}

	public void setNumberFormat(String numberFormat) {
		this.numberFormat = numberFormat;
	}

	public String getTimezone() {
		return timezone;
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	public String getKindOfAuth() {
		return kindOfAuth;
	}

	public void setKindOfAuth(String kindOfAuth) {
		this.kindOfAuth = kindOfAuth;
	}

	public Boolean getExternal() {
		return external;
	}

	public void setExternal(Boolean external) {
		this.external = external;
	}

	public Boolean getSystem() {
		return system;
	}

	public void setSystem(Boolean system) {
		this.system = system;
	}

	public Boolean getDeleted() {
		return deleted;
	}

	public void setDeleted(Boolean deleted) {
		this.deleted = deleted;
	}

	public List<Product> getProducts() {
		return products;
	}

	public void setProducts(List<Product> products) {
		this.products = products;
	}
}
