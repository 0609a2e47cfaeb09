/*
 * Contract for the user details produced by an authentication step: the identity fields, company,
 * catalog, group, database and BU code, plus a flag saying whether authentication succeeded.
 */
package com.dorsavik.acl.util;

public interface AuthenticationInfo
{
	public String toString();
	public String getBUCode();
	public void setBUCode(String buCode);
	public String getUsername();
	public void setUsername(String username);
	public boolean isAuthenticated();
	public void setAuthenticated(boolean authenticated);
	public String getFirstname();
	public void setFirstname(String firstname);
	public String getLastname();
	public void setLastname(String lastname);
	/**
	 * Unlike the other fields, the display name has no setter declared here.
	 */
	public String getDisplayname();
	public String getCompanyname();
	public void setCompanyname(String companyname);
	public String getCatalogname();
	public void setCatalogname(String catalogname);
	public String getEmail();
	public void setEmail(String email);
	public String getGroupname();
	public void setGroupname(String groupname);
	public String getDatabasename();
	public void setDatabasename(String databasename);
}
