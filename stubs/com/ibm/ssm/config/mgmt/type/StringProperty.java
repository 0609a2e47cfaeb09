// Stand-in for IBM's configuration management service (com.ibm.ssm.config.mgmt), which no registry serves:
// a String setting value.
package com.ibm.ssm.config.mgmt.type;

public class StringProperty extends BaseProperty<String> {

    public StringProperty(String name, String value) {
        super(name, value);
    }
}
