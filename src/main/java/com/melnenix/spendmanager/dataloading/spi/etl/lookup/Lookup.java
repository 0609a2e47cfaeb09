/*
 * Maps a record's key-field value to a value meant for another field, in two layers. Committed
 * entries sit in keyMapping; entries added by put since the last commit or rollback sit in a
 * pending map. Reads look at committed entries first, then pending ones. commit moves the pending
 * entries into the committed map, and rollback drops them. Subclasses can supply the committed map
 * by overriding getKeyMapping.
 */
package com.melnenix.spendmanager.dataloading.spi.etl.lookup;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

public class Lookup implements InitializingBean {

    private String keyFieldName;

    private String valueFieldName;
    
    /**
     * Committed entries. It is protected so that a subclass can replace it or fill it on first
     * use.
     */
    protected Map keyMapping = new HashMap();
    
    /**
     * Entries from put that are not yet committed. commit and rollback both empty it.
     */
    private Map uncommittedKeyMapping = new HashMap();

    public Lookup() {
    }

    /**
     *
     * Defines the name of the key field of the record that will be looked up
     */
    public String getKeyFieldName() {
        return keyFieldName;
    }

    public void setKeyFieldName(String keyFieldName) {
        this.keyFieldName = keyFieldName;
    }

    /**
     *
     * Defines the name of the value field of the record that will be set with value from
     * the key mapping
     */
    public String getValueFieldName() {
        return valueFieldName;
    }

    public void setValueFieldName(String valueFieldName) {
        this.valueFieldName = valueFieldName;
    }
    
    /**
     * When both maps hold a key, the committed value is returned. A key stored with a null
     * committed value falls through to the pending map.
     */
    public Serializable getKeyValue(Object key) {
	Serializable value = (Serializable)getKeyMapping().get(key);
	if (value == null)
	    value = (Serializable)uncommittedKeyMapping.get(key);		    
	    
        return value;
    }

    public void put(Object key, Serializable value) {
        uncommittedKeyMapping.put(key, value);
    }

    public boolean containsKey(Object key) {
        return getKeyMapping().containsKey(key) || uncommittedKeyMapping.containsKey(key);
    }

    protected Map getKeyMapping() {
        return keyMapping;
    }

    public void commit() {
	// Pending entries overwrite committed entries with the same key. Clearing afterwards makes a
	// second commit with no puts change nothing.
	Set entries = uncommittedKeyMapping.entrySet();
	Iterator iter = entries.iterator();
	while(iter.hasNext()) {
	    Map.Entry e = (Map.Entry)iter.next();
	    getKeyMapping().put(e.getKey(), e.getValue());
	}
	uncommittedKeyMapping.clear();
    }

    public void rollback() {
	uncommittedKeyMapping.clear();
    }

    public void afterPropertiesSet() throws Exception {
        Assert.notNull(keyFieldName, "The key field name must  be set.");
        Assert.notNull(valueFieldName, "The value field name must  be set.");
        // A subclass that sets keyMapping to null must override this check.
        Assert.notNull(keyMapping, "The lookup mapping name must  be set.");
    }

}
