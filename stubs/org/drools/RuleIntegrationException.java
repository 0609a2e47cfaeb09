// Stand-in for org.drools.RuleIntegrationException of the Drools rule engine's 3.0-era API, which
// Maven Central does not serve: a rule can't be added to a rule base.
package org.drools;

public class RuleIntegrationException extends Exception {

    public RuleIntegrationException(String message) {
        super(message);
    }
}
