// Stand-in for org.drools.RuleBaseFactory of the Drools rule engine's 3.0-era API, which Maven
// Central does not serve: makes empty rule bases. Only the members that 001 calls.
package org.drools;

public class RuleBaseFactory {

    private RuleBaseFactory() {
    }

    public static RuleBase newRuleBase() {
        return new RuleBaseImpl();
    }
}
