// Stand-in for IBM's configuration management service (com.ibm.ssm.config.mgmt), which no registry serves:
// reads back the setting values that were given to the service.
package com.ibm.ssm.config.mgmt.client;

public interface ConfigPropertyReader {

    /**
     * The value kept under the name, as the given type; null when none is kept.
     */
    <T> T getProperty(String name, Class<T> type);
}
