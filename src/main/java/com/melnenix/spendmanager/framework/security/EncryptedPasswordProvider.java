package com.melnenix.spendmanager.framework.security;

/**
 * Turns the stored form of a password into the plain one and back.
 */
public interface EncryptedPasswordProvider {

	public String decodePassword(String encodedPassword);

	public String encodePassword(String password);

	/**
	 * Data source passwords have their own encoding method, separate from encodePassword.
	 */
	public String encodeDataSourcePassword(String password);
}
