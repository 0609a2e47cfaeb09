// Stand-in for org.drools.spi.FieldValue of the Drools rule engine's 3.0-era API, which Maven
// Central does not serve: the literal a constraint compares a field with.
package org.drools.spi;

public interface FieldValue {

    Object getValue();
}
