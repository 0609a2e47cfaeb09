/*
 * Defines a named, described permission and the set of ACClass types it applies to, the reverse
 * side of ACClass.getPermissions.
 */
package com.dorsavik.acl.model;

import java.io.Serializable;
import java.util.Set;

public interface ACPermission extends Serializable {

	public abstract String getId();

	public abstract void setId(String id);

	public abstract String getName();

	public abstract void setName(String name);

	public abstract String getDescription();

	public abstract void setDescription(String description);

	public abstract Set<ACClass> getClasses();

	public abstract void setClasses(Set<ACClass> classes);

}
