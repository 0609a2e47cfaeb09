// Stand-in for IBM's configuration management service (com.ibm.ssm.config.mgmt), which no registry serves:
// the description of one setting (key, type, default value, flags).
package com.ibm.ssm.config.mgmt;

public class ConfigMeta {

    private String key;
    private String description;
    private String shortDescription;
    private ConfigScope scope;
    private String defaultValue;
    private DataType dataType;
    private boolean restartRequired;
    private boolean visible;
    private boolean editable;
    private boolean retired;
    private String version;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public void setScope(ConfigScope scope) {
        this.scope = scope;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    public void setRestartRequired(boolean restartRequired) {
        this.restartRequired = restartRequired;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setRetired(boolean retired) {
        this.retired = retired;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
