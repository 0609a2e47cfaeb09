// Stand-in for IBM's configuration management service (com.ibm.ssm.config.mgmt), which no registry serves:
// a Boolean setting value.
package com.ibm.ssm.config.mgmt.type;

public class BooleanProperty extends BaseProperty<Boolean> {

    public BooleanProperty(String name, boolean value) {
        super(name, value);
    }
}
