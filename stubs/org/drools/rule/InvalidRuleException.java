// Stand-in for org.drools.rule.InvalidRuleException of the Drools rule engine's 3.0-era API, which
// Maven Central does not serve: a rule lacks a column or a consequence.
package org.drools.rule;

public class InvalidRuleException extends Exception {

    public InvalidRuleException(String message) {
        super(message);
    }
}
