package com.dorsavik.properties;

import com.dorsavik.util.EncodeUtil;
import com.dorsavik.util.NestedRuntimeException;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * A simple implementation of PropertyFile. This implementation stores the
 * property values in a java.util.Map.
 */
public class DefaultPropertyFile implements PropertyFile {

    /**
     * Set on construction and never null unless init is later given null.
     */
    private PropertyFileMeta ivMeta;

    /**
     * Keys are property names as given in the meta; values may be null for properties with neither
     * a file value nor a default.
     */
    private Map<String, String> ivValues = new HashMap<String, String>();

    /**
     * Milliseconds since the epoch of the last load; 0 until the first load.
     */
    private long ivChangeCheckTime;

    /**
     * Starts at 0, so the first modification check always reads the file.
     */
    private long ivFileLastModified;

    private URL ivURL;

    //------------------------------------------------------------------------ 
    //getFileLastModified 
    // Get file last modification time
    //------------------------------------------------------------------------      
    public long getFileLastModified() {
        return ivFileLastModified;
    }

    //------------------------------------------------------------------------ 
    //setFileLastModified 
    // Set file last modification time
    //------------------------------------------------------------------------      
    public void setFileLastModified(long val) {
        ivFileLastModified = val;
    }

    //------------------------------------------------------------------------ 
    //getIsChangeable 
    // Returns whether this property file can be modified
    //------------------------------------------------------------------------      
    @Override
    public boolean getIsChangeable() {
        return !ivMeta.isReadOnly();
    }

    //------------------------------------------------------------------------ 
    //getURL
    // Get the URL of the resource containing the properties
    //------------------------------------------------------------------------      
    @Override
    public URL getURL() {
        return ivURL;
    }

    //------------------------------------------------------------------------ 
    //setURL 
    // Set the URL of the resource containing the properties
    //------------------------------------------------------------------------      
    public void setURL(URL url) {
        ivURL = url;
    }

    //------------------------------------------------------------------------ 
    //getChangeCheckTime 
    // Returns time that PropertyFactory last checked/loaded this file for changes.
    //------------------------------------------------------------------------      
    public long getChangeCheckTime() {
        return ivChangeCheckTime;
    }

    //------------------------------------------------------------------------ 
    // setChangeCheckTime 
    // Set time that PropertyFactory last checked/loaded this file for changes.
    //------------------------------------------------------------------------     
    public void setChangeCheckTime(long val) {
        ivChangeCheckTime = val;
    }

    //------------------------------------------------------------------------ 
    // Constructor
    // Create a new property file object for the given PropertyFileMeta.
    //------------------------------------------------------------------------ 
    public DefaultPropertyFile(PropertyFileMeta meta) {
        // Rejected here because every lookup goes through the meta.
        if (meta == null) {
            throw new IllegalArgumentException("Meta is null");
        }
        ivMeta = meta;
    }

    //------------------------------------------------------------------------
    // init
    // Initialize the property file by giving it the corresponding 
    // PropertyFileMeta that describes the properties that are in this file
    //------------------------------------------------------------------------
    public void init(PropertyFileMeta meta) {
        ivMeta = meta;
    }

    //------------------------------------------------------------------------
    // getMeta
    // Get the meta representing the properties file
    //------------------------------------------------------------------------
    @Override
    public PropertyFileMeta getMeta() {
        return ivMeta;
    }

    //------------------------------------------------------------------------
    // getStringValue
    // Get a property from its name
    //------------------------------------------------------------------------
    @Override
    public String getStringValue(String name) {
        // Names not in the meta are rejected rather than returning null, so a typo fails loudly.
        PropertyMeta propMeta = ivMeta.get(name);
        if (propMeta == null) {
            throw new IllegalArgumentException("Property not found file: " +
                              ivMeta.getFileName() +
                              " prop:" +
                              name);
        }
        String value = ivValues.get(propMeta.getName());
        // Surrounding whitespace is removed on every read; the stored value keeps it.
        return value == null ? null : value.trim();
    }

    //------------------------------------------------------------------------
    // setStringValue
    // Set the string value of the property specified by name
    //------------------------------------------------------------------------
    @Override
    public void setStringValue(String name, String value) {
        setStringValue(name, value, true);
    }

    //------------------------------------------------------------------------
    // setStringValue
    // Set the string value of the property specified by name
    // If the property is changed commit the change if writeThrough is true
    //------------------------------------------------------------------------
    @Override
    public void setStringValue(String name, String value,
                               boolean writeThrough) {
        try {
            PropertyMeta propMeta = ivMeta.get(name);
            if (propMeta == null) {
                throw new IllegalArgumentException("Property not found file:" +
                                                   ivMeta.getFileName() +
                                                   " prop:" + name);
            }
            String currentValue = ivValues.get(name);
            // For this one property a blank value keeps the current one, the value is HTML-decoded
            // and cut to 12 characters, e.g. a 20-character label keeps its first 12.
            if (propMeta.getName().equalsIgnoreCase("top.menu.attachment.label")) {
                if (StringUtils.isBlank(value))
                    value = EncodeUtil.htmlDecode(currentValue);
                if (StringUtils.isNotBlank(value)) {
                    value = EncodeUtil.htmlDecode(value);
                    if (value.length()>12){
                        value= value.substring(0,12);
                    }
                }
            }
            // Only an actual change is stored and written, so setting the same value again never
            // touches the file.
            if (((currentValue != null) || (value != null)) &&
                ((currentValue == null) || !currentValue.equals(value))) {
                ivValues.put(name, value);
                DefaultPropertyFactory fact =
                    (DefaultPropertyFactory) DefaultPropertyFactory.getFactory();
                // The whole file is rewritten after each change, with all current values of this
                // object.
                if (writeThrough) {
                    fact.writeValuesToFile(this);
                }
            }
        } catch (IOException e) {
            throw new NestedRuntimeException("Failed to write value", e);
        }
    }

    //------------------------------------------------------------------------
    // getBooleanValue
    // Get a boolean property from its name
    //------------------------------------------------------------------------
    @Override
    public boolean getBooleanValue(String name) {
        // Anything other than "true" in any case, including null, reads as false.
        return "true".equalsIgnoreCase(getStringValue(name));
    }

    //------------------------------------------------------------------------
    // setBooleanValue
    // Set the boolean value of the property specified
    //------------------------------------------------------------------------
    @Override
    public void setBooleanValue(String name, boolean value) {
        setStringValue(name, String.valueOf(value));
    }

    //------------------------------------------------------------------------
    // getIntegerValue
    // Get an integer property from its name
    //------------------------------------------------------------------------
    @Override
    public int getIntegerValue(String name) {
        // Throws NumberFormatException when the value is null or not a number.
        return Integer.parseInt(getStringValue(name));
    }

    //------------------------------------------------------------------------
    // getLongValue
    // Get a long property from its name
    //------------------------------------------------------------------------
    @Override
    public long getLongValue(String name) {
        return Long.parseLong(getStringValue(name));
    }
}
