package com.dorsavik.gsksso.crypto;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;

/**
 * DES in CBC mode with the key and initialisation vector the caller passes (the SSO settings
 * epass.gsk.cryptoKey and epass.gsk.cryptoIV). Both are Base64 text of 8 bytes, the form in which
 * the project keeps DES keys (see com.dorsavik.sso.CryptoUtil.recoverKeySpec). The padding is the
 * cipher's padding name: with "NoPadding" the caller pads the text to whole blocks itself
 * (EncrypterUtil.addSpacePadding). Cipher text travels as Base64 text.
 */
public class DESEncrypter implements Encrypter {

	private static final String ALGORITHM = "DES";
	private static final String MODE = "CBC";

	private static Logger logger = Logger.getLogger(DESEncrypter.class);

	private final SecretKeySpec key;
	private final IvParameterSpec initVector;
	private final String transformation;

	/**
	 * @param key Base64 text of the 8 key bytes
	 * @param initVector Base64 text of the 8 initialisation vector bytes
	 * @param padding the cipher's padding, e.g. "NoPadding" or "PKCS5Padding"
	 */
	public DESEncrypter(String key, String initVector, String padding) {
		if (key == null || initVector == null) {
			throw new IllegalArgumentException("DES key and initialisation vector must be set");
		}
		// Key length is not checked here; a key that is not 8 bytes fails only when a cipher is
		// initialised, inside encrypt or decrypt.
		this.key = new SecretKeySpec(Base64.decodeBase64(key.trim()), ALGORITHM);
		this.initVector = new IvParameterSpec(Base64.decodeBase64(initVector.trim()));
		this.transformation = ALGORITHM + "/" + MODE + "/" + padding;
	}

	public String encryptAndEncode(String clearText) {
		try {
			// With NoPadding the text must already be a multiple of 8 bytes, else doFinal throws
			// and this rethrows it as IllegalStateException.
			byte[] cipherText = newCipher(Cipher.ENCRYPT_MODE).doFinal(clearText.getBytes(EncrypterUtil.UTF8));
			return new String(Base64.encodeBase64(cipherText), "US-ASCII");
		} catch (Exception e) {
			logger.error("Failed to encrypt text with " + transformation, e);
			throw new IllegalStateException("Failed to encrypt text: " + e.getMessage(), e);
		}
	}

	public String decryptWithDecode(String encodedText) {
		try {
			byte[] clearText = newCipher(Cipher.DECRYPT_MODE).doFinal(Base64.decodeBase64(encodedText.trim()));
			// With NoPadding any spaces added by addSpacePadding remain in the returned text.
			return new String(clearText, EncrypterUtil.UTF8);
		} catch (GeneralSecurityException e) {
			logger.error("Failed to decrypt text with " + transformation, e);
			throw new IllegalStateException("Failed to decrypt text: " + e.getMessage(), e);
		}
	}

	private Cipher newCipher(int mode) throws GeneralSecurityException {
		// A new cipher per call keeps concurrent calls from sharing Cipher state.
		Cipher cipher = Cipher.getInstance(transformation);
		cipher.init(mode, key, initVector);
		return cipher;
	}
}
