/*
 * Adapts an Ehcache Cache to the ICacheService interface by passing each call to the instance
 * given at construction. Reads unwrap the stored Element to its object value, and writes wrap the
 * key and value in a new Element. toString collects the cache's settings and its hit and miss
 * counts into one line, with each entry followed by a semicolon.
 */
package com.dorsavik.expensemap.framework.cache;

import java.util.Collection;

import net.sf.ehcache.Cache;
import net.sf.ehcache.Element;

/**
 * {@link ICacheService} backed by an Ehcache {@link Cache}.
 */
class SavEHCache implements ICacheService {

    /**
     * Set only by the constructor. Every method uses it, so a null Cache passed in fails with a
     * NullPointerException on first use.
     */
    private Cache _cache = null;

    /**
     * @param poCacheIn the Ehcache instance to wrap.
     */
    public SavEHCache(Cache poCacheIn) {
        super();
        this._cache = poCacheIn;
    }

    /** {@inheritDoc} */
    public Object get(String psKeyIn) {
        // Stays null when no Element is found, so a missing key and a key stored with a null value
        // both return null.
        Object value = null;
        Element element = this._cache.get(psKeyIn);
        if (null != element) {
            value = element.getObjectValue();
        }
        return value;
    }

    /** {@inheritDoc} */
    public void put(String psKeyIn, Object poValueIn) {
        // Ehcache replaces any Element already held under the same key.
        this._cache.put(new Element(psKeyIn, poValueIn));
    }

    /** {@inheritDoc} */
    public String getName() {
        return this._cache.getName();
    }

    /** {@inheritDoc} */
    public int getSize() {
        return this._cache.getSize();
    }

    /** {@inheritDoc} */
    public int getHitCount() {
        return this._cache.getHitCount();
    }

    /** {@inheritDoc} */
    public void remove(String psKeyIn) {
        this._cache.remove(psKeyIn);
    }

    /** {@inheritDoc} */
    public Collection<String> getKeys() {
        return this._cache.getKeys();
    }

    @Override
    public String toString() {
        StringBuilder info = new StringBuilder();
        info.append("Name ").append(getName()).append("; ");
        info.append("Size ").append(getSize()).append("; ");
        // From here on the values are read directly from the Cache, because this class's own
        // methods expose only the name, size and hit count.
        info.append("Status ").append(_cache.getStatus()).append("; ");
        info.append("MemoryStoreSize ").append(_cache.getMemoryStoreSize()).append("; ");
        info.append("MaxElementsInMemory ").append(_cache.getMaxElementsInMemory()).append("; ");
        info.append("HitCount ").append(_cache.getHitCount()).append("; ");
        info.append("MemoryStoreHitCount ").append(_cache.getMemoryStoreHitCount()).append("; ");
        info.append("MissCountExpired ").append(_cache.getMissCountExpired()).append("; ");
        info.append("MissCountNotFound ").append(_cache.getMissCountNotFound()).append("; ");
        info.append("TimeToIdleSeconds ").append(_cache.getTimeToIdleSeconds()).append("; ");
        info.append("TimeToLiveSeconds ").append(_cache.getTimeToLiveSeconds()).append(";");

        return info.toString();
    }
}
