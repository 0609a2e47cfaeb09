package com.fendano.Utility;

/**
 * Generic implementation. Essentially an UID generator.
 */
public class DefaultStringKeyGenerator {
	
    /**
     * The argument is ignored; every call returns a fresh id.
     */
    public String genKey(String xml) {
        return UID.getUID().genID();
    }
}
