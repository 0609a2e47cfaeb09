// Stand-in for IBM's configuration management service (com.ibm.ssm.config.mgmt), which no registry serves:
// a named, typed setting value.
package com.ibm.ssm.config.mgmt.type;

public abstract class BaseProperty<T> {

    private final String name;

    private final T value;

    protected BaseProperty(String name, T value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public T getValue() {
        return value;
    }
}
