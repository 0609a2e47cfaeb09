package com.melnenix.spendmanager.framework.security;

import com.fendano.Utility.EPASSConfig;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encodes the passwords that the settings store (data source and publishing database passwords)
 * and decodes them again. A value is encrypted with AES (CBC, PKCS5 padding, a random 16 byte
 * IV a value) under a key derived from the passphrase of the setting
 * {@value #KEY_PARAMETER} (the first 16 bytes of its SHA-256 digest); the stored form is the
 * Base64 text of IV and cipher text. Values encoded under one passphrase decode only under the
 * same passphrase. A null value stays null.
 */
public class PasswordUtils {

	public static final String KEY_PARAMETER = "epass.security.password.key";

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;
	private static final String UTF8 = "UTF-8";

	/**
	 * A fresh IV is drawn for every encode, so the same password gives a different stored text
	 * each time.
	 */
	private static final SecureRandom random = new SecureRandom();

	private PasswordUtils() {
	}

	public static String encode(String password) {
		if (password == null) {
			return null;
		}
		try {
			byte[] iv = new byte[IV_LENGTH];
			random.nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, getKey(), new IvParameterSpec(iv));
			byte[] cipherText = cipher.doFinal(password.getBytes(UTF8));
			// Example: an 8-byte password pads to 16 bytes of cipher text, giving 32 stored bytes
			// and 44 Base64 characters. An empty password also gives 32 bytes.
			byte[] stored = new byte[IV_LENGTH + cipherText.length];
			System.arraycopy(iv, 0, stored, 0, IV_LENGTH);
			System.arraycopy(cipherText, 0, stored, IV_LENGTH, cipherText.length);
			return Base64.getEncoder().encodeToString(stored);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("Cannot encode the password", e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String decode(String encodedPassword) {
		if (encodedPassword == null) {
			return null;
		}
		try {
			byte[] stored;
			try {
				// The trim lets surrounding whitespace from a settings value through.
				stored = Base64.getDecoder().decode(encodedPassword.trim());
			} catch (IllegalArgumentException e) {
				throw new IllegalArgumentException("The value is not a password encoded by PasswordUtils", e);
			}
			// Padding always adds at least one block, so a value no longer than the IV cannot hold
			// cipher text.
			if (stored.length <= IV_LENGTH) {
				throw new IllegalArgumentException("The value is not a password encoded by PasswordUtils");
			}
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, getKey(), new IvParameterSpec(Arrays.copyOf(stored, IV_LENGTH)));
			byte[] plain = cipher.doFinal(stored, IV_LENGTH, stored.length - IV_LENGTH);
			return new String(plain, UTF8);
		} catch (GeneralSecurityException e) {
			// A missing cipher algorithm also lands here and is reported the same way as a bad
			// value.
			throw new IllegalArgumentException("The value is not a password encoded by PasswordUtils under the key of "
					+ KEY_PARAMETER, e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static SecretKeySpec getKey() throws GeneralSecurityException, java.io.UnsupportedEncodingException {
		// The passphrase is read on every call. Changing it makes values stored under the old
		// passphrase fail to decode.
		String passphrase = EPASSConfig.getInstance().getStringParameter(KEY_PARAMETER);
		// This IllegalStateException is not caught by the GeneralSecurityException handlers, so it
		// reaches the caller unchanged.
		if (passphrase == null || passphrase.length() == 0) {
			throw new IllegalStateException("Setting '" + KEY_PARAMETER + "' is not set");
		}
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(passphrase.getBytes(UTF8));
		// A 16-byte key means AES-128.
		return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
	}
}
