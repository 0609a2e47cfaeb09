// Stand-in for IBM's configuration management service (com.ibm.ssm.config.mgmt), which no registry serves:
// takes new setting values for an application.
package com.ibm.ssm.config.mgmt.service;

import com.ibm.ssm.config.mgmt.type.BaseProperty;

import java.util.List;

public interface ConfigManagementService {

    void setPropertyValue(String appName, BaseProperty<?> property);

    void setPropertyValue(String appName, List<BaseProperty<?>> properties);
}
