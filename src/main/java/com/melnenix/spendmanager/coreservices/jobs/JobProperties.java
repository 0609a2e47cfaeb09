package com.melnenix.spendmanager.coreservices.jobs;

import java.util.HashMap;
import java.util.Map;

/**
 * JobProperties class provides pseudo set of properties for the job.
 *
 */
public class JobProperties {
    private Map<String, String> inheritedProperties;
    /**
     * Local properties are copied, so later changes to the caller's map do not affect this object.
     */
    private Map<String, String> localPropertiesMap = new HashMap<>();

    public JobProperties(Map<String, String> localProperties) {
            localPropertiesMap = new HashMap<>(localProperties);
    }

    public JobProperties(Map<String, String> localProperties, Map<String, String> inheritedProperties) {
        localPropertiesMap = new HashMap<>(localProperties);
        this.inheritedProperties = new HashMap<>(inheritedProperties);
    }

    /**
     * @return a pseudo set of properties including inherited and local ones.
     */
    public Map<String, String> getAllProperties() {
        Map<String, String> data = null;

        // The inherited map stays null when the one-argument constructor is used.
        if (inheritedProperties == null) {
            data = new HashMap<>();
        } else {
            // Local values are written straight into the stored inherited map, so after a call
            // local values overwrite inherited ones and persist there.
            data = inheritedProperties;
        }
        // A local value wins over an inherited value with the same name.
        data.putAll(localPropertiesMap);

        return data;
    }

    /**
     *
     * @param name property name
     * @return String property value
     */
    public String get(String name) {
        return getAllProperties().get(name);
    }

    /**
     *
     * @param name property name
     * @param value property value
     */
    public void put(String name, String value) {
        // Only the local map changes; inherited values stay as they are until the next merge.
        localPropertiesMap.put(name, value);
    }
}
