package com.melnenix.pebbles.meta;

import com.melnenix.pebbles.util.FileAwareInputStreamFilter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Digests (with {@link FlatHasher#hashAlg}) the bytes of a zip entry while it is extracted, and
 * when the entry has been read to its end records the hash, as lower case hex, in a shared cache
 * under the path the entry ends up at: the destination path with the temporary part of the
 * extraction directory (matched by a regex) taken out. {@link HashXForm} then takes the hash from
 * the cache instead of reading the file again. Caches are named by a key, one a walk.
 */
public class HashFilterInputStream extends FileAwareInputStreamFilter {

    /**
     * Static, so streams given the same key share one map, which lives on until clearCache removes
     * it.
     */
    private static final ConcurrentMap<String, Map<String, String>> caches =
            new ConcurrentHashMap<String, Map<String, String>>();

    private final MessageDigest digest;

    private final Map<String, String> cache;

    private final String cachedPath;

    private boolean recorded = false;

    /**
     * @param in the entry's content
     * @param file the destination of the entry
     * @param cacheKey the name of the cache the hash goes to
     * @param tmpPattern regex of the temporary part of the destination path
     */
    public HashFilterInputStream(final InputStream in, final File file, final String cacheKey, final String tmpPattern)
            throws NoSuchAlgorithmException {
        super(in);
        // Each stream has its own digest. The algorithm must match the one given to HashXForm, or
        // cached and computed hashes will not agree.
        this.digest = MessageDigest.getInstance(FlatHasher.hashAlg);
        this.cache = getCache(cacheKey);
        // replaceAll takes a regex and removes every match. For example, /tmp/57_tmp/com/A.class
        // with "/tmp/\d+_tmp" becomes /com/A.class.
        this.cachedPath = file.getAbsolutePath().replaceAll(tmpPattern, "");
    }

    /**
     * @return the cache of that name, created when first asked for.
     */
    public static Map<String, String> getCache(final String cacheKey) {
        Map<String, String> cache = caches.get(cacheKey);
        if (cache == null) {
            // putIfAbsent followed by get means threads racing on a new key all end up with the
            // same map.
            caches.putIfAbsent(cacheKey, new ConcurrentHashMap<String, String>());
            cache = caches.get(cacheKey);
        }
        return cache;
    }

    public static void clearCache(final String cacheKey) {
        // Streams that already hold the map keep writing to it. The next getCache for this key
        // makes a new map.
        caches.remove(cacheKey);
    }

    @Override
    public int read() throws IOException {
        final int b = super.read();
        if (b >= 0) {
            this.digest.update((byte) b);
        } else {
            record();
        }
        return b;
    }

    @Override
    public int read(final byte[] b, final int off, final int len) throws IOException {
        final int n = super.read(b, off, len);
        // A zero-length read is neither data nor end of stream, so it neither digests nor records.
        if (n > 0) {
            this.digest.update(b, off, n);
        } else if (n < 0) {
            record();
        }
        return n;
    }

    /**
     * Skipped bytes are read, so that they are digested too.
     */
    @Override
    public long skip(final long n) throws IOException {
        final byte[] buffer = new byte[8192];
        long skipped = 0;
        while (skipped < n) {
            // Reads at most 8192 bytes a pass; skip(20000) reads 8192, 8192 and then 3616.
            final int read = read(buffer, 0, (int) Math.min(buffer.length, n - skipped));
            if (read < 0) {
                break;
            }
            skipped += read;
        }
        return skipped;
    }

    @Override
    public boolean markSupported() {
        // A reset would replay bytes that have already been digested.
        return false;
    }

    /**
     * Only a stream read to its end gives a hash.
     */
    private synchronized void record() {
        // End of stream can be seen more than once, and digest() resets the digest. Without the
        // flag, a later call would record the hash of empty input.
        if (!this.recorded) {
            this.recorded = true;
            this.cache.put(this.cachedPath, HashXForm.toHex(this.digest.digest()));
        }
    }
}
