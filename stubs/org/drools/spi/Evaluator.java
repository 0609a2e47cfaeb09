// Stand-in for org.drools.spi.Evaluator of the Drools rule engine's 3.0-era API, which Maven
// Central does not serve: the operator of a literal constraint.
package org.drools.spi;

public interface Evaluator {

    /**
     * Applies the operator to a fact's field value and the constraint's literal.
     */
    boolean evaluate(Object object1, Object object2);
}
