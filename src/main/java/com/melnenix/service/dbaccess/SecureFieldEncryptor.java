package com.melnenix.service.dbaccess;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;

/**
 * Encrypts secret fields stored in the control database (the data sets' database passwords),
 * each under its own key: the random password seed stored beside it (PASSWORD_SEED).
 *
 * The AES key is derived from the key characters with PBKDF2 (HMAC-SHA256) and a random salt; the
 * field is encrypted with AES/GCM under a random nonce. The result holds the salt, the nonce and
 * the cipher text (with its authentication tag), in that order, so the same key decrypts it.
 */
public class SecureFieldEncryptor {

    private static final String KEY_DERIVATION = "PBKDF2WithHmacSHA256";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final String ALGORITHM = "AES";
    private static final int ITERATIONS = 65536;
    private static final int KEY_BITS = 128;
    private static final int SALT_BYTES = 16;
    private static final int NONCE_BYTES = 12;
    private static final int TAG_BITS = 128;
    private static final int SEED_BYTES = 16;

    /**
     * One generator per instance supplies every salt and nonce this instance makes.
     */
    private final SecureRandom random = new SecureRandom();

    /**
     * A new random key text (32 hex digits) for encrypt. The seed is mixed into a strong random
     * generator (it adds to its randomness and never replaces it), so seeds taken in the same
     * millisecond still give different texts.
     *
     * @param seed extra seed material, e.g. the current time
     * @return the random text
     */
    public static String getRandomString(long seed) {
        SecureRandom secureRandom = new SecureRandom();
        secureRandom.setSeed(ByteBuffer.allocate(8).putLong(seed).array());
        byte[] bytes = new byte[SEED_BYTES];
        secureRandom.nextBytes(bytes);
        // 16 random bytes become 32 lowercase hex digits.
        return new String(Hex.encodeHex(bytes));
    }

    /**
     * Encrypts a field.
     *
     * @param key the key characters (the field's password seed)
     * @param data the field's bytes
     * @return salt, nonce and cipher text
     */
    public byte[] encrypt(char[] key, byte[] data) {
        try {
            byte[] salt = new byte[SALT_BYTES];
            // A fresh salt per call gives a freshly derived key, so encrypting the same data twice
            // under the same key text gives different output.
            random.nextBytes(salt);
            byte[] nonce = new byte[NONCE_BYTES];
            random.nextBytes(nonce);

            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, deriveKey(key, salt), new GCMParameterSpec(TAG_BITS, nonce));
            // The cipher text is the data plus the 16-byte tag. A 10-byte field gives 26 bytes,
            // and the whole result is 16 + 12 + 26 = 54 bytes.
            byte[] cipherText = cipher.doFinal(data);

            // A decryptor must split at these fixed offsets: salt in bytes 0-15, nonce in 16-27,
            // cipher text and tag from 28 on.
            return ByteBuffer.allocate(salt.length + nonce.length + cipherText.length).put(salt).put(nonce).put(cipherText)
                    .array();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Failed to encrypt field: " + e.getMessage(), e);
        }
    }

    /**
     * Each call runs 65536 PBKDF2 rounds, so every encrypt pays that cost once.
     */
    private static SecretKeySpec deriveKey(char[] key, byte[] salt) throws GeneralSecurityException {
        PBEKeySpec spec = new PBEKeySpec(key, salt, ITERATIONS, KEY_BITS);
        try {
            byte[] keyBytes = SecretKeyFactory.getInstance(KEY_DERIVATION).generateSecret(spec).getEncoded();
            return new SecretKeySpec(keyBytes, ALGORITHM);
        } finally {
            // Wipes the spec's own copy of the key characters, even when derivation fails. The
            // caller's array is left as it is.
            spec.clearPassword();
        }
    }
}
