package com.dorsavik.gsksso.crypto;

import java.nio.charset.Charset;

/**
 * Helpers for the block ciphers used without cipher padding ("NoPadding").
 */
public class EncrypterUtil {

	/** DES works on blocks of 8 bytes. */
	private static final int BLOCK_SIZE = 8;

	static final Charset UTF8 = Charset.forName("UTF-8");

	private EncrypterUtil() {
	}

	/**
	 * Appends spaces until the UTF-8 form of the text fills whole cipher blocks, so it can be
	 * encrypted with "NoPadding". Text that already fills whole blocks is returned unchanged.
	 */
	public static String addSpacePadding(String text) {
		int length = text.getBytes(UTF8).length;
		int remainder = length % BLOCK_SIZE;
		if (remainder == 0) {
			return text;
		}
		StringBuilder padded = new StringBuilder(text);
		// Example: 13 bytes leaves remainder 5, so 3 spaces are appended to make 16; each space is
		// one UTF-8 byte.
		for (int i = remainder; i < BLOCK_SIZE; i++) {
			padded.append(' ');
		}
		return padded.toString();
	}
}
