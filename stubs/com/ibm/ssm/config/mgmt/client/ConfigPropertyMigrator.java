// Stand-in for IBM's configuration management service (com.ibm.ssm.config.mgmt), which no registry serves:
// what an application implements to hand its existing setting values to the service.
package com.ibm.ssm.config.mgmt.client;

import com.ibm.ssm.config.mgmt.client.exception.ConfigFrameworkException;
import com.ibm.ssm.config.mgmt.type.BaseProperty;

import java.util.Collection;

public interface ConfigPropertyMigrator {

    Collection<BaseProperty<?>> getConfigurations(String appName, String agent) throws ConfigFrameworkException;
}
