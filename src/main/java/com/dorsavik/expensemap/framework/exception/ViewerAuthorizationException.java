/*
 * Checked exception for authorization failures that must be built with a message key; callers
 * record the denied resource name and permission through setters, and both stay null until set.
 */
package com.dorsavik.expensemap.framework.exception;

public class ViewerAuthorizationException extends EmBusinessException
{
	private static final long serialVersionUID = 1862046053521311746L;
	private String resourceName;
	private String permission;
	
	public ViewerAuthorizationException(final String il8nKey, final String message, final Throwable err) {
		super(il8nKey, message, err);
	}

	public String getPermission() {
		return permission;
	}

	public void setPermission(String permissionStr) {
		this.permission = permissionStr;
	}

	public String getResouceName() {
		return resourceName;
	}

	public void setResourceName(String resource) {
		this.resourceName = resource;
	}

}
