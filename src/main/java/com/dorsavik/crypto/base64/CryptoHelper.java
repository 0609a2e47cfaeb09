package com.dorsavik.crypto.base64;

import com.dorsavik.util.NestedRuntimeException;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts short texts (property values marked encrypted="true", login passwords)
 * to and from Base64 text.
 *
 * The cipher is AES/CBC/PKCS5Padding. Its key and initialisation vector are derived (SHA-256)
 * from the long key the caller passes: property values use 0, a user's password uses the key
 * stored with the user. The same text and key always give the same result, so a stored password
 * is checked by encrypting the typed one and comparing.
 */
public class CryptoHelper {

    /**
     * The key and IV come from the key value alone, so the same text and key always encrypt to the
     * same Base64 string.
     */
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String ALGORITHM = "AES";
    private static final String UTF8 = "UTF-8";

    private CryptoHelper() {
    }

    /**
     * Encrypts the text with the given key; returns the Base64 text of the cipher bytes.
     */
    public static String encrypt(String clearText, long key) {
        try {
            // Text is turned into UTF-8 bytes before encrypting, and decrypt reads them back as
            // UTF-8; a null text ends up as NestedRuntimeException.
            byte[] cipherText = newCipher(Cipher.ENCRYPT_MODE, key).doFinal(clearText.getBytes(UTF8));
            return Base64.getEncoder().encodeToString(cipherText);
        } catch (Exception e) {
            throw new NestedRuntimeException("Failed to encrypt value", e);
        }
    }

    /**
     * Decrypts Base64 text made by encrypt with the same key.
     */
    public static String decrypt(String encryptedText, long key) {
        try {
            // Whitespace around the Base64 text is trimmed first. A padding failure after
            // decrypting is wrapped the same way as any other error.
            byte[] clearText = newCipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getDecoder().decode(encryptedText.trim()));
            return new String(clearText, UTF8);
        } catch (Exception e) {
            throw new NestedRuntimeException("Failed to decrypt value", e);
        }
    }

    private static Cipher newCipher(int mode, long key) throws GeneralSecurityException {
        // The long is written as 8 big-endian bytes and hashed. Bytes 0-15 of the 32-byte digest
        // become the AES-128 key and bytes 16-31 the IV.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(ByteBuffer.allocate(8).putLong(key).array());
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(Arrays.copyOfRange(digest, 0, 16), ALGORITHM),
                new IvParameterSpec(Arrays.copyOfRange(digest, 16, 32)));
        return cipher;
    }
}
