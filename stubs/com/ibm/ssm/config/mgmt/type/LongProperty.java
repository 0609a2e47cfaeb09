// Stand-in for IBM's configuration management service (com.ibm.ssm.config.mgmt), which no registry serves:
// a Long setting value.
package com.ibm.ssm.config.mgmt.type;

public class LongProperty extends BaseProperty<Long> {

    public LongProperty(String name, long value) {
        super(name, value);
    }
}
