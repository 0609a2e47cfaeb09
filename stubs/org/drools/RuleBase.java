// Stand-in for org.drools.RuleBase of the Drools rule engine's 3.0-era API, which Maven Central
// does not serve: the rules of the added packages, from which working memories are made.
// Only the members that 001 and 007 call.
package org.drools;

import org.drools.rule.DuplicateRuleNameException;
import org.drools.rule.InvalidRuleException;
import org.drools.rule.Package;

public interface RuleBase {

    /**
     * Adds the rules of the package. A rule without a consequence or without a column is invalid,
     * a rule named like one already in the rule base is a duplicate, and a column without an
     * object type or a constraint without an extractor or evaluator can't be integrated.
     */
    void addPackage(Package pkg) throws InvalidRuleException, DuplicateRuleNameException, RuleIntegrationException;

    /**
     * A new, empty working memory over the rules that this rule base holds now.
     */
    WorkingMemory newWorkingMemory();
}
