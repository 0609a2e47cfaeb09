package com.fendano.BusinessLogic.Constant;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Base class for constant classes.
 * <ul>
 * <li> This defines the base class and functionality around
 * loading for standard constant classes.  Constant values are a list of
 * defined keys, but the value stored has a human text representation code
 * that can be mapped to convert key to and from string.
 * <li> Requires that the key / text values be loaded first.
 *
 * </ul>
 *
 */
public abstract class EPASSConstant {

    /**
     * Maps the class names of the concrete subclasses to a map of
     * their values to text.
     */
    protected static Map _CODE_MAPS = new HashMap();
    /**
     * If the value is not found in the code map, then this is the
     * text value.
     */
    private static final String _UNAVAILABLE = "Unknown";
  
    /** Get the display string for a particular value.
     * @param className subclass name
     * @param value value to be converted into a string
     * @return text of supplied value.
     */
    protected static final String getDisplayCode(String className, Object value) {
        Map codeMap = null;
        String code = null;
            // Reads the shared map with no synchronization, while setCode writes to it under the
            // class lock. Loading should finish before lookups begin.
            codeMap = (Map) _CODE_MAPS.get(className);
            if (codeMap != null) {
                code = (String) codeMap.get(value);
            }
        // A missing class map and a missing value both fall through to "Unknown", so callers
        // cannot tell these apart from a value that is really mapped to "Unknown".
        if (code == null) {
            code = _UNAVAILABLE;
        }
        
        return code;
    }

    /**
     * Defines the text value for a given value.
     * @param className subclass name
     * @param value identifier for value
     * @param code text representation
     */
    protected final static synchronized void setCode(String className,
                                                     Object value, String code) {
        // Synchronized on the EPASSConstant class so the check-then-create of a per-class map is
        // atomic.
        Map codeMap;
        codeMap = (Map) _CODE_MAPS.get(className);
        if (codeMap == null) {
            codeMap = new HashMap();
            _CODE_MAPS.put(className, codeMap);
        }
        // A duplicate value overwrites the earlier text. Two values given the same text make the
        // reverse lookup ambiguous.
        codeMap.put(value, code);
    }

    /**
     * Defines a text value for an <code>int</code> value.
     * @param className subclass name
     * @param value identifier for value
     * @param code text representation
     */
    protected final static void setCode(String className, int value, String code) {
        setCode(className, new Integer(value), code);
    }

    /**
     * Defines a text value for a <code>char</code> value.
     * @param className subclass name
     * @param value identifier for value
     * @param code text representation
     */
    protected final static void setCode(String className, char value, String code) {
        setCode(className, new Character(value), code);
    }

    /**
     * Defines a text value for a <code>boolean</code> value.
     * @param className subclass name
     * @param value identifier for value
     * @param code text representation
     */
    protected final static void setCode(String className, boolean value,
                                        String code) {
        setCode(className, new Boolean(value), code);
    }

    /**
     * Defines a text value for a <code>double</code> value.
     * @param className subclass name
     * @param value identifier for value
     * @param code text representation
     */
    protected final static void setCode(String className, double value,
                                        String code) {
        setCode(className, new Double(value), code);
    }

    /*
     * Reverse lookup a value from its text. Slow, but little used.
     * @param className subclass name
     * @param code text to get the value for
     * @return value, or null if not found.
     */
    protected static Object findValueFromCode(String className, String code) {
        Map codeMap = (Map) _CODE_MAPS.get(className);
        if (codeMap == null) {
            return null;
        }
        // Linear scan that returns the first key whose text matches. With duplicate texts, HashMap
        // iteration order decides which key comes back.
        for (Iterator it = codeMap.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            // Calls equals on the stored value, so a null code simply fails to match, but a null
            // stored text would throw NullPointerException.
            if (e.getValue().equals(code)) {
                return e.getKey();
            }
        }
        return null;
    }

    /**
     * Gets a read-only list of all of the valid values for a particular class
     * of constants.
     * @param className class name to retrieve
     * @return collection of keys, or <code>null</code> if no list exists
     */
    protected Collection _getValueList(String className) {
        Map codeMap = (Map) _CODE_MAPS.get(className);
        if (codeMap == null) {
            return null;
        }
        // The view is read-only for callers but live: later setCode calls for the same class show
        // up in it.
        return Collections.unmodifiableSet(codeMap.keySet());
    }

    /**
     * The list of allowable values.
     * @return collection of legal values
     */
    public Collection getValueList() {
        return _getValueList(getClassName());
    }

    /**
     * Gets the list of valid values that will be used in the interface.
     * @return valid list of values
     */
    public Collection getIFValueList() {
        // Hook for subclasses. By default the interface list is the full value list.
        return getValueList();
    }

    /**
     * Gets the resource key for a given value.  By default, this
     * is just the display code for the item.
     * @param value to fetch resource key for
     * @return the resource key
     */
    public String getResourceKeyForValue(Object value) {
        return getDisplayCode(getClassName(), value);
    }

    /**
     * Returns the value that corresponds to a given resource key.
     * @param resourceKey key to find internal value for
     * @return the internal value for the key
     */
    public Object getValueForResourceKey(String resourceKey) {
        return findValueFromCode(getClassName(), resourceKey);
    }

    /**
     * Gets the resource key for a given constant-class / value.
     * This may be necessary if the class does not subclass this
     * class, but still needs to be looked up.
     * @param constantClass name of constant class to look up value for
     * @return resource key string
     */
    public static String getResourceKeyForValue(String constantClass,
                                                Object constantValue) {
        return getDisplayCode(constantClass, constantValue);
    }
    
    /**
     * Gets the value that corresponds to a given constant class /
     * resource key.  This may be necessary if the class does not
     * subclass this class but still needs to be looked up.
     * @param constantClass name of constant class to look up value for
     * @return value that corresponds to the key
     */
    public static Object getValueForResourceKey(String constantClass,
                                                String resourceKey) {
        return findValueFromCode(constantClass, resourceKey);
    }

    /**
     * Gets the class name for this instance.  This is used
     * to find the constants that apply to a particular class,
     * so must be unique throughout all constant classes.
     * @return the class name for this instance
     */
    private String getClassName() {
        // The runtime class name keys the maps, so subclasses must register their codes under
        // getClass().getName() for the instance methods to find them.
        return getClass().getName();
    }

}
