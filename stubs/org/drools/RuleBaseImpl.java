// Part of the stand-in for the Drools rule engine's 3.0-era API (org.drools), which Maven Central
// does not serve: the rule base that RuleBaseFactory makes.
package org.drools;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.drools.rule.Column;
import org.drools.rule.DuplicateRuleNameException;
import org.drools.rule.InvalidRuleException;
import org.drools.rule.LiteralConstraint;
import org.drools.rule.Package;
import org.drools.rule.Rule;

class RuleBaseImpl implements RuleBase {

    private final List rules = new ArrayList();

    private final Set ruleNames = new HashSet();

    /**
     * Checks every rule of the package first, so a package is added whole or not at all.
     */
    public synchronized void addPackage(Package pkg) throws InvalidRuleException, DuplicateRuleNameException,
            RuleIntegrationException {
        Set namesOfPackage = new HashSet();
        for (Iterator it = pkg.getRules().iterator(); it.hasNext();) {
            Rule rule = (Rule) it.next();
            if (rule.getConsequence() == null) {
                throw new InvalidRuleException("Rule " + rule.getName() + " has no consequence");
            }
            if (rule.getColumns().isEmpty()) {
                throw new InvalidRuleException("Rule " + rule.getName() + " has no column");
            }
            if (ruleNames.contains(rule.getName()) || !namesOfPackage.add(rule.getName())) {
                throw new DuplicateRuleNameException("Rule " + rule.getName() + " is in the rule base already");
            }
            for (Iterator columns = rule.getColumns().iterator(); columns.hasNext();) {
                Column column = (Column) columns.next();
                if (column.getObjectType() == null) {
                    throw new RuleIntegrationException("A column of rule " + rule.getName() + " has no object type");
                }
                for (Iterator constraints = column.getConstraints().iterator(); constraints.hasNext();) {
                    Object constraint = constraints.next();
                    if (constraint == null) {
                        throw new RuleIntegrationException("A column of rule " + rule.getName() + " has a null constraint");
                    }
                    if (constraint instanceof LiteralConstraint
                            && (((LiteralConstraint) constraint).getFieldExtractor() == null
                                    || ((LiteralConstraint) constraint).getEvaluator() == null)) {
                        throw new RuleIntegrationException("A constraint of rule " + rule.getName()
                                + " has no field extractor or evaluator");
                    }
                }
            }
        }
        rules.addAll(pkg.getRules());
        ruleNames.addAll(namesOfPackage);
    }

    public synchronized WorkingMemory newWorkingMemory() {
        return new WorkingMemoryImpl(new ArrayList(rules));
    }
}
