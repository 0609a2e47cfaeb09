/*
 * A Lookup whose committed map is not empty at the start. It is loaded from the database by a
 * KeyMapLoader the first time it is needed.
 */
package com.melnenix.spendmanager.dataloading.spi.etl.lookup;

import java.util.Map;

import org.springframework.util.Assert;

public class LookupWithDataLoading extends Lookup {
    private KeyMapLoader       keyMapLoader   = null;

    public LookupWithDataLoading() {
        // the mapping is loaded lazily by getKeyMapping()
	this.keyMapping = null;
    }

    public KeyMapLoader getKeyMapLoader() {
        return keyMapLoader;
    }

    public void setKeyMapLoader(KeyMapLoader keyMapLoader) {
        this.keyMapLoader = keyMapLoader;
    }

    /**
     * The map is loaded once and then reused, so commits add to the loaded map. If the loader
     * returns null, the next call loads again.
     */
    protected Map getKeyMapping() {
        if (keyMapping != null)
            return keyMapping;

	keyMapping = keyMapLoader.loadKeyMap();
	return keyMapping;
    }

    /**
     * keyMapping is not checked here because it stays null until first use.
     */
    public void afterPropertiesSet() throws Exception {
        Assert.notNull(getKeyFieldName(), "The key field name must  be set.");
        Assert.notNull(getValueFieldName(), "The value field name must  be set.");
        Assert
                .notNull(keyMapLoader,
                        "The key map loader must  be set.");

    }

}
