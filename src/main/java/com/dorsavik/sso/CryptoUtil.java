package com.dorsavik.sso;

import java.io.IOException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * Utilities for dealing with DES/ECB/PKCS5Padding ciphers.
 * 
 */
public class CryptoUtil {

	/**
	 * Encrypt and decrypt both use this transformation, so changing it makes existing ciphertext
	 * unreadable.
	 */
	public static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";
	public static final String ALGORITHM = "DES";
	/**
	 * Charset for text-to-byte conversion; both directions must use the same one or round trips
	 * break.
	 */
	private static final String UTF8 = "UTF8";

	/**
	 * Encrypts a string using the specified key and the DES/ECB/PKCS5Padding
	 * cipher transformations.
	 * 
	 * @param key
	 *            the secret key.
	 * @param clearText
	 *            the clear text to be encrypted.
	 * 
	 * @return the encrypted string (base64 encoded).
	 * 
	 * @throws Exception
	 */
	public static String encrypt(Key key, String clearText) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);

		cipher.init(Cipher.ENCRYPT_MODE, key);

		// PKCS5 padding accepts clear text of any length and always pads to whole 8-byte blocks: 5
		// bytes give 8, and 8 bytes give 16.
		byte[] cipherText = cipher.doFinal(clearText.getBytes(UTF8));
		return Base64.encodeBase64String(cipherText);
	}

	/**
	 * Decrypts the specified encrypted string using the specified key and the
	 * DES/ECB/PKCS5Padding cipher transformations.
	 * 
	 * @param key
	 *            the secret.
	 * @param encryptedText
	 *            the encrypted string (base64 encoded) to be decrypted.
	 * 
	 * @return the resulted clear text string.
	 * 
	 * @throws Exception
	 */
	public static String decrypt(Key key, String encryptedText) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, key);

		// The input must be encrypt's Base64 output made with the same key; otherwise doFinal
		// usually throws.
		byte[] decoded = Base64.decodeBase64(encryptedText);
		byte[] clearText = cipher.doFinal(decoded);
		return new String(clearText, UTF8);
	}

	/**
	 * Recovers a secret from the string representation of a Base64 encoded sequence.
	 * 
	 * @param keySpecStr
	 *            the string representation of the Base64 encoded sequence.
	 * 
	 * @return the recovered secret.
	 * 
	 * @throws IOException
	 */
	public static SecretKeySpec recoverKeySpec(String keySpecStr) throws IOException {
		// Key length is not checked here; an unsuitable key fails only when a cipher is
		// initialized with it.
		byte[] keySpecBytes = Base64.decodeBase64(keySpecStr);
		return new SecretKeySpec(keySpecBytes, ALGORITHM);
	}

	/**
	 * Generates a secret key for the specified cipher algorithm.
	 * 
	 * @return the generated secret key.
	 * 
	 * @throws NoSuchAlgorithmException
	 */
	public static SecretKey generateKey() throws NoSuchAlgorithmException {
		KeyGenerator keyGenerator = KeyGenerator.getInstance(ALGORITHM);
		return keyGenerator.generateKey();
	}

	/**
	 * Generates a secret key using the specified cipher algorithm.
	 * 
	 * @return the generated secret keySpec.
	 * 
	 * @throws NoSuchAlgorithmException
	 */
	public static String generateKeySpec() throws NoSuchAlgorithmException {
		SecretKey key = generateKey();
		SecretKeySpec spec = new SecretKeySpec(key.getEncoded(), ALGORITHM);
		// The resulting string is the format recoverKeySpec expects.
		return Base64.encodeBase64String(spec.getEncoded());
	}

	/**
	 * Prints a newly generated key spec.
	 * 
	 * @param args unused.
	 */
	public static void main(String[] args) {
		// If key generation fails, the printed key spec is null.
		String keySpecStr = null;

		try {
			keySpecStr = generateKeySpec();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		System.out.println("Generated Secret Key Spec: " + keySpecStr);
	}
}
