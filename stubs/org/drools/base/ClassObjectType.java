// Stand-in for org.drools.base.ClassObjectType of the Drools rule engine's 3.0-era API, which Maven
// Central does not serve: the facts of a Java class (and its subclasses).
package org.drools.base;

import org.drools.spi.ObjectType;

public class ClassObjectType implements ObjectType {

    private final Class objectTypeClass;

    public ClassObjectType(Class objectTypeClass) {
        this.objectTypeClass = objectTypeClass;
    }

    public boolean matches(Object object) {
        return objectTypeClass.isInstance(object);
    }

    public String toString() {
        return "[ClassObjectType class=" + objectTypeClass.getName() + "]";
    }
}
