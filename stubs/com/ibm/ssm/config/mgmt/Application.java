// Stand-in for IBM's configuration management service (com.ibm.ssm.config.mgmt), which no registry serves:
// an application's setting descriptions, in groups, as a metadata provider hands them over.
package com.ibm.ssm.config.mgmt;

import java.util.ArrayList;
import java.util.List;

public class Application {

    private String name;

    private List<ConfigGroup> configGroups = new ArrayList<ConfigGroup>();

    public void setName(String name) {
        this.name = name;
    }

    public void addConfigGroup(ConfigGroup configGroup) {
        configGroups.add(configGroup);
    }
}
