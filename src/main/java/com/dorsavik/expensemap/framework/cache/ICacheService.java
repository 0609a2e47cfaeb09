package com.dorsavik.expensemap.framework.cache;

import java.util.Collection;

/**
 * A named cache region of key and value pairs.
 */
public interface ICacheService {

    /** @return the value under the key, or null when there is none (or it expired). */
    public Object get(String psKeyIn);

    /** Puts a value under a key, replacing what stood there. */
    public void put(String psKeyIn, Object poValueIn);

    /**
     * Removes the entry under the key, if there is one.
     */
    public void remove(String psKeyIn);

    /**
     * Keys currently held in the region.
     */
    public Collection<String> getKeys();
}
