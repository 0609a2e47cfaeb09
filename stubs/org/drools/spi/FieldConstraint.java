// Stand-in for org.drools.spi.FieldConstraint of the Drools rule engine's 3.0-era API, which Maven
// Central does not serve: a test of one field of a fact, as a column holds it.
package org.drools.spi;

public interface FieldConstraint {

    /**
     * True when the fact passes this constraint.
     */
    boolean isAllowed(Object object);
}
