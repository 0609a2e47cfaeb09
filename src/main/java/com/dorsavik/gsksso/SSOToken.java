/*
 * Plain holder that XStream fills from the decrypted token XML under the alias SSOToken. Each
 * field is named exactly like its XML element. By default XStream maps elements to fields by name,
 * so renaming a field breaks parsing. The validity times are kept as strings and parsed each time
 * they are read.
 */
package com.dorsavik.gsksso;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SSOToken {

	/**
	 * The capitalized names are deliberate, because they must equal the element names in the token
	 * XML.
	 */
	private String NetworkID;
	private String org;
	private String role;
	private String UserName;
	private String FirstName;
	private String LastName;
	private String UserEmail;
	private String ErrorUrl;
	private String HookUrl;
	private String CategoryCode;
	private String StartValidTime;
	private String EndValidTime;
	private String UserLocale; 
	
	public String getCategoryCode() {
		return CategoryCode;
	}
	public Date getEndValidTime() {
		// This pattern matches TOKEN_DATE_FROMAT in GSKSSOTokenProcessor, which formats these
		// dates when the token is written back.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
		// This default is returned if parsing fails, so an unparsable end time becomes the current
		// moment.
		Date date = new Date();
		try {
			date = df.parse(EndValidTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
	public String getErrorUrl() {
		return ErrorUrl;
	}
	public String getFirstName() {
		return FirstName;
	}
	public String getHookUrl() {
		return HookUrl;
	}
	public String getLastName() {
		return LastName;
	}
	public String getNetworkID() {
		return NetworkID;
	}
	public String getOrg() {
		return org;
	}
	public String getRole() {
		return role;
	}
	/**
	 * Works like getEndValidTime: an unparsable value falls back to the current time after the
	 * stack trace is printed.
	 */
	public Date getStartValidTime() {
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
		Date date = new Date();
		try {
			date = df.parse(StartValidTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
	public String getUserEmail() {
		return UserEmail;
	}
	public String getUserName() {
		return UserName;
	}
	public void setCategoryCode(String categoryCode) {
		this.CategoryCode = categoryCode;
	}
	public void setErrorUrl(String errorUrl) {
		ErrorUrl = errorUrl;
	}
	public void setFirstName(String firstName) {
		FirstName = firstName;
	}
	public void setHookUrl(String hookUrl) {
		HookUrl = hookUrl;
	}
	public void setLastName(String lastName) {
		LastName = lastName;
	}
	public void setNetworkID(String networkID) {
		NetworkID = networkID;
	}
	public void setOrg(String org) {
		this.org = org;
	}
	public void setRole(String role) {
		this.role = role;
	}
	public void setUserEmail(String userEmail) {
		UserEmail = userEmail;
	}
	public void setUserName(String userName) {
		UserName = userName;
	}
	
	public String getUserLocale() {
		return UserLocale;
	}
	public void setUserLocale(String userLocale) {
		UserLocale = userLocale;
	}
	
}
