// Stand-in for IBM's configuration management service (com.ibm.ssm.config.mgmt), which no registry serves:
// what an application implements to describe its settings to the service.
package com.ibm.ssm.config.mgmt.client;

import com.ibm.ssm.config.mgmt.Application;

public interface ConfigMetadataProvider {

    Application getConfigMetadata(String appName, String nodeName);
}
