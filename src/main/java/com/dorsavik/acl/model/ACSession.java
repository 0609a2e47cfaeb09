/*
 * Describes a user session record with an id, the owning ACUser and a last activity timestamp, and
 * exposes the JNDI name, home class name and property-name strings for those three properties.
 */
package com.dorsavik.acl.model;

import java.sql.Timestamp;

public interface ACSession

{

	public static final String JNDI_NAME = "useracl/com_dorsavik_acl_model_ACSessionBean";

	public static final String HOME_CLASS_NAME = "com.dorsavik.acl.model.ACSessionHome";

	public static final String PROP_Id = "Id";


	public static final String PROP_User = "User";


	public static final String PROP_LastActivityTime = "LastActivityTime";

	public String getId();
	
	public void setId(String fId);

	public ACUser getUser();
	
	public void setUser(ACUser fUser);

	public Timestamp getLastActivityTime();
	
	public void setLastActivityTime(Timestamp fLastActivityTime);


}
