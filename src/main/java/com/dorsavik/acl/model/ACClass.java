/*
 * Defines a serializable access-control class: an id and name, the ACObject instances belonging to
 * it, and the ACPermission set that applies to it, which ACPermission.getClasses mirrors from the
 * other side.
 */
package com.dorsavik.acl.model;

import java.io.Serializable;
import java.util.Set;

public interface ACClass extends Serializable {

	public abstract String getId();

	public abstract void setId(String id);

	public abstract String getName();

	public abstract void setName(String name);

	public abstract Set<ACObject> getObjAcObjects();

	public abstract void setObjAcObjects(Set<ACObject> objAcObjects);

	public abstract Set<ACPermission> getPermissions();

	public abstract void setPermissions(Set<ACPermission> permissions);

}
