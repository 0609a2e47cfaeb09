// Stand-in for org.drools.spi.Consequence of the Drools rule engine's 3.0-era API, which Maven
// Central does not serve: what a rule does when it fires.
package org.drools.spi;

import org.drools.WorkingMemory;

public interface Consequence {

    void evaluate(KnowledgeHelper knowledgeHelper, WorkingMemory workingMemory) throws ConsequenceException;
}
