package com.melnenix.pebbles.meta;

import com.melnenix.pebbles.xform.BaseXform;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

/**
 * Computes the hash of a file as lower case hex: taken from the cache of hashes recorded during
 * extraction (keyed by absolute path) where it is there, otherwise by reading the file. A
 * directory, including an archive expanded in place, has no hash.
 */
public class HashXForm extends BaseXform {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private final MessageDigest digest;

    private final Map<String, String> cache;

    private String hash = null;

    public HashXForm(final File f, final String algorithm, final Map<String, String> cache)
            throws NoSuchAlgorithmException {
        super(f);
        // digest() resets this digest, so apply can run again on the same instance.
        this.digest = MessageDigest.getInstance(algorithm);
        this.cache = cache;
    }

    /**
     * @return the artifact, unchanged.
     */
    @Override
    public File apply() {
        // Also clears a hash left by an earlier apply.
        if (this.artifact.isDirectory()) {
            this.hash = null;
            return this.artifact;
        }
        // Hits only when the artifact's absolute path equals the key recorded during extraction.
        // The cache may be null.
        final String cached = this.cache != null ? this.cache.get(this.artifact.getAbsolutePath()) : null;
        if (cached != null) {
            this.hash = cached;
            return this.artifact;
        }
        InputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(this.artifact));
            final byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) >= 0) {
                this.digest.update(buffer, 0, read);
            }
            this.hash = toHex(this.digest.digest());
        } catch (IOException e) {
            // Wrapped because apply declares no checked exceptions.
            throw new RuntimeException("Error while hashing [" + this.artifact.getAbsolutePath() + "]", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return this.artifact;
    }

    /**
     * @return the hash, or null for a directory or before {@link #apply()}.
     */
    public String getHash() {
        return this.hash;
    }

    static String toHex(final byte[] bytes) {
        // Two characters per byte, so a 20-byte digest gives 40.
        final char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The mask undoes sign extension. For byte 0xAB (-85), -85 >> 4 is -6 and & 0x0f gives
            // 10 ('a'); -85 & 0x0f is 11 ('b'), giving "ab".
            chars[2 * i] = HEX[(bytes[i] >> 4) & 0x0f];
            chars[2 * i + 1] = HEX[bytes[i] & 0x0f];
        }
        return new String(chars);
    }
}
