package com.fendano.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * The server side's settings: the properties file sdm-env-config.properties, read once from the
 * classpath. A JVM system property of the same name overrides a value of the file, and
 * {@link #setProperty(String, String)} changes a value for the running program.
 */
public class EPASSConfig {

	/** the settings file, a classpath resource */
	public static final String CONFIG_FILE = "sdm-env-config.properties";

	private static final Logger log = Logger.getLogger(EPASSConfig.class);

	private static EPASSConfig _instance = null;

	private final Properties _properties = new Properties();

	private EPASSConfig() {
		InputStream in = EPASSConfig.class.getClassLoader().getResourceAsStream(CONFIG_FILE);
		// If the file is missing, the properties stay empty, so only system properties and
		// setProperty values are found. An unreadable file makes getInstance throw instead.
		if (in == null) {
			log.warn("Settings file " + CONFIG_FILE + " not found on the classpath");
			return;
		}
		try {
			_properties.load(in);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read " + CONFIG_FILE, e);
		} finally {
			try {
				in.close();
			} catch (IOException ignore) {
			}
		}
	}

	/**
	 * This is a lazy singleton guarded by the class lock. The file is read only on the first call,
	 * so later edits to it are not seen.
	 */
	public static synchronized EPASSConfig getInstance() {
		if (_instance == null) {
			_instance = new EPASSConfig();
		}
		return _instance;
	}

	/**
	 * @return the value, trimmed, or null when the setting is absent.
	 */
	public String getProperty(String name) {
		// System properties are checked first. A value set with setProperty is therefore hidden by
		// a system property of the same name.
		String value = System.getProperty(name);
		if (value == null) {
			synchronized (_properties) {
				value = _properties.getProperty(name);
			}
		}
		// Values are trimmed, so a blank value gives "", which the typed getters treat as unset.
		return value == null ? null : value.trim();
	}

	/**
	 * @return the value, trimmed, or defaultValue when the setting is absent.
	 */
	public String getProperty(String name, String defaultValue) {
		String value = getProperty(name);
		return value == null ? defaultValue : value;
	}

	public void setProperty(String name, String value) {
		synchronized (_properties) {
			if (value == null) {
				// Setting null removes the value from the file for the rest of the run; a system
				// property of that name still applies.
				_properties.remove(name);
			} else {
				_properties.setProperty(name, value);
			}
		}
	}

	public String getStringParameter(String name) {
		return getProperty(name);
	}

	public String getStringParameter(String name, String defaultValue) {
		String value = getProperty(name);
		return value == null ? defaultValue : value;
	}

	/**
	 * @throws IllegalStateException when the setting is absent or not a number.
	 */
	public int getIntParameter(String name) {
		String value = getProperty(name);
		if (value == null || value.length() == 0) {
			throw new IllegalStateException("Setting '" + name + "' is not set");
		}
		try {
			// The value is already trimmed; "1,000" or "1.5" still fails to parse.
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			throw new IllegalStateException("Setting '" + name + "' is not a number: " + value, e);
		}
	}

	public int getIntParameter(String name, int defaultValue) {
		String value = getProperty(name);
		if (value == null || value.length() == 0) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			// A malformed number is logged and replaced by the default rather than thrown.
			log.warn("Setting '" + name + "' is not a number: " + value + "; " + defaultValue + " is used");
			return defaultValue;
		}
	}

	/**
	 * @return true when the setting is "true" or "yes", in any case.
	 * @throws IllegalStateException when the setting is absent.
	 */
	public boolean getBooleanParameter(String name) {
		String value = getProperty(name);
		if (value == null || value.length() == 0) {
			throw new IllegalStateException("Setting '" + name + "' is not set");
		}
		// Any other non-empty value, such as "1" or "on", gives false.
		return isTrue(value);
	}

	public boolean getBooleanParameter(String name, boolean defaultValue) {
		String value = getProperty(name);
		if (value == null || value.length() == 0) {
			return defaultValue;
		}
		return isTrue(value);
	}

	/**
	 * A list setting holds its values separated by commas; blank entries are dropped.
	 */
	public String[] getStringListParameter(String name, String[] defaultValue) {
		String value = getProperty(name);
		if (value == null || value.length() == 0) {
			return defaultValue;
		}
		List<String> values = new ArrayList<String>();
		// "a, ,b" gives ["a","b"]. A value made only of commas gives an empty array, not the
		// default.
		for (String item : value.split(",")) {
			if (item.trim().length() > 0) {
				values.add(item.trim());
			}
		}
		return values.toArray(new String[values.size()]);
	}

	private static boolean isTrue(String value) {
		return "true".equalsIgnoreCase(value) || "yes".equalsIgnoreCase(value);
	}
}
