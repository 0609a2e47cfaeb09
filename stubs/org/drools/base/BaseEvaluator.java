// Stand-in for org.drools.base.BaseEvaluator of the Drools rule engine's 3.0-era API, which Maven
// Central does not serve: base of an evaluator for a value type and an operator (the codes its
// subclasses pass); the subclass gives evaluate.
package org.drools.base;

import org.drools.spi.Evaluator;

public abstract class BaseEvaluator implements Evaluator {

    private final int type;

    private final int operator;

    protected BaseEvaluator(int type, int operator) {
        this.type = type;
        this.operator = operator;
    }

    public String toString() {
        return "[Evaluator type=" + type + " operator=" + operator + "]";
    }
}
