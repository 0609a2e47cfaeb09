// Stand-in for IBM's configuration management service (com.ibm.ssm.config.mgmt), which no registry serves:
// hands out the service and its reader. This stand-in keeps the values in memory, in this JVM:
// what setPropertyValue is given, getProperty answers back (converted to the asked type).
package com.ibm.ssm.config.mgmt.service;

import com.ibm.ssm.config.mgmt.client.ConfigPropertyReader;
import com.ibm.ssm.config.mgmt.type.BaseProperty;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConfigServiceManager {

    private static final Map<String, Object> values = new ConcurrentHashMap<String, Object>();

    private static final ConfigManagementService service = new ConfigManagementService() {
        public void setPropertyValue(String appName, BaseProperty<?> property) {
            // A null value drops the name, so getProperty then gives null; appName is never read,
            // so every application in this JVM shares one set of names.
            if (property.getValue() == null) {
                values.remove(property.getName());
            } else {
                values.put(property.getName(), property.getValue());
            }
        }

        public void setPropertyValue(String appName, List<BaseProperty<?>> properties) {
            for (BaseProperty<?> property : properties) {
                setPropertyValue(appName, property);
            }
        }
    };

    private static final ConfigPropertyReader reader = new ConfigPropertyReader() {
        public <T> T getProperty(String name, Class<T> type) {
            Object value = values.get(name);
            if (value == null || type.isInstance(value)) {
                return type.cast(value);
            }
            String text = value.toString().trim();
            if (type == String.class) {
                return type.cast(text);
            }
            if (type == Boolean.class) {
                return type.cast(Boolean.valueOf(text));
            }
            if (type == Integer.class) {
                return type.cast(Integer.valueOf(value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(text)));
            }
            if (type == Long.class) {
                return type.cast(Long.valueOf(value instanceof Number ? ((Number) value).longValue() : Long.parseLong(text)));
            }
            throw new IllegalArgumentException("Unsupported property type " + type.getName() + " for " + name);
        }
    };

    public static ConfigManagementService getConfigManagementService() {
        return service;
    }

    public static ConfigPropertyReader getConfigPropertyReader() {
        return reader;
    }
}
