/*
 * Checked exception for user management failures; both constructors need an explicit message key,
 * and the constant offers one for a user that was not found.
 */
package com.dorsavik.expensemap.framework.exception;

/**
 * User management exception.
 * 
 */
public class UserManagementException extends EmBusinessException {

	public static final String I18N_KEY_USER_NOT_FOUND = "errors.admin.usermgmt.user.notfound ";

	public UserManagementException(final String il8nMessageKey, final Throwable err) {
		super(il8nMessageKey, err);
	}

	public UserManagementException(final String il8nMessageKey, final String message, final Throwable err) {
		super(il8nMessageKey, message, err);
	}
}
