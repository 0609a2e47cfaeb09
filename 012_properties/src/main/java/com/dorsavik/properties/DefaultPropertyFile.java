package com.dorsavik.properties;

import com.dorsavik.util.EncodeUtil;
import com.dorsavik.util.NestedRuntimeException;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 
 * Class to represent actual Properties file on disk.The values
 * for properties are stored in HashMap. The class will reread
 * values from file if its lastModified time is different to its
 * internal time.</p>
 *
 */
public class DefaultPropertyFile implements PropertyFile {

	private PropertyFileMeta ivMeta;
	private Map<String, String> ivValues 	= new HashMap<String, String>();
	private long ivChangeCheckTime;
	private long ivFileLastModified;
	private URL ivURL;
	
	/**
	 * Constructs DefaultPropertyFile from given metadata.
	 * 
	 * @param meta
	 */
	public DefaultPropertyFile(PropertyFileMeta meta) {
		super();
		if (meta == null) {
			throw new IllegalArgumentException("Meta is null");
		}
		this.ivMeta = meta;
	}
	
	/**
	 * Return last modified time of properties file on disk.
	 */
	public long getFileLastModified() {
		return ivFileLastModified;
	}

	/**
	 * Set last modified time of this file to val. 
	 * @param val
	 */
	public void setFileLastModified(long val) {
		this.ivFileLastModified = val; 
	} 
	
	public boolean getIsChangeable() {
		return !ivMeta.isReadOnly();
	}
    public URL getURL() {
        return ivURL;
    }
    public void setURL(URL url) {
        this.ivURL = url;
    }
	public long getChangeCheckTime() {
		return ivChangeCheckTime;
	}
	public void setChangeCheckTime(long val) {
		ivChangeCheckTime = val;
	}
	
	public void init(PropertyFileMeta meta) {
		ivMeta = meta;
	}
	/**
	 * Return meta data that describes properties.
	 */
	public PropertyFileMeta getMeta() {
		return ivMeta;
	}

	/**
	 * Return string value of property.
	 */
	public String getStringValue(String name) {
		PropertyMeta propMeta = ivMeta.get(name);
		if (propMeta == null) {
			throw new IllegalArgumentException("Property not found file: " + ivMeta.getFileName()
							+ " prop:" + name);
		}
		// Throws NullPointerException if the property is declared but its value is null, for
		// example when it is absent from the file and has no default value.
		return ivValues.get(propMeta.getName()).trim();
	}

	/**
	 * Set string value of property.
	 * @param name
	 * @param value
	 */
	public void setStringValue(String name, String value) {
		setStringValue(name, value, true);
	}
	
	/**
	 * When writeThrough is true, the whole file is rewritten, but only if the value actually
	 * changed; setting the same value does no I/O.
	 */
	public void setStringValue(String name, String value, boolean writeThrough) {

		try {
		    PropertyMeta propMeta = ivMeta.get(name);
		    if (propMeta == null) {
			throw new IllegalArgumentException("Property not found file:" + ivMeta.getFileName()
							   + " prop:" + name);
		    }
		    
		    String currentValue = (String)ivValues.get(name);
		    
	        // For this one property, a blank value keeps the current value. The value is
	        // HTML-decoded and cut to its first 12 characters, so "abcdefghijklmnop" is stored as
	        // "abcdefghijkl".
	        if( propMeta.getName().equalsIgnoreCase("top.menu.attachment.label") ) {
          		if (StringUtils.isBlank(value)) {
	          		value = EncodeUtil.htmlDecode(currentValue);
          		}	          	        				
	        	if (StringUtils.isNotBlank(value)) {
	        		value = EncodeUtil.htmlDecode(value);
	        		if( value.length() > 12) {
	        			value = value.substring(0,12);
	        		}
	        	}
	        }
		    
		    // Stores only when the value differs. Two nulls, or equal strings, leave the map and
		    // the file untouched.
		    if ((currentValue != null || value != null)
			&& (currentValue == null || !currentValue.equals(value))) {

			ivValues.put(name, value);
			DefaultPropertyFactory fact = (DefaultPropertyFactory)DefaultPropertyFactory.getFactory();
			if (writeThrough) {
			    fact.writeValuesToFile(this);
			}
		    }
		} catch (IOException ioe) {
		    throw new NestedRuntimeException("Failed to write value", ioe);
		}
	}

	/**
	 * Return boolean value of property.
	 * @param name
	 * @return
	 */
	public boolean getBooleanValue(String name) {
		// Any value other than "true", ignoring case, reads as false.
		return "true".equalsIgnoreCase(getStringValue(name));
	}

	/**
	 * Set property to boolean value.
	 * @param name
	 * @param value
	 */
	public void setBooleanValue(String name, boolean value) {
		setStringValue(name, String.valueOf(value));
	}

	/**
	 * Return integer for property.
	 * @param name
	 */
	public int getIntegerValue(String name) {
		return Integer.parseInt(getStringValue(name));
	}

	/**
	 * Return long for property.
	 * @param name
	 */
	public long getLongValue(String name) {
		return Long.parseLong(getStringValue(name));
	}
}
