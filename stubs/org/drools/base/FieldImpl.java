// Stand-in for org.drools.base.FieldImpl of the Drools rule engine's 3.0-era API, which Maven
// Central does not serve: a literal value of a constraint; equal to another field of an equal value.
package org.drools.base;

import org.drools.spi.FieldValue;

public class FieldImpl implements FieldValue {

    private final Object value;

    public FieldImpl(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || object.getClass() != getClass()) {
            return false;
        }
        Object other = ((FieldImpl) object).value;
        return value == null ? other == null : value.equals(other);
    }

    public int hashCode() {
        return value == null ? 0 : value.hashCode();
    }

    public String toString() {
        return String.valueOf(value);
    }
}
