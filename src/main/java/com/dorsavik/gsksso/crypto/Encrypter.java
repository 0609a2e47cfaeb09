package com.dorsavik.gsksso.crypto;

/**
 * Encrypts text into printable (Base64) text and back.
 */
public interface Encrypter {

	/**
	 * Encrypts the text and returns the cipher bytes as Base64 text.
	 */
	public String encryptAndEncode(String clearText);

	/**
	 * Decodes Base64 text made by encryptAndEncode and decrypts it.
	 */
	public String decryptWithDecode(String encodedText);
}
