// Stand-in for org.drools.rule.Column of the Drools rule engine's 3.0-era API, which Maven Central
// does not serve: a fact of an object type that passes all the column's constraints.
package org.drools.rule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.drools.spi.FieldConstraint;
import org.drools.spi.ObjectType;

public class Column {

    private final int index;

    private final ObjectType objectType;

    private final String identifier;

    private final List constraints = new ArrayList();

    /**
     * @param index the column's number
     * @param objectType the type of the facts it matches
     * @param identifier the name the matched fact is declared under
     */
    public Column(int index, ObjectType objectType, String identifier) {
        this.index = index;
        this.objectType = objectType;
        this.identifier = identifier;
    }

    public void addConstraint(FieldConstraint constraint) {
        constraints.add(constraint);
    }

    public ObjectType getObjectType() {
        return objectType;
    }

    public List getConstraints() {
        return Collections.unmodifiableList(constraints);
    }

    /**
     * True when the fact is of the column's type and passes every constraint.
     */
    public boolean isAllowed(Object object) {
        if (!objectType.matches(object)) {
            return false;
        }
        for (Iterator it = constraints.iterator(); it.hasNext();) {
            if (!((FieldConstraint) it.next()).isAllowed(object)) {
                return false;
            }
        }
        return true;
    }

    public String toString() {
        return "[Column index=" + index + " identifier=" + identifier + " constraints=" + constraints + "]";
    }
}
