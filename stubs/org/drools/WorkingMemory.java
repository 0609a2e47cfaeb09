// Stand-in for org.drools.WorkingMemory of the Drools rule engine's 3.0-era API, which Maven
// Central does not serve: the facts asserted against a rule base and the agenda of the rules they
// activate. Only the members that 001 calls.
package org.drools;

import java.util.List;

public interface WorkingMemory {

    /**
     * Asserts a fact: every rule whose columns the fact matches is put on the agenda.
     */
    FactHandle assertObject(Object object);

    /**
     * Tells the working memory that the fact of the handle changed (or is replaced by the given
     * object): its pending activations are dropped and the rules it now matches are put on the
     * agenda again, except the rule whose consequence is firing when that rule is no-loop.
     */
    void modifyObject(FactHandle handle, Object object) throws FactException;

    /**
     * Fires the activations of the agenda, highest salience first (in the order they were made
     * among equal saliences), until the agenda is empty.
     */
    void fireAllRules();

    /**
     * The facts in this working memory, in the order they were asserted.
     */
    List getObjects();
}
