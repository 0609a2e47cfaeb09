// Stand-in for IBM's configuration management service (com.ibm.ssm.config.mgmt), which no registry serves:
// a named group of setting descriptions.
package com.ibm.ssm.config.mgmt;

import java.util.ArrayList;
import java.util.List;

public class ConfigGroup {

    private String name;

    private String description;

    private List<ConfigMeta> configMetas = new ArrayList<ConfigMeta>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void addConfigMeta(ConfigMeta configMeta) {
        configMetas.add(configMeta);
    }
}
