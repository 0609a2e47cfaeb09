// Stand-in for org.drools.spi.FieldExtractor of the Drools rule engine's 3.0-era API, which Maven
// Central does not serve: reads one field of a fact. Only the members that 001 calls.
package org.drools.spi;

public interface FieldExtractor {

    /**
     * The index of the field.
     */
    int getIndex();

    /**
     * The value of the field in the given fact.
     */
    Object getValue(Object object);
}
