// Stand-in for org.drools.spi.KnowledgeHelper of the Drools rule engine's 3.0-era API, which Maven
// Central does not serve: what a firing consequence is handed. Only the members that 001 calls.
package org.drools.spi;

public interface KnowledgeHelper {

    /**
     * The facts of the activation that fires.
     */
    Tuple getTuple();
}
