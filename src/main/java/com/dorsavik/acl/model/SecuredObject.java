/*
 * Base type for ACCompany, ACRole, ACUser and ColumnMeta, exposing the security class name, its
 * ACClass and the ACObject holding its grants.
 */
package com.dorsavik.acl.model;

import java.io.Serializable;

public interface SecuredObject extends Serializable {
	public abstract String getSecurityClassName();

	public abstract ACClass getObjectClass();

	public abstract void setObjectClass(ACClass objectClass);

	public abstract ACObject getSecurityObject();

	public abstract void setSecurityObject(ACObject securityObject);

	public abstract ACObject getACObject();
}
