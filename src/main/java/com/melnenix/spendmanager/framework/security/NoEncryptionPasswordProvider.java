/*
 * Every method returns its argument as it is, so encoding and then decoding gives back any string,
 * and data source passwords stay plain text.
 */
package com.melnenix.spendmanager.framework.security;

/**
 * Passes passwords through unchanged, without encryption.
 */
public class NoEncryptionPasswordProvider implements EncryptedPasswordProvider {
    public String decodePassword(String encodedPassword) {
        return encodedPassword;
    }

    public String encodePassword(String password) {
        return password;
    }

    public String encodeDataSourcePassword(String password) {
        return password;
    }
}
