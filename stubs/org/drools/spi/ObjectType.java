// Stand-in for org.drools.spi.ObjectType of the Drools rule engine's 3.0-era API, which Maven
// Central does not serve: the kind of fact a column matches.
package org.drools.spi;

public interface ObjectType {

    /**
     * True when the fact is of this type.
     */
    boolean matches(Object object);
}
