// Stand-in for org.drools.rule.DuplicateRuleNameException of the Drools rule engine's 3.0-era API,
// which Maven Central does not serve: a rule base already holds a rule of that name.
package org.drools.rule;

public class DuplicateRuleNameException extends Exception {

    public DuplicateRuleNameException(String message) {
        super(message);
    }
}
