/*
 * Implements EncryptedPasswordProvider by handing encode and decode to PasswordUtils;
 * encodeDataSourcePassword is unsupported and always throws UnsupportedOperationException.
 */
package com.melnenix.spendmanager.framework.security;

public class SecurePasswordProvider implements EncryptedPasswordProvider {
    public String decodePassword(String encodedPassword) {
        return PasswordUtils.decode(encodedPassword);
    }

    public String encodePassword(String password) {
        return PasswordUtils.encode(password);
    }

    public String encodeDataSourcePassword(String password) {
        throw new UnsupportedOperationException("Not implemented.");
    }

}
