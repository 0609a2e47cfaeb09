// Stand-in for org.drools.rule.Package of the Drools rule engine's 3.0-era API, which Maven Central
// does not serve: a named set of rules, added to a rule base as a whole.
package org.drools.rule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Package {

    private final String name;

    private final List rules = new ArrayList();

    public Package(String name) {
        this.name = name;
    }

    public void addRule(Rule rule) {
        rules.add(rule);
    }

    /**
     * The rules, in the order they were added.
     */
    public List getRules() {
        return Collections.unmodifiableList(rules);
    }

    public String toString() {
        return "[Package name=" + name + " rules=" + rules.size() + "]";
    }
}
